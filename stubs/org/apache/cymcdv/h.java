package org.apache.cymcdv;

import org.apache.cordova.CordovaActivity;

/**
 * Stand-in for the app's renamed Cordova activity: hands on to the real CordovaActivity
 * (org.apache.cordova:framework 10.1.1).
 */
public class h extends CordovaActivity {
    /**
     * The launch URL from config.xml.
     */
    public String hallUrl;
    /**
     * The current web view; the subclass clears it once it has destroyed it.
     */
    protected w b;

    @Override
    protected void loadConfig() {
        super.loadConfig();
        hallUrl = launchUrl;
    }

    @Override
    protected void createViews() {
        b = new w(appView);
        g();
    }

    /**
     * Puts the web view on screen.
     */
    protected void g() {
        super.createViews();
    }

    @Override
    public void loadUrl(String url) {
        // A cleared web view is replaced by a new one, which runs createViews again.
        if (b == null) {
            appView = null;
        }
        super.loadUrl(url);
    }
}
