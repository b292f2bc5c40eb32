/*
 * Shows the same per-status anime and manga counts as the dashboard's statistic block, inside a
 * fragment with its own layout. onCreate restores mContent from the saved state and creates the
 * database adapter. onCreateView then looks up each label in the freshly inflated view and fills
 * it with a "Label : count" line from that adapter. The counts are read once each time the view is
 * created.
 */
package com.dorviria.mal.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorviria.mal.database.MalDatabaseAdapter;

import net.dorviria.mal.R;

import org.json.JSONObject;

public class StatisticFragment extends Fragment{
	private JSONObject json;
	private TextView animeWatching,animeCompleted,animeOnHold,animeDropped,animePlanToWatch,animeTotal,animeDays;
	private TextView mangaReading,mangaCompleted,mangaOnHold,mangaDropped,mangaPlanToRead,mangaTotal,mangaDays;
	private MalDatabaseAdapter dbAdapter;
	
	private static final String KEY_CONTENT="StatisticFragment:Content";
	
	public static StatisticFragment newInstance(){
		StatisticFragment f = new StatisticFragment();
		
		return f;
	}
	
	private String mContent="???";
	
	 
	@Override
	 public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  if((savedInstanceState!=null)&&savedInstanceState.containsKey(KEY_CONTENT)){
			   mContent = savedInstanceState.getString(KEY_CONTENT);
		  }
		  // Must be set here because onCreateView, which the framework calls after onCreate,
		  // queries it at once.
		  dbAdapter = new MalDatabaseAdapter(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null root, so layout parameters on the layout's root element are not
		// applied against container.
		View v = inflater.inflate(R.layout.dashboard_tab_statistic, null);
		// Labels are found in v, not in the activity, because the view is not attached yet when
		// this runs.
		animeWatching = (TextView) v.findViewById(R.id.text_anime_watching);
		animeCompleted = (TextView) v.findViewById(R.id.text_anime_complete);
		animeOnHold = (TextView) v.findViewById(R.id.text_anime_on_hold);
		animeDropped = (TextView) v.findViewById(R.id.text_anime_dropped);
		animePlanToWatch = (TextView) v.findViewById(R.id.text_anime_plan_to_watch);
		animeTotal = (TextView) v.findViewById(R.id.text_anime_total);
		
		mangaReading = (TextView) v.findViewById(R.id.text_manga_reading);
		mangaCompleted = (TextView) v.findViewById(R.id.text_manga_complete);
		mangaOnHold = (TextView) v.findViewById(R.id.text_manga_on_hold);
		mangaDropped = (TextView) v.findViewById(R.id.text_manga_dropped);
		mangaPlanToRead = (TextView) v.findViewById(R.id.text_manga_plan_to_read);
		mangaTotal = (TextView) v.findViewById(R.id.text_manga_total);
		
    	// Each line is the label followed by the returned count; if countAnimeByStatus("watching")
    	// returns 4, the text reads "Watching : 4".
    	animeWatching.setText("Watching : "+dbAdapter.countAnimeByStatus("watching"));
		animeCompleted.setText("Completed : "+dbAdapter.countAnimeByStatus("completed"));
		// The status keys, such as "onhold" and "plantowatch", differ from the spaced labels shown
		// beside them; the key and its label are separate strings.
		animeOnHold.setText("On Hold : "+dbAdapter.countAnimeByStatus("onhold"));
    	animeDropped.setText("Dropped : "+dbAdapter.countAnimeByStatus("dropped"));
    	animePlanToWatch.setText("Plan to Watch : "+dbAdapter.countAnimeByStatus("plantowatch"));
    	// The total is its own countAnime call, not a sum of the five status counts.
    	animeTotal.setText("Total Entries : "+dbAdapter.countAnime());
    	
    	mangaReading.setText("Reading : "+dbAdapter.countMangaByStatus("reading"));
		mangaCompleted.setText("Completed : "+dbAdapter.countMangaByStatus("completed"));
		mangaOnHold.setText("On Hold : "+dbAdapter.countMangaByStatus("onhold"));
    	mangaDropped.setText("Dropped : "+dbAdapter.countMangaByStatus("dropped"));
    	mangaPlanToRead.setText("Plan to Read : "+dbAdapter.countMangaByStatus("plantoread"));
    	mangaTotal.setText("Total Entries : "+dbAdapter.countManga());
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}
}
