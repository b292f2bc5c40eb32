/*
 * Shows the user's anime list as swipeable status tabs under a title indicator. onCreate sets the
 * layout and a home-as-up action bar, then starts RequestAnimeList with sort 1. That task shows a
 * progress dialog and, once done, builds an AnimeOverallAdapter with that sort and wires it to the
 * pager and indicator. The home button closes the activity.
 */
package com.dorviria.mal.anime.overall;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import net.dorviria.mal.R;

import org.json.JSONObject;

public class AnimeOverall extends SherlockFragmentActivity
{
    private AnimeOverallAdapter adapter;

    private ViewPager pager;
    
    private PageIndicator indicator;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.anime_overall);

        setTitle("My Anime List");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // The pager and indicator are set up only in this task's onPostExecute, which relies on
        // setContentView above having already run.
        new RequestAnimeList(this, 1).execute();
    }
    
    @Override
    public boolean onMenuItemSelected(final int featureId, final MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onMenuItemSelected(featureId, item);
    }
    
    private class RequestAnimeList extends AsyncTask<String, Void, JSONObject>
    {
        private ProgressDialog dialog;
        
        private int sort;
        
        public RequestAnimeList(Context cxt, int sort)
        {
            this.dialog = new ProgressDialog(cxt);
            this.sort = sort;
        }

        protected void onPreExecute()
        {
            this.dialog.setMessage("Loading Data ...");
            this.dialog.show();
        }

        /**
         * Returns null, and onPostExecute does not read the result; each tab fragment loads its
         * own list.
         */
        protected JSONObject doInBackground(String... params)
        {
            return null;
        }

        protected void onPostExecute(final JSONObject json)
        {
            // onPostExecute runs on the UI thread, so the dialog is dismissed and the views are
            // found and wired there.
            this.dialog.dismiss();
            
            adapter = new AnimeOverallAdapter(getSupportFragmentManager(), sort);
            
            pager = (ViewPager) findViewById(R.id.pager);
            pager.setAdapter(adapter);
            
            indicator = (TitlePageIndicator)findViewById(R.id.indicator);
            indicator.setViewPager(pager);
        }
    }
}
