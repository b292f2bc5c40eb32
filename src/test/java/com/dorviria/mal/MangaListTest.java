/*
 * Checks the manga list activity after sign-in and synchronization: the five status tabs, the row
 * text, the add-chapter action and delete. Rows are reached through each tab's list view, and
 * actions through pick, which chooses an item from a row's menu. Results are read back from both
 * the stub server and the database.
 */
package com.dorviria.mal;

import static com.dorviria.mal.AnimeListTest.pick;
import static com.dorviria.mal.AnimeListTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorviria.mal.entity.Manga;
import com.dorviria.mal.manga.overall.MangaOverall;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.dorviria.mal.R;

public class MangaListTest extends AppCase {

	/**
	 * Every test needs a synchronized user list before the activity opens.
	 */
	private MangaOverall open() {
		signedIn("alice", "wonderland");
		synchronize();
		return start(MangaOverall.class);
	}

	@Test
	public void fiveStatusTabsListTheRowsAndAddChapterPostsIt() {
		MangaOverall overall = open();
		ViewPager pager = (ViewPager) overall.findViewById(R.id.pager);
		// Page 4 is the last of the five tabs.
		assertEquals("Plan to Read", pager.getAdapter().getPageTitle(4));
		ListView reading = tab(overall, 0);
		View row = reading.getAdapter().getView(0, null, reading);
		// The row joins the title and the publishing status with a non-breaking space, and an
		// unknown total of 0 is shown as it is.
		assertEquals("Lantern Street Stories\u00a0(Publishing)", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
		assertEquals("Chapters : 10/0", ((TextView) row.findViewById(R.id.text_chapters)).getText().toString());

		// a total of 0 is unknown: the chapter is counted and the entry stays in reading
		pick(tab(overall, 0), 0, R.id.menu_add_episode);
		assertEquals(app.getString(R.string.success_update), ShadowToast.getTextOfLatestToast());
		// The count goes from 10 to 11 on the server, and the status and the history description
		// follow it.
		assertEquals(11, server.entry("alice", "manga", "3").count);
		assertEquals("reading", server.entry("alice", "manga", "3").status);
		assertEquals("Reading - 11 of 0 chapter", db.getHistory("manga").get(0).getDescription());
	}

	@Test
	public void readingTheLastChapterCompletesTheEntry() {
		MangaOverall overall = open();
		// A total of 11 makes the next chapter the last one.
		Manga manga = db.getMangaById("3");
		manga.setChapters("11");
		manga.setVolumes("2");
		// Written before the chapter is added, so the action works against the total of 11.
		db.updateMangaSync(manga);
		// Reading chapter 11 of 11 completes the entry on the server and in the local row.
		pick(tab(overall, 0), 0, R.id.menu_add_episode);
		assertEquals("completed", server.entry("alice", "manga", "3").status);
		assertEquals("11", db.getMangaById("3").getChapterRead());
		assertEquals("completed", db.getMangaById("3").getReadStatus());
	}

	@Test
	public void deleteAsksFirstThenRemovesTheEntryHereAndThere() {
		MangaOverall overall = open();
		// The first row of tab 3 is manga 5. Delete opens a confirmation, and its positive button
		// is pressed next.
		pick(tab(overall, 3), 0, R.id.menu_delete);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Settled so that the delete post and the local removal are both done before checking.
		Tasks.settle();
		assertNull(server.entry("alice", "manga", "5"));
		assertFalse(db.hasManga("5"));
	}
}
