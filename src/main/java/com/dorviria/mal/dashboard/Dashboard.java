/*
 * Drives the main dashboard screen. It fills three anime history slots, three manga history slots
 * and two blocks of per-status counts, all read from MalDatabaseAdapter. onCreate sets the layout
 * and creates the database and image helpers before the first fill, because each fill method uses
 * them. A SyncReciever bound to the synchronize action is registered in onResume and removed in
 * onPause, so a broadcast refreshes every section only between those two calls. update() runs the
 * same three fills for callers that hold the activity.
 */
package com.dorviria.mal.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorviria.mal.database.MalDatabaseAdapter;
import com.dorviria.mal.entity.History;
import com.dorviria.mal.util.DrawableManager;
import com.dorviria.mal.util.slidingmenu.BaseActivity;

import java.util.List;

import net.dorviria.mal.R;

public class Dashboard extends BaseActivity {
	private MalDatabaseAdapter dbAdapter;
	private IntentFilter intentFilter;
	/**
	 * Created once in onCreate and reused, so the instance removed in onPause is the same one
	 * added in onResume.
	 */
	private SyncReciever reciever;
	private DrawableManager drawableManager;
	
	private TextView notifAnime;
	/**
	 * Slot views for the three anime entries; showAnimeHistory looks them up again on every call.
	 */
	private TextView animeTitle1,animeTitle2,animeTitle3;
	private TextView animeDescription1,animeDescription2,animeDescription3;
	private TextView animeUpdate1,animeUpdate2,animeUpdate3;
	private ImageView animeImage1,animeImage2,animeImage3;
	
	private TextView notifManga;
	private TextView mangaTitle1,mangaTitle2,mangaTitle3;
	private TextView mangaDescription1,mangaDescription2,mangaDescription3;
	private TextView mangaUpdate1,mangaUpdate2,mangaUpdate3;
	private ImageView mangaImage1,mangaImage2,mangaImage3;
	
	/**
	 * Count labels for the statistic block; showStatistic looks them up again on each call.
	 */
	private TextView animeWatching,animeCompleted,animeOnHold,animeDropped,animePlanToWatch,animeTotal;
	private TextView mangaReading,mangaCompleted,mangaOnHold,mangaDropped,mangaPlanToRead,mangaTotal;

	public Dashboard() {
		super(R.string.app_name);
	}

	/**
	 * Refreshes all three sections in the same order as onCreate and the receiver. It may only run
	 * after onCreate, because the fills need dbAdapter, drawableManager and the content view.
	 */
	public void update(){
		showAnimeHistory();
		showMangaHistory();
		showStatistic();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any fill, since each fill looks up its views with
		// findViewById on this content.
		setContentView(R.layout.main);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.commit();
		
		setSlidingActionBarEnabled(true);
		
		drawableManager = new DrawableManager(this);
		// Both helpers are created before the first fill below, which dereferences them.
		dbAdapter = new MalDatabaseAdapter(this);
		
		showAnimeHistory();
		showMangaHistory();
		showStatistic();
		
		// The receiver and filter are built here but registered only in onResume.
		reciever = new SyncReciever();
		intentFilter = new IntentFilter("com.dorviria.mal.action.synchronize");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on each resume and removed in each pause, so the registrations stay balanced
		// and no broadcast reaches a paused dashboard.
		registerReceiver(reciever, intentFilter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(reciever);
	}
	
	/**
	 * Fills up to three anime slots from dbAdapter.getHistory("anime"). Slot i shows list entry
	 * i-1 and the unused slots are hidden; an empty list hides every slot and shows the notice.
	 * Each branch matches one exact size from 0 to 3, and a list of any other size changes no
	 * view.
	 */
	public void showAnimeHistory(){
		List<History> histories = dbAdapter.getHistory("anime");
		LinearLayout history1 = (LinearLayout)findViewById(R.id.anime_history_1);
		LinearLayout history2 = (LinearLayout)findViewById(R.id.anime_history_2);
		LinearLayout history3 = (LinearLayout)findViewById(R.id.anime_history_3);
		notifAnime = (TextView)findViewById(R.id.text_notif_anime);
		animeTitle1 = (TextView)findViewById(R.id.text_title_anime_1);
		animeTitle2 = (TextView)findViewById(R.id.text_title_anime_2);
		animeTitle3 = (TextView)findViewById(R.id.text_title_anime_3);
		animeDescription1 = (TextView)findViewById(R.id.text_description_anime_1);
		animeDescription2 = (TextView)findViewById(R.id.text_description_anime_2);
		animeDescription3 = (TextView)findViewById(R.id.text_description_anime_3);
		animeUpdate1 = (TextView)findViewById(R.id.text_update_date_anime_1);
		animeUpdate2 = (TextView)findViewById(R.id.text_update_date_anime_2);
		animeUpdate3 = (TextView)findViewById(R.id.text_update_date_anime_3);
		animeImage1 = (ImageView)findViewById(R.id.image_anime_1);
		animeImage2 = (ImageView)findViewById(R.id.image_anime_2);
		animeImage3 = (ImageView)findViewById(R.id.image_anime_3);
		
		// With three entries, slot 1 shows index 0, slot 2 shows index 1 and slot 3 shows index 2.
		if(histories.size()==3){
			history1.setVisibility(View.VISIBLE);
			history2.setVisibility(View.VISIBLE);
			history3.setVisibility(View.VISIBLE);
			notifAnime.setVisibility(View.GONE);
			animeTitle1.setText(histories.get(0).getTitle());
			animeTitle2.setText(histories.get(1).getTitle());
			animeTitle3.setText(histories.get(2).getTitle());
			animeDescription1.setText(histories.get(0).getDescription());
			animeDescription2.setText(histories.get(1).getDescription());
			animeDescription3.setText(histories.get(2).getDescription());
			animeUpdate1.setText(histories.get(0).getUpdateDate());
			animeUpdate2.setText(histories.get(1).getUpdateDate());
			animeUpdate3.setText(histories.get(2).getUpdateDate());
			// The image key uses the anime id when it is non-empty and the manga id otherwise. For
			// example, animeId "21" gives "anime_21", while animeId "" with mangaId "7" gives
			// "manga_7". The key and the target ImageView go to
			// drawableManager.fetchBitmapOnThread.
			drawableManager.fetchBitmapOnThread(histories.get(0).getAnimeId().length()!=0?"anime_"+histories.get(0).getAnimeId():"manga_"+histories.get(0).getMangaId(), animeImage1);
			drawableManager.fetchBitmapOnThread(histories.get(1).getAnimeId().length()!=0?"anime_"+histories.get(1).getAnimeId():"manga_"+histories.get(1).getMangaId(), animeImage2);
			drawableManager.fetchBitmapOnThread(histories.get(2).getAnimeId().length()!=0?"anime_"+histories.get(2).getAnimeId():"manga_"+histories.get(2).getMangaId(), animeImage3);
		}
		
		// With two entries slot 3 is hidden; its views keep whatever text an earlier fill gave
		// them, but they are not visible.
		if(histories.size()==2){
			history1.setVisibility(View.VISIBLE);
			history2.setVisibility(View.VISIBLE);
			history3.setVisibility(View.GONE);
			notifAnime.setVisibility(View.GONE);
			animeTitle1.setText(histories.get(0).getTitle());
			animeTitle2.setText(histories.get(1).getTitle());
			animeDescription1.setText(histories.get(0).getDescription());
			animeDescription2.setText(histories.get(1).getDescription());
			animeUpdate1.setText(histories.get(0).getUpdateDate());
			animeUpdate2.setText(histories.get(1).getUpdateDate());
			drawableManager.fetchBitmapOnThread(histories.get(0).getAnimeId().length()!=0?"anime_"+histories.get(0).getAnimeId():"manga_"+histories.get(0).getMangaId(), animeImage1);
			drawableManager.fetchBitmapOnThread(histories.get(1).getAnimeId().length()!=0?"anime_"+histories.get(1).getAnimeId():"manga_"+histories.get(1).getMangaId(), animeImage2);
		}
		
		if(histories.size()==1){
			history1.setVisibility(View.VISIBLE);
			history2.setVisibility(View.GONE);
			history3.setVisibility(View.GONE);
			notifAnime.setVisibility(View.GONE);
			animeTitle1.setText(histories.get(0).getTitle());
			animeDescription1.setText(histories.get(0).getDescription());
			animeUpdate1.setText(histories.get(0).getUpdateDate());
			drawableManager.fetchBitmapOnThread(histories.get(0).getAnimeId().length()!=0?"anime_"+histories.get(0).getAnimeId():"manga_"+histories.get(0).getMangaId(), animeImage1);
		}
		
		// No history: all slots are hidden and the notice is shown in their place.
		if(histories.size()==0){
			history1.setVisibility(View.GONE);
			history2.setVisibility(View.GONE);
			history3.setVisibility(View.GONE);
			notifAnime.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same slot logic as showAnimeHistory, applied to dbAdapter.getHistory("manga") and the manga
	 * slot views.
	 */
	public void showMangaHistory(){
		List<History> histories = dbAdapter.getHistory("manga");
		LinearLayout history1 = (LinearLayout)findViewById(R.id.manga_history_1);
		LinearLayout history2 = (LinearLayout)findViewById(R.id.manga_history_2);
		LinearLayout history3 = (LinearLayout)findViewById(R.id.manga_history_3);
		notifManga = (TextView)findViewById(R.id.text_notif_manga);
		mangaTitle1 = (TextView)findViewById(R.id.text_title_manga_1);
		mangaTitle2 = (TextView)findViewById(R.id.text_title_manga_2);
		mangaTitle3 = (TextView)findViewById(R.id.text_title_manga_3);
		mangaDescription1 = (TextView)findViewById(R.id.text_description_manga_1);
		mangaDescription2 = (TextView)findViewById(R.id.text_description_manga_2);
		mangaDescription3 = (TextView)findViewById(R.id.text_description_manga_3);
		mangaUpdate1 = (TextView)findViewById(R.id.text_update_date_manga_1);
		mangaUpdate2 = (TextView)findViewById(R.id.text_update_date_manga_2);
		mangaUpdate3 = (TextView)findViewById(R.id.text_update_date_manga_3);
		mangaImage1 = (ImageView)findViewById(R.id.image_manga_1);
		mangaImage2 = (ImageView)findViewById(R.id.image_manga_2);
		mangaImage3 = (ImageView)findViewById(R.id.image_manga_3);
		
		if(histories.size()==3){
			history1.setVisibility(View.VISIBLE);
			history2.setVisibility(View.VISIBLE);
			history3.setVisibility(View.VISIBLE);
			notifManga.setVisibility(View.GONE);
			mangaTitle1.setText(histories.get(0).getTitle());
			mangaTitle2.setText(histories.get(1).getTitle());
			mangaTitle3.setText(histories.get(2).getTitle());
			mangaDescription1.setText(histories.get(0).getDescription());
			mangaDescription2.setText(histories.get(1).getDescription());
			mangaDescription3.setText(histories.get(2).getDescription());
			mangaUpdate1.setText(histories.get(0).getUpdateDate());
			mangaUpdate2.setText(histories.get(1).getUpdateDate());
			mangaUpdate3.setText(histories.get(2).getUpdateDate());
			// Same key rule as the anime slots, so an entry with a non-empty anime id gets an
			// "anime_" key even in a manga slot.
			drawableManager.fetchBitmapOnThread(histories.get(0).getAnimeId().length()!=0?"anime_"+histories.get(0).getAnimeId():"manga_"+histories.get(0).getMangaId(), mangaImage1);
			drawableManager.fetchBitmapOnThread(histories.get(1).getAnimeId().length()!=0?"anime_"+histories.get(1).getAnimeId():"manga_"+histories.get(1).getMangaId(), mangaImage2);
			drawableManager.fetchBitmapOnThread(histories.get(2).getAnimeId().length()!=0?"anime_"+histories.get(2).getAnimeId():"manga_"+histories.get(2).getMangaId(), mangaImage3);
		}
		
		if(histories.size()==2){
			history1.setVisibility(View.VISIBLE);
			history2.setVisibility(View.VISIBLE);
			history3.setVisibility(View.GONE);
			notifManga.setVisibility(View.GONE);
			mangaTitle1.setText(histories.get(0).getTitle());
			mangaTitle2.setText(histories.get(1).getTitle());
			mangaDescription1.setText(histories.get(0).getDescription());
			mangaDescription2.setText(histories.get(1).getDescription());
			mangaUpdate1.setText(histories.get(0).getUpdateDate());
			mangaUpdate2.setText(histories.get(1).getUpdateDate());
			drawableManager.fetchBitmapOnThread(histories.get(0).getAnimeId().length()!=0?"anime_"+histories.get(0).getAnimeId():"manga_"+histories.get(0).getMangaId(), mangaImage1);
			drawableManager.fetchBitmapOnThread(histories.get(1).getAnimeId().length()!=0?"anime_"+histories.get(1).getAnimeId():"manga_"+histories.get(1).getMangaId(), mangaImage2);
		}
		
		if(histories.size()==1){
			history1.setVisibility(View.VISIBLE);
			history2.setVisibility(View.GONE);
			history3.setVisibility(View.GONE);
			notifManga.setVisibility(View.GONE);
			mangaTitle1.setText(histories.get(0).getTitle());
			mangaDescription1.setText(histories.get(0).getDescription());
			mangaUpdate1.setText(histories.get(0).getUpdateDate());
			drawableManager.fetchBitmapOnThread(histories.get(0).getAnimeId().length()!=0?"anime_"+histories.get(0).getAnimeId():"manga_"+histories.get(0).getMangaId(), mangaImage1);
		}
		
		if(histories.size()==0){
			history1.setVisibility(View.GONE);
			history2.setVisibility(View.GONE);
			history3.setVisibility(View.GONE);
			notifManga.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Writes a "Label : count" line for each anime and manga status and a total for each, with
	 * twelve dbAdapter count calls on every run.
	 */
	public void showStatistic(){
		animeWatching = (TextView) findViewById(R.id.text_anime_watching);
		animeCompleted = (TextView) findViewById(R.id.text_anime_complete);
		animeOnHold = (TextView) findViewById(R.id.text_anime_on_hold);
		animeDropped = (TextView) findViewById(R.id.text_anime_dropped);
		animePlanToWatch = (TextView) findViewById(R.id.text_anime_plan_to_watch);
		animeTotal = (TextView) findViewById(R.id.text_anime_total);
		
		mangaReading = (TextView) findViewById(R.id.text_manga_reading);
		mangaCompleted = (TextView) findViewById(R.id.text_manga_complete);
		mangaOnHold = (TextView) findViewById(R.id.text_manga_on_hold);
		mangaDropped = (TextView) findViewById(R.id.text_manga_dropped);
		mangaPlanToRead = (TextView) findViewById(R.id.text_manga_plan_to_read);
		mangaTotal = (TextView) findViewById(R.id.text_manga_total);
		
    	// The status keys are lower-case words without spaces, such as "onhold" and "plantowatch",
    	// while the labels shown use spaced forms; the key and its label are separate strings.
    	animeWatching.setText("Watching : "+dbAdapter.countAnimeByStatus("watching"));
		animeCompleted.setText("Completed : "+dbAdapter.countAnimeByStatus("completed"));
		animeOnHold.setText("On Hold : "+dbAdapter.countAnimeByStatus("onhold"));
    	animeDropped.setText("Dropped : "+dbAdapter.countAnimeByStatus("dropped"));
    	animePlanToWatch.setText("Plan to Watch : "+dbAdapter.countAnimeByStatus("plantowatch"));
    	// The total comes from its own countAnime call, not from summing the five status counts
    	// above.
    	animeTotal.setText("Total Entries : "+dbAdapter.countAnime());
    	
    	mangaReading.setText("Reading : "+dbAdapter.countMangaByStatus("reading"));
		mangaCompleted.setText("Completed : "+dbAdapter.countMangaByStatus("completed"));
		mangaOnHold.setText("On Hold : "+dbAdapter.countMangaByStatus("onhold"));
    	mangaDropped.setText("Dropped : "+dbAdapter.countMangaByStatus("dropped"));
    	mangaPlanToRead.setText("Plan to Read : "+dbAdapter.countMangaByStatus("plantoread"));
    	mangaTotal.setText("Total Entries : "+dbAdapter.countManga());
	}
	
	/**
	 * An inner, non-static receiver, so onReceive can call the fill methods on the dashboard
	 * instance that created it.
	 */
	public class SyncReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Same three refreshes as update(). A receiver registered this way runs onReceive on
			// the main thread, so it can touch views here.
			showAnimeHistory();
			showMangaHistory();
			showStatistic();
		}
	}
}
