package com.gardavex.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.gardavex.data.FileType;
import com.gardavex.photo.util.ImageItem;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台加载图片/视频缩略图，按路径缓存在内存中。
 */
public class AsyncBitmapLoader {
	private static final ExecutorService mExecutor = Executors.newFixedThreadPool(2);

	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(40);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface ImageCallBack {
		void imageLoad(ImageView imageView, Bitmap bitmap);
	}

	/**
	 * 有缓存时直接返回；否则返回 null，加载完成后在主线程回调 cb。
	 */
	public Bitmap loadBitmap(final FileType type, final ImageView iv, final String path,
			final ImageCallBack cb) {
		if (path == null) {
			return null;
		}
		Bitmap cached = mCache.get(path);
		if (cached != null) {
			return cached;
		}
		if (type != FileType.PICTURE && type != FileType.VIDEO) {
			return null;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = type == FileType.PICTURE ? decodeThumbnail(path)
						: ThumbnailUtils.createVideoThumbnail(path,
								MediaStore.Images.Thumbnails.MINI_KIND);
				if (bitmap != null) {
					mCache.put(path, bitmap);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						cb.imageLoad(iv, bitmap);
					}
				});
			}
		});
		return null;
	}

	private static Bitmap decodeThumbnail(String path) {
		ImageItem item = new ImageItem();
		item.setImagePath(path);
		return item.getBitmap();
	}
}
