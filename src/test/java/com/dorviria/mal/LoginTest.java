/*
 * Tests the login activity: the show-password toggle, signing in with a right or a wrong pair
 * against the stub server, and the shortcut taken when a user name is already saved. A successful
 * sign-in stores the user name in the Login.PREFS_NAME preferences and synchronizes both lists
 * into the database. It then starts the dashboard and finishes the login screen.
 */
package com.dorviria.mal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorviria.mal.dashboard.Dashboard;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import net.dorviria.mal.R;

public class LoginTest extends AppCase {

	/**
	 * Fills both boxes of a fresh login screen and taps the button, the way a user signs in.
	 */
	private Login signIn(String user, String password) {
		Login login = start(Login.class);
		((EditText) login.findViewById(R.id.edit_username)).setText(user);
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		click(login.findViewById(R.id.button_login));
		return login;
	}

	@Test
	public void launcherShowsTheLoginFormWhosePasswordBoxToggles() {
		Login login = start(Login.class);
		EditText password = (EditText) login.findViewById(R.id.edit_password);
		CheckBox show = (CheckBox) login.findViewById(R.id.check_box_show_password);
		// The password box starts masked. Checking the box shows the password, and unchecking it
		// returns the box to the same input type.
		assertEquals(129, password.getInputType());
		click(show);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
		click(show);
		assertEquals(129, password.getInputType());
	}

	@Test
	public void rightPairIsSavedSynchronizedAndOpensTheDashboard() {
		Login login = signIn("alice", "wonderland");
		assertEquals("alice", app.getSharedPreferences(Login.PREFS_NAME, 0).getString("username", ""));
		assertEquals(Dashboard.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(login.isFinishing());
		// Five anime rows and three manga history rows show that signing in also synchronized.
		assertEquals(5, db.countAnime());
		assertEquals(3, db.getHistory("manga").size());
	}

	@Test
	public void wrongPairShowsTheMessageAndStays() {
		Login login = signIn("alice", "looking-glass");
		assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// No activity is started, and the preferences still hold no user, so the "" default is
		// read back.
		assertNull(nextStarted());
		assertEquals("", app.getSharedPreferences(Login.PREFS_NAME, 0).getString("username", ""));
	}

	@Test
	public void savedUserGoesStraightToTheDashboard() {
		signedIn("alice", "wonderland");
		// A saved user makes the login screen finish at once and open the dashboard.
		Login login = start(Login.class);
		assertTrue(login.isFinishing());
		assertEquals(Dashboard.class.getName(), nextStarted().getComponent().getClassName());
		// with no local data yet, the saved user's lists are synchronized as well
		assertEquals(5, db.countManga());
	}
}
