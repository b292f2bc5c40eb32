package com.dorviria.mal.manga.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorviria.mal.database.MalDatabaseAdapter;
import com.dorviria.mal.entity.Manga;
import com.dorviria.mal.entity.Related;
import com.dorviria.mal.util.MangaUtil;

import net.dorviria.mal.R;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MangaTabInformation extends Fragment {
	private static final String KEY_CONTENT = "MangaTabInformation:Content";
	
	private JSONObject jsonObject;
    private String mContent = "???";
    
    /**
     * Like the sibling tabs, it stores the JSON only in a field; after recreation, onCreate
     * restores it from the activity intent.
     */
    public static MangaTabInformation newInstance(JSONObject jsonObject) {
    	MangaTabInformation fragment = new MangaTabInformation();
    	fragment.jsonObject = jsonObject;
        return fragment;
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// The extra lives on the activity's intent, so it outlasts this fragment and is shared
    	// with the other tabs.
    	getActivity().getIntent().putExtra("json", jsonObject.toString());
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	if(getActivity().getIntent().hasExtra("json")){
    		try {
				this.jsonObject = new JSONObject(getActivity().getIntent().getStringExtra("json"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getActivity().getIntent().hasExtra("json")){
    		try {
				this.jsonObject = new JSONObject(getActivity().getIntent().getStringExtra("json"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.manga_view_information, null);
    	MalDatabaseAdapter dbAdapter = new MalDatabaseAdapter(getActivity());
    	// If the JSON access below throws, this empty Manga is what the rest of the method
    	// renders.
    	Manga manga = new Manga();
    	
    	try {
			// A "sync" key means the data is looked up in the database by "manga_id" instead of
			// being read from the JSON fields.
			if(jsonObject.has("sync")){
				manga = dbAdapter.getMangaById(jsonObject.getString("manga_id"));
				// The debug tags "1" and "2" show which of the two sources was used.
				Log.d("info", "1");
			}else{
				manga = MangaUtil.parsingMangaFromJson(jsonObject);
				Log.d("info", "2");
			}
    	} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	TextView type = (TextView) view.findViewById(R.id.text_type);
    	TextView chapter = (TextView) view.findViewById(R.id.text_chapters);
    	TextView volumes = (TextView) view.findViewById(R.id.text_volumes);
    	TextView status = (TextView) view.findViewById(R.id.text_status);
    	TextView genre = (TextView) view.findViewById(R.id.text_genre);
    	TextView memberScore = (TextView) view.findViewById(R.id.text_member_score);
    	TextView rank = (TextView) view.findViewById(R.id.text_rank);
    	TextView popularity = (TextView) view.findViewById(R.id.text_popularity);
    	TextView memberCount = (TextView) view.findViewById(R.id.text_member_count);
    	TextView favorite = (TextView) view.findViewById(R.id.text_favorite);
    	
    	TextView english = (TextView) view.findViewById(R.id.text_english);
    	TextView synonyms = (TextView) view.findViewById(R.id.text_synonyms);
    	TextView japanese = (TextView) view.findViewById(R.id.text_japanese);
    	
    	TextView animeAdaptation = (TextView) view.findViewById(R.id.text_adaptation);
    	TextView relatedManga = (TextView) view.findViewById(R.id.text_related_manga);
    	TextView alternative = (TextView) view.findViewById(R.id.text_alternative);
    	
    	TextView score = (TextView) view.findViewById(R.id.text_score);
    	TextView volumesRead = (TextView) view.findViewById(R.id.text_volumes_read);
        TextView chaptersRead = (TextView) view.findViewById(R.id.text_chpaters_read);
    	TextView statusRead = (TextView) view.findViewById(R.id.text_status_read);
    	TextView titleAlternativeTitle = (TextView) view.findViewById(R.id.title_alternative_title);
    	TextView titleRelatedManga = (TextView) view.findViewById(R.id.title_related_manga);
    	TextView titleMyInfo = (TextView) view.findViewById(R.id.title_my_info);
    	
    	/* Load main information of Manga */
    	type.setText("Type : "+manga.getType());
    	chapter.setText("Chapters : "+manga.getChapters());
    	volumes.setText("Volumes : "+manga.getVolumes());
    	// WordUtils.capitalize upper-cases the first letter of each whitespace-separated word, so
    	// "not yet published" becomes "Not Yet Published".
    	status.setText("Status : "+WordUtils.capitalize(manga.getStatus()));
    	genre.setText("Genres : "+manga.getGenres());
    	memberScore.setText("Member Score : "+manga.getMemberScore());
    	// Rank and popularity are printed with a leading "#", for example "Rank : #15".
    	rank.setText("Rank : #"+manga.getRank());
    	popularity.setText("Popularity : #"+manga.getPopularityRank());
    	memberCount.setText("Members : "+manga.getMemberCount());
    	favorite.setText("Favourites : "+manga.getFavoriteCount());
    	
    	/* My info */
    	if(manga.getStatusSync() != null){
	    	// Progress is shown against the total, for example "Volumes seen : 3 / 10".
	    	volumesRead.setText("Volumes seen : "+manga.getVolumesRead()+" / "+manga.getVolumes());
            chaptersRead.setText("Chapters seen : "+manga.getChapterRead()+" / "+manga.getChapters());
	    	statusRead.setText("Read status : "+MangaUtil.parsingReadStatusView(manga.getReadStatus()));
	    	// Scores are compared as strings, so "8" yields "Score : 8 - Very Good", while "0" or
	    	// any text outside "1" to "10" yields "Score : -".
	    	if(manga.getScore().equals("10")){
	    		score.setText("Score : "+manga.getScore()+" - Masterpiece");
	    	}else if(manga.getScore().equals("9")){
	    		score.setText("Score : "+manga.getScore()+" - Great");
	    	}else if(manga.getScore().equals("8")){
	    		score.setText("Score : "+manga.getScore()+" - Very Good");
	    	}else if(manga.getScore().equals("7")){
	    		score.setText("Score : "+manga.getScore()+" - Good");
	    	}else if(manga.getScore().equals("6")){
	    		score.setText("Score : "+manga.getScore()+" - Fine");
	    	}else if(manga.getScore().equals("5")){
	    		score.setText("Score : "+manga.getScore()+" - Average");
	    	}else if(manga.getScore().equals("4")){
	    		score.setText("Score : "+manga.getScore()+" - Bad");
	    	}else if(manga.getScore().equals("3")){
	    		score.setText("Score : "+manga.getScore()+" - Very Bad");
	    	}else if(manga.getScore().equals("2")){
	    		score.setText("Score : "+manga.getScore()+" - Horrible");
	    	}else if(manga.getScore().equals("1")){
	    		score.setText("Score : "+manga.getScore()+" - Appalling");
	    	}else{
	    		score.setText("Score : -");
	    	}
    	}else{
    		volumesRead.setVisibility(View.GONE);
            chaptersRead.setVisibility(View.GONE);
    		score.setVisibility(View.GONE);
    		statusRead.setVisibility(View.GONE);
    		titleMyInfo.setVisibility(View.GONE);
    	}
    	
    	// Visibility is settled before the text is set; setText does not change visibility, so
    	// hidden rows still receive their text.
    	if(manga.getEnglish().length() == 0){
    		english.setVisibility(View.GONE);
    	}
    	
    	if(manga.getJapanese().length() == 0){
    		japanese.setVisibility(View.GONE);
    	}
    	
    	if(manga.getSynonyms().length() == 0){
    		synonyms.setVisibility(View.GONE);
    	}
    	
    	// The alternative-title heading disappears only when all three of its rows are empty.
    	if(english.getVisibility() == View.GONE && synonyms.getVisibility() == View.GONE && japanese.getVisibility() == View.GONE )
    	{
    		titleAlternativeTitle.setVisibility(View.GONE);
    	}
    	/* Alternative title */
    	english.setText("English : "+manga.getEnglish());
   	  	japanese.setText("Japanese : "+manga.getJapanese());
    	synonyms.setText("Synonyms : "+manga.getSynonyms());
    	
    	// These rows are hidden based on the Manga's adaptation, related and alternative strings,
    	// not on the getRelated() entries that fill them below.
    	if(manga.getAnimeAdaptation().length() == 0){
    		animeAdaptation.setVisibility(View.GONE);
    	}
    	
    	if(manga.getRelatedManga().length() == 0){
    		relatedManga.setVisibility(View.GONE);
    	}
    	
    	if(manga.getAlternative().length() == 0){
    		alternative.setVisibility(View.GONE);
    	}
    	
    	// The heading follows the same all-hidden rule as the alternative titles.
    	if(animeAdaptation.getVisibility() == View.GONE && relatedManga.getVisibility() == View.GONE && alternative.getVisibility() == View.GONE )
    	{
    		titleRelatedManga.setVisibility(View.GONE);
    	}
    	
    	/* Related titles */
    	StringBuilder adapt = new StringBuilder();
    	adapt.append("Adaptation : ");
    	StringBuilder related = new StringBuilder();
    	related.append("Related : ");
    	StringBuilder alternatives = new StringBuilder();
    	alternatives.append("Alternative : ");
    	// The counters only tell the first entry of each kind from later ones, so that later
    	// entries get a ", " separator.
    	int intAdapt = 0;
    	int intRelated = 0;
    	int intAlternatives   = 0;
    	for(Related r : manga.getRelated()){

    		// The type is matched ignoring case; an entry whose type matches none of the three
    		// kinds is skipped.
    		if(r.getType().equalsIgnoreCase("adaptations")){
        		if(intAdapt == 0){
        			adapt.append("<a href=\"anime://view?anime_id="+r.getRelatedId()+"&title="+r.getTitle()+"\">"+r.getTitle()+"</a>");
        		}else{
        			adapt.append(", <a href=\"anime://view?anime_id="+r.getRelatedId()+"&title="+r.getTitle()+"\">"+r.getTitle()+"</a>");
        		}
        		intAdapt++;
        	}
        	
        	if(r.getType().equalsIgnoreCase("related_manga")){
        		if(intRelated == 0){
        			related.append("<a href=\"manga://view?manga_id="+r.getRelatedId()+"&title="+r.getTitle()+"\">"+r.getTitle()+"</a>");
        		}else{
        			related.append(", <a href=\"manga://view?manga_id="+r.getRelatedId()+"&title="+r.getTitle()+"\">"+r.getTitle()+"</a>");
        		}
        		intRelated++;
        	}
        	
        	if(r.getType().equalsIgnoreCase("alternative_versions")){
        		if(intAlternatives == 0){
        			alternatives.append("<a href=\"manga://view?manga_id="+r.getRelatedId()+"&title="+r.getTitle()+"\">"+r.getTitle()+"</a>");
        		}else{
        			alternatives.append(", <a href=\"manga://view?manga_id="+r.getRelatedId()+"&title="+r.getTitle()+"\">"+r.getTitle()+"</a>");
        		}
        		intAlternatives++;
        	}
    	}
   	  	
   	  	/* Adapt */
    	  animeAdaptation.setText(Html.fromHtml(adapt.toString()));
      	  // Html.fromHtml turns each anchor into a URLSpan, and LinkMovementMethod makes those
      	  // spans respond to taps. With no entries, the row shows just its label, such as
      	  // "Adaptation : ".
      	  animeAdaptation.setMovementMethod(LinkMovementMethod.getInstance());
      	  
      	 /* Related */
      	  relatedManga.setText(Html.fromHtml(related.toString()));
      	  relatedManga.setMovementMethod(LinkMovementMethod.getInstance());
      	  
      	  /* Alternative */
    	  alternative.setText(Html.fromHtml(alternatives.toString()));
      	  alternative.setMovementMethod(LinkMovementMethod.getInstance());
      	  
          return view;
    }
}
