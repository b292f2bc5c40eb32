/*
 * Base for the Robolectric tests. Before each test it takes the shared stub server on PORT, starts
 * task tracking and opens a MalDatabaseAdapter on the test application. The helpers store
 * credentials, run a synchronize and start activities, each calling Tasks.settle so that queued
 * work finishes before anything is asserted.
 */
package com.dorviria.mal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.dorviria.mal.database.MalDatabaseAdapter;
import com.dorviria.mal.util.Synchcronize;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * What the tests share: the stub server, reset before each test, the app's context, its
 * database, and a way to start activities and let their work finish.
 */
@RunWith(MalTestRunner.class)
public abstract class AppCase {
	/**
	 * Read from the system property stub.port, falling back to 18181 when it is unset or not a
	 * number.
	 */
	protected static final int PORT = Integer.getInteger("stub.port", 18181);

	protected StubServer server;
	protected Application app;
	protected MalDatabaseAdapter db;

	@Before
	public void setUpApp() throws Exception {
		server = StubServer.shared(PORT);
		Tasks.track();
		app = RuntimeEnvironment.getApplication();
		db = new MalDatabaseAdapter(app);
	}

	/** Saves the pair as Login does after a right sign-in. */
	protected void signedIn(String user, String password) {
		// commit writes synchronously, so the values are already stored when the next activity
		// reads them.
		app.getSharedPreferences(Login.PREFS_NAME, 0).edit().putString("username", user)
				.putString("password", password).commit();
	}

	protected void synchronize() {
		new Synchcronize(app).execute();
		// Settling lets the synchronize finish before the caller reads the database or starts a
		// screen.
		Tasks.settle();
	}

	/** Starts the activity and lets its work finish; the controller can rotate it. */
	protected <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
		// setup drives the activity through create, start, post-create, resume and visible, so
		// BaseActivity's menu wiring has run.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		Tasks.settle();
		return controller;
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		return controller(type, intent).get();
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app, type));
	}

	/** The next activity the app asked for, or null. */
	protected Intent nextStarted() {
		// Each call removes the intent it returns, so two calls read two separate starts.
		return shadowOf(app).getNextStartedActivity();
	}

	protected void click(View view) {
		view.performClick();
		Tasks.settle();
	}
}
