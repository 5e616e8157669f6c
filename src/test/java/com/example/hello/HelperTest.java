/*
 * Calls HelperInterface's static SDK methods directly, as native code would, and checks what
 * reaches the page, the log and the started intents. It also covers LocalManager's login-day count
 * and its two byte helpers. Results from direct calls come back through the SDK, so each check is
 * preceded by hall.idle, which polls the page for them.
 */
package com.example.hello;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalrevex.sdk.cymcdv.helper.HelperInterface;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.cymcdv.gamesupport.LocalManager;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * HelperInterface's calls that no page call reaches, and LocalManager's local rules.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperTest {
    @Rule
    public final Hall hall = new Hall();

    @Test
    public void sdkCallsWithoutAPageCallAnswerThroughTheSdk() throws Exception {
        hall.start();
        // The hall's webInit stores the callback that carries these results to the page.
        hall.call("webInit", "[\"hall\",\"portrait\"]");
        HelperInterface.login();
        HelperInterface.loginGooglePlayGame();
        hall.idle();
        // Both login routes answer with the same OnLoginSuc data.
        assertEquals("[{\"userId\":\"test\"}, {\"userId\":\"test\"}]", hall.events("OnLoginSuc").toString());
        HelperInterface.saveSnapshot("{\"level\":4}");
        HelperInterface.loadSnapshot();
        hall.idle();
        // A save followed by a load gives back the saved JSON, with code "0" both times.
        assertEquals("[{\"type\":\"save\",\"code\":\"0\",\"data\":\"{\\\"level\\\":4}\"}, "
                + "{\"type\":\"load\",\"code\":\"0\",\"data\":\"{\\\"level\\\":4}\"}]", hall.events("OnSnapshotResult").toString());
        HelperInterface.submitScore("board", "120");
        HelperInterface.showLeaderboard("board");
        assertEquals(1, hall.logged("submitScore:board 120"));
        assertEquals(1, hall.logged("showLeaderboard:board"));

        assertEquals("", HelperInterface.getUpdateInfo());
        HelperInterface.startUpdate();
        assertEquals(1, hall.logged("EasyPlatform", "startUpdate"));
        HelperInterface.shareMessage("Come play");
        // The share goes out as a chooser intent, with the text intent inside its EXTRA_INTENT.
        Intent share = shadowOf(hall.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Come play", share.getStringExtra(Intent.EXTRA_TEXT));

        HelperInterface.showSplash();
        HelperInterface.showTemplateAd("menu");
        HelperInterface helper = new HelperInterface();
        // The template flag is read through an instance, unlike the static calls above.
        assertTrue(helper.getTemplateFlag());
        helper.hideTemplateAd();
        hall.idle();
        assertEquals("[{\"eventType\":\"onAdShow\",\"adType\":\"splash\"}, {\"eventType\":\"onAdClose\",\"adType\":\"splash\"}, "
                + "{\"eventType\":\"onAdShow\",\"adType\":\"template\"}]", hall.events("OnAdResult").toString());
        assertEquals(1, hall.logged("ad hide ==================== type:template"));

        HelperInterface.reportEvent(5, "level_up", "{\"lv\":2}");
        HelperInterface.reportEvent(5, "level_up", "not json");
        assertEquals(1, hall.tracked("track level:5 event:level_up data:{\"lv\":2}"));
        // Both reports would contain event:level_up, yet the count is 1, so the report whose data
        // is not JSON tracks nothing.
        assertEquals(1, hall.tracked("event:level_up"));
    }

    /**
     * Local midnight the given number of days back; a negative count lands in the future, as the
     * second check uses.
     */
    private static long midnightDaysAgo(int days) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        midnight.add(Calendar.DAY_OF_MONTH, -days);
        return midnight.getTimeInMillis();
    }

    @Test
    public void loginDayCountsWholeDaysSinceTheFirstStart() throws Exception {
        // firstAppStartTime is written before start, since preferences survive into the next
        // start.
        StoreUtils.putlong(RuntimeEnvironment.getApplication(), "firstAppStartTime", midnightDaysAgo(3));
        hall.start();
        assertEquals(1, hall.logged("login day:3"));

        // a clock that went back counts as day 0
        StoreUtils.putlong(RuntimeEnvironment.getApplication(), "firstAppStartTime", midnightDaysAgo(-7));
        hall.start();
        assertEquals(1, hall.logged("login day:0"));

        // clocks went forward two days ago, so the last three days had 71 hours
        TimeZone zone = TimeZone.getDefault();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -2);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 100);
        try {
            // Raw offset 0 with two hours of daylight saving from midnight two days ago until a
            // hundred days ahead; despite the shorter span, the expected count is still 3.
            TimeZone.setDefault(new SimpleTimeZone(0, "Spring", start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0,
                    7200000, end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 0, 7200000));
            StoreUtils.putlong(RuntimeEnvironment.getApplication(), "firstAppStartTime", midnightDaysAgo(3));
            hall.start();
            assertEquals(1, hall.logged("login day:3"));
        } finally {
            // Restoring the default zone keeps the changed zone out of later tests in the same
            // JVM.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void hexToBytesPadsOddTextAndMixBytesSpreadsTheShorterArray() {
        // "abc" has odd length and is read as "0abc", giving 0x0a and 0xbc; "FF00" shows
        // upper-case digits are accepted.
        assertArrayEquals(new byte[]{0x0a, (byte) 0xbc}, LocalManager.hexToBytes("abc"));
        assertArrayEquals(new byte[]{(byte) 0xff, 0x00}, LocalManager.hexToBytes("FF00"));
        byte[] mixed = {11, 2, 23, 4};
        // Combines the shorter array into the longer one at spread positions, 1 with 10 into 11 at
        // index 0 and 3 with 20 into 23 at index 2, leaving 2 and 4; the result is the same in
        // either argument order.
        assertArrayEquals(mixed, LocalManager.mixBytes(new byte[]{1, 2, 3, 4}, new byte[]{10, 20}));
        assertArrayEquals(mixed, LocalManager.mixBytes(new byte[]{10, 20}, new byte[]{1, 2, 3, 4}));
    }
}
