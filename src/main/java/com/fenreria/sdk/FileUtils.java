package com.fenreria.sdk;

import java.io.File;
import java.util.Comparator;

public final class FileUtils {
    private FileUtils() {
    }

    /** Oldest lastModified first, so the stalest copies refresh first. */
    public static class FileComparator implements Comparator<File> {
        @Override
        public int compare(File a, File b) {
            return Long.compare(a.lastModified(), b.lastModified());
        }
    }
}
