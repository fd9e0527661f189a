/*
 * displayImage first records which url the view should show, then either answers from the shared
 * memory map or sets a placeholder and hands loadBitmap to a pool of three threads. loadBitmap
 * tries the file named by the url's hash code and downloads into it when that file is missing or
 * cannot be decoded. The result is posted to the main thread, where viewUrls decides whether the
 * view still wants it. The memory map, the pool and the handler are static and shared by all
 * instances, while each instance keeps its own view-to-url map.
 */
package com.tordabex.hwangchang_lecture.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.tordabex.hwangchang_lecture.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows thumbnails: from memory if this process has shown the url before, else from a file in
 * the cache directory, else downloaded into that file first. The work runs off the main thread;
 * the image is set on the main thread, unless the view has been given another url meanwhile.
 */
public class ImageLoader {

    /**
     * Keyed by url and shared by every loader; entries are only ever added here, never removed.
     */
    private static final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * At most three downloads or decodes run at once; later requests wait in the queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Weak keys, so this map does not keep a view alive after its screen is gone.
     */
    private final Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final File cacheDir;

    public ImageLoader(Context context) {
        cacheDir = context.getCacheDir();
    }

    public void displayImage(final String url, final ImageView imageView) {
        // Recorded first, so that giving a recycled row a new url makes any earlier load for that
        // row stale.
        viewUrls.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // The placeholder covers whatever image a recycled view still holds while the load runs.
        imageView.setImageResource(R.drawable.movie_play);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = loadBitmap(url);
                // A failed load is not cached, so the next display of that url tries again.
                if (loaded != null) {
                    memoryCache.put(url, loaded);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, a row shown with url A and then reused for url B before A
                        // arrives: A's result finds B in viewUrls and is dropped.
                        if (loaded != null && url.equals(viewUrls.get(imageView))) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    private Bitmap loadBitmap(String url) {
        // String.hashCode is fixed for a given string, so the same url maps to the same file in
        // every run.
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            // A file that fails to decode falls through to a fresh download, which replaces it.
            if (bitmap != null) {
                return bitmap;
            }
        }
        HttpURLConnection conn = null;
        File part = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Five seconds each for connecting and for reading; a timeout throws into the catch,
            // and the method returns null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            InputStream input = conn.getInputStream();
            // Written aside and then renamed, so that a load of the same url (the list and the
            // pager show the same thumbnails) never reads a file that is half written.
            part = File.createTempFile("img", null, cacheDir);
            OutputStream output = new FileOutputStream(part);
            AppUtils.copyStream(input, output);
            output.close();
            input.close();
            part.renameTo(file);
            // Decoded from the final file, so the memory map and the disk hold the same image.
            return BitmapFactory.decodeFile(file.getPath());
        } catch (Exception e) {
            // The partly written temp file is removed after a failure.
            if (part != null) {
                part.delete();
            }
            return null;
        } finally {
            if (conn != null) {
                // The connection is released on success and on failure alike.
                conn.disconnect();
            }
        }
    }
}
