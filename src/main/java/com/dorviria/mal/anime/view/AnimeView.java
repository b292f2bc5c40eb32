/*
 * Shows the details of one anime. onCreate takes its id and title either from intent extras or
 * from the query parameters of the intent's data URI, then starts RequestAnimeView. That task
 * either fetches JSON from the remote API or, for an anime already stored and synced in the local
 * database, builds a small JSON tagged with a "sync" key. Its onPostExecute turns the result into
 * the shared anime field, fills the text views through animeInformation, and starts RequestImage,
 * which reads the same "sync" key to choose between a cached cover file and a download. The
 * options menu offers add or edit depending on whether the database holds the anime when the menu
 * is built.
 */
package com.dorviria.mal.anime.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.dorviria.mal.database.MalDatabaseAdapter;
import com.dorviria.mal.entity.Anime;
import com.dorviria.mal.entity.Related;
import com.dorviria.mal.util.AnimeUtil;
import com.dorviria.mal.util.ConnectionUtil;
import com.dorviria.mal.util.DialogSearch;
import com.viewpagerindicator.PageIndicator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

import net.dorviria.mal.R;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the views and the state shared by both background tasks: params, dbAdapter,
 * anime, imageAnime and progressBar.
 */
public class AnimeView extends SherlockFragmentActivity{

	
	/**
	 * title is the shown title with " - Anime" appended; animeId is the raw id with "" appended,
	 * so a missing id becomes the string "null" rather than null.
	 */
	private String title,animeId;
	/**
	 * params[0] is the id and params[1] the title, both unmodified and possibly null; they feed
	 * every RequestAnimeView run and the share text.
	 */
	private String[] params;
	/**
	 * Decides between the add and edit menu entries and is also used by RequestImage to look up
	 * the cached anime.
	 */
	private MalDatabaseAdapter dbAdapter;
	
	private ImageView imageAnime;
	private ProgressBar progressBar;
	
	private ViewPager pager;
	private AnimeViewAdapter adapter;
	private PageIndicator indicator;
	
	/**
	 * Starts as an empty Anime and is replaced when a load completes, so the add entry passes this
	 * empty object if tapped before loading ends.
	 */
	private Anime anime = new Anime();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.anime_view);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		if(getIntent().hasExtra("title")) {
			title = getIntent().getStringExtra("title")+" - Anime";
			animeId = getIntent().getStringExtra("anime_id")+"";
			params = new String[]{getIntent().getStringExtra("anime_id"),getIntent().getStringExtra("title")};
			
		} else {
			title = getIntent().getData().getQueryParameter("title")+" - Anime";
			animeId = getIntent().getData().getQueryParameter("anime_id")+"";
			params = new String[]{getIntent().getData().getQueryParameter("anime_id"),getIntent().getData().getQueryParameter("title")};
		}
		
		imageAnime = (ImageView) findViewById(R.id.image_anime);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		setTitle(title);
		
		dbAdapter = new MalDatabaseAdapter(this);

		// First load runs as soon as the activity is created; the refresh entry starts another run
		// with the same params.
		new RequestAnimeView(this).execute(params);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Resources res = getResources();
		// All actions sit in one submenu whose parent item is shown as an overflow icon below.
		SubMenu subMainMenu = menu.addSubMenu("Menu");
		subMainMenu.add(res.getString(R.string.menu_search)).setIcon(R.drawable.ic_menu_search).setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				DialogSearch dialog = new DialogSearch().newInstance("anime");
				dialog.show(getSupportFragmentManager(), null);
				return false;
			}
		});
		subMainMenu.add(res.getString(R.string.menu_refresh)).setIcon(R.drawable.ic_menu_refresh).setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				new RequestAnimeView(AnimeView.this).execute(params);
				return false;
			}
		});
		subMainMenu.add(res.getString(R.string.menu_share)).setIcon(R.drawable.ic_menu_share).setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				String text = "This is recommend for you. You should try "+ params[1]+". http://myanimelist.net/anime/"+params[0];
				intent.putExtra(Intent.EXTRA_SUBJECT, "Recommend from your friend");
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
				intent.putExtra(Intent.EXTRA_TITLE, "Momo MAL - " + params[1]);
				startActivity(Intent.createChooser(intent, "Share Via ..."));
				return false;
			}
		});
		// Checked only when the menu is created, so the entry shown reflects the database at that
		// moment, not after a later add.
		if(!dbAdapter.hasAnime(animeId)){
			subMainMenu.add(res.getString(R.string.menu_add)).setIcon(R.drawable.ic_menu_add).setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					AnimeUtil.animeAddOrUpdatePopUp(anime, AnimeView.this);
					return false;
				}
			});
		} else {
			subMainMenu.add(res.getString(R.string.menu_edit)).setIcon(R.drawable.ic_menu_edit).setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
						// Edit re-reads the row from the database at click time instead of using
						// the anime field.
						AnimeUtil.animeAddOrUpdatePopUp(dbAdapter.getAnimeById(animeId), AnimeView.this);
					return false;
				}
			});
		}
		
		MenuItem subMenu1Item = subMainMenu.getItem();
		subMenu1Item.setIcon(R.drawable.ic_menu_more);
		// Keeps the submenu's parent item on the action bar with its text, instead of moving it
		// into the overflow.
		subMenu1Item.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The home/up button closes this activity; the event still goes on to the superclass.
		if (item.getItemId() == android.R.id.home) {
	        finish();
	    }
		return super.onMenuItemSelected(featureId, item);
	}
	
	
	/**
	 * Request anime detail in background thread
	 */
	private class RequestAnimeView extends AsyncTask<String, Void, JSONObject>{
		
		/**
		 * Created in the constructor, shown in onPreExecute and dismissed in onPostExecute, so the
		 * task must not be reused.
		 */
		private ProgressDialog dialog;
		private Context context;
		/**
		 * A separate adapter built from the passed context; it hides the activity's field of the
		 * same name inside this task.
		 */
		private MalDatabaseAdapter dbAdapter;
		
		public RequestAnimeView(Context context){
			this.dialog = new ProgressDialog(context);
			dbAdapter = new MalDatabaseAdapter(context);
			this.context = context;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json;
			try {
				// Three cases: stored but not synced fetches remote JSON, tags it and writes it
				// back; stored and synced skips the network and builds a minimal JSON from the
				// database; not stored fetches remote JSON with no "sync" key.
				if(dbAdapter.hasAnime(params[0])){
					if(!dbAdapter.isAnimeSync(params[0])){
						json = ConnectionUtil.get(ConnectionUtil.SECONDATY_API_HOST + "anime/"+ params[0], context);
						
						// The "sync" key tells onPostExecute and RequestImage to read the anime
						// from the database instead of from this JSON.
						json.put("sync", "true");
						json.put("anime_id", params[0]);
						json.put("id", params[0]);
						
						Anime anime = AnimeUtil.parsingAnimeFromJson(json);
						dbAdapter.updateAnimeSync(anime);
					} else {
						json = new JSONObject();
						json.put("sync", "true");
						json.put("anime_id", params[0]);
						json.put("id", params[0]);
						json.put("title", dbAdapter.getAnimeById(params[0]).getTitle());
					}
				} else {
					json = ConnectionUtil.get(ConnectionUtil.SECONDATY_API_HOST + "anime/"+ params[0], context);
				}
			} catch (JSONException e) {
				// JSON and IO failures both yield null, which onPostExecute turns into the failure
				// toast.
				json = null;
				e.printStackTrace();
			} catch (IOException e) {
				json = null;
				e.printStackTrace();
			}
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			dialog.dismiss();
			try{
				// Runs on the UI thread after doInBackground; a null result means the load failed.
				if(result == null){
					Toast.makeText(AnimeView.this, getResources().getString(R.string.failed_load_data),
							Toast.LENGTH_LONG).show();
				} else {
					try {
						// Tagged results are reloaded from the database by anime_id; untagged ones
						// are parsed straight from the API JSON.
						if(result.has("sync")) {
							anime = dbAdapter.getAnimeById(result.getString("anime_id"));
						} else {
							anime = AnimeUtil.parsingAnimeFromJson(result);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The cover load starts before the text is filled; both work from the same
					// result JSON.
					new RequestImage(context).execute(result);
					animeInformation(anime);
				}
				
			}catch (Exception e) {
				Toast.makeText(AnimeView.this, getResources().getString(R.string.failed_load_data),
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog is up while the request
			// runs.
			dialog.setMessage("Loading Data ...");
			dialog.show();
		}
	}
	
	private class RequestImage extends AsyncTask<JSONObject, Integer, Bitmap>{

		private Context context;

		public RequestImage(Context context) {
			this.context = context;
			// The spinner is shown when the task is built on the UI thread in
			// RequestAnimeView.onPostExecute and hidden in onPostExecute here.
			progressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Bitmap doInBackground(JSONObject... params) {
			String state;
			Bitmap bitmap = null;
			try {
				// Synced anime use a locally cached image file; others download from the image_url
				// in the API JSON.
				if(params[0].has("sync")) {
					Anime anime = dbAdapter.getAnimeById(params[0].getString("anime_id"));
					state = Environment.getExternalStorageState();
					File mediaStorageDir;
					
					// External cache when storage is writable, otherwise the internal cache; both
					// of the other branches pick the internal cache.
					if (Environment.MEDIA_MOUNTED.equals(state)) {
					    // We can read and write the media
					    mediaStorageDir = new File(context.getExternalCacheDir(),"");
					} else {
						if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){
							mediaStorageDir = new File(context.getCacheDir(),"");
						} else {
							mediaStorageDir = new File(context.getCacheDir(),"");
						}
					}
					
					// For id 21 the path is <cache dir>/anime_21; BitmapFactory.decodeFile returns
					// null when the file is missing or cannot be decoded.
					File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "anime_" + anime.getId());
					bitmap = BitmapFactory.decodeFile(mediaFile.getAbsolutePath());
				} else {
					// URL.getContent for an image URL gives an InputStream, which is decoded
					// straight into a bitmap.
					URL url = new URL(params[0].getString("image_url"));
					InputStream textStream = (InputStream) url.getContent();
					bitmap = BitmapFactory.decodeStream(textStream);
					textStream.close();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Stays null on any caught failure.
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// A null bitmap clears the image view; the spinner is hidden either way.
			imageAnime.setImageBitmap(result);
			progressBar.setVisibility(View.GONE);
		}
		
	}
	
	
	/**
	 * Fills every detail text view from one Anime and hides rows and section headers that have
	 * nothing to show; it is called from RequestAnimeView.onPostExecute.
	 */
	private void animeInformation(Anime anime){
		TextView synopsys = (TextView) findViewById(R.id.text_synopsis);
		TextView priority = (TextView) findViewById(R.id.text_priority);
		TextView type = (TextView) findViewById(R.id.text_type);
		TextView episode = (TextView) findViewById(R.id.text_episode);
		TextView status = (TextView) findViewById(R.id.text_status);
		TextView genre = (TextView) findViewById(R.id.text_genre);
		TextView classification = (TextView) findViewById(R.id.text_classification);
		
		TextView memberScore = (TextView) findViewById(R.id.text_member_score);
		TextView rank = (TextView) findViewById(R.id.text_rank);
		TextView popularity = (TextView) findViewById(R.id.text_popularity);
		TextView memberCount = (TextView) findViewById(R.id.text_member_count);
		TextView favorite = (TextView) findViewById(R.id.text_favorite);
		
		TextView english = (TextView) findViewById(R.id.text_english);
		TextView synonyms = (TextView) findViewById(R.id.text_synonyms);
		TextView japanese = (TextView) findViewById(R.id.text_japanese);
		
		TextView adaptation = (TextView) findViewById(R.id.text_adaptation);
		TextView prequel = (TextView) findViewById(R.id.text_prequel);
		TextView sequel = (TextView) findViewById(R.id.text_sequel);
		TextView sideStory = (TextView) findViewById(R.id.text_side_stories);
		TextView spinOff = (TextView) findViewById(R.id.text_spin_off);
		TextView alternative = (TextView) findViewById(R.id.text_alternative);
		
		TextView watchedStatus = (TextView) findViewById(R.id.text_watched_status);
		TextView watchedEpisode = (TextView) findViewById(R.id.text_watched_episode);
		TextView score = (TextView) findViewById(R.id.text_score);
		
		TextView titleMyInfo = (TextView) findViewById(R.id.title_my_info);
		TextView titleAlternativeTitle = (TextView) findViewById(R.id.title_alternative_title);
		TextView titleRelatedAnime = (TextView) findViewById(R.id.title_related_anime);
		
		synopsys.setText(Html.fromHtml(anime.getSynopsis()+""));
		// A non-null sync status marks an anime on the user's own list; otherwise the whole "my
		// info" section is hidden.
		if(anime.getStatusSync() != null){
			watchedEpisode.setText("Episodes seen : "+ anime.getWatchedEpisode()+" / "+anime.getEpisode());
			watchedStatus.setText("Status : "+AnimeUtil.parsingWatchedStatusView(anime.getWathcedStatus()));
			// Score strings "1" to "10" map to a label, for example "8" gives "Score : 8 - Very
			// Good"; any other value, including "0", shows "Score : -".
			if(anime.getScore().equals("10")){
				score.setText("Score : "+ anime.getScore()+" - Masterpiece");
			} else if(anime.getScore().equals("9")){
				score.setText("Score : "+ anime.getScore()+" - Great");
			} else if(anime.getScore().equals("8")){
				score.setText("Score : "+ anime.getScore()+" - Very Good");
			} else if(anime.getScore().equals("7")){
				score.setText("Score : "+ anime.getScore()+" - Good");
			} else if(anime.getScore().equals("6")){
				score.setText("Score : "+ anime.getScore()+" - Fine");
			} else if(anime.getScore().equals("5")){
				score.setText("Score : "+ anime.getScore()+" - Average");
			} else if(anime.getScore().equals("4")){
				score.setText("Score : "+ anime.getScore()+" - Bad");
			} else if(anime.getScore().equals("3")){
				score.setText("Score : "+ anime.getScore()+" - Very Bad");
			} else if(anime.getScore().equals("2")){
				score.setText("Score : "+ anime.getScore()+" - Horrible");
			} else if(anime.getScore().equals("1")){
				score.setText("Score : "+ anime.getScore()+" - Appalling");
			} else {
				score.setText("Score : -");
			}
			
			// Null or "0" shows Low in green, "1" Medium in yellow and "2" High in red; any other
			// value leaves the view's text unchanged.
			if(anime.getPriority() == null){
				priority.setText(Html.fromHtml("Priority : <font color='green'>Low</font>"));
			}
			else if(anime.getPriority().equals("0")){
				priority.setText(Html.fromHtml("Priority : <font color='green'>Low</font>"));
			}
			else if(anime.getPriority().equals("1")){
				priority.setText(Html.fromHtml("Priority : <font color='yellow'>Medium</font>"));
			}
			else if(anime.getPriority().equals("2")){
				priority.setText(Html.fromHtml("Priority : <font color='red'>High</font>"));
			}
		} else {
			titleMyInfo.setVisibility(View.GONE);
			watchedEpisode.setVisibility(View.GONE);
			watchedStatus.setVisibility(View.GONE);
			score.setVisibility(View.GONE);
			priority.setVisibility(View.GONE);
		}
		
		rank.setText("Ranked : #"+anime.getRank());
		popularity.setText("Popularity : #"+anime.getPopularityRank());
		type.setText("Type : "+anime.getType());
		episode.setText("Episode : "+anime.getEpisode());
		status.setText("Status : "+WordUtils.capitalize(anime.getStatus()));
		genre.setText("Genres : "+anime.getGenre());
		classification.setText("Rating : "+anime.getClassification());
		// "##.00" always prints two decimals and no forced leading zero: 8.5 becomes "8.50" and
		// 0.5 becomes ".50". "#,###" groups thousands, so 12345 becomes "12,345".
		DecimalFormat formatterScore = new DecimalFormat("##.00");
		DecimalFormat formatter = new DecimalFormat("#,###");
		
		// Double.parseDouble needs numeric strings; a null or text value throws, and the task's
		// catch-all reports it as a load failure.
		memberScore.setText("Score : "+formatterScore.format(Double.parseDouble(anime.getMemberScore())));
		memberCount.setText("Members : "+formatter.format(Double.parseDouble(anime.getMemberCount())));
		favorite.setText("Favorites : "+formatter.format(Double.parseDouble(anime.getFavoriteCount())));
		
		// Empty alternative titles are hidden, and the section header goes only when all three are
		// hidden; text is still set on hidden views.
		if(anime.getEnglish().length()==0)
			english.setVisibility(View.GONE);
		if(anime.getSynonyms().length()==0)
			synonyms.setVisibility(View.GONE);
		if(anime.getJapanese().length()==0)
			japanese.setVisibility(View.GONE);
		if(english.getVisibility()==View.GONE && synonyms.getVisibility()==View.GONE && japanese.getVisibility()==View.GONE)
			titleAlternativeTitle.setVisibility(View.GONE);
		
		english.setText("English : "+anime.getEnglish());
		japanese.setText("Japanese : "+anime.getJapanese());
		synonyms.setText("Synonyms : "+anime.getSynonyms());
		
		// Same rule for the six related-anime rows and their header.
		if(anime.getAdaptation().length()==0)
			adaptation.setVisibility(View.GONE);
		if(anime.getPrequel().length()==0)
			prequel.setVisibility(View.GONE);
		if(anime.getSequel().length()==0)
			sequel.setVisibility(View.GONE);
		if(anime.getSideStory().length()==0)
			sideStory.setVisibility(View.GONE);
		if(anime.getSpinOff().length()==0)
			spinOff.setVisibility(View.GONE);
		if(anime.getAlternative().length()==0)
			alternative.setVisibility(View.GONE);
		if(adaptation.getVisibility()==View.GONE && prequel.getVisibility()==View.GONE
				&& sequel.getVisibility()==View.GONE && sideStory.getVisibility()==View.GONE
				&& spinOff.getVisibility()==View.GONE && alternative.getVisibility()==View.GONE)
			titleRelatedAnime.setVisibility(View.GONE);
		
		// Row prefixes; matching relations are appended as HTML links after them.
		String adapt = "Adaptation : ";
		String sequels = "Sequel : ";
		String prequels = "Prequel : ";
		String sideStories = "Side Story : ";
		String spinOffs = "Spin-off : ";
		String alternatives = "Alternative : ";
		// Per-type counters so that only the second and later links get a ", " separator.
		int intAdapt = 0, intPrequels = 0, intSequels = 0, intSideStories = 0, intSpinOff = 0, intAlternative = 0;
		
		for(Related r: anime.getRelations()){
			if (r.getType().equalsIgnoreCase("adaptations")) {
				if (intAdapt == 0)
					adapt += "<a href=\"manga://view?manga_id=" + r.getRelatedId() + "&title="
							+ r.getTitle() + "\">" + r.getTitle() + "</a>";
				else
					adapt += ", <a href=\"manga://view?manga_id=" + r.getRelatedId() + "&title="
							+ r.getTitle() + "\">" + r.getTitle() + "</a>";
				intAdapt++;
			}
			if (r.getType().equalsIgnoreCase("prequels")) {
				if (intPrequels == 0)
					prequels += "<a href=\"anime://view?anime_id=" + r.getRelatedId() + "&title="
							+ r.getTitle() + "\">" + r.getTitle() + "</a>";
				else
					prequels += ", <a href=\"anime://view?anime_id=" + r.getRelatedId() + "&title="
							+ r.getTitle() + "\">" + r.getTitle() + "</a>";
				intPrequels++;
			}
			if (r.getType().equalsIgnoreCase("sequels")) {
				if (intSequels == 0)
					sequels += "<a href=\"anime://view?anime_id=" + r.getRelatedId() + "&title="
							+ r.getTitle() + "\">" + r.getTitle() + "</a>";
				else
					sequels += ", <a href=\"anime://view?anime_id=" + r.getRelatedId() + "&title="
							+ r.getTitle() + "\">" + r.getTitle() + "</a>";
				intSequels++;
			}
			if (r.getType().equalsIgnoreCase("side_stories")) {
				if (intSideStories == 0)
					sideStories += "<a href=\"anime://view?anime_id=" + r.getRelatedId() + "&title="
							+ r.getTitle() + "\">" + r.getTitle() + "</a>";
				else
					sideStories += ", <a href=\"anime://view?anime_id=" + r.getRelatedId() + "&title="
							+ r.getTitle() + "\">" + r.getTitle() + "</a>";
				intSideStories++;
			}
			if (r.getType().equalsIgnoreCase("spin_offs")) {
				if (intSpinOff == 0)
					spinOffs += "<a href=\"anime://view?anime_id=" + r.getRelatedId() + "&title="
							+ r.getTitle() + "\">" + r.getTitle() + "</a>";
				else
					spinOffs += ", <a href=\"anime://view?anime_id=" + r.getRelatedId() + "&title="
							+ r.getTitle() + "\">" + r.getTitle() + "</a>";
				intSpinOff++;
			}
			if (r.getType().equalsIgnoreCase("alternative_versions")) {
				if (intAlternative == 0)
					alternatives += "<a href=\"anime://view?anime_id=" + r.getRelatedId() + "&title="
							+ r.getTitle() + "\">" + r.getTitle() + "</a>";
				else
					alternatives += ", <a href=\"anime://view?anime_id=" + r.getRelatedId() + "&title="
							+ r.getTitle() + "\">" + r.getTitle() + "</a>";
				intAlternative++;
			}
			
		}
		
		// Html.fromHtml turns each anchor into a URL span, and LinkMovementMethod makes those
		// spans respond to taps.
		adaptation.setText(Html.fromHtml(adapt.toString()));
		adaptation.setMovementMethod(LinkMovementMethod.getInstance());
		
		prequel.setText(Html.fromHtml(prequels.toString()));
		prequel.setMovementMethod(LinkMovementMethod.getInstance());
		
		sequel.setText(Html.fromHtml(sequels.toString()));
		sequel.setMovementMethod(LinkMovementMethod.getInstance());
		
		sideStory.setText(Html.fromHtml(sideStories.toString()));
		sideStory.setMovementMethod(LinkMovementMethod.getInstance());
		
		spinOff.setText(Html.fromHtml(spinOffs.toString()));
		spinOff.setMovementMethod(LinkMovementMethod.getInstance());
		
		alternative.setText(Html.fromHtml(alternatives.toString()));
		alternative.setMovementMethod(LinkMovementMethod.getInstance());
		
		
	}
	
}
