package com.fenreria.sdk;

import com.google.gson.JsonObject;

/**
 * One asset of a native ad: its id and its data.
 */
public class NativeAsset {
    private int id;
    private JsonObject data;

    public int getId() {
        return id;
    }

    public JsonObject getData() {
        return data;
    }
}
