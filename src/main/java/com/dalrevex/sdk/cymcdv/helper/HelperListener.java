package com.dalrevex.sdk.cymcdv.helper;

/**
 * Receives every SDK result that HelperInterface.sendCallback passes on: a callback name and its
 * JSON data.
 */
public interface HelperListener {
    void callToCordova(String name, String data);
}
