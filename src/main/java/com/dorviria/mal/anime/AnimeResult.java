/*
 * Shows anime search results for the query passed in the launching intent's "query" extra.
 * RequestSearch fetches the search JSON off the main thread. Its onPostExecute turns the JSON into
 * Anime objects through getAnimes and installs a fresh AnimeResultAdapter on the list. A tap opens
 * AnimeView for the row's id and title, and a long press opens a DialogResult. The action bar
 * offers a new search dialog and a refresh that reruns the same query.
 */
package com.dorviria.mal.anime;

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
import com.dorviria.mal.anime.adapter.AnimeResultAdapter;
import com.dorviria.mal.anime.view.AnimeView;
import com.dorviria.mal.entity.Anime;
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

/** The purposes of this page is anime search **/
public class AnimeResult extends SherlockFragmentActivity {

	private ListView listAnime;
	/**
	 * Replaced on every completed search, so a refresh swaps the whole list rather than adding to
	 * it.
	 */
	private AnimeResultAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anime_result);
		setTitle("Anime - Result");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listAnime = (ListView) findViewById(R.id.list_anime_result);

		String query = getIntent().getStringExtra("query");

		// Appending an empty string guarantees a non-null argument; a missing extra becomes the
		// text null.
		new RequestSearch(this).execute(query + "");

		listAnime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				Intent intent = new Intent(AnimeResult.this, AnimeView.class);
				intent.putExtra("anime_id",
						((Anime) listAnime.getAdapter().getItem(position)).getId());
				intent.putExtra("title",
						((Anime) listAnime.getAdapter().getItem(position)).getTitle());
				startActivity(intent);
			}
		});

		listAnime.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int position, long id) {
				Anime anime = (Anime) listAnime.getAdapter().getItem(position);
				new DialogResult().newInstance(anime.getId(), "anime", anime).show(
						getSupportFragmentManager(), null);

				// Returning true marks the long press as handled.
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
					public boolean onMenuItemClick(MenuItem item) {
						DialogSearchMangaAnime dialog = new DialogSearchMangaAnime();

						dialog.newInstance().show(getSupportFragmentManager(), null);
						return false;
					}
				}).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		menu.add(getResources().getString(R.string.menu_refresh))
				.setIcon(R.drawable.ic_menu_refresh)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						new RequestSearch(AnimeResult.this)
								.execute(getIntent().getStringExtra("query") + "");
						return false;
					}
				}).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		// The up button is the only id handled here; it closes this screen, and the call still
		// falls through to super.
		case android.R.id.home:
			finish();
		}
		return super.onMenuItemSelected(featureId, item);
	}

	private class RequestSearch extends AsyncTask<String, Void, JSONObject> {

		private ProgressDialog mProgressDialog;
		private Context context;

		public RequestSearch(Context context) {
			this.mProgressDialog = new ProgressDialog(context);
			this.context = context;
		}

		@Override
		protected JSONObject doInBackground(String... param) {
			// Stays null when either exception is caught, which onPostExecute reports as a load
			// failure rather than as an empty search.
			JSONObject result = null;

			try {
				// The query is appended as given after the q parameter of the anime search path
				// under SECONDATY_API_HOST.
				result = ConnectionUtil.getSearch(ConnectionUtil.SECONDATY_API_HOST + "anime/search?q="
						+ param[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			mProgressDialog.dismiss();
			if (result == null) {
				Toast.makeText(context,
						getResources().getString(R.string.failed_load_data),
						Toast.LENGTH_LONG).show();
			} else {
				List<Anime> animes = getAnimes(result);
				// An empty list still replaces the adapter below, so old results are cleared while
				// the toast explains why.
				if (animes.size() == 0) {
					Toast.makeText(
							AnimeResult.this,
							getResources().getString(R.string.failed_search_anime),
							Toast.LENGTH_LONG).show();
				}

				AnimeResult.this.adapter = new AnimeResultAdapter(context, animes);
				listAnime.setAdapter(adapter);
			}
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("Data Loading ...");
			mProgressDialog.show();
		}

		/** get JSON parsing and get animes collection **/
		private List<Anime> getAnimes(JSONObject jsonObject) {
			List<Anime> animes = new ArrayList<Anime>();
			try {
				// Any response value other than success, compared without case, yields an empty
				// list; a missing response field throws and ends the same way.
				if (jsonObject.getString("response").equalsIgnoreCase("success")) {
					JSONArray jsonArray = jsonObject.getJSONArray("result");
					// A JSONException partway through stops the loop but keeps the entries added
					// so far; for example, if the third object lacks synopsis, two anime are
					// returned.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						Anime anime = new Anime();
						anime.setId(obj.getString("id"));
						anime.setTitle(obj.getString("title"));
						anime.setImageUrl(obj.getString("image_url"));
						anime.setEpisode(obj.getString("episodes"));
						anime.setSynopsis(obj.getString("synopsis"));
						anime.setType(obj.getString("type"));
						anime.setMemberScore(obj.getString("members_score"));
						animes.add(anime);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return animes;
		}
	}
}
