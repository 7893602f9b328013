package com.fenreria.sdk;

import java.util.List;

/**
 * A native ad template: its assets, bound by AdConfigAdapter into the subclass's AdAssetId fields.
 */
public abstract class NativeTemplate {
    private List<NativeAsset> assets;

    public List<NativeAsset> getAssets() {
        return assets;
    }
}
