/*
 * Robolectric tests of Dashboard. They check what it shows for a synchronized user, how it hides
 * rows and shows notices for a user with little or no data, and that the sliding menu opens the
 * lists and the search dialog.
 */
package com.dorviria.mal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorviria.mal.anime.overall.AnimeOverall;
import com.dorviria.mal.dashboard.Dashboard;
import com.dorviria.mal.manga.overall.MangaOverall;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import net.dorviria.mal.R;

public class DashboardTest extends AppCase {

	private String text(Dashboard dashboard, int id) {
		return ((TextView) dashboard.findViewById(id)).getText().toString();
	}

	private int visibility(Dashboard dashboard, int id) {
		return dashboard.findViewById(id).getVisibility();
	}

	@Test
	public void showsTheThreeLatestRowsWithCoversAndTheCounts() throws Exception {
		signedIn("alice", "wonderland");
		synchronize();
		Dashboard dashboard = start(Dashboard.class);

		// Rows read "<title> - <type>"; slots 1 and 3 of the anime history and slot 1 of the manga
		// history are filled for alice.
		assertEquals("Star Harbor Second Voyage - TV", text(dashboard, R.id.text_title_anime_1));
		assertEquals("Lantern Street - TV", text(dashboard, R.id.text_title_anime_3));
		assertEquals("Lantern Street Stories - Manga", text(dashboard, R.id.text_title_manga_1));
		// With entries present, the anime notice is gone.
		assertEquals(View.GONE, visibility(dashboard, R.id.text_notif_anime));
		assertEquals("Watching : 1", text(dashboard, R.id.text_anime_watching));
		assertEquals("On Hold : 1", text(dashboard, R.id.text_manga_on_hold));
		assertEquals("Total Entries : 5", text(dashboard, R.id.text_anime_total));

		ImageView cover = (ImageView) dashboard.findViewById(R.id.image_manga_3);
		// The cover loads on DrawableManager's own thread, which settle does not wait for. The
		// loop polls up to 100 times, 20 ms apart, about two seconds, and settles each time so the
		// main-thread post runs.
		for (int i = 0; i < 100 && cover.getDrawable() == null; i++) {
			Thread.sleep(20);
			Tasks.settle();
		}
		assertNotNull(cover.getDrawable());
	}

	@Test
	public void fewerEntriesHideTheRowsLeftAndASynchronizeRedraws() {
		signedIn("bob", "builder");
		// bob has not synchronized yet, so the anime notice shows and the first history row is
		// hidden.
		Dashboard dashboard = start(Dashboard.class);
		assertEquals(View.VISIBLE, visibility(dashboard, R.id.text_notif_anime));
		assertEquals(View.GONE, visibility(dashboard, R.id.anime_history_1));

		// Synchronizing while the dashboard is open must redraw it: bob has one anime, so only row
		// 1 shows, and no manga, so that notice stays.
		synchronize();
		assertEquals("Quiet Garden - TV", text(dashboard, R.id.text_title_anime_1));
		assertEquals(View.VISIBLE, visibility(dashboard, R.id.anime_history_1));
		assertEquals(View.GONE, visibility(dashboard, R.id.anime_history_2));
		assertEquals(View.VISIBLE, visibility(dashboard, R.id.text_notif_manga));
		assertEquals("Total Entries : 1", text(dashboard, R.id.text_anime_total));
	}

	@Test
	public void slidingMenuOpensTheListsAndTheSearch() {
		signedIn("alice", "wonderland");
		Dashboard dashboard = start(Dashboard.class);
		View menu = dashboard.findViewById(R.id.menu_my_anime);
		// The menu starts closed.
		assertEquals(false, menu.isShown());

		// Home goes through BaseActivity.onOptionsItemSelected, which toggles the menu open.
		shadowOf(dashboard).clickMenuItem(android.R.id.home);
		assertEquals(true, menu.isShown());
		click(menu);
		assertEquals(AnimeOverall.class.getName(), nextStarted().getComponent().getClassName());
		// The menu item closed the menu before starting the list.
		assertEquals(false, menu.isShown());

		shadowOf(dashboard).clickMenuItem(android.R.id.home);
		// The menu must be opened again before each entry can be clicked.
		click(dashboard.findViewById(R.id.menu_my_manga));
		assertEquals(MangaOverall.class.getName(), nextStarted().getComponent().getClassName());

		shadowOf(dashboard).clickMenuItem(android.R.id.home);
		click(dashboard.findViewById(R.id.menu_search_anime_manga));
		// The search entry shows a dialog instead of starting an activity.
		assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
	}
}
