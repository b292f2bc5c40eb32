package com.dorviria.mal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app's AsyncTasks one after another, as AsyncTask.execute does, on a counted thread, so
 * that a test or the start can let the app's work finish before it looks.
 */
public final class Tasks {
	private static final AtomicInteger running = new AtomicInteger();
	private static final ExecutorService pool = Executors.newSingleThreadExecutor();

	private Tasks() {
	}

	/** Call once before the app starts, in each test. */
	public static void track() {
		ShadowPausedAsyncTask.overrideExecutor(command -> {
			running.incrementAndGet();
			pool.execute(() -> {
				try {
					command.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
	}

	/** Runs the main looper until no task runs and nothing is left to do, 20 s at most. */
	public static void settle() {
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 3) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app's tasks did not finish");
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
