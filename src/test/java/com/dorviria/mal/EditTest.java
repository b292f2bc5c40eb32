/*
 * Exercises the add-or-update form that AnimeUtil and MangaUtil open as a dialog over the anime
 * list activity. Each test signs in and synchronizes so that the stub server and the database hold
 * the user's lists. It then opens the form for an entry, changes spinners or text boxes and
 * presses the positive button. Finally it compares the server's entry, the database row, the toast
 * and the history. Tasks.settle runs after opening and after pressing, so the form's loading and
 * the post are finished before anything is read. The tests also pin down how stored MMddyyyy dates
 * map onto the day, month and year spinners and back.
 */
package com.dorviria.mal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorviria.mal.anime.overall.AnimeOverall;
import com.dorviria.mal.entity.Anime;
import com.dorviria.mal.entity.Manga;
import com.dorviria.mal.util.AnimeUtil;
import com.dorviria.mal.util.MangaUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.dorviria.mal.R;
import stubserver.StubServer;

public class EditTest extends AppCase {

	/**
	 * Host activity for the form. Only signInAndSynchronize sets it, so every test calls that
	 * before edit.
	 */
	private AnimeOverall activity;

	/**
	 * Takes the entry and the host, and after settling the latest dialog is the form itself.
	 */
	private AlertDialog edit(Anime anime) {
		AnimeUtil.animeAddOrUpdatePopUp(anime, activity);
		Tasks.settle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private void press(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Tasks.settle();
	}

	private int selected(AlertDialog dialog, int spinner) {
		return ((Spinner) dialog.findViewById(spinner)).getSelectedItemPosition();
	}

	private void signInAndSynchronize() {
		signedIn("alice", "wonderland");
		synchronize();
		activity = start(AnimeOverall.class);
	}

	@Test
	public void updateSavesTheFormThereAndHere() {
		signInAndSynchronize();
		// Anime 2 is already in the list, so the form opens in update mode.
		AlertDialog dialog = edit(db.getAnimeById("2"));
		assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		((Spinner) dialog.findViewById(R.id.spinner_score)).setSelection(1);
		((Spinner) dialog.findViewById(R.id.spinner_priority)).setSelection(2);
		((EditText) dialog.findViewById(R.id.edit_episodes)).setText("");
		((EditText) dialog.findViewById(R.id.edit_comments)).setText("Tom & Jerry <3");
		((CheckBox) dialog.findViewById(R.id.checkbox_insert_today_date_start_date)).setChecked(true);
		// Score position 1 is posted as 10, and the emptied episode box is posted as 0. The
		// checked box makes today the start date. The comment text holds & and <, and the post
		// must still get through for the success toast to appear.
		press(dialog);

		assertEquals(app.getString(R.string.success_update), ShadowToast.getTextOfLatestToast());
		StubServer.Entry entry = server.entry("alice", "anime", "2");
		assertEquals(10, entry.score);
		assertEquals(0, entry.count);
		Anime saved = db.getAnimeById("2");
		assertEquals("0", saved.getWatchedEpisode());
		assertEquals("2", saved.getPriority());
		// Dates are stored as MMddyyyy strings, and an end date that was never set stays the text
		// "null".
		assertEquals(new SimpleDateFormat("MMddyyyy").format(new Date()), saved.getStartDate());
		assertEquals("null", saved.getEndDate());
		// The newest history row comes first and is rewritten from the saved episode count.
		assertEquals("Watching - 0 of 24 episodes", db.getHistory("anime").get(0).getDescription());
	}

	@Test
	public void theFormOpensOnTheStoredScorePriorityAndDates() {
		signInAndSynchronize();
		// Years are taken relative to today, so the expected spinner positions stay the same
		// whatever year the test runs in.
		int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
		Anime anime = db.getAnimeById("1");
		anime.setStartDate("0307" + lastYear);
		anime.setEndDate("0331" + (lastYear - 5));
		anime.setPriority("1");
		db.updateAnimeWithPriority(anime);

		// west of GMT, where the stored day must not turn into the one before
		TimeZone zone = TimeZone.getDefault();
		// Restored in finally, because the default time zone belongs to the whole process and
		// would otherwise leak into later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
		try {
			AlertDialog dialog = edit(db.getAnimeById("1"));
			// Anime 1's synchronized score of 9 sits at position 2, and priority 1 sits at
			// position 1. Day and month positions equal their numbers. Year positions fit the
			// current year minus the stored year plus one, so last year is at 2 and six years back
			// is at 7.
			assertEquals(2, selected(dialog, R.id.spinner_score));
			assertEquals(1, selected(dialog, R.id.spinner_priority));
			assertEquals(1, selected(dialog, R.id.spinner_status));
			assertEquals(7, selected(dialog, R.id.spinner_start_days));
			assertEquals(3, selected(dialog, R.id.spinner_start_month));
			assertEquals(2, selected(dialog, R.id.spinner_start_year));
			// day 31 and a year further back than the list's four
			assertEquals(31, selected(dialog, R.id.spinner_finish_days));
			assertEquals(7, selected(dialog, R.id.spinner_finish_year));
			// Pressing without changes must write back the same dates, which the lines after
			// finally check in the default zone again.
			press(dialog);
		} finally {
			TimeZone.setDefault(zone);
		}
		assertEquals("0307" + lastYear, db.getAnimeById("1").getStartDate());
		assertEquals("0331" + (lastYear - 5), db.getAnimeById("1").getEndDate());
	}

	@Test
	public void mangaDatesSurviveAnEdit() {
		signInAndSynchronize();
		int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
		Manga manga = db.getMangaById("3");
		// A start date of "null" is unset, so only the end date carries a value.
		manga.setStartDate("null");
		manga.setEndDate("1224" + lastYear);
		db.updateManga(manga);

		MangaUtil.mangaAddOrUpdatePopUp(db.getMangaById("3"), activity);
		Tasks.settle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// An end date of 24 December maps straight onto day position 24 and month position 12.
		assertEquals(24, selected(dialog, R.id.spinner_finish_days));
		assertEquals(12, selected(dialog, R.id.spinner_finish_month));
		press(dialog);
		assertEquals("1224" + lastYear, db.getMangaById("3").getEndDate());
		// The chapters read are posted unchanged.
		assertEquals(10, server.entry("alice", "manga", "3").count);
	}

	@Test
	public void completingAMangaOfUnknownLengthKeepsTheCountsRead() {
		signInAndSynchronize();
		MangaUtil.mangaAddOrUpdatePopUp(db.getMangaById("3"), activity);
		Tasks.settle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.spinner_status)).setSelection(1);
		// Choosing completed can change other fields, so the form's reaction is settled before the
		// chapter box is read.
		Tasks.settle();
		// Manga 3's total is unknown, so completing it keeps the ten chapters read instead of
		// replacing them with a total.
		assertEquals("10", ((EditText) dialog.findViewById(R.id.edit_chapters_read)).getText().toString());
		((EditText) dialog.findViewById(R.id.edit_tags)).setText("cafe & tea");
		// The tags text holds &, and the post still has to reach the server with the completed
		// status, count and volumes.
		press(dialog);
		StubServer.Entry entry = server.entry("alice", "manga", "3");
		assertEquals("completed", entry.status);
		assertEquals(10, entry.count);
		assertEquals(2, entry.volumes);
	}

	@Test
	public void addSavesANewEntryWithItsHistory() {
		signInAndSynchronize();
		// A new Anime with no database row, so the form opens in Add mode.
		Anime anime = new Anime();
		anime.setId("6");
		anime.setTitle("Quiet Garden");
		anime.setType("TV");
		anime.setEpisode("10");
		AlertDialog dialog = edit(anime);
		assertEquals("Add", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		((EditText) dialog.findViewById(R.id.edit_episodes)).setText("4");
		press(dialog);

		assertEquals(app.getString(R.string.success_add), ShadowToast.getTextOfLatestToast());
		// The typed episode count is posted, and the new entry is stored as watching.
		assertEquals(4, server.entry("alice", "anime", "6").count);
		assertEquals("watching", db.getAnimeById("6").getWathcedStatus());
		// The history title joins the entry's title and its type.
		assertEquals("Quiet Garden - TV", db.getHistory("anime").get(0).getTitle());
		assertTrue(db.getHistory("anime").get(0).getUpdateDate().length() > 0);
	}

	@Test
	public void aFailedPostChangesNothingHere() throws Exception {
		signInAndSynchronize();
		AlertDialog dialog = edit(db.getAnimeById("2"));
		((EditText) dialog.findViewById(R.id.edit_episodes)).setText("20");
		// With the server stopped, the update post fails.
		StubServer.stopShared();
		try {
			press(dialog);
		} finally {
			server = StubServer.shared(PORT);
		}
		assertEquals(app.getString(R.string.failed_update), ShadowToast.getTextOfLatestToast());
		// A failed post leaves both the row and the newest history row at their synchronized
		// values.
		assertEquals("3", db.getAnimeById("2").getWatchedEpisode());
		assertEquals("Watching - 3 of 24 episodes", db.getHistory("anime").get(0).getDescription());
	}
}
