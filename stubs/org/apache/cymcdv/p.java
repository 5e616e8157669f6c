package org.apache.cymcdv;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

/**
 * Stand-in for the renamed CordovaPlugin: hands each call from the real Cordova bridge on with a
 * wrapped callback.
 */
public class p extends CordovaPlugin {

    @Override
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        try {
            return execute(action, rawArgs, new c(callbackContext));
        } catch (JSONException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean execute(String action, String rawArgs, c callbackContext) throws Exception {
        return false;
    }
}
