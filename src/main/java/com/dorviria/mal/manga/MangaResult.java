/*
 * Shows manga search results: onCreate takes the query extra and starts a RequestSearch task,
 * which fetches JSON off the UI thread, parses it into Manga objects and installs them in the list
 * through MangaResultAdapter. A tap opens MangaView for that manga and a long press opens
 * DialogResult. The refresh menu item repeats the same search, while the search item opens a new
 * search dialog.
 */
package com.dorviria.mal.manga;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dorviria.mal.database.MalDatabaseAdapter;
import com.dorviria.mal.entity.Manga;
import com.dorviria.mal.manga.adapter.MangaResultAdapter;
import com.dorviria.mal.manga.view.MangaView;
import com.dorviria.mal.util.ConnectionUtil;
import com.dorviria.mal.util.DialogResult;
import com.dorviria.mal.util.DialogSearchMangaAnime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.dorviria.mal.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MangaResult extends SherlockFragmentActivity {
	private ListView listManga;
	private MangaResultAdapter adapter;
	private MalDatabaseAdapter dbAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anime_result);
		setTitle("Manga - Result");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		dbAdapter=new MalDatabaseAdapter(this);
		listManga=(ListView) findViewById(R.id.list_anime_result);
		// Appending "" turns a missing extra into the text "null", so a search always runs with
		// some string.
		String query=getIntent().getStringExtra("query");
		new RequestSearch(MangaResult.this).execute(query+"");
		listManga.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The item is read back from the list's adapter by position, and its id and title
				// go to MangaView as the manga_id and title extras.
				Intent intent=new Intent(MangaResult.this,MangaView.class);
				intent.putExtra("manga_id", ((Manga)listManga.getAdapter().getItem(position)).getId());
				intent.putExtra("title", ((Manga)listManga.getAdapter().getItem(position)).getTitle());
				startActivity(intent);
			}
		});
		listManga.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Manga manga=(Manga)listManga.getAdapter().getItem(position);
				// DialogResult receives the manga's id, the kind "manga" and the whole object, and
				// is shown with no fragment tag.
				DialogResult dialog=new DialogResult().newInstance(manga.getId(), "manga", manga);
				dialog.show(getSupportFragmentManager(), null);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(getResources().getString(R.string.menu_search))
							.setIcon(R.drawable.ic_menu_search)
							.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
									
									@Override
									public boolean onMenuItemClick(
											com.actionbarsherlock.view.MenuItem item) {
								        DialogSearchMangaAnime dialog=new DialogSearchMangaAnime().newInstance();
								        dialog.show(getSupportFragmentManager(),null);
										// Returning false leaves the click unconsumed, so
										// onMenuItemSelected also sees it; that method acts only
										// on the home item.
										return false;
									}
								})
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		menu.add(getResources().getString(R.string.menu_refresh))
							.setIcon(R.drawable.ic_menu_refresh)
							.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

									@Override
									public boolean onMenuItemClick(
											com.actionbarsherlock.view.MenuItem item) {
										// Each refresh builds a new task with its own
										// ProgressDialog, and the result replaces the list's
										// adapter when it arrives.
										new RequestSearch(MangaResult.this).execute(getIntent().getStringExtra("query")+"");
										return false;
									}
								})
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}
	@Override
	public boolean onMenuItemSelected(int featureId,
			com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
	        	// With no break, the call still falls through to the superclass after finish().
	        	finish();
	            
	    }
		return super.onMenuItemSelected(featureId, item);
	}
	/**
	 * onPreExecute and onPostExecute run on the UI thread around doInBackground on a worker
	 * thread; the ProgressDialog shown before the request is dismissed after it, whether or not
	 * the request succeeded.
	 */
	private class RequestSearch extends AsyncTask<String, Void, JSONObject>{
		private ProgressDialog mProgressDialog;
		private Context context;
		public RequestSearch(Context context){
			this.mProgressDialog = new ProgressDialog(context);
			this.context=context;
		}
		@Override
		protected JSONObject doInBackground(String... args) {
			// JSON and IO failures are printed and leave this null, which onPostExecute reports
			// with the failed_load_data message.
			JSONObject jsonObject=null;
			try {
				jsonObject=ConnectionUtil.getSearch(ConnectionUtil.SECONDATY_API_HOST + "manga/search?q="+args[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			mProgressDialog.dismiss();
			if(jsonObject==null){
				Toast.makeText(context, getResources().getString(R.string.failed_load_data), Toast.LENGTH_LONG).show();
			}else{
				final List<Manga> mangas=getMangas(jsonObject);
				// An empty list still gets an adapter, so a search with no hits clears any earlier
				// results as well as showing the message.
				if(mangas.size()==0){
					Toast.makeText(MangaResult.this, getResources().getString(R.string.failed_search_manga), Toast.LENGTH_LONG).show();
				}
				adapter=new MangaResultAdapter(context, mangas);
				listManga.setAdapter(adapter);
			}
		}

		@Override
		protected void onPreExecute() {
			this.mProgressDialog.setMessage("Data Loading ...");
			this.mProgressDialog.show();
		}
		/**
		 * Only a response field equal to success, ignoring case, is read; any other value yields
		 * an empty list. A missing key throws JSONException, which ends the loop and returns the
		 * items built so far: if the third entry lacks synopsis, two mangas come back. An entry
		 * joins the list only after all nine fields are set, so none is half-filled.
		 */
		private List<Manga> getMangas(JSONObject jsonObject){
			
			JSONObject jsonManga;
			JSONArray jsonArray;
			List<Manga> mangas=new ArrayList<Manga>();
			Manga manga;
			try {
				
				if(jsonObject.getString("response").equalsIgnoreCase("success")){
					jsonArray=jsonObject.getJSONArray("result");
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonManga=jsonArray.getJSONObject(i);
						manga=new Manga();
						manga.setId(jsonManga.getString("id"));
						manga.setTitle(jsonManga.getString("title"));
						manga.setType(jsonManga.getString("type"));
						manga.setChapters(jsonManga.getString("chapters"));
						manga.setVolumes(jsonManga.getString("volumes"));
						manga.setStatus(jsonManga.getString("status"));
						manga.setImageUrl(jsonManga.getString("image_url"));
						manga.setSynopsis(jsonManga.getString("synopsis"));
						manga.setMemberScore(jsonManga.getString("members_score"));
						mangas.add(manga);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return mangas;
		}
	}
}
