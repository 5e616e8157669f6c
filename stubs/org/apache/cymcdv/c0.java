package org.apache.cymcdv;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;

/**
 * Stand-in for the renamed PluginResult: the real one, with its status named by a_2.
 */
public class c0 extends PluginResult {

    public enum a_2 {
        OK
    }

    public c0(a_2 status, JSONArray message) {
        super(Status.valueOf(status.name()), message);
    }

    public c0(a_2 status, String message) {
        super(Status.valueOf(status.name()), message);
    }

    public void a(boolean keepCallback) {
        setKeepCallback(keepCallback);
    }
}
