/*
 * Runs the app once the way a user would see it, without checking anything. It opens the launcher,
 * optionally signs in, and keeps opening each activity the previous one started until none are
 * left. It then captures and prints the screen on top. Activities are built with Robolectric's
 * full lifecycle, and Tasks.settle runs after every step so that background work is done before
 * the next step reads the screen.
 */
package com.dorviria.mal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.dorviria.mal.R;
import stubserver.StubServer;

/**
 * The README's start, outside the default test run: starts the stub server and the manifest's
 * launcher activity, lets the work finish, follows the activities it opens, then writes the
 * screen on top to target/screen.png and prints its visible texts. With -Dcredentials=USER:PASSWORD
 * it signs in with that pair first.
 */
@RunWith(MalTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The port comes from the stub.port system property, or 18181 when that is unset. The
		// server has to be up before the first activity loads.
		StubServer.shared(Integer.getInteger("stub.port", 18181));
		Tasks.track();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity top = open(launch);
		String credentials = System.getProperty("credentials");
		// The form is only filled when the launcher is still open. With a saved user it has
		// already finished and moved on.
		if (credentials != null && !top.isFinishing()) {
			// The value is split at its first colon, so it must contain one. The password may
			// contain colons, but the user name may not.
			int colon = credentials.indexOf(':');
			((EditText) top.findViewById(R.id.edit_username)).setText(credentials.substring(0, colon));
			((EditText) top.findViewById(R.id.edit_password)).setText(credentials.substring(colon + 1));
			((Button) top.findViewById(R.id.button_login)).performClick();
		}
		Tasks.settle();
		// Opens every started activity in order, so top ends up as the last one opened.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			top = open(next);
		}
		Tasks.settle();
		// The short sleep between two settles gives work started on a delay time to begin, and the
		// second settle lets it finish before the capture.
		Thread.sleep(500);
		Tasks.settle();

		View screen = top.getWindow().getDecorView();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog that is still showing covers the activity, so its window is drawn instead.
		if (dialog != null && dialog.isShowing()) {
			screen = dialog.getWindow().getDecorView();
		}
		// Bitmap.createBitmap rejects a width or height of zero, so a view that was never laid out
		// still gets a 1 by 1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory.
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		System.out.println("== " + top.getClass().getSimpleName() + ": " + top.getTitle());
		print(screen);
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}

	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) throws ClassNotFoundException {
		// Needs an intent with an explicit component, because the class is loaded by that name.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup drives the activity through create, start and resume and makes it visible, so its
		// views are laid out.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		Tasks.settle();
		return activity;
	}

	private static void print(View view) {
		// A hidden view is skipped together with its whole subtree. Texts print depth first in
		// child order, and empty ones are left out.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
