/*
 * Each call queues one task that decodes a Bitmap, either from the cache folder or from a URL.
 * show then posts the result to the main looper, the only place where an ImageView may be changed.
 * A bitmap that fails to decode is dropped, so the view keeps what it showed.
 */
package com.dorviria.mal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads covers off the UI thread, one at a time, and shows each in its ImageView once loaded.
 */
public class DrawableManager {
	/**
	 * Static, so every instance shares the one worker thread, and loads run in the order they were
	 * asked for across all managers.
	 */
	private static final ExecutorService loader = Executors.newSingleThreadExecutor();

	private Context context;
	/**
	 * Bound to the main looper, so posted work runs on the UI thread whichever thread creates this
	 * object.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public DrawableManager(Context context) {
		this.context = context;
	}

	/**
	 * Shows the cover that MalDatabaseAdapter cached under key, for example "anime_21".
	 */
	public void fetchBitmapOnThread(final String key, final ImageView imageView) {
		loader.execute(new Runnable() {
			@Override
			public void run() {
				// The same folder choice as MalDatabaseAdapter.saveCache.
				File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
						? context.getExternalCacheDir() : context.getCacheDir();
				// decodeFile gives null for a missing or undecodable file, and show then does
				// nothing.
				show(BitmapFactory.decodeFile(new File(dir, key).getAbsolutePath()), imageView);
			}
		});
	}

	/**
	 * Downloads the image at url and shows it. A failed download leaves the view as it is.
	 */
	public void fetchDrawableOnThread(final String url, final ImageView imageView) {
		loader.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// An IOException from opening or reading is printed and swallowed, so the task
					// ends quietly.
					InputStream in = new URL(url).openStream();
					try {
						show(BitmapFactory.decodeStream(in), imageView);
					} finally {
						// Closes the stream even when decoding throws.
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void show(final Bitmap bitmap, final ImageView imageView) {
		// Both decode calls return null when they cannot decode, so there is nothing to post.
		if (bitmap == null) {
			return;
		}
		// The ImageView is touched only inside this posted runnable, on the UI thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				imageView.setImageBitmap(bitmap);
			}
		});
	}
}
