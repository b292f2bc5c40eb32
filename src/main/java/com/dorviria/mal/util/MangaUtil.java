/*
 * Converts manga data between the forms the app uses and drives adding, editing and removing a
 * manga in the user's list. Two helpers turn read-status text into a compact key and that key into
 * a display label. A third builds a Manga from a detail JSON object, including a flat list of
 * related entries. The popup fills an edit dialog from a Manga, writes the user's choices back
 * into that same object on confirm, and starts RequestMangaUpdate. That task, like
 * RequestMangaDelete, calls the server first and changes the local database only when the server
 * reports success.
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
import com.dorviria.mal.entity.History;
import com.dorviria.mal.entity.Manga;
import com.dorviria.mal.entity.Related;

import java.io.IOException;
import java.text.DecimalFormat;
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

public class MangaUtil {

	/**
	 * Parsing readStatus from any type to be simpler
	 * 
	 * @param readStatus
	 * @return
	 */
	public static String parsingReadStatus(String readStatus) {
		// readStatus must not be null, since equals is called on it. Only the hyphen is removed
		// from "on-hold", giving "onhold"; any text not matched, including an already compact
		// "plantoread", ends in the last branch and also gives "plantoread".
		String parsingReadStatus = "";

		if (readStatus.equals("reading")) {
			parsingReadStatus = "reading";
		} else if (readStatus.equals("completed")) {
			parsingReadStatus = "completed";
		} else if (readStatus.equals("on-hold")) {
			parsingReadStatus = "onhold";
		} else if (readStatus.equals("dropped")) {
			parsingReadStatus = "dropped";
		} else {
			parsingReadStatus = "plantoread";
		}

		return parsingReadStatus;
	}

	/**
	 * Parsing read status for view manga detail
	 * 
	 * @param readStatus
	 * @return
	 */
	public static String parsingReadStatusView(String readStatus) {
		// Expects the compact key that parsingReadStatus returns. The hyphenated "on-hold" is not
		// matched here and falls to the last branch, giving "Plan to Read".
		String parsingReadStatus = "";

		if (readStatus.equals("reading")) {
			parsingReadStatus = "Reading";
		} else if (readStatus.equals("completed")) {
			parsingReadStatus = "Completed";
		} else if (readStatus.equals("onhold")) {
			parsingReadStatus = "On-hold";
		} else if (readStatus.equals("dropped")) {
			parsingReadStatus = "Dropped";
		} else {
			parsingReadStatus = "Plan to Read";
		}

		return parsingReadStatus;
	}

	/**
	 * Parsing Manga entity from JSON
	 * 
	 * @param resultJson
	 * @return
	 */
	public static Manga parsingMangaFromJson(JSONObject resultJson) {

		// Fields are filled one by one inside a single try. A missing key throws JSONException,
		// which is caught, so the caller always gets a Manga, filled up to the key that failed.
		Manga manga = new Manga();
		JSONArray jsonArrayAlternative;
		JSONArray jsonArrayRelatedManga;
		JSONArray jsonArrayAnimeAdaptation;

		try {

			manga.setId(resultJson.getString("id"));
			manga.setTitle(resultJson.getString("title"));
			manga.setType(resultJson.getString("type"));
			// A JSON null read with getString comes back as the text "null" and is stored as "0".
			// The Completed listener in the popup later treats "0" as an unknown total.
			manga.setChapters("null".equals(resultJson.getString("chapters")) ? "0"
					: resultJson.getString("chapters"));
			manga.setVolumes("null".equals(resultJson.getString("volumes")) ? "0"
					: resultJson.getString("volumes"));
			manga.setStatus(resultJson.getString("status"));
			manga.setRank(resultJson.getString("rank"));
			manga.setSynopsis(resultJson.getString("synopsis"));
			manga.setImageUrl(resultJson.getString("image_url"));

			// The genre array arrives as its JSON text and is flattened by text replacement, e.g.
			// ["Action","Drama"] becomes Action,Drama and then "Action, Drama".
			String genre = resultJson.getString("genres").replace("[", "")
					.replace("]", "").replace("\"", "").replace(",", ", ");
			manga.setGenres(genre);

			// "##.00" always keeps two decimals, so a score of 8.456 shows as "8.46". "#,###"
			// groups thousands, so a count of 12345 shows as "12,345" in a locale that uses
			// commas.
			DecimalFormat formatter = new DecimalFormat("##.00");
			DecimalFormat formatterMembersCount = new DecimalFormat("#,###");

			manga.setMemberScore(formatter.format(Double
					.parseDouble(resultJson.getString("members_score"))));
			manga.setMemberCount(formatterMembersCount.format(Double
					.parseDouble(resultJson.getString("members_count"))));
			manga.setFavoriteCount(formatterMembersCount.format(Double
					.parseDouble(resultJson.getString("favorited_count"))));
			manga.setPopularityRank(resultJson.getString("popularity_rank"));

			// Each alternative title is optional and is left as an empty string when its key is
			// absent. Present values are flattened the same way as the genres.
			final JSONObject jsonTitleAlternative = resultJson
					.getJSONObject("other_titles");
			String english = "";
			String synonyms = "";
			String japanese = "";

			if (jsonTitleAlternative.has("english")) {
				english = jsonTitleAlternative.getString("english")
						.replace("[", "").replace("]", "").replace("\"", "")
						.replace(",", ", ");
			}

			if (jsonTitleAlternative.has("synonyms")) {
				synonyms = jsonTitleAlternative.getString("synonyms")
						.replace("[", "").replace("]", "").replace("\"", "")
						.replace(",", ", ");
			}

			if (jsonTitleAlternative.has("japanese")) {
				japanese = jsonTitleAlternative.getString("japanese")
						.replace("[", "").replace("]", "").replace("\"", "")
						.replace(",", ", ");
			}

			manga.setEnglish(english);
			manga.setSynonyms(synonyms);
			manga.setJapanese(japanese);

			// One list collects entries from all three arrays, told apart by their type text. Each
			// entry gets this manga's id as master id and anime set to 0.
			List<Related> related = new ArrayList<Related>();
			JSONObject jsonRelated;
			Related relatedToAdd = new Related();

			jsonArrayAnimeAdaptation = resultJson
					.getJSONArray("anime_adaptations");

			// The "has" flag is set again for every element, with the same result; an empty array
			// sets it to "" instead.
			if (jsonArrayAnimeAdaptation.length() > 0) {

				for (int i = 0; i < jsonArrayAnimeAdaptation.length(); i++) {

					manga.setAnimeAdaptation("has");

					jsonRelated = jsonArrayAnimeAdaptation.getJSONObject(i);
					relatedToAdd = new Related();

					relatedToAdd.setRelatedId(jsonRelated.getString("anime_id"));
					relatedToAdd.setType("adaptations");
					relatedToAdd.setMasterId(resultJson.getString("id"));
					relatedToAdd.setTitle(jsonRelated.getString("title"));
					relatedToAdd.setAnime(0);

					related.add(relatedToAdd);
				}
			} else {
				manga.setAnimeAdaptation("");
			}

			// Related manga and alternative versions take their id from "manga_id", while
			// adaptations above use "anime_id".
			jsonArrayRelatedManga = resultJson.getJSONArray("related_manga");

			if (jsonArrayRelatedManga.length() > 0) {

				for (int i = 0; i < jsonArrayRelatedManga.length(); i++) {

					manga.setRelatedManga("has");

					jsonRelated = jsonArrayRelatedManga.getJSONObject(i);
					relatedToAdd = new Related();

					relatedToAdd.setRelatedId(jsonRelated.getString("manga_id"));
					relatedToAdd.setType("related_manga");
					relatedToAdd.setMasterId(resultJson.getString("id"));
					relatedToAdd.setTitle(jsonRelated.getString("title"));
					relatedToAdd.setAnime(0);

					related.add(relatedToAdd);
				}
			} else {
				manga.setRelatedManga("");
			}

			jsonArrayAlternative = resultJson
					.getJSONArray("alternative_versions");

			if (jsonArrayAlternative.length() > 0) {

				for (int i = 0; i < jsonArrayAlternative.length(); i++) {

					manga.setAlternative("has");

					jsonRelated = jsonArrayAlternative.getJSONObject(i);
					relatedToAdd = new Related();

					relatedToAdd.setRelatedId(jsonRelated.getString("manga_id"));
					relatedToAdd.setType("alternative_versions");
					relatedToAdd.setMasterId(resultJson.getString("id"));
					relatedToAdd.setTitle(jsonRelated.getString("title"));
					relatedToAdd.setAnime(0);

					related.add(relatedToAdd);
				}
			} else {
				manga.setAlternative("");
			}

			// The list is attached only when all three arrays were read; if any key is missing,
			// the Manga keeps whatever related list it had before.
			manga.setRelated(related);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return manga;
	}

	/**
	 * Create popUp for Updating manga information
	 * 
	 * @param manga
	 * @param context
	 */
	public static void mangaAddOrUpdatePopUp(final Manga manga,
			final Context context) {

		// Whether the manga is already in the local list decides both the button label and whether
		// confirming sends an update or an add request.
		final MalDatabaseAdapter dbAdapter = new MalDatabaseAdapter(context);
		final boolean status = dbAdapter.hasManga(manga.getId());
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		View viewInflate = inflater.inflate(R.layout.dialog_edit_manga, null);
		// One snapshot of the current time serves the "today" boxes, the year list and the
		// years-back count used when loading saved dates.
		final Calendar calendar = Calendar.getInstance();

		final Spinner spinnerStatus = (Spinner) viewInflate
				.findViewById(R.id.spinner_status);
		final Spinner spinnerScore = (Spinner) viewInflate
				.findViewById(R.id.spinner_score);

		final Spinner spinnerStartDays = (Spinner) viewInflate
				.findViewById(R.id.spinner_start_days);
		final Spinner spinnerStartMonth = (Spinner) viewInflate
				.findViewById(R.id.spinner_start_month);
		final Spinner spinnerStartYear = (Spinner) viewInflate
				.findViewById(R.id.spinner_start_year);

		final Spinner spinnerFinishDays = (Spinner) viewInflate
				.findViewById(R.id.spinner_finish_days);
		final Spinner spinnerFinishMonth = (Spinner) viewInflate
				.findViewById(R.id.spinner_finish_month);
		final Spinner spinnerFinishYear = (Spinner) viewInflate
				.findViewById(R.id.spinner_finish_year);

		final Spinner spinnerPriority = (Spinner) viewInflate
				.findViewById(R.id.spinner_priority);

		final EditText editVolumeRead = (EditText) viewInflate
				.findViewById(R.id.edit_volumes_read);
		final EditText editChapterRead = (EditText) viewInflate
				.findViewById(R.id.edit_chapters_read);
		final TextView textTitle = (TextView) viewInflate
				.findViewById(R.id.text_title);

		final CheckBox checkBoxUnknownStartDate = (CheckBox) viewInflate
				.findViewById(R.id.checkbox_unknown_date_start_date);
		final CheckBox checkBoxInsertStartDate = (CheckBox) viewInflate
				.findViewById(R.id.checkbox_insert_today_date_start_date);

		final CheckBox checkBoxUnknownFinishDate = (CheckBox) viewInflate
				.findViewById(R.id.checkbox_unknown_date_finish_date);
		final CheckBox checkBoxInsertFinishDate = (CheckBox) viewInflate
				.findViewById(R.id.checkbox_insert_today_date_finish_date);

		final EditText editTags = (EditText) viewInflate
				.findViewById(R.id.edit_tags);
		final EditText editComments = (EditText) viewInflate
				.findViewById(R.id.edit_comments);

		checkBoxUnknownStartDate
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							spinnerStartDays.setEnabled(false);
							spinnerStartDays.setSelection(0);

							spinnerStartMonth.setEnabled(false);
							spinnerStartMonth.setSelection(0);

							spinnerStartYear.setEnabled(false);
							spinnerStartYear.setSelection(0);

							// The unknown box and the today box exclude each other. Unchecking the
							// other box passes false, which the today box's listener ignores and
							// this one only answers by unlocking the spinners, so the two
							// listeners do not call each other in a loop.
							checkBoxInsertStartDate.setChecked(false);
						} else {
							spinnerStartDays.setEnabled(true);
							spinnerStartMonth.setEnabled(true);
							spinnerStartYear.setEnabled(true);
						}
					}
				});

		// Selecting today relies on every date list starting with a placeholder at position 0. The
		// day position is the day of the month, and the month position is Calendar.MONTH plus one
		// because Calendar months start at 0, e.g. 5 March selects "05" and "March". Year position
		// 1 is the current year.
		checkBoxInsertStartDate
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							final int date = calendar.get(Calendar.DATE);
							final int month = calendar.get(Calendar.MONTH);

							spinnerStartDays.setEnabled(true);
							spinnerStartMonth.setEnabled(true);
							spinnerStartYear.setEnabled(true);

							spinnerStartDays.setSelection(date);
							spinnerStartMonth.setSelection(month + 1);
							spinnerStartYear.setSelection(1);

							checkBoxUnknownStartDate.setChecked(false);
						}
					}
				});

		// Same behaviour as the start-date pair, applied to the finish-date spinners.
		checkBoxUnknownFinishDate
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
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

		checkBoxInsertFinishDate
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							final int date = calendar.get(Calendar.DATE);
							final int month = calendar.get(Calendar.MONTH);

							spinnerFinishDays.setEnabled(true);
							spinnerFinishMonth.setEnabled(true);
							spinnerFinishYear.setEnabled(true);

							spinnerFinishDays.setSelection(date);
							spinnerFinishMonth.setSelection(month + 1);
							spinnerFinishYear.setSelection(1);

							checkBoxUnknownFinishDate.setChecked(false);
						}
					}
				});

		// prepare adapter year spinner
		ArrayAdapter<SpinnerValue> mAdapterYears = new ArrayAdapter<SpinnerValue>(
				context, android.R.layout.simple_spinner_item);
		mAdapterYears
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// get current year
		int year = calendar.get(Calendar.YEAR);

		// The placeholder holds value "0"; the current year sits at position 1, the year before at
		// position 2, and so on.
		mAdapterYears.add(new SpinnerValue("Years", "0"));
		// set current year and the three years before it
		for (int i = 0; i <= 3; i++) {
			mAdapterYears.add(new SpinnerValue(String.valueOf(year - i), String
					.valueOf(year - i)));
		}

		// Both year spinners share this one adapter, so a year added to it for one date also
		// appears in the other list.
		spinnerFinishYear.setAdapter(mAdapterYears);
		spinnerStartYear.setAdapter(mAdapterYears);

		// prepare adapter month spinner
		ArrayAdapter<SpinnerValue> mAdapterMonth = new ArrayAdapter<SpinnerValue>(
				context, android.R.layout.simple_spinner_item);
		mAdapterMonth
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// With the placeholder first, a month's position equals its month number, which the today
		// boxes and the saved-date loader both rely on.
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

		// prepare adapter day spinner
		ArrayAdapter<SpinnerValue> mAdapterDays = new ArrayAdapter<SpinnerValue>(
				context, android.R.layout.simple_spinner_item);
		mAdapterDays
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Days 1 to 31 are listed whatever the month, so that every day of any month can be
		// chosen.
		int days = calendar.getMaximum(Calendar.DATE);
		mAdapterDays.add(new SpinnerValue("Days", "0"));

		// Days below 10 are zero-padded so that month, day and year values join into the
		// eight-digit MMddyyyy text parsed on confirm.
		for (int a = 1; a <= 9; a++) {
			mAdapterDays.add(new SpinnerValue("0" + String.valueOf(a), "0"
					+ String.valueOf(a)));
		}
		for (int a = 10; a <= days; a++) {
			mAdapterDays.add(new SpinnerValue(String.valueOf(a), String
					.valueOf(a)));
		}

		spinnerFinishDays.setAdapter(mAdapterDays);
		spinnerStartDays.setAdapter(mAdapterDays);

		// prepare adapter score spinner
		ArrayAdapter<SpinnerValue> adapterScore = new ArrayAdapter<SpinnerValue>(
				context, android.R.layout.simple_spinner_item);
		adapterScore
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Scores are listed from 10 down to 1 after the placeholder, so a score's position is 11
		// minus the score, e.g. 8 gives position 3, "8 - Very Good".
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
		// Both a null score and "0" mean no score and select the placeholder.
		if (manga.getScore() != null && !manga.getScore().equalsIgnoreCase("0")) {
			spinnerScore.setSelection(11 - Integer.parseInt(manga.getScore()));
		} else {
			spinnerScore.setSelection(0);
		}

		// prepare adapter status spinner
		ArrayAdapter<SpinnerValue> adapterStatus = new ArrayAdapter<SpinnerValue>(
				context, android.R.layout.simple_spinner_item);
		adapterStatus
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// This order is not the order of the other status helpers. Positions 0 to 4 here are what
		// the selection code below and the Completed check for position 1 depend on.
		adapterStatus.add(new SpinnerValue("Reading", "reading"));
		adapterStatus.add(new SpinnerValue("Completed", "completed"));
		adapterStatus.add(new SpinnerValue("On-hold", "onhold"));
		adapterStatus.add(new SpinnerValue("Plan to Read", "plantoread"));
		adapterStatus.add(new SpinnerValue("Dropped", "dropped"));

		// prepare adapter priority spinner
		ArrayAdapter<SpinnerValue> adapterPriority = new ArrayAdapter<SpinnerValue>(
				context, android.R.layout.simple_spinner_item);
		adapterPriority
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Each priority value equals its position, so a stored priority is used directly as the
		// spinner position below.
		adapterPriority.add(new SpinnerValue("Low", "0"));
		adapterPriority.add(new SpinnerValue("Medium", "1"));
		adapterPriority.add(new SpinnerValue("High", "2"));

		spinnerPriority.setAdapter(adapterPriority);
		spinnerStatus.setAdapter(adapterStatus);

		// set status based on manga status from my list
		if (manga.getReadStatus() != null) {
			if (manga.getReadStatus().equalsIgnoreCase("reading")) {
				spinnerStatus.setSelection(0);
			}
			if (manga.getReadStatus().equalsIgnoreCase("completed")) {
				spinnerStatus.setSelection(1);
			}
			if (manga.getReadStatus().equalsIgnoreCase("onhold")) {
				spinnerStatus.setSelection(2);
			}
			if (manga.getReadStatus().equalsIgnoreCase("plantoread")) {
				spinnerStatus.setSelection(3);
			}
			if (manga.getReadStatus().equalsIgnoreCase("dropped")) {
				spinnerStatus.setSelection(4);
			}
		}

		// choosing Completed fills in the total chapters and volumes
		spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Choosing Completed copies the total chapters and volumes into the read fields. A
				// total that was null in the JSON arrives here as "0" and leaves its field as it is.
				if (pos == 1) {
					if (!"0".equals(manga.getChapters())) {
						editChapterRead.setText(manga.getChapters());
					}
					if (!"0".equals(manga.getVolumes())) {
						editVolumeRead.setText(manga.getVolumes());
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		// Fill in data from manga
		textTitle.setText(manga.getTitle());

		// Saved progress, comments and tags fill the fields; a null leaves the field empty.
		if (manga.getVolumesRead() != null) {
			editVolumeRead.setText(manga.getVolumesRead());
		}

		if (manga.getChapterRead() != null) {
			editChapterRead.setText(manga.getChapterRead());
		}

		if (manga.getComments() != null) {
			editComments.setText(manga.getComments());
		}

		if (manga.getTags() != null) {
			editTags.setText(manga.getTags());
		}

		if (manga.getPriority() != null) {
			spinnerPriority.setSelection(Integer.parseInt(manga.getPriority()));
		} else {
			spinnerPriority.setSelection(0);
		}

		// set start date and finish date
		try {

			Date daysDate;

			daysDate = new Date();
			// The dates are parsed as midnight GMT, so they are read back in GMT as well.
			final Calendar calendarDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

			// Saved dates are "MMddyyyy" text, or the literal "null" when unknown. A start date of
			// 5 March selects day position 5 and month position 2 + 1 = 3.
			if (manga.getStartDate() != null && !manga.getStartDate().equals("null")) {

				daysDate = DateUtils.parseDate(manga.getStartDate(), new String[] { "MMddyyyy" });
				calendarDate.setTime(daysDate);

				spinnerStartDays.setSelection(calendarDate.get(Calendar.DATE));
				spinnerStartMonth.setSelection(calendarDate.get(Calendar.MONTH) + 1);

				int thisYear = calendar.get(Calendar.YEAR);
				int dateYear = calendarDate.get(Calendar.YEAR);
				int yearsBack = thisYear - dateYear;

				// Years are listed newest first after the placeholder, so the position is the
				// number of years back plus one. A date two years before the current year gives
				// position 3. A year further back than the list goes is added to it first.
				SpinnerValue.addOlderYears(mAdapterYears, year, yearsBack + 1);
				spinnerStartYear.setSelection(yearsBack + 1);
			}

			// Shares the try with the start date, so a start date that fails to parse also leaves
			// the finish date unselected.
			if (manga.getEndDate() != null && !manga.getEndDate().equals("null")) {

				daysDate = DateUtils.parseDate(manga.getEndDate(), new String[] { "MMddyyyy" });
				calendarDate.setTime(daysDate);

				spinnerFinishDays.setSelection(calendarDate.get(Calendar.DATE));
				spinnerFinishMonth.setSelection(calendarDate.get(Calendar.MONTH) + 1);

				int thisYear = calendar.get(Calendar.YEAR);
				int dateYear = calendarDate.get(Calendar.YEAR);
				int yearsBack = thisYear - dateYear;

				SpinnerValue.addOlderYears(mAdapterYears, year, yearsBack + 1);
				spinnerFinishYear.setSelection(yearsBack + 1);
			}

		} catch (DateParseException e1) {
			e1.printStackTrace();
		}

		// Set up the buttons
		builder.setView(viewInflate)
				.setPositiveButton(status ? "Update" : "Add",
						new DialogInterface.OnClickListener() {
							// The choices are written into the Manga passed to the popup, so the
							// caller's object holds the edits whether or not the request later
							// succeeds.
							public void onClick(DialogInterface dialog, int id) {
								manga.setPriority(((SpinnerValue) spinnerPriority
										.getSelectedItem()).getValue());
								manga.setReadStatus(((SpinnerValue) spinnerStatus
										.getSelectedItem()).getValue());
								manga.setVolumesRead(editVolumeRead.getText()
										.toString());
								manga.setChapterRead(editChapterRead.getText()
										.toString());
								manga.setScore(((SpinnerValue) spinnerScore
										.getSelectedItem()).getValue());
								manga.setTags(editTags.getText().toString());
								manga.setComments(editComments.getText()
										.toString());

								// A start date is stored only when "unknown" is unchecked and day,
								// month and year are all past their placeholders; any other case
								// stores the text "null".
								if (!checkBoxUnknownStartDate.isChecked()
										&& spinnerStartMonth
												.getSelectedItemPosition() != 0
										&& spinnerStartDays
												.getSelectedItemPosition() != 0
										&& spinnerStartYear
												.getSelectedItemPosition() != 0) {

									try {
										String month = ((SpinnerValue) spinnerStartMonth
												.getSelectedItem()).getValue();
										String date = ((SpinnerValue) spinnerStartDays
												.getSelectedItem()).getValue();
										String year = ((SpinnerValue) spinnerStartYear
												.getSelectedItem()).getName();

										// The pieces join as month, day and year, e.g. "03" + "05"
										// and a four-digit year. Parsing and formatting again with
										// the same pattern turns them into one date text.
										Date day = DateUtils.parseDate(month
												+ date + year,
												new String[] { "MMddyyyy" });
										manga.setStartDate(DateUtils
												.formatDate(day, "MMddyyyy"));
									} catch (DateParseException e) {
										// "null" is the same marker that the date loader above
										// skips when the dialog is opened again.
										manga.setStartDate("null");
										e.printStackTrace();
									}

								} else {
									manga.setStartDate("null");
								}

								if (!checkBoxUnknownFinishDate.isChecked()
										&& spinnerFinishMonth
												.getSelectedItemPosition() != 0
										&& spinnerFinishDays
												.getSelectedItemPosition() != 0
										&& spinnerFinishYear
												.getSelectedItemPosition() != 0) {

									try {
										String month = ((SpinnerValue) spinnerFinishMonth
												.getSelectedItem()).getValue();
										String date = ((SpinnerValue) spinnerFinishDays
												.getSelectedItem()).getValue();
										String year = ((SpinnerValue) spinnerFinishYear
												.getSelectedItem()).getName();

										Date day = DateUtils.parseDate(month
												+ date + year,
												new String[] { "MMddyyyy" });
										manga.setEndDate(DateUtils.formatDate(
												day, "MMddyyyy"));
									} catch (DateParseException e) {
										manga.setEndDate("null");
										e.printStackTrace();
									}

								} else {
									manga.setEndDate("null");
								}

								// RequestMangaUpdate is an inner class, so a MangaUtil instance is
								// created only to construct it.
								new MangaUtil().new RequestMangaUpdate(context,
										status).execute(manga);
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		builder.create();
		builder.show();
	}

	/**
	 * Class used to save manga to the user list. If status is on it updates
	 * the manga, otherwise it adds it.
	 */
	public class RequestMangaUpdate extends
			AsyncTask<Manga, Void, Boolean> {

		/**
		 * The progress dialog is built with the caller's context, shown in onPreExecute and
		 * dismissed in onPostExecute.
		 */
		private ProgressDialog dialog;
		private MalDatabaseAdapter dbAdapter;
		private Context context;
		/**
		 * True when the popup found the manga in the local database; it picks the update request
		 * over the add request and the matching messages.
		 */
		private boolean status;

		public RequestMangaUpdate(Context context, boolean status) {
			dialog = new ProgressDialog(context);
			dbAdapter = new MalDatabaseAdapter(context);
			this.context = context;
			this.status = status;
		}

		/**
		 * Runs on a background thread, so the network call and the database writes stay off the UI
		 * thread. An IOException counts as failure.
		 */
		@Override
		protected Boolean doInBackground(Manga... manga) {

			boolean response = false;

			if (status) {
				try {
					response = ConnectionUtil.postUpdateXML(null, manga[0], context,
							ConnectionUtil.API_HOST_UPDATE_MANGA);
				} catch (IOException e) {
					response = false;
					e.printStackTrace();
				}
			} else {
				try {
					response = ConnectionUtil.postAddXML(null, manga[0], context,
							ConnectionUtil.API_HOST_ADD_MANGA);
				} catch (IOException e) {
					response = false;
					e.printStackTrace();
				}
			}

			// The history line is built from the saved values, e.g. status "onhold", 12 read and
			// 50 total give "Onhold - 12 of 50 chapter". capitalize only raises the first letter
			// of each word.
			SimpleDateFormat df = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS");
			History history = new History();
			history.setAnimeId("");
			history.setDescription(WordUtils
					.capitalize(manga[0].getReadStatus())
					+ " - "
					+ manga[0].getChapterRead()
					+ " of "
					+ manga[0].getChapters() + " chapter");
			history.setMangaId(manga[0].getId());
			history.setTitle(manga[0].getTitle() + " - " + manga[0].getType());
			history.setType("manga");
			history.setUpdateDate(df.format(new Date()));

			// The local database changes only after the server reports success. An update
			// refreshes the manga and either updates or inserts its history entry, while an add
			// saves the manga and always inserts a new history entry.
			if (response == true && status) {
				dbAdapter.updateMangaWithPriority(manga[0]);

				if (dbAdapter.hasHistory(history)) {
					dbAdapter.updateHistory(history);
				} else {
					dbAdapter.insertHistory(history, manga[0].getImageUrl());
				}
			}

			if (response == true && !status) {
				dbAdapter.saveManga(manga[0]);
				dbAdapter.insertHistory(history, manga[0].getImageUrl());
			}

			return response;
		}

		/**
		 * Runs on the UI thread and picks one of four messages from the result and from whether
		 * this was an update or an add.
		 */
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();

			if (result) {
				if (status) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.success_update), Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.success_add), Toast.LENGTH_LONG)
							.show();
				}
			} else {
				if (status) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.failed_update), Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(context,
							context.getResources().getString(R.string.failed_add),
							Toast.LENGTH_LONG).show();
				}
			}

		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the progress dialog is visible
			// during the request.
			dialog.setMessage("Loading Data ...");
			dialog.show();
		}

	}

	/**
	 * Class use to delete manga from user list.
	 */
	public class RequestMangaDelete extends
			AsyncTask<String, Void, Boolean> {

		/**
		 * The same setup as RequestMangaUpdate, minus the status flag, since a delete has only one
		 * server call.
		 */
		private ProgressDialog dialog;
		private MalDatabaseAdapter dbAdapter;
		private Context context;

		public RequestMangaDelete(Context context) {
			dialog = new ProgressDialog(context);
			dbAdapter = new MalDatabaseAdapter(context);
			this.context = context;
		}

		/**
		 * The request path is the delete host followed by the manga id and ".xml", e.g. id "2"
		 * gives host + "2.xml". The local row is deleted only after the server reports success.
		 * ClientProtocolException is an IOException, and both count as failure.
		 */
		@Override
		protected Boolean doInBackground(String... malid) {

			boolean response = false;

			try {
				response = ConnectionUtil.postDeleteXML(
						ConnectionUtil.API_HOST_DELETE_MANGA
								+ malid[0] + ".xml", context);
				if (response) {
					dbAdapter.deleteManga(malid[0]);
				}

			} catch (ClientProtocolException e) {
				response = false;
				e.printStackTrace();
			} catch (IOException e) {
				response = false;
				e.printStackTrace();
			}

			return response;
		}

		/**
		 * Dismisses the progress dialog, then shows the remove success or failure message on the
		 * UI thread.
		 */
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();

			if (result) {
				Toast.makeText(context,
						context.getResources().getString(R.string.success_remove),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context,
						context.getResources().getString(R.string.failed_remove),
						Toast.LENGTH_LONG).show();
			}

		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Loading Data ...");
			dialog.show();
		}

	}
}
