/*
 * Every call finishes before it returns. The listener hears of the start and then of completion or
 * failure, never of cancellation, and decoded bitmaps enter one shared map keyed by the URI string
 * only when the options enable memory caching.
 */
package com.ctrip.android.asyncimageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ctrip.android.asyncimageloader.core.assist.FailReason;
import com.ctrip.android.asyncimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's image loader. It loads local images (a file path or a file:// URI; a query
 * is ignored) on the calling thread, shows them in the view and reports each stage to
 * the listener. A remote URI can't be fetched here: it is reported as a failure.
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();
    private static final DisplayImageOptions DEFAULT_OPTIONS = new DisplayImageOptions.Builder().build();
    private static final ImageLoadingListener NO_LISTENER = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    private final Map<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
        displayImage(uri, imageView, null, listener);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        displayImage(uri, imageView, options, null);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
                             ImageLoadingListener listener) {
        DisplayImageOptions opts = options != null ? options : DEFAULT_OPTIONS;
        ImageLoadingListener listenerOrNone = listener != null ? listener : NO_LISTENER;
        listenerOrNone.onLoadingStarted(uri, imageView);
        if (TextUtils.isEmpty(uri)) {
            setImage(imageView, opts.imageForEmptyUri);
            listenerOrNone.onLoadingComplete(uri, imageView, null);
            return;
        }
        setImage(imageView, opts.imageOnLoading);
        // With caching off the map is neither read nor written, so the file is decoded again on
        // every call.
        Bitmap bitmap = opts.cacheInMemory ? memoryCache.get(uri) : null;
        FailReason failReason = null;
        if (bitmap == null) {
            String path = localPath(uri);
            if (path == null) {
                failReason = new FailReason(FailReason.FailType.NETWORK_DENIED, null);
            } else {
                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inPreferredConfig = opts.bitmapConfig;
                bitmap = BitmapFactory.decodeFile(path, decodeOptions);
                if (bitmap == null) {
                    failReason = new FailReason(FailReason.FailType.DECODING_ERROR, null);
                } else if (opts.cacheInMemory) {
                    memoryCache.put(uri, bitmap);
                }
            }
        }
        if (failReason != null) {
            setImage(imageView, opts.imageOnFail);
            listenerOrNone.onLoadingFailed(uri, imageView, failReason);
        } else {
            imageView.setImageBitmap(bitmap);
            listenerOrNone.onLoadingComplete(uri, imageView, bitmap);
        }
    }

    /** The image kept in memory for this URI, or null. */
    public Bitmap getCachedBitmap(String uri) {
        return memoryCache.get(uri);
    }

    private static String localPath(String uri) {
        Uri parsed = Uri.parse(uri);
        String scheme = parsed.getScheme();
        return scheme == null || "file".equals(scheme) ? parsed.getPath() : null;
    }

    private static void setImage(ImageView imageView, int imageRes) {
        if (imageRes != 0) {
            imageView.setImageResource(imageRes);
        }
    }
}
