package com.fenreria.sdk;

import java.io.File;

/**
 * A downloaded resource: its key (the resource's URL) and where and when it was stored.
 */
public class OfflineResource {
    private final String key;
    private final OfflineInfo offlineInfo;

    public OfflineResource(String key, OfflineInfo offlineInfo) {
        this.key = key;
        this.offlineInfo = offlineInfo;
    }

    public String getKey() {
        return key;
    }

    public OfflineInfo getOfflineInfo() {
        return offlineInfo;
    }

    /** True when the stored file exists. */
    public boolean isOfflined() {
        return offlineInfo != null && offlineInfo.getFilePath() != null && new File(offlineInfo.getFilePath()).exists();
    }

    public static class OfflineInfo {
        private final String filePath;
        private final long lastUpdateTime;
        private final long maxAge;

        /**
         * @param lastUpdateTime in milliseconds
         * @param maxAge in seconds
         */
        public OfflineInfo(String filePath, long lastUpdateTime, long maxAge) {
            this.filePath = filePath;
            this.lastUpdateTime = lastUpdateTime;
            this.maxAge = maxAge;
        }

        public String getFilePath() {
            return filePath;
        }

        public long getLastUpdateTime() {
            return lastUpdateTime;
        }

        public long getMaxAge() {
            return maxAge;
        }
    }
}
