/*
 * Downloads and decodes pictures on a pool of two background threads and remembers each decoded
 * bitmap by its URL, so a repeated request is answered from memory without touching the network.
 * Every request, cached or not, ends in exactly one callback call.
 */
package com.brasanix.forum.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from their URL off the main thread and keeps each loaded one by its URL.
 */
public class AsyncTaskLoaderImage {

    public interface BitmapImageCallback {
        /** Called on the loading thread; bitmap is null when the picture could not be loaded. */
        void onImageLoaded(Bitmap bitmap, String url);
    }

    private final Map<String, Bitmap> imageCache = new ConcurrentHashMap<String, Bitmap>();

    /**
     * Two workers: at most two pictures load at once, and further requests wait in the executor's
     * queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    public void loadAsync(String url, BitmapImageCallback callback) {
        executor.execute(() -> {
            Bitmap bitmap = imageCache.get(url);
            if (bitmap == null) {
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    MCLogUtil.e("AsyncTaskLoaderImage", url + ": " + e);
                }
                // Failed loads are not kept, so a later request for the same URL tries again.
                if (bitmap != null) {
                    imageCache.put(url, bitmap);
                }
            }
            callback.onImageLoaded(bitmap, url);
        });
    }
}
