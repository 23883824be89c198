package com.gardavex.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.gardavex.utils.L;

/**
 * Decodes a picture off the UI thread, scaled down so its longer side is at most MAX_SIDE, and
 * shows it in an ImageView.
 */
public class TileBitmapDrawable {

    private static final int MAX_SIDE = 2048;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public interface OnInitializeListener {
        void onStartInitialization();

        void onEndInitialization();
    }

    public static void attachTileBitmapDrawable(final ImageView imageView, final String path,
            Drawable placeHolder, final OnInitializeListener listener) {
        imageView.setImageDrawable(placeHolder);
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStartInitialization();
            }
        });
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path);
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                        listener.onEndInitialization();
                    }
                });
            }
        }.start();
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            L.e("TileBitmapDrawable", "cannot decode " + path);
            return null;
        }
        // e.g. a 5000 px side gives ratio 2.44, so 1 << 2 = 4
        float ratio = Math.max(opts.outWidth, opts.outHeight) / (float) MAX_SIDE;
        opts.inSampleSize = 1 << MathUtils.ceilLog2(ratio);
        opts.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            L.e(e);
            return null;
        }
    }
}
