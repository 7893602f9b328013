package com.fenreria.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a style id to its NativeTemplate class. Nothing is registered by default.
 */
public final class NativeTemplateRegistry {
    private static final Map<String, Class<? extends NativeTemplate>> templates = new HashMap<>();

    private NativeTemplateRegistry() {
    }

    /** Returns null for an unknown style id. */
    public static synchronized Class<? extends NativeTemplate> getTemplateClass(String styleId) {
        return templates.get(styleId);
    }

    public static synchronized void register(String styleId, Class<? extends NativeTemplate> templateClz) {
        templates.put(styleId, templateClz);
    }
}
