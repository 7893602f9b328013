/*
 * Copies an HTTP response body into a file and reads the max-age from its Cache-Control header.
 * ResourceLoader calls download on its background thread and stores the returned seconds as the
 * resource's max age.
 */
package com.fenreria.sdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches a resource over HTTP into a file.
 */
public class ResourceDownloader {
    /**
     * Finds the first run of digits after "max-age=". With "public, max-age=60", group 1 is "60".
     */
    private static final Pattern MAX_AGE = Pattern.compile("max-age=(\\d+)");

    public interface Callback {
        void onFailure(String url);

        void onSuccess(String url, String path);
    }

    /**
     * GETs the url and writes the body to the file. Returns the Cache-Control max-age in seconds,
     * 0 without one. A non-2xx answer throws.
     */
    public long download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            // The code is checked before the FileOutputStream is made, so a failed answer leaves
            // any earlier copy of the file untouched.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            String cacheControl = connection.getHeaderField("Cache-Control");
            Matcher matcher = MAX_AGE.matcher(cacheControl != null ? cacheControl : "");
            // With no header, the empty string matches nothing and the max age is 0, which
            // isExpired counts as expired at once. A digit run too long for a long makes parseLong
            // throw NumberFormatException, not IOException.
            return matcher.find() ? Long.parseLong(matcher.group(1)) : 0;
        } finally {
            // Runs on success and on every throw, including the non-2xx one.
            connection.disconnect();
        }
    }
}
