package com.gardavex.photo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gardavex.utils.L;

/**
 * A picture on disk, decoded as a thumbnail.
 */
public class ImageItem {
	private static final int THUMB_SIDE = 256;
	private String mImagePath;

	public void setImagePath(String imagePath) {
		mImagePath = imagePath;
	}

	/**
	 * Longer side below 2 * THUMB_SIDE; null when the file cannot be decoded.
	 */
	public Bitmap getBitmap() {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mImagePath, opts);
			int side = Math.max(opts.outWidth, opts.outHeight);
			if (side <= 0) {
				return null;
			}
			int sample = 1;
			while (side / (sample * 2) >= THUMB_SIDE) {
				sample *= 2;
			}
			opts.inSampleSize = sample;
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(mImagePath, opts);
		} catch (OutOfMemoryError e) {
			L.e(e);
			return null;
		}
	}
}
