package org.apache.cymcdv;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * Stand-in for the renamed CallbackContext: wraps the real one.
 */
public class c {
    private final CallbackContext callbackContext;

    public c(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    public void a(int message) {
        callbackContext.success(message);
    }

    public void b(String message) {
        callbackContext.success(message);
    }

    public void a(JSONArray message) {
        callbackContext.success(message);
    }

    public void a(c0 result) {
        callbackContext.sendPluginResult(result);
    }

    public void b() {
        callbackContext.success();
    }

    public String a() {
        return callbackContext.getCallbackId();
    }
}
