package com.example.hello;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.dalrevex.sdk.cymcdv.helper.HelperInterface;
import com.ey.sdk.base.pub.EasyAdPlaform;
import com.ey.sdk.base.pub.EasyPlatform;
import com.ey.sdk.base.reward.AdPlatform;
import com.ey.sdk.base.reward.RewardControl;
import com.ey.sdk.base.service.SDKManager;
import com.ey.sdk.cymcdv.gamesupport.AdManager;
import com.ey.sdk.cymcdv.gamesupport.GameConfig;
import com.ey.sdk.cymcdv.gamesupport.GameManager;
import com.ey.sdk.cymcdv.gamesupport.LocalData;
import com.ey.sdk.cymcdv.gamesupport.LocalManager;
import com.ey.sdk.cymcdv.gamesupport.MusicManager;
import com.ey.sdk.cymcdv.gamesupport.ProductManager;
import com.ey.sdk.cymcdv.gamesupport.RemoteManager;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part, shared by the tests and RunApp: starts MainActivity as a new process behind
 * the integrity check, finishes each page load as the browser does, and talks to ExcPlug as the
 * page's Cordova bridge does (the prompt bridge, polling for results).
 */
public class Hall extends ExternalResource {
    private static final Class<?>[] PROCESS_STATE = {MainActivity.class, ExcPlug.class, GameManager.class,
            AdManager.class, LocalData.class, LocalManager.class, RemoteManager.class, ProductManager.class,
            MusicManager.class, GameConfig.class, HelperInterface.class, RewardControl.class, EasyPlatform.class,
            EasyAdPlaform.class, SDKManager.class, AdPlatform.class};
    private static Map<Field, Object> firstState;

    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    /**
     * What the integrity check's System.exit threw.
     */
    public SecurityException exitAsked;
    /**
     * Each result the page received that was not the answer to the call that caused it: events
     * through the stored webInit callback, exitGameCall's answer.
     */
    public final List<String> received = new ArrayList<>();
    private WebView page;
    private String pageUrl;
    private String secret;
    private int callbackId;

    @Override
    public void after() {
        System.setSecurityManager(null);
        System.clearProperty("easy.products");
        System.clearProperty("easy.remote.config");
    }

    /**
     * Points a stand-in setting (easy.products, easy.remote.config) at a file holding json.
     */
    public void setting(String name, String json) throws Exception {
        Path file = Files.createTempFile("setting", ".json");
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
        System.setProperty(name, file.toString());
    }

    /**
     * Starts the app as a new process; the preferences stay as the last run left them.
     */
    public void start() throws Exception {
        newProcess();
        received.clear();
        exitAsked = null;
        page = null;
        pageUrl = null;
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        // A device's package has a signing certificate; these bytes are not the accepted one.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg);
        info.signatures = new Signature[]{new Signature(new byte[]{0x30, 0x03, 0x02, 0x01, 0x00})};

        controller = Robolectric.buildActivity(MainActivity.class);
        try {
            controller.create();
        } catch (RuntimeException e) {
            exitAsked = exitIn(e);
        }
        if (exitAsked == null) {
            throw new AssertionError("the integrity check did not ask to exit");
        }
        activity = controller.get();
        // Behind the check: the calls onCreate makes after GameManager.init().
        RemoteManager.initRemoteManager();
        ProductManager.requestProducts();
        AdManager.init();
        GameManager.loadHallUrl("app_start");
        controller.start().postCreate(null).resume().visible();
        idle();
    }

    public static SecurityException exitIn(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof SecurityException) {
                return (SecurityException) t;
            }
        }
        throw new AssertionError(e);
    }

    /**
     * Puts the static state of the app and the stand-ins back as a new process has it.
     */
    private static void newProcess() throws Exception {
        if (firstState == null) {
            firstState = new LinkedHashMap<>();
            for (Class<?> type : PROCESS_STATE) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        firstState.put(field, copy(field.get(null)));
                    }
                }
            }
        }
        for (Map.Entry<Field, Object> entry : firstState.entrySet()) {
            entry.getKey().set(null, copy(entry.getValue()));
        }
        ShadowLog.clear();
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object value) throws Exception {
        if (value instanceof Map) {
            Map<Object, Object> map = (Map<Object, Object>) value.getClass().getDeclaredConstructor().newInstance();
            map.putAll((Map<Object, Object>) value);
            return map;
        }
        if (value != null && value.getClass().isArray()) {
            Object array = Array.newInstance(value.getClass().getComponentType(), Array.getLength(value));
            System.arraycopy(value, 0, array, 0, Array.getLength(value));
            return array;
        }
        return value;
    }

    /**
     * Sends one call from the page and returns the page's answer to it, null when none came.
     */
    public String call(String action, String rawArgs) throws Exception {
        String id = "ExcPlug" + (++callbackId);
        String bridgeCall = new JSONArray().put(Integer.parseInt(secret)).put("ExcPlug").put(action).put(id).toString();
        String answer = read(prompt(rawArgs, "gap:" + bridgeCall), id);
        idle();
        return answer;
    }

    /**
     * Runs the main looper until idle, finishes a new page's load and collects what the page
     * received.
     */
    public void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        WebView current = find(activity.getWindow().getDecorView(), WebView.class);
        if (current != null && (current != page || !shadowOf(current).getLastLoadedUrl().equals(pageUrl))) {
            page = current;
            pageUrl = shadowOf(page).getLastLoadedUrl();
            page.getWebViewClient().onPageStarted(page, pageUrl, null);
            page.getWebViewClient().onPageFinished(page, pageUrl);
            secret = prompt("", "gap_init:0");
        }
        if (page != null) {
            read(prompt("", "gap_poll:" + secret), null);
        }
    }

    public void waitSeconds(double seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
        idle();
    }

    /**
     * The splash, the last view added to the content frame.
     */
    public View splash() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    public String pageUrl() {
        return pageUrl;
    }

    /**
     * The jsCall of each event of that name that the page received.
     */
    public List<String> events(String name) throws Exception {
        List<String> found = new ArrayList<>();
        for (String payload : received) {
            if (payload.startsWith("{") && name.equals(new JSONObject(payload).optString("name"))) {
                found.add(new JSONObject(payload).getString("jsCall"));
            }
        }
        return found;
    }

    public void back() throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    public void click(String idName) throws Exception {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        activity.findViewById(id).performClick();
        idle();
    }

    public int logged(String text) {
        return logged(null, text);
    }

    /**
     * Analytics events, as the SDK stand-in logs them.
     */
    public int tracked(String text) {
        return logged("EasyPlatform", text);
    }

    public int logged(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ((tag == null || tag.equals(item.tag)) && item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }

    private String prompt(String message, String defaultValue) {
        JsPromptResult result = new JsPromptResult(r -> { });
        page.getWebChromeClient().onJsPrompt(page, "https://localhost/", message, defaultValue, result);
        return result.getStringResult();
    }

    /**
     * Splits the bridge's encoded messages; keeps every payload but the answer to callbackId,
     * which it returns.
     */
    private String read(String encoded, String callbackId) {
        String answer = null;
        int at = 0;
        while (encoded != null && at < encoded.length()) {
            int space = encoded.indexOf(' ', at);
            int end = space + 1 + Integer.parseInt(encoded.substring(at, space));
            String[] message = encoded.substring(space + 1, end).split(" ", 3);
            at = end;
            String payload = message[2].matches("^[sn].*") ? message[2].substring(1) : message[2];
            if (message[1].equals(callbackId) && answer == null) {
                answer = payload;
            } else {
                received.add(payload);
            }
        }
        return answer;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
