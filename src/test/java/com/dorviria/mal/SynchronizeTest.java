/*
 * Checks synchronization of the signed-in user's lists. The anime and manga entries and their feed
 * histories land in the database and the covers in the cache directory. A broadcast with the
 * com.dorviria.mal.action.synchronize action is then sent. Further tests cover running it twice, a
 * foreign default locale, a cover that is not an image, an upgrade of an existing database, the
 * server being down, and how the service's status words become the stored and shown forms.
 */
package com.dorviria.mal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;

import com.dorviria.mal.database.MalDatabase;
import com.dorviria.mal.entity.Anime;
import com.dorviria.mal.entity.History;
import com.dorviria.mal.util.AnimeUtil;
import com.dorviria.mal.util.MangaUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import net.dorviria.mal.R;
import stubserver.StubServer;

public class SynchronizeTest extends AppCase {

	@Test
	public void bothFeedsAndListsGoIntoTheDatabaseThenTheDashboardIsTold() {
		signedIn("alice", "wonderland");
		synchronize();

		assertEquals(5, db.countAnime());
		// The stub list has one anime on hold and one manga planned, and statuses are stored in
		// their compact forms.
		assertEquals(1, db.countAnimeByStatus("onhold"));
		assertEquals(1, db.countMangaByStatus("plantoread"));
		// Page 1 of the watching list starts with anime 2 and its three episodes seen.
		Anime watching = db.getAnimeOverall("watching", 1).get(0);
		assertEquals("Star Harbor Second Voyage", watching.getTitle());
		assertEquals("3", watching.getWatchedEpisode());

		List<History> anime = db.getHistory("anime");
		// The newest anime history row is anime 2, with its title joined to its type.
		assertEquals("2", anime.get(0).getAnimeId());
		assertEquals("Star Harbor Second Voyage - TV", anime.get(0).getTitle());
		assertEquals("Watching - 3 of 24 episodes", anime.get(0).getDescription());
		List<History> manga = db.getHistory("manga");
		assertEquals("3", manga.get(0).getMangaId());
		// A manga whose total is unknown shows ? in its description, while a known total of 50 is
		// written as a number.
		assertEquals("Reading - 10 of ? chapters", manga.get(0).getDescription());
		assertEquals("Plan to Read - 0 of 50 chapters", manga.get(1).getDescription());
		// Covers are cached under kind_id file names.
		assertTrue(new File(app.getCacheDir(), "anime_2").length() > 0);

		// The first broadcast sent is the synchronize action.
		assertEquals("com.dorviria.mal.action.synchronize",
				shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void synchronizingAgainKeepsOneRowPerEntry() {
		signedIn("alice", "wonderland");
		synchronize();
		// A second run updates rows in place, so counts stay at five each and the anime history
		// stays at three.
		synchronize();
		assertEquals(5, db.countAnime());
		assertEquals(5, db.countManga());
		assertEquals(3, db.getHistory("anime").size());
	}

	@Test
	public void feedDatesAreReadWhateverTheDeviceLanguage() {
		Locale before = Locale.getDefault();
		// Set before synchronizing because feed dates are parsed during the run. It is restored in
		// finally because the default locale belongs to the whole process.
		Locale.setDefault(Locale.FRANCE);
		try {
			signedIn("alice", "wonderland");
			synchronize();
		} finally {
			Locale.setDefault(before);
		}
		// Both newest history rows still carry an update date.
		assertNotNull(db.getHistory("anime").get(0).getUpdateDate());
		assertNotNull(db.getHistory("manga").get(0).getUpdateDate());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // where, as on a device, no image decodes to null
	public void aCoverThatIsNoImageIsSkippedAndTheRestSaved() {
		// The stub serves something that is not an image for anime 2's cover.
		server.brokenCovers.add("anime/2");
		signedIn("alice", "wonderland");
		synchronize();
		// The other entries are still saved, no cache file is written for the broken cover, and
		// the broadcast still goes out.
		assertEquals(3, db.getHistory("anime").size());
		assertFalse(new File(app.getCacheDir(), "anime_2").exists());
		assertEquals("com.dorviria.mal.action.synchronize",
				shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void anUpgradeOfADatabaseThatHasThePriorityColumnsKeepsItOpen() {
		// The helper creates the database at its current version, which already has the priority
		// columns. Running the 6 to 7 step on it must not close the connection.
		MalDatabase helper = new MalDatabase(app);
		SQLiteDatabase sqlite = helper.getWritableDatabase();
		helper.onUpgrade(sqlite, 6, 7);
		assertTrue(sqlite.isOpen());
		helper.close();
	}

	@Test
	public void serverDownShowsFailedLoadData() throws Exception {
		signedIn("alice", "wonderland");
		// Stopped before synchronize so that every request fails, and restarted in finally for
		// later tests.
		StubServer.stopShared();
		try {
			synchronize();
		} finally {
			server = StubServer.shared(PORT);
		}
		assertEquals(app.getString(R.string.failed_load_data), ShadowToast.getTextOfLatestToast());
		// When loading fails, nothing is stored and no broadcast is sent.
		assertEquals(0, db.countAnime());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	@Test
	public void serviceStatusWordsMapToTheStoredForms() {
		// The service's words, spaced or hyphenated, map to lower-case forms without separators,
		// and back to capitalized words for display.
		assertEquals("onhold", AnimeUtil.parsingWatchedStatus("on-hold"));
		assertEquals("plantowatch", AnimeUtil.parsingWatchedStatus("plan to watch"));
		assertEquals("On-hold", AnimeUtil.parsingWatchedStatusView("onhold"));
		assertEquals("onhold", MangaUtil.parsingReadStatus("on-hold"));
		assertEquals("plantoread", MangaUtil.parsingReadStatus("plan to read"));
		assertEquals("Reading", MangaUtil.parsingReadStatusView("reading"));
	}
}
