/*
 * Signs the user in, and skips the form on later launches. onCreate reads the CREDENTIALS
 * preferences. A stored username sends the user straight to Dashboard, after first starting a
 * Synchcronize task if anime or manga data is missing from the database. Otherwise the login
 * button runs RequestLogin off the main thread. On success, RequestLogin saves the credentials,
 * starts Synchcronize and opens Dashboard.
 */
package com.dorviria.mal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorviria.mal.dashboard.Dashboard;
import com.dorviria.mal.database.MalDatabaseAdapter;
import com.dorviria.mal.util.ConnectionUtil;
import com.dorviria.mal.util.Synchcronize;

import net.dorviria.mal.R;

public class Login extends SherlockActivity {

	private Button buttonLogin;
	private EditText username, password;
	private CheckBox showPassword;
	private MalDatabaseAdapter dbAdapter;
	
	/**
	 * Preference file shared by onCreate, which reads it, and RequestLogin, which writes the
	 * username and password keys to it.
	 */
	public static final String PREFS_NAME = "CREDENTIALS";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		dbAdapter = new MalDatabaseAdapter(this);

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String usernameAndroid = settings.getString("username", "");

		// An empty string is the default when the key was never written, and means there was no
		// earlier successful login. finish() does not return from onCreate, so the view setup
		// below still runs before the activity closes.
		if (!usernameAndroid.isEmpty()) {
			if (!dbAdapter.isAnimeDataExist() || !dbAdapter.isMangaDataExist()) {
				new Synchcronize(this).execute();
			}
			// get username, already login then move to dashboard
			Intent intent = new Intent(Login.this, Dashboard.class);
			startActivity(intent);
			finish();
		}

		buttonLogin = (Button) findViewById(R.id.button_login);
		username = (EditText) findViewById(R.id.edit_username);
		password = (EditText) findViewById(R.id.edit_password);
		showPassword = (CheckBox) findViewById(R.id.check_box_show_password);

		showPassword
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isCheck) {
						// Switching the input type between the visible and masked password
						// variations shows or hides the typed characters.
						if (isCheck) {
							password.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							password.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}

					}
				});

		buttonLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The argument order matters: doInBackground reads the username from index 0 and
				// the password from index 1.
				new RequestLogin(Login.this).execute(username.getText()
						.toString(), password.getText().toString());
			}
		});
	}

	/** if true, the user will redirect to home page **/
	private class RequestLogin extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog dialog;
		private String username, password;
		private Context context;

		public RequestLogin(Context context) {
			this.dialog = new ProgressDialog(context);
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Signing in ...");
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... param) {
			// Kept in fields so that onPostExecute, which runs on the main thread after the
			// network call, can save the exact values that succeeded.
			username = param[0];
			password = param[1];
			return ConnectionUtil.login(username, password);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			// Only a true result from ConnectionUtil.login stores the credentials; the stored
			// username is what lets onCreate bypass this screen next time.
			if (result) {
				// save the credential in preference to make the app like auto log in
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("username", username);
				editor.putString("password", password);
				editor.commit();

				new Synchcronize(context).execute();
				Intent intent = new Intent(Login.this, Dashboard.class);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(Login.this, "Wrong username or password",
						Toast.LENGTH_LONG).show();
			}

		}
	}
}
