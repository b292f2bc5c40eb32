/*
 * Shows a user's manga list as swipeable tabs after a background request to the list service.
 * onCreate reads an optional "username" extra, sets the title from it and starts RequestMangaList.
 * That task shows a blocking progress dialog, fetches in doInBackground, and in onPostExecute
 * either closes the activity with a toast or wires MangaOverallAdapter into the pager and title
 * indicator. The adapter, pager and indicator stay null until the request succeeds. The tab
 * contents come from MalDatabaseAdapter; this class does not pass the JSON it receives on to them.
 */
package com.dorviria.mal.manga.overall;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dorviria.mal.util.ConnectionUtil;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.io.IOException;

import net.dorviria.mal.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MangaOverall extends SherlockFragmentActivity {
    private MangaOverallAdapter adapter;
    private ViewPager pager;
    private PageIndicator indicator;

    /**
     * Runs one list request per activity start. AsyncTask runs every method here except
     * doInBackground on the UI thread, so onPostExecute may touch views and call finish.
     */
    private class RequestMangaList extends AsyncTask<String, Void, JSONObject> {
        private ProgressDialog dialog;
        private Context context;

        public RequestMangaList(Context cxt) {
            dialog = new ProgressDialog(cxt);
            // Not cancelable, so the user cannot dismiss the dialog and use the empty screen
            // before onPostExecute dismisses it.
            dialog.setCancelable(false);
            context = cxt;
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Loading Data ...");
            dialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Starts as an empty object, so a caught exception still hands onPostExecute a
            // non-null result.
            JSONObject result = new JSONObject();

            try {
                if (params.length > 0) {
                    // params[0] is the username appended to the list path; for example, "someuser"
                    // gives the host followed by "mangalist/someuser".
                    result = ConnectionUtil.get(ConnectionUtil.SECONDATY_API_HOST + "mangalist/" + params[0], context);
                } else {
                    // No username given: nothing to fetch
                    result.put("response", "success");
                }
            } catch (JSONException e) {
                showLoadFailed();
                e.printStackTrace();
            } catch (IOException e) {
                showLoadFailed();
                e.printStackTrace();
            }

            return result;
        }

        // Toasts must be shown on the UI thread
        private void showLoadFailed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, getResources().getString(R.string.failed_load_data), Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Dismissed first, so the dialog closes on every outcome below, including the catch.
            dialog.dismiss();

            try {
                // The comparison ignores case, so "Success" also counts. A success response that
                // also carries an "error" key still fails: the server's message is shown and the
                // activity closes.
                if (result.getString("response").equalsIgnoreCase("success")) {
                    if (result.has("error")) {
                        Toast.makeText(MangaOverall.this, result.getString("error"), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // Built here rather than in onCreate, so the tabs, which read the local
                        // database, appear only after the request succeeds.
                        adapter = new MangaOverallAdapter(getSupportFragmentManager());
                        pager = (ViewPager)findViewById(R.id.pager);
                        pager.setAdapter(adapter);
                        indicator = (TitlePageIndicator)findViewById(R.id.indicator);
                        indicator.setViewPager(pager);
                    }
                } else {
                    Toast.makeText(MangaOverall.this, "Load Data Failed!", Toast.LENGTH_LONG).show();
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.anime_overall);

        setTitle("My Manga List");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // An empty array means no username. doInBackground then skips the network call and reports
        // success, so the tabs show whatever the database already holds.
        String[] param = {};
        if (getIntent().getStringExtra("username") != null) {
            param = new String[1];
            param[0] = getIntent().getStringExtra("username");
            setTitle(param[0] + "'s Manga List");
        } else {
            setTitle("My Manga List");
        }

        new RequestMangaList(this).execute(param);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Up in the action bar closes this activity. super still runs for this item and for every
        // other item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onMenuItemSelected(featureId, item);
    }

}
