package com.dorviria.mal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import net.dorviria.mal.R;

@RunWith(MalTestRunner.class)
public class LoginTest {

	@Test
	public void launcherShowsTheLoginForm() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		assertNotNull(login.findViewById(R.id.edit_username));
		assertNotNull(login.findViewById(R.id.button_login));
		assertEquals(129, ((EditText) login.findViewById(R.id.edit_password)).getInputType());
	}
}
