package com.dorviria.mal.anime.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorviria.mal.database.MalDatabaseAdapter;
import com.dorviria.mal.entity.Anime;
import com.dorviria.mal.entity.Related;
import com.dorviria.mal.util.AnimeUtil;

import java.text.DecimalFormat;

import net.dorviria.mal.R;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimeTabInformation extends Fragment {
	
	private static final String KEY_CONTENT = "AnimeTabInformation:Content";
	private String mContent = "???";
	private JSONObject jsonObject;
	
	/**
	 * The JSON is stored only in the field. After recreation it is restored from the intent extra
	 * in onCreate.
	 */
	public static AnimeTabInformation newInstance(JSONObject jsonObject) {
		AnimeTabInformation fragment = new AnimeTabInformation();
		fragment.jsonObject = jsonObject;
		return fragment;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// The JSON is saved under the "json" key shared by all three tabs, so a later onCreate or
		// onResume of any tab reads this value.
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
		// The extra, when present, overrides the newInstance JSON. A parse failure keeps the
		// previous value.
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
		// With a null root, the layout parameters on the XML root are not applied.
		View view = inflater.inflate(R.layout.anime_view_information, null);
		MalDatabaseAdapter dbAdapter = new MalDatabaseAdapter(getActivity());
		
		// If reading the JSON throws, the view is filled from this freshly constructed Anime.
		Anime mAnime = new Anime();
		try {
			if (jsonObject.has("sync"))
				mAnime = dbAdapter.getAnimeById(jsonObject.getString("anime_id"));
			else
				mAnime = AnimeUtil.parsingAnimeFromJson(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		TextView type = (TextView) view.findViewById(R.id.text_type);
		TextView episode = (TextView) view.findViewById(R.id.text_episode);
		TextView status = (TextView) view.findViewById(R.id.text_status);
		TextView genre = (TextView) view.findViewById(R.id.text_genre);
		TextView classification = (TextView) view.findViewById(R.id.text_classification);
		TextView memberScore = (TextView) view.findViewById(R.id.text_member_score);
		TextView rank = (TextView) view.findViewById(R.id.text_rank);
		TextView popularity = (TextView) view.findViewById(R.id.text_popularity);
		TextView memberCount = (TextView) view.findViewById(R.id.text_member_count);
		TextView favorite = (TextView) view.findViewById(R.id.text_favorite);
		
		TextView english = (TextView) view.findViewById(R.id.text_english);
		TextView synonyms = (TextView) view.findViewById(R.id.text_synonyms);
		TextView japanese = (TextView) view.findViewById(R.id.text_japanese);
		
		TextView adaptation = (TextView) view.findViewById(R.id.text_adaptation);
		TextView prequel = (TextView) view.findViewById(R.id.text_prequel);
		TextView sequel = (TextView) view.findViewById(R.id.text_sequel);
		TextView sideStory = (TextView) view.findViewById(R.id.text_side_stories);
		TextView spinOff = (TextView) view.findViewById(R.id.text_spin_off);
		TextView alternative = (TextView) view.findViewById(R.id.text_alternative);
		
		TextView watchedStatus = (TextView) view.findViewById(R.id.text_watched_status);
		TextView watchedEpisode = (TextView) view.findViewById(R.id.text_watched_episode);
		TextView score = (TextView) view.findViewById(R.id.text_score);
		
		TextView titleMyInfo = (TextView) view.findViewById(R.id.title_my_info);
		TextView titleAlternativeTitle = (TextView) view.findViewById(R.id.title_alternative_title);
		TextView titleRelatedAnime = (TextView) view.findViewById(R.id.title_related_anime);
		
		// A non-null sync status marks an entry in the user's own list. Only then are watched
		// episodes, status and score shown. Otherwise the "my info" heading and its three rows are
		// hidden.
		if (mAnime.getStatusSync() != null)
		{
			// For example, 5 watched of 12 episodes gives "Episodes seen : 5 / 12".
			watchedEpisode.setText("Episodes seen : " + mAnime.getWatchedEpisode() + " / " + mAnime.getEpisode());
			watchedStatus.setText("Status : " + AnimeUtil.parsingWatchedStatusView(mAnime.getWathcedStatus()));
			
			// The score is compared as a string. "1" to "10" each get a label, so "8" gives "Score
			// : 8 - Very Good". Any other value, such as "0", shows "-".
			if (mAnime.getScore().equals("10"))
				score.setText("Score : " + mAnime.getScore() + " - Masterpiece");
			else if (mAnime.getScore().equals("9"))
				score.setText("Score : " + mAnime.getScore() + " - Great");
			else if (mAnime.getScore().equals("8"))
				score.setText("Score : " + mAnime.getScore() + " - Very Good");
			else if (mAnime.getScore().equals("7"))
				score.setText("Score : " + mAnime.getScore() + " - Good");
			else if (mAnime.getScore().equals("6"))
				score.setText("Score : " + mAnime.getScore() + " - Fine");
			else if (mAnime.getScore().equals("5"))
				score.setText("Score : " + mAnime.getScore() + " - Average");
			else if (mAnime.getScore().equals("4"))
				score.setText("Score : " + mAnime.getScore() + " - Bad");
			else if (mAnime.getScore().equals("3"))
				score.setText("Score : " + mAnime.getScore() + " - Very Bad");
			else if (mAnime.getScore().equals("2"))
				score.setText("Score : " + mAnime.getScore() + " - Horrible");
			else if (mAnime.getScore().equals("1"))
				score.setText("Score : " + mAnime.getScore() + " - Appalling");
			else
				score.setText("Score : " + "-");
		}
		else
		{
			titleMyInfo.setVisibility(View.GONE);
			watchedEpisode.setVisibility(View.GONE);
			watchedStatus.setVisibility(View.GONE);
			score.setVisibility(View.GONE);
		}
		
		rank.setText("Ranked : #" + mAnime.getRank());
		popularity.setText("Popularity : #" + mAnime.getPopularityRank());
		type.setText("Type : " + mAnime.getType());
		episode.setText("Episode : " + mAnime.getEpisode());
		status.setText("Status : " + WordUtils.capitalize(mAnime.getStatus()));
		genre.setText("Genres : " + mAnime.getGenre());
		classification.setText("Rating : " + mAnime.getClassification());
		
		// "##.00" always prints two decimals, and the integer part is optional. So 8.5 becomes
		// "8.50" and 0.5 becomes ".50". "#,###" groups thousands, turning 1234567 into
		// "1,234,567". All three values are stored as strings and must parse as numbers.
		DecimalFormat formatterScore = new DecimalFormat("##.00");
		DecimalFormat formatter = new DecimalFormat("#,###");
		memberScore.setText("Score : " + formatterScore.format(Double.parseDouble(mAnime.getMemberScore())));
		memberCount.setText("Members : " + formatter.format(Double.parseDouble(mAnime.getMemberCount())));
		favorite.setText("Favorites : " + formatter.format(Double.parseDouble(mAnime.getFavoriteCount())));
		
		// Each alternative-title row is hidden when its value is an empty string. The getters must
		// not return null here.
		if (mAnime.getEnglish().length() == 0)
			english.setVisibility(View.GONE);
		
		
		if (mAnime.getSynonyms().length() == 0)
			synonyms.setVisibility(View.GONE);
		if (mAnime.getJapanese().length() == 0)
			japanese.setVisibility(View.GONE);
		// This check must come after the three hides above. The heading disappears only when all
		// three rows are hidden.
		if ((english.getVisibility() == View.GONE) && (synonyms.getVisibility() == View.GONE) && (japanese.getVisibility() == View.GONE))
			titleAlternativeTitle.setVisibility(View.GONE);
		
		// The text is set even on hidden rows; those rows simply stay invisible.
		english.setText("English : " + mAnime.getEnglish());
		japanese.setText("Japanese : " + mAnime.getJapanese());
		synonyms.setText("Synonyms : " + mAnime.getSynonyms());
		
		// Visibility of the six related rows depends on these string getters, not on the relations
		// list built below.
		if (mAnime.getAdaptation().length() == 0)
			adaptation.setVisibility(View.GONE);
		if (mAnime.getPrequel().length() == 0)
			prequel.setVisibility(View.GONE);
		if (mAnime.getSequel().length() == 0)
			sequel.setVisibility(View.GONE);
		if (mAnime.getSideStory().length() == 0)
			sideStory.setVisibility(View.GONE);
		if (mAnime.getSpinOff().length() == 0)
			spinOff.setVisibility(View.GONE);
		if (mAnime.getAlternative().length() == 0)
			alternative.setVisibility(View.GONE);
		
		// The related-anime heading is hidden only when all six rows are hidden.
		if ((adaptation.getVisibility() == View.GONE) && (prequel.getVisibility() == View.GONE) && (sequel.getVisibility() == View.GONE) && (sideStory.getVisibility() == View.GONE) && (spinOff.getVisibility() == View.GONE) && (alternative.getVisibility() == View.GONE))
			titleRelatedAnime.setVisibility(View.GONE);
		
		String adapt = "Adaptation : ";
		String sequels = "Sequel : ";
		String prequels = "Prequel : ";
		String sideStories = "Side Story : ";
		String spinOffs = "Spin-off : ";
		String alternatives = "Alternative : ";
		// Each counter decides whether a comma goes before the next link, so only the first link
		// in a list has none.
		int intAdapt = 0, intPrequels = 0, intSequels = 0, intSideStories = 0, intSpinOff = 0, intAlternative = 0;
		for (Related r : mAnime.getRelations())
		{
			if (r.getType().equalsIgnoreCase("adaptations"))
			{
				if (intAdapt == 0)
					adapt += "<a href=\"manga://view?manga_id=" + r.getRelatedId() + "&title=" + r.getTitle() + "\">" + r.getTitle() + "</a>";
				else
					adapt += ", " + "<a href=\"manga://view?manga_id=" + r.getRelatedId() + "&title=" + r.getTitle() + "\">" + r.getTitle() + "</a>";
				intAdapt++;
			}
			if (r.getType().equalsIgnoreCase("prequels"))
			{
				if (intPrequels == 0)
					prequels += "<a href=\"anime://view?anime_id=" + r.getRelatedId() + "&title=" + r.getTitle() + "\">" + r.getTitle() + "</a>";
				else
					prequels += ", " + "<a href=\"anime://view?anime_id=" + r.getRelatedId() + "&title=" + r.getTitle() + "\">" + r.getTitle() + "</a>";
				intPrequels++;
			}
			if (r.getType().equalsIgnoreCase("sequels"))
			{
				if (intSequels == 0)
					sequels += "<a href=\"anime://view?anime_id=" + r.getRelatedId() + "&title=" + r.getTitle() + "\">" + r.getTitle() + "</a>";
				else
					sequels += ", " + "<a href=\"anime://view?anime_id=" + r.getRelatedId() + "&title=" + r.getTitle() + "\">" + r.getTitle() + "</a>";
				intSequels++;
			}
			if (r.getType().equalsIgnoreCase("side_stories"))
			{
				if (intSideStories == 0)
					sideStories += "<a href=\"anime://view?anime_id=" + r.getRelatedId() + "&title=" + r.getTitle() + "\">" + r.getTitle() + "</a>";
				else
					sideStories += ", " + "<a href=\"anime://view?anime_id=" + r.getRelatedId() + "&title=" + r.getTitle() + "\">" + r.getTitle() + "</a>";
				intSideStories++;
			}
			if (r.getType().equalsIgnoreCase("spin_offs"))
			{
				if (intSpinOff == 0)
					spinOffs += "<a href=\"anime://view?anime_id=" + r.getRelatedId() + "&title=" + r.getTitle() + "\">" + r.getTitle() + "</a>";
				else
					spinOffs += ", " + "<a href=\"anime://view?anime_id=" + r.getRelatedId() + "&title=" + r.getTitle() + "\">" + r.getTitle() + "</a>";
				intSpinOff++;
			}
			if (r.getType().equalsIgnoreCase("alternative_versions"))
			{
				if (intAlternative == 0)
					alternatives += "<a href=\"anime://view?anime_id=" + r.getRelatedId() + "&title=" + r.getTitle() + "\">" + r.getTitle() + "</a>";
				else
					alternatives += ", " + "<a href=\"anime://view?anime_id=" + r.getRelatedId() + "&title=" + r.getTitle() + "\">" + r.getTitle() + "</a>";
				intAlternative++;
			}
		}
		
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
		
		
		
		return view;
	}
}
