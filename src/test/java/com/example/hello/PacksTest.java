/*
 * Drives the page's pack and music calls through the Hall rule and checks what comes back: call
 * answers, events sent to the page, log line counts and the set of music ids. Each test calls
 * hall.start() before any page call. The music tests move time forward with waitSeconds so the
 * download queue can run. They read its progress from the count of autoDowned request lines and
 * from what getMusicArr lists.
 */
package com.example.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ey.sdk.cymcdv.gamesupport.MusicManager;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The page's asset pack and music calls, and the music download queue.
 */
@RunWith(RobolectricTestRunner.class)
public class PacksTest {
    @Rule
    public final Hall hall = new Hall();

    /**
     * Sends getMusicArr with "10" as its first argument and the given JSON array of used ids. It
     * turns the answered array into a set, so order and repeats don't affect the asserts.
     */
    private Set<String> musicArr(String used) throws Exception {
        JSONArray ids = new JSONArray(hall.call("getMusicArr", "[\"10\"," + used + "]"));
        Set<String> set = new HashSet<>();
        for (int i = 0; i < ids.length(); i++) {
            set.add(ids.getString(i));
        }
        return set;
    }

    @Test
    public void assetPacksAreDeliveredFoundAndRemoved() throws Exception {
        hall.start();
        hall.call("webInit", "[\"hall\",\"portrait\"]");
        // Before a pack is delivered, its path is the empty string.
        assertEquals("", hall.call("getAssetPath", "[\"level_pack\"]"));
        hall.call("requestAssetDelivery", "[\"level_pack\"]");
        // Delivery answers the page with one onPadResult event with code "4", whose data is a JSON
        // string naming the pack.
        assertEquals("[{\"code\":\"4\",\"data\":\"{\\\"packName\\\":\\\"level_pack\\\"}\"}]", hall.events("onPadResult").toString());
        String path = hall.call("getAssetPath", "[\"level_pack\"]");
        // The delivered pack sits in a folder named after it under the activity's files dir.
        assertEquals(hall.activity.getFilesDir() + "/level_pack", path);
        hall.call("cancelPack", "[\"level_pack\"]");
        // cancelPack is checked only through its single log line.
        assertEquals(1, hall.logged("cancelPack:level_pack"));
        hall.call("removePack", "[\"level_pack\"]");
        assertEquals("", hall.call("getAssetPath", "[\"level_pack\"]"));
    }

    @Test
    public void musicDownloadsOnePackAtATimeAndAnswersSongs() throws Exception {
        hall.start();
        hall.call("musicGameInit", "[\"\"]");
        // Right after musicGameInit only id 4 is listed and has a path. Id 1001 answers "" until
        // its pack arrives.
        assertEquals(Set.of("4"), musicArr("[]"));
        assertEquals("https://localhost/native_res/musicFile/4.mp3", hall.call("getMusicResPath", "[\"4\"]"));
        assertEquals("", hall.call("getMusicResPath", "[\"1001\"]"));

        // After 4 seconds music_pack_1 has been requested and music_pack_2 not yet, so packs go
        // one at a time. Passing ["4"] as used leaves 4 out of the set, while [] keeps it in.
        hall.waitSeconds(4);
        assertEquals(1, hall.logged("autoDowned-requestAssetDelivery:music_pack_1"));
        assertEquals(0, hall.logged("autoDowned-requestAssetDelivery:music_pack_2"));
        assertEquals(Set.of("1001", "1002"), musicArr("[\"4\"]"));
        String path = hall.call("getAssetPath", "[\"music_pack_1\"]");
        // A delivered song's path is the local host prefix, then the pack's asset path, then the
        // id with .mp3.
        assertEquals("https://localhost/" + path + "/1001.mp3", hall.call("getMusicResPath", "[\"1001\"]"));

        // Two more seconds, 6 in all, bring music_pack_2, which adds 2001.
        hall.waitSeconds(2);
        assertEquals(1, hall.logged("autoDowned-requestAssetDelivery:music_pack_2"));
        assertEquals(Set.of("4", "1001", "1002", "2001"), musicArr("[]"));
    }

    @Test
    public void musicIgnoresResultsWhileIdleAndSkipsDeliveredPacks() throws Exception {
        hall.start();
        // This result comes before musicGameInit, while the manager is not waiting for anything.
        MusicManager.onPadResult("{\"code\":\"4\",\"data\":\"{\\\"packName\\\":\\\"music_pack_1\\\"}\"}");
        // The page delivers music_pack_1 itself before init, so the queue is expected to skip it
        // and request only music_pack_2.
        hall.call("requestAssetDelivery", "[\"music_pack_1\"]");
        hall.call("musicGameInit", "[\"musicTable\"]");
        // The songs of the pack delivered earlier, 1001 and 1002, are listed right at init.
        assertEquals(Set.of("4", "1001", "1002"), musicArr("[]"));

        hall.waitSeconds(4);
        assertEquals(0, hall.logged("autoDowned-requestAssetDelivery:music_pack_1"));
        assertEquals(1, hall.logged("autoDowned-requestAssetDelivery:music_pack_2"));
        // only the result of the pack it asked for was handled
        assertEquals(1, hall.logged("onPadResult-packName:"));
        assertEquals(Set.of("4", "1001", "1002", "2001"), musicArr("[]"));
    }

    @Test
    public void musicRetriesAFailedPackOnTheNextInit() throws Exception {
        hall.start();
        // With a plain file in place of the pack's folder, the first delivery is expected to log
        // code 5.
        File blocked = new File(hall.activity.getFilesDir(), "music_pack_1");
        assertTrue(blocked.createNewFile());
        hall.call("musicGameInit", "[\"\"]");
        hall.waitSeconds(4);
        assertEquals(1, hall.logged("onPadResult-code:5"));

        // Once the file is gone, a second musicGameInit requests music_pack_1 again (two requests
        // in all), and its songs join the list.
        assertTrue(blocked.delete());
        hall.call("musicGameInit", "[\"\"]");
        hall.waitSeconds(4);
        assertEquals(2, hall.logged("autoDowned-requestAssetDelivery:music_pack_1"));
        assertEquals(Set.of("4", "1001", "1002"), musicArr("[]"));
    }
}
