/*
 * Shows the anime's synopsis in one TextView, rendered as HTML. It takes the anime from the
 * database when the JSON has a "sync" key, and otherwise parses it from the JSON. It keeps the
 * JSON in the host intent's "json" extra like the other tabs.
 */
package com.dorviria.mal.anime.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorviria.mal.database.MalDatabaseAdapter;
import com.dorviria.mal.entity.Anime;
import com.dorviria.mal.util.AnimeUtil;

import net.dorviria.mal.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AnimeTabSynopsys extends Fragment {
	
	private static final String KEY_CONTENT = "AnimeTabSynopsis:Content";
	private String mContent = "???";
	private JSONObject jsonObject;
	
	/**
	 * The JSON lives only in the field. After recreation, onCreate restores it from the intent
	 * extra.
	 */
	public static AnimeTabSynopsys newInstance(JSONObject jsonObject) {
		AnimeTabSynopsys fragment = new AnimeTabSynopsys();
		fragment.jsonObject = jsonObject;
		return fragment;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// The JSON is saved under the key the other tabs also read.
		getActivity().getIntent().putExtra("json", jsonObject.toString());
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if (getActivity().getIntent().hasExtra("json"))
		{
			try {
				jsonObject = new JSONObject(getActivity().getIntent().getStringExtra("json"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the extra exists, its parsed JSON replaces the newInstance value.
		if (getActivity().getIntent().hasExtra("json"))
		{
			try {
				jsonObject = new JSONObject(getActivity().getIntent().getStringExtra("json"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT))
			mContent = savedInstanceState.getString(KEY_CONTENT);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.anime_view_synopsys, null);
		
		MalDatabaseAdapter dbAdapter = new MalDatabaseAdapter(getActivity());
		
		TextView synopsys = (TextView) view.findViewById(R.id.text_synopsis);
		Anime mAnime = new Anime();
		try {
			mAnime = jsonObject.has("sync") ? dbAdapter.getAnimeById(jsonObject.getString("anime_id")) : AnimeUtil.parsingAnimeFromJson(jsonObject);
			// A missing synopsis shows as an empty text.
			synopsys.setText(Html.fromHtml(mAnime.getSynopsis() == null ? "" : mAnime.getSynopsis()));
		} catch (JSONException e) {
			// If reading the JSON fails, the synopsis text is never set.
			e.printStackTrace();
		}
		
		
		return view;
	}
	
}
