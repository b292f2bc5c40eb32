package com.dorviria.mal.manga.view;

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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.dorviria.mal.database.MalDatabaseAdapter;
import com.dorviria.mal.entity.Manga;
import com.dorviria.mal.entity.Related;
import com.dorviria.mal.util.ConnectionUtil;
import com.dorviria.mal.util.DialogSearch;
import com.dorviria.mal.util.MangaUtil;
import com.viewpagerindicator.PageIndicator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import net.dorviria.mal.R;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MangaView extends SherlockFragmentActivity {
	private MangaViewAdapter adapter;
	private ViewPager pager;
	private PageIndicator indicator;
	private MalDatabaseAdapter dbAdapter;
	private ProgressBar progressBar;
	private ImageView imageManga;
	private String title;
	private String mangaId;
	/**
	 * Holds the raw id at index 0 and the raw title at index 1, without the " - Manga" suffix; the
	 * load task, the share text and the add/edit check all read it.
	 */
	private String[] params;
	/**
	 * Starts as an empty Manga, so the Add entry has an object before the first load finishes;
	 * RequestMangaView.onPostExecute replaces it.
	 */
	private Manga manga = new Manga();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manga_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	
        if(getIntent().hasExtra("title")){
    		// For example, the title "Berserk" gives the screen title "Berserk - Manga".
    		title = getIntent().getStringExtra("title")+" - Manga";
    		// Appending "" turns a missing id into the text "null" rather than null; mangaId is
    		// only used for the Edit lookup.
    		mangaId = getIntent().getStringExtra("manga_id")+"";
    		params = new String[]{getIntent().getStringExtra("manga_id"),getIntent().getStringExtra("title")};
    	}else{
    		title = getIntent().getData().getQueryParameter("title")+" - Manga";
    		mangaId = getIntent().getData().getQueryParameter("manga_id")+"";
    		params = new String[]{getIntent().getData().getQueryParameter("manga_id"),getIntent().getData().getQueryParameter("title")};
    	}
		setTitle(title);
		
		imageManga = (ImageView) findViewById(R.id.image_manga);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		dbAdapter = new MalDatabaseAdapter(MangaView.this);
		// The task gets params as varargs, so doInBackground sees the id at param[0].
		new RequestMangaView(MangaView.this).execute(params);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	Resources res = getResources();
    	SubMenu subMainMenu = menu.addSubMenu("Menu");
    	subMainMenu.add(res.getString(R.string.menu_search)).setIcon(R.drawable.ic_menu_search).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Returning false from each listener lets the normal menu dispatch continue.
				new DialogSearch().newInstance("manga").show(getSupportFragmentManager(), null);
				return false;
			}
		});
    	subMainMenu.add(res.getString(R.string.menu_refresh)).setIcon(R.drawable.ic_menu_refresh).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Refresh reruns the whole load; for a manga already stored and synced, this
				// rereads the database row rather than the network.
				new RequestMangaView(MangaView.this).execute(params);
				return false;
			}
		});
    	subMainMenu.add(res.getString(R.string.menu_share)).setIcon(R.drawable.ic_menu_share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				String  html = "This is recommend for you. You should try "+params[1]+".<br><br>" +
				 		" <a href=\"http://myanimelist.net/manga/"+params[0]+"\">" +
				 		"http://myanimelist.net/manga/"+params[0]+"</a>";
				 shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Recommend from your friend");
				 shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
				 shareIntent.putExtra(Intent.EXTRA_TITLE, "Momo MAL - "+params[1]);
				 startActivity(Intent.createChooser(shareIntent, "Share Via ..."));
				return false;
			}
		});
    	
    	// Add or Edit is chosen once, when the menu is created, from whether the database holds
    	// params[0]. Add passes the loaded manga field, and Edit rereads the stored row by
    	// mangaId.
    	if(!dbAdapter.hasManga(params[0])){
        	subMainMenu.add(res.getString(R.string.menu_add)).setIcon(R.drawable.ic_menu_add).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    			
    			@Override
    			public boolean onMenuItemClick(MenuItem item) {
    				MangaUtil.mangaAddOrUpdatePopUp(manga, MangaView.this);
    				return false;
    			}
    		});
    	}else{
        	subMainMenu.add(res.getString(R.string.menu_edit)).setIcon(R.drawable.ic_menu_edit).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    			
    			@Override
    			public boolean onMenuItemClick(MenuItem item) {
    				MangaUtil.mangaAddOrUpdatePopUp(dbAdapter.getMangaById(mangaId), MangaView.this);
    				return false;
    			}
    		});
    	}
    	
    	MenuItem subMenu1Item = subMainMenu.getItem();
    	subMenu1Item.setIcon(R.drawable.ic_menu_more);
    	subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	
		
		return super.onCreateOptionsMenu(menu);
	}
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	// The action bar home arrow closes this screen instead of moving up to a parent.
    	if (item.getItemId() == android.R.id.home) finish();
		
		 return super.onMenuItemSelected(featureId, item);
	}
    
    /**
     * Manga information 
     * @param manga
     */
	private void mangaInformation(Manga manga) {
		TextView synopsys = (TextView) findViewById(R.id.text_synopsis);
		TextView type = (TextView) findViewById(R.id.text_type);
		TextView chapter = (TextView) findViewById(R.id.text_chapters);
		TextView volumes = (TextView) findViewById(R.id.text_volumes);
		TextView status = (TextView) findViewById(R.id.text_status);
		TextView genre = (TextView) findViewById(R.id.text_genre);
		TextView memberScore = (TextView) findViewById(R.id.text_member_score);
		TextView rank = (TextView) findViewById(R.id.text_rank);
		TextView popularity = (TextView) findViewById(R.id.text_popularity);
		TextView memberCount = (TextView) findViewById(R.id.text_member_count);
		TextView favorite = (TextView) findViewById(R.id.text_favorite);
		TextView english = (TextView) findViewById(R.id.text_english);
		TextView synonyms = (TextView) findViewById(R.id.text_synonyms);
		TextView japanese = (TextView) findViewById(R.id.text_japanese);
		TextView animeAdaptation = (TextView) findViewById(R.id.text_adaptation);
		TextView relatedManga = (TextView) findViewById(R.id.text_related_manga);
		TextView alternative = (TextView) findViewById(R.id.text_alternative);
		
		TextView score = (TextView) findViewById(R.id.text_score);
		TextView volumesRead = (TextView) findViewById(R.id.text_volumes_read);
		TextView chaptersRead = (TextView) findViewById(R.id.text_chpaters_read);
		TextView statusRead = (TextView) findViewById(R.id.text_status_read);
		TextView priority = (TextView) findViewById(R.id.text_priority);
		
		TextView titleAlternativeTitle = (TextView) findViewById(R.id.title_alternative_title);
		TextView titleRelatedManga = (TextView) findViewById(R.id.title_related_manga);
		TextView titleMyInfo = (TextView) findViewById(R.id.title_my_info);
		
		// Appending "" keeps a null synopsis from reaching Html.fromHtml; it then shows as the
		// text null.
		synopsys.setText(Html.fromHtml(manga.getSynopsis()+""));
		type.setText("Type : "+ manga.getType());
		chapter.setText("Chapters : "+ manga.getChapters());
		volumes.setText("Volumes : "+ manga.getVolumes());
		status.setText("Status : "+ WordUtils.capitalize(manga.getStatus()));
		genre.setText("Genres : "+ manga.getGenres());
		memberScore.setText("Member Score : "+ manga.getMemberScore());
		rank.setText("Rank : #"+ manga.getRank());
		popularity.setText("Popularity : #"+ manga.getPopularityRank());
		memberCount.setText("Members : "+ manga.getMemberCount());
		favorite.setText("Favourites : "+ manga.getFavoriteCount());
		
		// The personal rows appear only when getStatusSync is non-null; otherwise those rows and
		// their heading are hidden.
		if(manga.getStatusSync() != null){
			volumesRead.setText("Volumes seen : "+ manga.getVolumesRead()+" / " + manga.getVolumes());
			chaptersRead.setText("Chapters seen : "+ manga.getChapterRead()+" / " + manga.getChapters());
			statusRead.setText("Read status : "+ MangaUtil.parsingReadStatusView(manga.getReadStatus()));
			
			// Scores "1" to "10" get a label, for example "8" shows "Score : 8 - Very Good". Any
			// other string, such as "0", shows "Score : -". getScore must not be null here.
			if(manga.getScore().equals("10")){
		 		score.setText("Score : " + manga.getScore() + " - Masterpiece");
			}else if(manga.getScore().equals("9")){
	 			score.setText("Score : " + manga.getScore() + " - Great");
			}else if(manga.getScore().equals("8")){
	 			score.setText("Score : " + manga.getScore() + " - Very Good");
			}else if(manga.getScore().equals("7")){
	 			score.setText("Score : " + manga.getScore() + " - Good");
			}else if(manga.getScore().equals("6")){
	 			score.setText("Score : " + manga.getScore() + " - Fine");
			}else if(manga.getScore().equals("5")){
	 			score.setText("Score : " + manga.getScore() + " - Average");
			}else if(manga.getScore().equals("4")){
	 			score.setText("Score : " + manga.getScore() + " - Bad");
			}else if(manga.getScore().equals("3")){
	 			score.setText("Score : " + manga.getScore() + " - Very Bad");
			}else if(manga.getScore().equals("2")){
	 			score.setText("Score : " + manga.getScore() + " - Horrible");
			}else if(manga.getScore().equals("1")){
	 			score.setText("Score : " + manga.getScore() + " - Appalling");
	 		}else{
	 			score.setText("Score : -");
	 		}
			
			// A null priority or "0" shows green Low, "1" yellow Medium and "2" red High; any
			// other value leaves the view's text as it was.
			if(manga.getPriority() == null){
	 			priority.setText(Html.fromHtml("Priority : <font color='green'>Low</font>"));
	 		}else if(manga.getPriority().equals("0")){
	 			priority.setText(Html.fromHtml("Priority : <font color='green'>Low</font>"));
	 		}else if(manga.getPriority().equals("1")){
	 			priority.setText(Html.fromHtml("Priority : <font color='yellow'>Medium</font>"));
	 		}else if(manga.getPriority().equals("2")){
	 			priority.setText(Html.fromHtml("Priority : <font color='red'>High</font>"));
	 		}
		}else{
			volumesRead.setVisibility(View.GONE);
			chaptersRead.setVisibility(View.GONE);
			score.setVisibility(View.GONE);
			statusRead.setVisibility(View.GONE);
			titleMyInfo.setVisibility(View.GONE);
			priority.setVisibility(View.GONE);
		}
		
		// Each row is hidden before its text is set. The getters must return non-null strings,
		// since length() is called on them.
		if(manga.getEnglish().length() == 0) english.setVisibility(View.GONE);
		if(manga.getJapanese().length() == 0) japanese.setVisibility(View.GONE);
		if(manga.getSynonyms().length() == 0) synonyms.setVisibility(View.GONE);
		
		// The heading is hidden only when all three rows were hidden; if even one name is present,
		// the heading stays.
		if(english.getVisibility() == View.GONE 
				&& synonyms.getVisibility() == View.GONE
				&& japanese.getVisibility() == View.GONE){
			titleAlternativeTitle.setVisibility(View.GONE);
		}
		
		english.setText("English : "+ manga.getEnglish());
		japanese.setText("Japanese : "+ manga.getJapanese());
		synonyms.setText("Synonyms : "+ manga.getSynonyms());
		
		
		// These rows are shown or hidden from the lengths of the three getters, while their text
		// is built from the getRelated list below.
		if(manga.getAnimeAdaptation().length()==0) animeAdaptation.setVisibility(View.GONE);
		if(manga.getRelatedManga().length()==0) relatedManga.setVisibility(View.GONE);
		if(manga.getAlternative().length() ==0) alternative.setVisibility(View.GONE);
		
		if(animeAdaptation.getVisibility() == View.GONE
				&& relatedManga.getVisibility() == View.GONE 
				&& alternative.getVisibility() == View.GONE){
			titleRelatedManga.setVisibility(View.GONE);
		}
		
		String adapt = "Adaptation : ";
		String related = "Related : "; 
		String alternatives = "Alternative : ";
		int intAdapt = 0;
		int intRelated = 0;
		int intAlternatives = 0;
		for(Related r : manga.getRelated()){
			if(r.getType().equalsIgnoreCase("adaptations")){
				if(intAdapt == 0){
					adapt += "<a href=\"anime://view?anime_id="+r.getRelatedId()+"&title="+r.getTitle()+"\">"+r.getTitle()+"</a>";
				}else{
					adapt += ", <a href=\"anime://view?anime_id="+r.getRelatedId()+"&title="+r.getTitle()+"\">"+r.getTitle()+"</a>";
				}
				intAdapt++;
			}
			if(r.getType().equalsIgnoreCase("related_manga")){
				if(intRelated == 0){
					related += "<a href=\"manga://view?manga_id="+r.getRelatedId()+"&title="+r.getTitle()+"\">"+r.getTitle()+"</a>";
				}else{
					related += ", <a href=\"manga://view?manga_id="+r.getRelatedId()+"&title="+r.getTitle()+"\">"+r.getTitle()+"</a>";
				}
				intRelated++;
			}
			if(r.getType().equalsIgnoreCase("alternative_versions")){
				if(intAlternatives == 0){
					alternatives += "<a href=\"manga://view?manga_id="+r.getRelatedId()+"&title="+r.getTitle()+"\">"+r.getTitle()+"</a>";
				}else{
					alternatives += ", <a href=\"manga://view?manga_id="+r.getRelatedId()+"&title="+r.getTitle()+"\">"+r.getTitle()+"</a>";
				}
				intAlternatives++;
			}
		}
		
		animeAdaptation.setText(Html.fromHtml(adapt.toString()));
		// Without LinkMovementMethod the links built above would show as styled text but not
		// respond to taps.
		animeAdaptation.setMovementMethod(LinkMovementMethod.getInstance());
		relatedManga.setText(Html.fromHtml(related.toString()));
		relatedManga.setMovementMethod(LinkMovementMethod.getInstance());
		alternative.setText(Html.fromHtml(alternatives.toString()));
		alternative.setMovementMethod(LinkMovementMethod.getInstance());
	}
    
	/**
	 * Loads the details off the UI thread while a ProgressDialog is shown from onPreExecute until
	 * onPostExecute.
	 */
	private class RequestMangaView extends
			AsyncTask<String, Void, JSONObject> {
		private ProgressDialog dialog;
		private Context context;

		public RequestMangaView(Context context) {
			dialog = new ProgressDialog(context);
			this.context = context;
		}

		@Override
		protected JSONObject doInBackground(String... param) {
			JSONObject json = new JSONObject();
			try {
				// There are three cases. If the manga is stored but not synced, the task fetches
				// from the API, marks the JSON, and saves the parsed Manga with updateMangaSync.
				// If it is stored and synced, it builds a small JSON with no network call. If it
				// is not stored, it returns the raw API JSON with no "sync" key.
				if(dbAdapter.hasManga(param[0])){
					if(!dbAdapter.isMangaSync(param[0])){
						 json = ConnectionUtil.get(ConnectionUtil.SECONDATY_API_HOST + "manga/" + param[0], context);
						 json.put("sync", "true");
						 // manga_id is added because onPostExecute and RequestImage read it back
						 // to look up the stored row.
						 json.put("manga_id", param[0]);
						 Manga manga = MangaUtil.parsingMangaFromJson(json);
						 dbAdapter.updateMangaSync(manga);
				   }else{
					   json = new JSONObject();
					   json.put("sync", "true");
					   json.put("manga_id", param[0]);
					   // The title is looked up in the database, but onPostExecute rebuilds the
					   // whole Manga from the row anyway, keyed only by manga_id.
					   json.put("title", dbAdapter.getMangaById(param[0]).getTitle());
				   }
				}else{
					json = ConnectionUtil.get(ConnectionUtil.SECONDATY_API_HOST + "manga/"+param[0], context);
				}
			} catch (JSONException e) {
				// On a JSON or IO failure the task returns null, and onPostExecute shows a
				// failed-to-load toast.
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
			// The dialog is dismissed first, so it closes whether the load succeeded or not.
			dialog.dismiss();
			try {
				if(result == null){
					Toast.makeText(context, getResources().getString(R.string.failed_load_data), Toast.LENGTH_LONG).show();
				}else{
					try {
						if(result.has("sync")){
							// With "sync" present, the stored row is the source, either as just
							// updated or as already saved; otherwise the API JSON is parsed.
							manga = dbAdapter.getMangaById(result.getString("manga_id"));
						}else{
							manga = MangaUtil.parsingMangaFromJson(result);
						}
						mangaInformation(manga);
						
					    // The cover loads only after the details are shown, and it gets the same
					    // JSON so it can choose between the cache file and image_url.
					    new RequestImage(context).execute(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				Toast.makeText(context, getResources().getString(R.string.failed_load_data), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Loading Data ...");
			dialog.show();
		}
	}
	
	/**
	 * Loads the cover bitmap in the background and puts it in imageManga.
	 */
	private class RequestImage extends AsyncTask<JSONObject, Void, Bitmap>{
		private Context context;
		
		public RequestImage(Context context){
			this.context = context;
			// The progress bar is shown when the task is built, which here happens on the UI
			// thread inside onPostExecute; the task's own onPostExecute hides it again.
			progressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Bitmap doInBackground(JSONObject... params) {
			Bitmap bitmap = null;
			try {
				if(params[0].has("sync")){
					// synced manga: cover is read from the local cache
					Manga manga = dbAdapter.getMangaById(params[0].getString("manga_id"));
					// The external cache dir is used when storage is mounted writable; read-only
					// and every other state fall back to the internal cache dir.
					String storageState = Environment.getExternalStorageState();
					File mediaStorageDir;
					if (Environment.MEDIA_MOUNTED.equals(storageState)) {
						mediaStorageDir = new File(
								context.getExternalCacheDir(), "");
				    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
					    mediaStorageDir = new File(context.getCacheDir(), "");
				    } else {
					    mediaStorageDir = new File(context.getCacheDir(), "");
				    }
					// The cover file is named "manga_" plus the id, for example manga_12; if the
					// file is missing, decodeFile returns null and the image stays empty.
					File mediaFile = new File(mediaStorageDir.getPath() + File.separator
							  + "manga_" + manga.getId() );
					bitmap = BitmapFactory.decodeFile(mediaFile.getAbsolutePath());
				}else{
					// Unsynced results take the cover from the JSON's image_url, and the URL
					// content is cast to an InputStream for decoding.
					URL url = new URL(params[0].getString("image_url"));
				    InputStream is = (InputStream) url.getContent();
				    bitmap = BitmapFactory.decodeStream(is);
				    is.close();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// On any caught failure the bitmap stays null, so setImageBitmap clears the image and
			// the progress bar is still hidden.
			return bitmap;
		}
	
		@Override
		protected void onPostExecute(Bitmap result) {
			imageManga.setImageBitmap(result);
			progressBar.setVisibility(View.GONE);
		}
	}
}
