/*
 * Loads a music table from assets and tracks which tracks are playable: a track counts if its
 * bundle is delivered or its id is on the free list. Missing bundles are fetched one at a time.
 * autoDownloadNext requests the first undelivered bundle and sets downloadingBundle as a
 * single-download guard. onPadResult clears the guard and, on success, marks that bundle's tracks
 * and schedules the next request. The shared maps hold the state read by getMusicResPath and
 * pickRandomDownloadedIds.
 */
package com.ey.sdk.cymcdv.gamesupport;

import android.os.Handler;

import com.example.hello.MainActivity;
import com.ey.sdk.base.common.log.Log;
import com.dalrevex.sdk.cymcdv.helper.HelperInterface;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicManager {
    // music data store
    private static Map<String, MusicItem> musicItems = new HashMap<>();

    // freeMusic
    private static final String[] freeMusicIds = {
            "4", "8", "11", "15", "16", "18", "20", "22", "23", "26", "44",
            "79", "80", "81", "82", "83", "310", "311", "312", "313", "314",
            "315", "319", "320", "321", "324", "325", "331", "332", "333", "336",
            "337", "340", "353", "357", "358", "359", "360", "362", "363", "365",
            "368", "371", "372", "373", "A256", "A257", "A266", "A267", "A268",
            "A271", "A280", "A318", "a87", "B01_N", "B04_N", "BR05", "BR06", "BR07",
            "BR08", "BR09", "BR10", "BR13", "D02_N", "D03_N", "D05_N", "D08_N", "D13",
            "D14", "D15", "D20", "D21", "D22", "D23", "D24", "D25", "E01_N",
            "E02_N", "E03_N", "E04_N", "EG02_N", "FG01_N", "FG02_N", "FG03_N", "FG04_N", "IND01_N",
            "IND04_N", "IND08_N", "JP1", "JP10", "JP2", "JP3", "JP4", "JP5",
            "JP6", "JP7", "JP8", "MEX13", "MEX14", "MXG03_N", "TG01_N", "TG02_N",
            "TG03_N"
    };

    // 需要下载的ID列表 映射 ex_bundle 到 ID 列表
    private static LinkedHashMap<String, ArrayList<String>> bundleMusicLists = new LinkedHashMap<>();

    // 当前正在下载的ID
    private static String downloadingBundle = "";

    // 根据musicId获取音乐文件路径
    public static String getMusicResPath(String musicId) {
        MusicItem musicItem = musicItems.get(musicId);
        if (musicItem == null) {
            return "";
        }
        String path = HelperInterface.getAssetPath(musicItem.exBundle);
        Log.d("MusicManager", "getMusicResPath-musicId:" + musicId);
        Log.d("MusicManager", "getMusicResPath-item.ex_bundle:" + musicItem.exBundle);
        Log.d("MusicManager", "getMusicResPath:" + path);
        Log.d("MusicManager", "getMusicResPath.item.isDowned:" + musicItem.isDowned);
        // With no delivered bundle, a track already marked downloaded, such as a free one, is
        // served from native_res/musicFile. Otherwise it is unavailable.
        if (path == null || path.isEmpty()) {
            if (musicItem.isDowned) {
                return "https://localhost/native_res/musicFile/" + musicItem.fileName;
            } else {
                return "";
            }
        }
        return "https://localhost/" + path + "/" + musicItem.fileName;
    }

    // 初始化游戏音乐
    public static void initMusicList(String fileName) {
        loadMusicListFile(fileName);
        // 加载完成后，使用 Handler 触发第一次下载
        new Handler().postDelayed(MusicManager::autoDownloadNext, 4000); // 延迟4秒进行第一次下载
    }

    // 解析音乐列表并清理旧数据
    private static void parseMusicList(String musicJson) {
        try {
            JSONArray musicArray = new JSONArray(musicJson);
            // Both maps are cleared, so a reload replaces old data instead of merging with it.
            musicItems.clear();
            bundleMusicLists.clear();
            for (int i = 0; i < musicArray.length(); i++) {
                JSONObject musicObject = musicArray.getJSONObject(i);
                Log.d("MusicManager", "initMusicData: " + musicObject);
                String musicId = musicObject.optString("musicId");
                String bundle = musicObject.optString("ex_bundle");
                // 检查下载情况
                boolean isDowned = false;
                String path = HelperInterface.getAssetPath(bundle);
                if (path != null && !path.isEmpty()) {
                    isDowned = true;
                }
                // The literal text "null" means the track has no bundle to fetch. Any other
                // undelivered bundle collects its ids here.
                if (!isDowned && !bundle.equals("null")) {
                    // 需要下载的id，存入bundle对应的ids
                    ArrayList<String> ids = bundleMusicLists.get(bundle);
                    if (ids != null) {
                        ids.add(musicId);
                    } else {
                        Log.d("MusicManager", "needDownedBundleList-add:" + bundle);
                        ArrayList<String> newIds = new ArrayList<>();
                        newIds.add(musicId);
                        bundleMusicLists.put(bundle, newIds);
                    }
                }

                // 录入列表
                String fullMusicFile = musicObject.optString("musicFile");
                // Keeps the last path segment, so "music/a/b.mp3" gives "b.mp3". With no match the
                // track is left out of musicItems, even if its id was already queued for download.
                Pattern pattern = Pattern.compile("[^/]+$");
                Matcher matcher = pattern.matcher(fullMusicFile);
                if (matcher.find()) {
                    String music_fileName = matcher.group(0); // 获取文件名部分
                    // 检测free
                    for (String id : freeMusicIds) {
                        if (musicId.equals(id)) {
                            isDowned = true;
                            break;
                        }
                    }
                    MusicItem item = new MusicItem(
                            musicId,
                            musicObject.optString("orderNumber"),
                            bundle, // ex_bundle (JSON) maps to exBundle (MusicItem field name)
                            music_fileName,
                            isDowned
                    );
                    musicItems.put(musicId, item);
                }
            }
            // 打印当前音乐数据
            Log.d("MusicManager", "needDownedBundleList:" + bundleMusicLists.toString());
        } catch (JSONException e) {
            Log.e("MusicManager", "initMusicData-error:" + e);
            ReportManager.reportError("MusicManager", "initMusicData", e.toString());
        }
    }

    // 载入音乐信息
    private static void loadMusicListFile(String fileName) {
        // 读取固定信息中的音乐列表
        if (fileName.isEmpty()) {
            fileName = "musicTable";
        }
        try {
            InputStream is = MainActivity.instance.getAssets().open("w3/native_res/" + fileName + ".json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, StandardCharsets.UTF_8);
            Log.d("MusicManager", "loadMusicListData:" + json);
            parseMusicList(json);
        } catch (Exception e) {
            Log.e("MusicManager", "loadMusicListData-error:" + e);
            ReportManager.reportError("MusicManager", "loadMusicListData", e.toString());
        }
    }

    // 处理下载结果的方法
    public static void onPadResult(String data) {
        Log.d("MusicManager", "onPadResult-downingBundle:" + downloadingBundle);
        // Results that arrive while no download is in flight are ignored.
        if (downloadingBundle.isEmpty()) {
            return;
        }
        try {
            // 解析外层 JSON
            JSONObject jsObject = new JSONObject(data);
            String code = jsObject.optString("code");

            // 解析内层 data JSON 字符串
            String dataStr = jsObject.optString("data");
            // The data field carries the inner JSON as a string, and it is parsed a second time.
            JSONObject dataObject = new JSONObject(dataStr);
            String packName = dataObject.optString("packName");
            Log.d("MusicManager", "onPadResult-packName:" + packName);
            Log.d("MusicManager", "onPadResult-code:" + code);

            // 处理下载结果
            if (code.equals("4")) {
                // 标记下载状态
                // 消除所有相关ids的需下载标识
                ArrayList<String> ids = bundleMusicLists.get(packName);
                if (ids != null) {
                    for (String id : ids) {
                        if (id != null) {
                            MusicItem item = musicItems.get(id);
                            if (item != null) {
                                item.isDowned = true;
                            }
                        }
                    }
                }
                // 清理已经下载过的
                bundleMusicLists.remove(packName);
                // 复位下载标识
                downloadingBundle = "";
                // 自动下载下一个ID
                new Handler().postDelayed(MusicManager::autoDownloadNext, 2000); // 延迟2秒进行下一次下载
            } else if (code.equals("5") || code.equals("6")) {
                // 下载失败或取消：复位下载标识，下次初始化时重试
                downloadingBundle = "";
            }
        } catch (Exception e) {
            // Parse failures are only logged, and downloadingBundle keeps its value.
            Log.d("MusicManager", "onPadResult-err:" + e.toString());
        }
    }

    // 随机可用id
    public static JSONArray pickRandomDownloadedIds(String countStr, JSONArray usedArray) {
        // A non-numeric countStr throws NumberFormatException, which is not caught here.
        int count = Integer.parseInt(countStr);
        Set<String> usedIds = new HashSet<>();
        if (usedArray != null) {
            for (int i = 0; i < usedArray.length(); i++) {
                usedIds.add(usedArray.optString(i));
            }
        }

        List<String> candidates = new ArrayList<>();
        Iterator<Map.Entry<String, MusicItem>> it = musicItems.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, MusicItem> entry = it.next();
            String id = entry.getKey();
            boolean isDowned = entry.getValue().isDowned;
            // Tracks not yet downloaded, and ids the caller has already used, are skipped.
            if (usedIds.contains(id) || !isDowned) {
                continue;
            }
            candidates.add(id);
        }

        JSONArray result = new JSONArray();
        if (candidates.isEmpty()) {
            return result;
        }

        Random random = new Random();
        // Picks are removed from candidates, so no id repeats. Example: count "3" with 2
        // candidates returns both; a count of 0 or less returns an empty array.
        int take = Math.min(count, candidates.size());
        for (int i = 0; i < take; i++) {
            int index = random.nextInt(candidates.size());
            String chosen = candidates.remove(index);
            result.put(chosen);
        }
        return result;
    }

    // 检查并自动下载下一个ID
    static void autoDownloadNext() {
        Log.d("MusicManager", "autoDowned-start");
        Log.d("MusicManager", "needDownedBundleList:" + bundleMusicLists.toString());
        // 检查是否有正在下载的任务或ID列表为空
        for (Map.Entry<String, ArrayList<String>> entry : bundleMusicLists.entrySet()) {
            // Stops at once while a download is in flight.
            if (!downloadingBundle.isEmpty()) {
                break;
            }
            String bundle = entry.getKey();
            String path = HelperInterface.getAssetPath(bundle);
            // 开始直接从头执行下载
            if (path == null || path.isEmpty()) {
                downloadingBundle = bundle;
                Log.d("MusicManager", "autoDowned-requestAssetDelivery:" + bundle);
                HelperInterface.requestAssetDelivery(bundle);
                break;
            }
        }
    }
}
