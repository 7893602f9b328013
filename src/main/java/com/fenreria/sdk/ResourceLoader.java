package com.fenreria.sdk;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads resources into a folder, one at a time on a background thread, and records them in
 * the store.
 */
public class ResourceLoader {
    private final File folder;
    private final ResourceStore resourceStore;
    private final ResourceDownloader downloader;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ResourceLoader(File folder, ResourceStore resourceStore, ResourceDownloader downloader) {
        this.folder = folder;
        this.resourceStore = resourceStore;
        this.downloader = downloader;
    }

    /** Downloads the key's URL again; on failure the store keeps what it had. */
    public void update(final String key, final ResourceDownloader.Callback callback) {
        executor.execute(() -> {
            File file = new File(folder, UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
            try {
                folder.mkdirs();
                long maxAge = downloader.download(key, file);
                resourceStore.putResource(new OfflineResource(key,
                        new OfflineResource.OfflineInfo(file.getAbsolutePath(), System.currentTimeMillis(), maxAge)));
            } catch (IOException e) {
                callback.onFailure(key);
                return;
            }
            callback.onSuccess(key, file.getAbsolutePath());
        });
    }

    /** True when there is no offline info, or when max-age seconds have passed since the last update. */
    public boolean isExpired(OfflineResource resource) {
        OfflineResource.OfflineInfo info = resource.getOfflineInfo();
        return info == null || System.currentTimeMillis() - info.getLastUpdateTime() >= info.getMaxAge() * 1000L;
    }
}
