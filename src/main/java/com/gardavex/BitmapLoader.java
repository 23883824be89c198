/*
 * Loads bitmaps from image paths on one background thread and hands each result, tagged with the
 * caller's index n, to a listener on the main thread. mTasks tracks in-flight tasks by path so the
 * same path is not queued twice while loading. close shuts the pool, cancels the tracked tasks and
 * clears the map, after which load does nothing.
 */
package com.gardavex;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.gardavex.photo.util.ImageItem;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapLoader {

	public interface LoadBitmapListener {
		public void onBitmapLoading();

		public void onBitmapLoaded(int n,Bitmap bm);
	}

	private final Map<String, InternalTask> mTasks = new HashMap<String, InternalTask>();
	/**
	 * A single thread, so loads run one at a time in submission order.
	 */
	private final ExecutorService mThreadPool = Executors.newFixedThreadPool(1);
	
	
	protected Bitmap createBitmap(String path) {
		ImageItem pho=new ImageItem();
		pho.setImagePath(path);
		return pho.getBitmap();
	}

	public void load(String imagePath, LoadBitmapListener listener,int n) {
		// The task registers itself in onPreExecute, which runs on this calling thread before
		// executeOnExecutor returns, so a repeat call for the same path is filtered right away.
		if (!mThreadPool.isShutdown() && !mTasks.containsKey(imagePath)) {
			new InternalTask(imagePath, listener,n)
					.executeOnExecutor(mThreadPool);
		}
	}

	// 关闭BitmapLoader,同时停止所有的内部任务
	public void close() {
		mThreadPool.shutdown();

		for (InternalTask task : mTasks.values()) {
			task.cancel(true);
		}
		mTasks.clear();
	}

	class InternalTask extends AsyncTask<String, String, Bitmap> {
		private final String mKey;
		private final LoadBitmapListener mListener;
		private final int n;
		public InternalTask(String key, LoadBitmapListener listener,int n) {
			mKey = key;
			mListener = listener;
			this.n=n;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			if (!isCancelled()) {
				return createBitmap(mKey);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			mListener.onBitmapLoading();
			mTasks.put(mKey, this);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			mListener.onBitmapLoaded(n,result);
			mTasks.remove(mKey);
		}

		@Override
		protected void onCancelled(Bitmap result) {
			mTasks.remove(mKey);
		}
	}
}
