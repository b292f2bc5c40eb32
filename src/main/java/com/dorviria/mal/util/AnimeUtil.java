/*
 * Manages anime entries: parses one anime from JSON, runs the add/update dialog, and sends add,
 * update or delete requests in the background. parsingAnimeFromJson turns a JSON object into an
 * Anime together with its list of related titles. animeAddOrUpdatePopUp fills an edit dialog from
 * an Anime and, on confirm, writes the user's choices back into the same object and passes it to
 * RequestAnimeUpdate. RequestAnimeUpdate posts the entry through ConnectionUtil and, only if the
 * post succeeds, saves the anime and a history row in MalDatabaseAdapter. RequestAnimeDelete posts
 * a delete by id and removes the local row only on success; both tasks show a progress dialog
 * while running and a toast with the outcome.
 */
package com.dorviria.mal.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorviria.mal.database.MalDatabaseAdapter;
import com.dorviria.mal.entity.Anime;
import com.dorviria.mal.entity.History;
import com.dorviria.mal.entity.Related;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.dorviria.mal.R;

import org.apache.commons.lang3.text.WordUtils;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds static helpers and two non-static inner AsyncTask classes, so creating either task needs
 * an AnimeUtil instance, as the dialog's confirm handler does.
 */
public class AnimeUtil {

	/**
	 * Maps status text to the compact code stored with an entry, turning "on-hold" into "onhold";
	 * any text not matched, including an empty string, falls through to "plantowatch". The
	 * argument must not be null, since equals is called on it.
	 */
	public static String parsingWatchedStatus(String watchedStatus){
		return watchedStatus.equals("watching") ? "watching" : 
			watchedStatus.equals("completed") ? "completed" : 
				watchedStatus.equals("on-hold") ? "onhold" : 
					watchedStatus.equals("dropped") ? "dropped" : "plantowatch";
	}
	
	/**
	 * Works in the other direction from the method above, so it expects the compact "onhold"
	 * rather than "on-hold"; any unmatched code is shown as "Plan to Watch".
	 */
	public static String parsingWatchedStatusView(String watchedStatus){
		return watchedStatus.equals("watching") ? "Watching" : 
			watchedStatus.equals("completed") ? "Completed" : 
				watchedStatus.equals("onhold") ? "On-hold" : 
					watchedStatus.equals("dropped") ? "Dropped" : "Plan to Watch";
	}
	
	/**
	 * Every scalar field is read with getString, which throws when a key is missing. The catch
	 * below then ends parsing early, and the partly filled Anime is still returned, so a caller
	 * cannot tell a complete result from a partial one.
	 */
	public static Anime parsingAnimeFromJson(JSONObject jsonObject){
		
		Anime anime = new Anime();
		try {
		
			anime.setId(jsonObject.getString("id"));
			anime.setTitle(jsonObject.getString("title"));
			anime.setType(jsonObject.getString("type"));
			anime.setStatus(jsonObject.getString("status"));
			anime.setEpisode(jsonObject.getString("episodes"));
			anime.setClassification(jsonObject.getString("classification"));
			anime.setImageUrl(jsonObject.getString("image_url"));
			anime.setSynopsis(jsonObject.getString("synopsis"));
			anime.setMemberScore(jsonObject.getString("members_score"));
			anime.setRank(jsonObject.getString("rank"));
			anime.setPopularityRank(jsonObject.getString("popularity_rank"));
			anime.setMemberCount(jsonObject.getString("members_count"));
			anime.setFavoriteCount(jsonObject.getString("favorited_count"));
			// The genres array's string form is flattened to plain text. For example,
			// ["Action","Drama"] loses its brackets and quotes and becomes "Action, Drama".
			anime.setGenre(jsonObject.getString("genres").replace("[", "").replace("]", "").replace("\"", "").replace(",", ", "));
			
			// other_titles itself must be present because getJSONObject throws otherwise. Its
			// three inner keys are optional and stay empty strings when absent.
			JSONObject other = jsonObject.getJSONObject("other_titles");
			String english, synonyms, japanese;
			english = synonyms = japanese = "";
			if(other.has("english"))
				english = other.getString("english").replace("[", "").replace("]", "").replace("\"", "").replace(",", ", ");
			if(other.has("synonyms"))
				synonyms = other.getString("synonyms").replace("[", "").replace("]", "").replace("\"", "").replace(",", ", ");
			if(other.has("japanese"))
				japanese = other.getString("japanese").replace("[", "").replace("]", "").replace("\"", "").replace(",", ", ");
			
			anime.setEnglish(english);
			anime.setSynonyms(synonyms);
			anime.setJapanese(japanese);
			
			// One list gathers all six relation groups. Each Related carries its group name as
			// type, this anime's id as master id, and an anime flag of 1.
			List<Related> relations = new ArrayList<Related>();
			
			// Adaptations point to manga and are read from "manga_id", while the five other groups
			// read "anime_id".
			JSONArray adaptations = jsonObject.getJSONArray("manga_adaptations");
			if(adaptations.length() > 0){
				for (int i = 0; i < adaptations.length(); i++) {
					// The group flag is "has" when the array holds at least one entry and "" when
					// it is empty. Setting it on every pass writes the same value each time.
					anime.setAdaptation("has");
					JSONObject adaptation = adaptations.getJSONObject(i);
					Related related = new Related();
					related.setRelatedId(adaptation.getString("manga_id"));
					related.setType("adaptations");
					related.setMasterId(jsonObject.getString("id"));
					related.setTitle(adaptation.getString("title"));
					related.setAnime(1);
					relations.add(related);
				}
			} else {
				anime.setAdaptation("");
			}
			
			JSONArray prequels = jsonObject.getJSONArray("prequels");
			if(prequels.length() > 0){
				for (int i = 0; i < prequels.length(); i++) {
					anime.setPrequel("has");
					JSONObject jsonRelated = prequels.getJSONObject(i);
					Related related = new Related();
					related.setRelatedId(jsonRelated.getString("anime_id"));
					related.setType("prequels");
					related.setMasterId(jsonObject.getString("id"));
					related.setTitle(jsonRelated.getString("title"));
					related.setAnime(1);
					relations.add(related);
				}
			} else {
				anime.setPrequel("");
			}
			
			JSONArray sequels = jsonObject.getJSONArray("sequels");
			if(sequels.length() > 0){
				for (int i = 0; i < sequels.length(); i++) {
					anime.setSequel("has");
					JSONObject jsonRelated = sequels.getJSONObject(i);
					Related related = new Related();
					related.setRelatedId(jsonRelated.getString("anime_id"));
					related.setType("sequels");
					related.setMasterId(jsonObject.getString("id"));
					related.setTitle(jsonRelated.getString("title"));
					related.setAnime(1);
					relations.add(related);
				}
			} else {
				anime.setSequel("");
			}
			
			JSONArray sideStories = jsonObject.getJSONArray("side_stories");
			if(sideStories.length() > 0){
				for (int i = 0; i < sideStories.length(); i++) {
					anime.setSideStory("has");
					JSONObject jsonRelated = sideStories.getJSONObject(i);
					Related related = new Related();
					related.setRelatedId(jsonRelated.getString("anime_id"));
					related.setType("side_stories");
					related.setMasterId(jsonObject.getString("id"));
					related.setTitle(jsonRelated.getString("title"));
					related.setAnime(1);
					relations.add(related);
				}
			} else {
				anime.setSideStory("");
			}
			
			JSONArray spinOff = jsonObject.getJSONArray("spin_offs");
			if(spinOff.length() > 0){
				for (int i = 0; i < spinOff.length(); i++) {
					anime.setSpinOff("has");
					JSONObject jsonRelated = spinOff.getJSONObject(i);
					Related related = new Related();
					related.setRelatedId(jsonRelated.getString("anime_id"));
					related.setType("spin_offs");
					related.setMasterId(jsonObject.getString("id"));
					related.setTitle(jsonRelated.getString("title"));
					related.setAnime(1);
					relations.add(related);
				}
			} else {
				anime.setSpinOff("");
			}
			
			JSONArray alternative = jsonObject.getJSONArray("alternative_versions");
			if(alternative.length() > 0){
				for (int i = 0; i < alternative.length(); i++) {
					anime.setAlternative("has");
					JSONObject jsonRelated = alternative.getJSONObject(i);
					Related related = new Related();
					related.setRelatedId(jsonRelated.getString("anime_id"));
					related.setType("alternative_versions");
					related.setMasterId(jsonObject.getString("id"));
					related.setTitle(jsonRelated.getString("title"));
					related.setAnime(1);
					relations.add(related);
				}
			} else {
				anime.setAlternative("");
			}
			
			// The relations are attached only after all six groups parse. An exception in any
			// group leaves the Anime without a relations list.
			anime.setRelations(relations);
	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return anime;
	}
	
	/**
	 * Whether the local database already holds this id decides the button label, Update or Add,
	 * and also which endpoint RequestAnimeUpdate posts to. The anime object passed in is edited in
	 * place when the user confirms.
	 */
	public static void animeAddOrUpdatePopUp(final Anime anime, final Context context){
		final MalDatabaseAdapter dbAdapter = new MalDatabaseAdapter(context);
		final boolean status = dbAdapter.hasAnime(anime.getId());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);

		// inflate dialog to load in the builder
		final View viewInflate = inflater.inflate(R.layout.dialog_edit_anime, null);

		// initialize value
		final Calendar calendar = Calendar.getInstance();
		// initialize spinner
		final Spinner spinnerStatus 	= (Spinner) viewInflate.findViewById(R.id.spinner_status);
		final Spinner spinnerScore 		= (Spinner) viewInflate.findViewById(R.id.spinner_score);
		
		final Spinner spinnerStartDays	= (Spinner) viewInflate.findViewById(R.id.spinner_start_days);
		final Spinner spinnerStartMonth	= (Spinner) viewInflate.findViewById(R.id.spinner_start_month);
		final Spinner spinnerStartYear	= (Spinner) viewInflate.findViewById(R.id.spinner_start_year);

		final Spinner spinnerFinishDays		= (Spinner) viewInflate.findViewById(R.id.spinner_finish_days);
		final Spinner spinnerFinishMonth	= (Spinner) viewInflate.findViewById(R.id.spinner_finish_month);
		final Spinner spinnerFinishYear		= (Spinner) viewInflate.findViewById(R.id.spinner_finish_year);
		
		final Spinner spinnerPriority		= (Spinner) viewInflate.findViewById(R.id.spinner_priority);
		
		// initialize widget
		final EditText editEpisode								= (EditText) viewInflate.findViewById(R.id.edit_episodes);
		final TextView textTitle								= (TextView) viewInflate.findViewById(R.id.text_title);
		final CheckBox checkBoxUnknownStartDate					= (CheckBox) viewInflate.findViewById(R.id.checkbox_unknown_date_start_date);
		final CheckBox checkBoxInsertStartDate					= (CheckBox) viewInflate.findViewById(R.id.checkbox_insert_today_date_start_date);
		final CheckBox checkBoxUnknownFinishDate				= (CheckBox) viewInflate.findViewById(R.id.checkbox_unknown_date_finish_date);
		final CheckBox checkBoxInsertFinishDate					= (CheckBox) viewInflate.findViewById(R.id.checkbox_insert_today_date_finish_date);
		final EditText editTags									= (EditText) viewInflate.findViewById(R.id.edit_tags);
		final EditText editComments								= (EditText) viewInflate.findViewById(R.id.edit_comments);
		
		// setting value
		checkBoxUnknownStartDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking clears and locks the date; unchecking only unlocks it. Unchecking the
				// sibling box below fires this listener with false, which does not touch that box,
				// so the two boxes cannot loop.
				if(isChecked){
					spinnerStartDays.setEnabled(false);
					spinnerStartDays.setSelection(0);
					spinnerStartMonth.setEnabled(false);
					spinnerStartMonth.setSelection(0);
					spinnerStartYear.setEnabled(false);
					spinnerStartYear.setSelection(0);
					checkBoxInsertStartDate.setChecked(false);
				} else {
					spinnerStartDays.setEnabled(true);
					spinnerStartMonth.setEnabled(true);
					spinnerStartYear.setEnabled(true);
				}
			}
			
		});
		
		// Position 0 of the day and month lists is a header, so the day of the month is itself the
		// position. The zero-based Calendar.MONTH needs +1, so day 5 of March gives day position 5
		// and month position 3.
		checkBoxInsertStartDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					int days = calendar.get(Calendar.DAY_OF_MONTH);
					int month = calendar.get(Calendar.MONTH);
					spinnerStartDays.setEnabled(true);
					spinnerStartMonth.setEnabled(true);
					spinnerStartYear.setEnabled(true);
					spinnerStartDays.setSelection(days);
					spinnerStartMonth.setSelection(month + 1);
					// Position 1 of the year list is always the current year, right after the
					// "Years" header.
					spinnerStartYear.setSelection(1);
					checkBoxUnknownStartDate.setChecked(false);
				}
			}
		});
	
		checkBoxUnknownFinishDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					spinnerFinishDays.setEnabled(false);
					spinnerFinishDays.setSelection(0);
					spinnerFinishMonth.setEnabled(false);
					spinnerFinishMonth.setSelection(0);
					spinnerFinishYear.setEnabled(false);
					spinnerFinishYear.setSelection(0);
					checkBoxInsertFinishDate.setChecked(false);
				} else {
					spinnerFinishDays.setEnabled(true);
					spinnerFinishMonth.setEnabled(true);
					spinnerFinishYear.setEnabled(true);
				}
			}
		});
		
		checkBoxInsertFinishDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					int days = calendar.get(Calendar.DAY_OF_MONTH);
					int month = calendar.get(Calendar.MONTH);
					spinnerFinishDays.setEnabled(true);
					spinnerFinishMonth.setEnabled(true);
					spinnerFinishYear.setEnabled(true);
					spinnerFinishDays.setSelection(days);
					spinnerFinishMonth.setSelection(month + 1);
					spinnerFinishYear.setSelection(1);
					checkBoxUnknownFinishDate.setChecked(false);
				}
			}
		});
		
		// initialize spinner year
		ArrayAdapter<SpinnerValue> mAdapterYears = new ArrayAdapter<SpinnerValue>(context, android.R.layout.simple_spinner_item);
		mAdapterYears.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The list holds a header and then the current year and the three before it, so position p
		// from 1 on stands for year - (p - 1). This single adapter is shared by the start and
		// finish spinners.
		int year = calendar.get(Calendar.YEAR);
		mAdapterYears.add(new SpinnerValue("Years", "0"));
        for(int i=0; i<=3; i++){
    		mAdapterYears.add(new SpinnerValue(String.valueOf(year - i), String.valueOf(year - i)));
    	}
        spinnerFinishYear.setAdapter(mAdapterYears);
        spinnerStartYear.setAdapter(mAdapterYears);
        
        // initialize spinner month
        ArrayAdapter<SpinnerValue> mAdapterMonth = new ArrayAdapter<SpinnerValue>(context, android.R.layout.simple_spinner_item);
		mAdapterMonth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Each list puts a header with value "0" at position 0. The confirm handler treats
		// position 0 as "not chosen".
		mAdapterMonth.add(new SpinnerValue("Month", "0"));
		mAdapterMonth.add(new SpinnerValue("January", "01"));
		mAdapterMonth.add(new SpinnerValue("Febuary", "02"));
		mAdapterMonth.add(new SpinnerValue("March", "03"));
		mAdapterMonth.add(new SpinnerValue("April", "04"));
		mAdapterMonth.add(new SpinnerValue("May", "05"));
		mAdapterMonth.add(new SpinnerValue("June", "06"));
		mAdapterMonth.add(new SpinnerValue("July", "07"));
		mAdapterMonth.add(new SpinnerValue("August", "08"));
		mAdapterMonth.add(new SpinnerValue("September", "09"));
		mAdapterMonth.add(new SpinnerValue("October", "10"));
		mAdapterMonth.add(new SpinnerValue("November", "11"));
		mAdapterMonth.add(new SpinnerValue("December", "12"));
        spinnerFinishMonth.setAdapter(mAdapterMonth);
        spinnerStartMonth.setAdapter(mAdapterMonth);
        
        // initialize spinner days
        ArrayAdapter<SpinnerValue> mAdapterDays = new ArrayAdapter<SpinnerValue>(context, android.R.layout.simple_spinner_item);
		mAdapterDays.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Days 1 to 31 are listed whatever the month, so that every day of any month can be chosen.
		int days = calendar.getMaximum(Calendar.DATE);
		mAdapterDays.add(new SpinnerValue("Days", "0"));
        // Days below 10 are zero-padded so that month, day and year join into an eight-character
        // MMddyyyy string.
        for(int i=1; i<=9; i++){
    		mAdapterDays.add(new SpinnerValue("0" + String.valueOf(i), "0" + String.valueOf(i)));
    	}
        
        for(int i=10; i<=days; i++){
    		mAdapterDays.add(new SpinnerValue(String.valueOf(i), String.valueOf(i)));
    	}
        
        spinnerFinishDays.setAdapter(mAdapterDays);
        spinnerStartDays.setAdapter(mAdapterDays);
		
        // initialize spinner score
		ArrayAdapter<SpinnerValue> adapterScore = new ArrayAdapter<SpinnerValue>(context, android.R.layout.simple_spinner_item);
		adapterScore.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Scores are listed from 10 down to 1 after the header, so a score s sits at position 11 -
		// s.
		adapterScore.add(new SpinnerValue("Select score", "0"));
		adapterScore.add(new SpinnerValue("10 - Masterpiece", "10"));
		adapterScore.add(new SpinnerValue("9 - Great", "9"));
		adapterScore.add(new SpinnerValue("8 - Very Good", "8"));
		adapterScore.add(new SpinnerValue("7 - Good", "7"));
		adapterScore.add(new SpinnerValue("6 - Fine", "6"));
		adapterScore.add(new SpinnerValue("5 - Average", "5"));
		adapterScore.add(new SpinnerValue("4 - Bad", "4"));
		adapterScore.add(new SpinnerValue("3 - Very Bad", "3"));
		adapterScore.add(new SpinnerValue("2 - Horrible", "2"));
		adapterScore.add(new SpinnerValue("1 - Appalling", "1"));
		spinnerScore.setAdapter(adapterScore);
		
		// setting score value
		if(anime.getScore() != null){
			if(!anime.getScore().equalsIgnoreCase("0")){
				// For example, a stored score of 7 gives 11 - 7 = position 4, "7 - Good". A score
				// of "0" selects the header.
				spinnerScore.setSelection(11 - Integer.parseInt(anime.getScore()));
			} else {
				spinnerScore.setSelection(0);
			}
		} else {
			spinnerScore.setSelection(0);
		}
		
		// initialize spinner status
		ArrayAdapter<SpinnerValue> adapterStatus = new ArrayAdapter<SpinnerValue>(context, android.R.layout.simple_spinner_item);
		adapterStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The order of these entries fixes the positions used by the status selection below and by
		// the "Completed" check in the listener.
		adapterStatus.add(new SpinnerValue("Watching", "watching"));
		adapterStatus.add(new SpinnerValue("Completed", "completed"));
		adapterStatus.add(new SpinnerValue("On-hold", "onhold"));
		adapterStatus.add(new SpinnerValue("Plan to watch", "plantowatch"));
		adapterStatus.add(new SpinnerValue("Dropped", "dropped"));
		
		// initialize spinner priority
		ArrayAdapter<SpinnerValue> adapterPriority = new ArrayAdapter<SpinnerValue>(context, android.R.layout.simple_spinner_item);
		adapterPriority.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Each priority value equals its position, so parsing the stored priority gives the
		// spinner position directly, with "2" giving High.
		adapterPriority.add(new SpinnerValue("Low", "0"));
		adapterPriority.add(new SpinnerValue("Medium", "1"));
		adapterPriority.add(new SpinnerValue("High", "2"));
		spinnerPriority.setAdapter(adapterPriority);
		
		spinnerStatus.setAdapter(adapterStatus);
		
		// get anime status
		if(anime.getWathcedStatus() != null){
			if(anime.getWathcedStatus().equalsIgnoreCase("watching")){
				spinnerStatus.setSelection(0);
			}
			if(anime.getWathcedStatus().equalsIgnoreCase("completed")){
				spinnerStatus.setSelection(1);
			}
			if(anime.getWathcedStatus().equalsIgnoreCase("onhold")){
				spinnerStatus.setSelection(2);
			}
			if(anime.getWathcedStatus().equalsIgnoreCase("plantowatch")){
				spinnerStatus.setSelection(3);
			}
			if(anime.getWathcedStatus().equalsIgnoreCase("dropped")){
				spinnerStatus.setSelection(4);
			}
		}
		
		// selecting "Completed" fills in the total episode count
		spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 1 is "Completed". Choosing it replaces the episode field with the
				// anime's total episode count.
				// An unknown total, stored as "0", leaves the field as it is.
				if(position == 1 && !"0".equals(anime.getEpisode())){
					editEpisode.setText(anime.getEpisode());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing
			}
		});
		
		// set title
		textTitle.setText(anime.getTitle());
		
		// set episode
		if(anime.getWatchedEpisode() != null){
			// A stored watched-episode count fills the field. A null count leaves it empty, and
			// the confirm handler would then store "0".
			editEpisode.setText(anime.getWatchedEpisode());
		}
		
		// set comments
		if(anime.getComments() != null){
			editComments.setText(anime.getComments());
		}
		
		// set tags
		if(anime.getTags() != null){
			editTags.setText(anime.getTags());
		}
		
		// set priority
		if(anime.getPriority() != null){
			spinnerPriority.setSelection(Integer.parseInt(anime.getPriority()));
		} else {
			spinnerPriority.setSelection(0);
		}
		
		// A single try covers both dates, so a start date that fails to parse also skips filling
		// the finish date.
		try {
			Date date = new Date();
			// The dates are parsed as midnight GMT, so they are read back in GMT as well.
			Calendar tmpCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			
			// initialize spinner START DATE
			if(anime.getStartDate() != null && !anime.getStartDate().equals("null") && anime.getStartDate().length() > 0){
				date = DateUtils.parseDate(anime.getStartDate(), new String[]{"MMddyyyy"});
				tmpCalendar.setTime(date);
				// These use the same position rules as the insert-today boxes: the day is its own
				// position, and the zero-based month is shifted by one.
				spinnerStartDays.setSelection(tmpCalendar.get(Calendar.DAY_OF_MONTH));
				spinnerStartMonth.setSelection(tmpCalendar.get(Calendar.MONTH) + 1);
				// This is the inverse of the year list. A date two years back gives 2 + 1 =
				// position 3. A year further back than the list goes is added to it first.
				int selectionYear = calendar.get(Calendar.YEAR) - tmpCalendar.get(Calendar.YEAR) + 1;
				// Because the year adapter is shared, a year added here for the start date also
				// appears in the finish list.
				SpinnerValue.addOlderYears(mAdapterYears, year, selectionYear);
				spinnerStartYear.setSelection(selectionYear);
			}
			// initialize spinner FINISH DATE
			if(anime.getEndDate() != null && !anime.getEndDate().equals("null") && anime.getEndDate().length() > 0){
				date = DateUtils.parseDate(anime.getEndDate(), new String[]{"MMddyyyy"});
				tmpCalendar.setTime(date);
				spinnerFinishDays.setSelection(tmpCalendar.get(Calendar.DAY_OF_MONTH));
				spinnerFinishMonth.setSelection(tmpCalendar.get(Calendar.MONTH) + 1);
				int selectionYear = calendar.get(Calendar.YEAR) - tmpCalendar.get(Calendar.YEAR) + 1;
				SpinnerValue.addOlderYears(mAdapterYears, year, selectionYear);
				spinnerFinishYear.setSelection(selectionYear);
			}
		} catch (DateParseException e1) {
			e1.printStackTrace();
		}

		// inflate the dialog view on the builder
		builder.setView(viewInflate)
		// Add action buttons
		.setPositiveButton(status ? "Update" : "Add", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				
				// Each adapter holds SpinnerValue items, so the selected item is cast back to
				// SpinnerValue to read its stored value instead of its label.
				anime.setPriority(((SpinnerValue)spinnerPriority.getSelectedItem()).getValue());
				anime.setWathcedStatus(((SpinnerValue)spinnerStatus.getSelectedItem()).getValue());
				// An empty episode field is saved as "0" rather than as an empty string.
				anime.setWatchedEpisode((editEpisode.getText().length() == 0 ? "0" : editEpisode.getText().toString()));
				anime.setScore(((SpinnerValue)spinnerScore.getSelectedItem()).getValue());
				anime.setTags(editTags.getText().toString());
				anime.setComments(editComments.getText().toString());
				
				// start date setting
				if(!checkBoxUnknownStartDate.isChecked() && (spinnerStartMonth.getSelectedItemPosition() != 0 && spinnerStartDays.getSelectedItemPosition() != 0 && spinnerStartYear.getSelectedItemPosition() != 0)){
					
					try {
						String month = ((SpinnerValue)spinnerStartMonth.getSelectedItem()).getValue();
						String date = ((SpinnerValue)spinnerStartDays.getSelectedItem()).getValue();
						// For the years built in this method, name and value are the same
						// four-digit text. The header, whose value is "0", is already excluded by
						// the position check.
						String year = ((SpinnerValue)spinnerStartYear.getSelectedItem()).getName();
						// Month value, day value and year are concatenated, for example "03" +
						// "05" + the year, then parsed and formatted again as MMddyyyy. A parse
						// failure stores "null" instead.
						Date parsedDate = DateUtils.parseDate(month + date + year, new String[]{"MMddyyyy"});
						anime.setStartDate(DateUtils.formatDate(parsedDate, "MMddyyyy"));
					} catch (DateParseException e) {
						anime.setStartDate("null");
						e.printStackTrace();
					}
				} else {
					anime.setStartDate("null");
				}
				
				// finish date setting
				if(!checkBoxUnknownFinishDate.isChecked() && (spinnerFinishMonth.getSelectedItemPosition() != 0 && spinnerFinishDays.getSelectedItemPosition() != 0 && spinnerFinishYear.getSelectedItemPosition() != 0)){
					
					try {
						String month = ((SpinnerValue)spinnerFinishMonth.getSelectedItem()).getValue();
						String date = ((SpinnerValue)spinnerFinishDays.getSelectedItem()).getValue();
						String year = ((SpinnerValue)spinnerFinishYear.getSelectedItem()).getName();
						Date parsedDate = DateUtils.parseDate(month + date + year, new String[]{"MMddyyyy"});
						anime.setEndDate(DateUtils.formatDate(parsedDate, "MMddyyyy"));
					} catch (DateParseException e) {
						anime.setEndDate("null");
						e.printStackTrace();
					}
				} else {
					anime.setEndDate("null");
				}
				// An enclosing AnimeUtil instance is created only because RequestAnimeUpdate is an
				// inner class. The status flag tells the task whether to add or update.
				new AnimeUtil().new RequestAnimeUpdate(context, status).execute(anime);
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.create();
		builder.show();
	}
	
	/**
	 * Deletes one anime by id on the server and then locally. The progress dialog and toasts need
	 * the context given to the constructor.
	 */
	public class RequestAnimeDelete extends AsyncTask<String, Void, Boolean>{

		private ProgressDialog dialog;
		private MalDatabaseAdapter dbAdapter;
		private Context context;
		
		public RequestAnimeDelete(Context context){
			super();
			this.dialog = new ProgressDialog(context);
			this.dbAdapter = new MalDatabaseAdapter(context);
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Loading Data ...");
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			try {
				result = ConnectionUtil.postDeleteXML(ConnectionUtil.API_HOST_DELETE_ANIME + params[0] + ".xml", this.context);
				// The local row is removed only after the server reports success, so a failed
				// request leaves the local list unchanged.
				if(result){
					dbAdapter.deleteAnime(params[0]);
				}
			} catch (ClientProtocolException e) {
				// Protocol and I/O failures are both turned into false, so onPostExecute shows the
				// failure toast.
				result = false;
				e.printStackTrace();
			} catch (IOException e) {
				result = false;
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if(result){
				Toast.makeText(this.context, this.context.getResources().getString(R.string.success_remove), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this.context, this.context.getResources().getString(R.string.failed_remove), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Posts one Anime to the add or update endpoint. On success it stores the anime and records a
	 * history row in the local database.
	 */
	public class RequestAnimeUpdate extends AsyncTask<Anime, Void, Boolean>{

		private ProgressDialog dialog;
		private MalDatabaseAdapter dbAdapter;
		private Context context;
		/**
		 * True when the anime already existed locally when the dialog opened; it selects the
		 * update path instead of the add path.
		 */
		private boolean status;
		
		public RequestAnimeUpdate(Context context, boolean status){
			super();
			this.dialog = new ProgressDialog(context);
			this.dbAdapter = new MalDatabaseAdapter(context);
			this.context = context;
			this.status = status;
		}
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Loading Data ...");
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(Anime... params) {
			
			boolean result = false;
			// Both endpoints take the same arguments, and either one's IOException is reported as
			// false.
			if(this.status){
				try {
					result = ConnectionUtil.postUpdateXML(params[0], null, this.context, ConnectionUtil.API_HOST_UPDATE_ANIME);
				} catch (IOException e) {
					result = false;
					e.printStackTrace();
				}
			} else {
				try {
					result = ConnectionUtil.postAddXML(params[0], null, this.context, ConnectionUtil.API_HOST_ADD_ANIME);
				} catch (IOException e) {
					result = false;
					e.printStackTrace();
				}
			}
			
			// The history timestamp is written in this fixed pattern, with date, time and
			// milliseconds.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			
			History history = new History();
			history.setAnimeId(params[0].getId());
			// For example, status "watching" with 3 watched of 12 gives "Watching - 3 of 12
			// episodes". WordUtils.capitalize only raises the first letter, so "plantowatch"
			// becomes "Plantowatch".
			history.setDescription(WordUtils.capitalize(params[0].getWathcedStatus()) + " - " + params[0].getWatchedEpisode() + " of " + params[0].getEpisode() + " episodes");
			history.setMangaId("");
			history.setTitle(params[0].getTitle() + " - " + params[0].getType());
			history.setType("anime");
			history.setUpdateDate(dateFormat.format(new Date()));
			
			// On a successful update the local anime is updated with its priority. Its history row
			// is updated if one matches, or inserted with the cover image URL if none does.
			if(result && this.status){
				dbAdapter.updateAnimeWithPriority(params[0]);
				if(dbAdapter.hasHistory(history)){
					dbAdapter.updateHistory(history);
				} else {
					dbAdapter.insertHistory(history, params[0].getImageUrl());
				}
			}
			// On a successful add the anime is saved and a new history row is always inserted. If
			// the post failed, nothing is written locally on either path.
			if(result && !this.status){
				dbAdapter.saveAnime(params[0]);
				dbAdapter.insertHistory(history, params[0].getImageUrl());
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			this.dialog.dismiss();
			if(result){
				if(this.status){
					Toast.makeText(this.context, this.context.getResources().getString(R.string.success_update), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this.context, this.context.getResources().getString(R.string.success_add), Toast.LENGTH_LONG).show();
				}
			} else {
				if(this.status){
					Toast.makeText(this.context, this.context.getResources().getString(R.string.failed_update), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this.context, this.context.getResources().getString(R.string.failed_add), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
