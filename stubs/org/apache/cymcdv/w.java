package org.apache.cymcdv;

import android.view.View;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;

/**
 * Stand-in for the renamed Cordova web view holder: wraps the real CordovaWebView.
 */
public class w {
    private final CordovaWebView webView;

    public w(CordovaWebView webView) {
        this.webView = webView;
    }

    public CordovaWebViewEngine b() {
        return webView.getEngine();
    }

    public View getView() {
        return webView.getView();
    }

    public void i() {
        webView.handleDestroy();
    }
}
