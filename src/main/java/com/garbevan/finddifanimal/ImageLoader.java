package com.garbevan.finddifanimal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows a picture from the network in an ImageView: the placeholder at once, then the downloaded
 * picture, which is kept in memory for the next call with the same address.
 */
public class ImageLoader {
    /**
     * Static, so all loaders share it, and never emptied. A ConcurrentHashMap because the download
     * threads write to it.
     */
    private static final Map<String, Bitmap> cache = new ConcurrentHashMap<>();
    private final Handler handler;

    public ImageLoader(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void DisplayImage(final String url, int placeholderResId, final ImageView imageView) {
        // ConcurrentHashMap throws on a null key, so url must not be null.
        Bitmap cached = cache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageResource(placeholderResId);
        // Marks which address the view waits for; the download checks it before showing.
        imageView.setTag(url);
        // One thread for each call that misses the cache; two calls for the same address both
        // download.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream stream = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    // Data that does not decode is neither cached nor shown.
                    if (bitmap == null) return;
                    cache.put(url, bitmap);
                    // Views may be touched only on the main thread, hence the handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The view may have been given another address since.
                            if (url.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // The placeholder stays.
                }
            }
        }).start();
    }
}
