/*
 * Builds the offline-resource parts once at app start and keeps the store for later callers.
 */
package com.galnoto.eatfish;

import android.app.Application;

import com.fenreria.sdk.ResourceDownloader;
import com.fenreria.sdk.ResourceLoader;
import com.fenreria.sdk.ResourceStore;
import com.fenreria.sdk.ResourceUpdater;

import java.io.File;

/**
 * Creates the offline-resource parts; the ResourceUpdater refreshes them when the app goes to
 * the background.
 */
public class EatFishApplication extends Application {
    private ResourceStore resourceStore;

    @Override
    public void onCreate() {
        super.onCreate();
        resourceStore = new ResourceStore();
        // Downloads go to an "offline" folder under the cache directory, which the loader creates
        // on each download.
        ResourceLoader loader = new ResourceLoader(new File(getCacheDir(), "offline"), resourceStore, new ResourceDownloader());
        // No reference is kept to the updater, yet EatFishApplicationTest shows it still
        // refreshing the store on background.
        new ResourceUpdater(this, loader, resourceStore);
    }

    public ResourceStore getResourceStore() {
        return resourceStore;
    }
}
