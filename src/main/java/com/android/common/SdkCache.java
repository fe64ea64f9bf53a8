/*
 * Fetches the text behind a URL on a new background thread per call and keeps it in a process-wide
 * map keyed by URL, so later requests for the same URL answer from memory without reading it
 * again. Each result comes back through CacheCallback on that background thread, not on the
 * caller's thread.
 */
package com.android.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SdkCache {
    public interface CacheCallback {
        void onSuccess(int requestCode, String data);

        void onFailure(int requestCode);
    }

    /**
     * Concurrent because several fetch threads may read and write it at once. Entries are never
     * removed, and two simultaneous misses on one URL both download it.
     */
    private static final Map<String, String> cache = new ConcurrentHashMap<String, String>();

    public static void cacheUrl(final int requestCode, final String url, final CacheCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String data = cache.get(url);
                // Only successful reads are stored, so a failed URL is fetched again on its next
                // request.
                if (data == null) {
                    try (InputStream in = new URL(url).openStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                        // The whole body is decoded as UTF-8 before it is cached.
                        data = out.toString("UTF-8");
                        cache.put(url, data);
                    } catch (Exception e) {
                        // Any exception, such as a bad URL, a refused connection or a read error,
                        // reports failure and returns, so onSuccess is skipped.
                        callback.onFailure(requestCode);
                        return;
                    }
                }
                callback.onSuccess(requestCode, data);
            }
        }).start();
    }
}
