package com.fenreria.sdk;

/**
 * An ad config as read from JSON; AdConfigAdapter picks the subclass from "type".
 */
public class AdConfig {
    private String type;
    private String styleId;
    // Written and read under "admnative" by AdConfigAdapter, not as a field of its own.
    private transient NativeTemplate nativeTemplate;

    public String getStyleId() {
        return styleId;
    }

    public NativeTemplate getNativeTemplate() {
        return nativeTemplate;
    }

    public void setNativeTemplate(NativeTemplate nativeTemplate) {
        this.nativeTemplate = nativeTemplate;
    }
}
