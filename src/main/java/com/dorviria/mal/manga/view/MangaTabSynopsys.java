/*
 * Shows a manga's synopsis, rendered from HTML, in a tab fragment. Like the image and information
 * tabs, it keeps its JSON in the host activity's intent under "json": onPause writes it, and
 * onCreate and onResume read it back. onCreateView resolves the Manga from the database when the
 * JSON has a "sync" key and by parsing the JSON otherwise.
 */
package com.dorviria.mal.manga.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorviria.mal.database.MalDatabaseAdapter;
import com.dorviria.mal.entity.Manga;
import com.dorviria.mal.util.MangaUtil;

import net.dorviria.mal.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MangaTabSynopsys extends Fragment {
	private static final String KEY_CONTENT = "MangaTabSynopsis:Content";

	private JSONObject jsonObject;

	private String mContent = "???";

	public static MangaTabSynopsys newInstance(JSONObject jsonObject) {
		MangaTabSynopsys fragment = new MangaTabSynopsys();
		fragment.jsonObject = jsonObject;
		return fragment;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Writes to the same "json" key as the sibling tabs, so the most recently paused tab's
		// copy is what gets restored.
		getActivity().getIntent().putExtra("json", jsonObject.toString());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity().getIntent().hasExtra("json")) {
			try {
				// On a parse failure the error is printed and the earlier object is kept.
				this.jsonObject = new JSONObject(getActivity().getIntent()
						.getStringExtra("json"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity().getIntent().hasExtra("json")) {
			try {
				this.jsonObject = new JSONObject(getActivity().getIntent()
						.getStringExtra("json"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.anime_view_synopsys, null);
		MalDatabaseAdapter dbAdapter = new MalDatabaseAdapter(getActivity());
		TextView synopsys = (TextView) view
				.findViewById(R.id.text_synopsis);
		Manga manga = new Manga();

		try {
			// The "sync" key selects a database lookup by "manga_id" instead of parsing the JSON
			// directly.
			if (jsonObject.has("sync")) {
				manga = dbAdapter.getMangaById(jsonObject.getString("manga_id"));
			} else {
				manga = MangaUtil.parsingMangaFromJson(jsonObject);
			}
			// Appending "" converts the synopsis to a String before fromHtml turns its tags into
			// styled spans. This call sits inside the try, so a JSONException leaves the layout's
			// own text in place.
			synopsys.setText(Html.fromHtml(manga.getSynopsis() + ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return view;
	}
}
