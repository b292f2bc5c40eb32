/*
 * Robolectric tests of the anime list screen against the stub server. Each signs in as alice,
 * synchronizes and opens AnimeOverall, then drives a row's popup menu. They then check the toast,
 * the server's entry and the local database.
 */
package com.dorviria.mal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dorviria.mal.anime.overall.AnimeOverall;
import com.dorviria.mal.anime.view.AnimeView;
import com.dorviria.mal.entity.Anime;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import net.dorviria.mal.R;

public class AnimeListTest extends AppCase {

	/** The rows of the pager's tab at that position. */
	static ListView tab(FragmentActivity activity, int position) {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
		Tasks.settle();
		// FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and
		// position, so this finds the fragment only after setCurrentItem and settle have made it
		// exist.
		return (ListView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView()
				.findViewById(R.id.list_anime);
	}

	/** Opens the row's menu and picks the item. */
	static void pick(ListView list, int row, int item) {
		// Builds a fresh view for the row, so the click goes through the adapter's listeners
		// rather than a view on screen.
		View view = list.getAdapter().getView(row, null, list);
		view.findViewById(R.id.image_button_edit_status).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Calls the popup's listener with the chosen item as if it were tapped, then lets the
		// resulting work settle.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		Tasks.settle();
	}

	private AnimeOverall open() {
		// alice's stub data gives one Watching entry, id 2, and one Plan to Watch entry, as the
		// first test checks.
		signedIn("alice", "wonderland");
		synchronize();
		return start(AnimeOverall.class);
	}

	@Test
	public void fiveStatusTabsListTheRows() {
		AnimeOverall overall = open();
		ViewPager pager = (ViewPager) overall.findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals("Plan to Watch", pager.getAdapter().getPageTitle(4));
		ListView watching = tab(overall, 0);
		assertEquals(1, watching.getAdapter().getCount());
		View row = watching.getAdapter().getView(0, null, watching);
		assertEquals("Star Harbor Second Voyage\u00a0(Airing)", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
		assertEquals("Eps : 3/24", ((TextView) row.findViewById(R.id.text_episode)).getText().toString());
		assertEquals(1, tab(overall, 4).getAdapter().getCount());
	}

	@Test
	public void theTabsKeepTheirOrderThroughARotation() {
		signedIn("alice", "wonderland");
		synchronize();
		// Putting Lantern Street, id 4, into watching and giving id 2 priority "2" must list
		// Lantern Street first in the Watching tab.
		Anime lantern = db.getAnimeById("4");
		lantern.setWathcedStatus("watching");
		db.updateAnimeWithPriority(lantern);
		Anime voyage = db.getAnimeById("2");
		voyage.setPriority("2");
		db.updateAnimeWithPriority(voyage);

		ActivityController<AnimeOverall> controller = controller(AnimeOverall.class, new Intent(app, AnimeOverall.class));
		assertEquals("Lantern Street", ((Anime) tab(controller.get(), 0).getAdapter().getItem(0)).getTitle());
		// recreate destroys and rebuilds the activity as a rotation does; the order must hold
		// afterwards.
		controller.recreate();
		Tasks.settle();
		assertEquals("Lantern Street", ((Anime) tab(controller.get(), 0).getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void addEpisodePostsTheUpdateAndKeepsTheHistory() {
		AnimeOverall overall = open();
		// Row 0 of Watching is id 2 at 3 of 24 episodes; adding one must give 4 on the server and
		// locally, with the new history row first and 3 history rows in all.
		pick(tab(overall, 0), 0, R.id.menu_add_episode);
		assertEquals(app.getString(R.string.success_update), ShadowToast.getTextOfLatestToast());
		assertEquals(4, server.entry("alice", "anime", "2").count);
		assertEquals("4", db.getAnimeById("2").getWatchedEpisode());
		assertEquals("Watching - 4 of 24 episodes", db.getHistory("anime").get(0).getDescription());
		assertEquals(3, db.getHistory("anime").size());
	}

	@Test
	public void theLastEpisodeCompletesTheEntry() {
		AnimeOverall overall = open();
		com.dorviria.mal.entity.Anime anime = db.getAnimeById("2");
		// At 23 of 24, the added episode reaches the total, so the status must turn completed on
		// the server and locally.
		anime.setWatchedEpisode("23");
		db.updateAnime(anime);
		pick(tab(overall, 0), 0, R.id.menu_add_episode);
		assertEquals("completed", server.entry("alice", "anime", "2").status);
		assertEquals("completed", db.getAnimeById("2").getWathcedStatus());
	}

	@Test
	public void deleteAsksFirstThenRemovesTheEntryHereAndThere() {
		AnimeOverall overall = open();
		pick(tab(overall, 1), 0, R.id.menu_delete);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Before the positive button is pressed, the completed entry is still in the database,
		// because the menu item only asks.
		assertEquals(1, db.countAnimeByStatus("completed"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Tasks.settle();
		assertEquals(app.getString(R.string.success_remove), ShadowToast.getTextOfLatestToast());
		assertNull(server.entry("alice", "anime", "1"));
		assertFalse(db.hasAnime("1"));
	}

	@Test
	public void informationOpensTheDetailsAndShareAChooser() {
		AnimeOverall overall = open();
		// Tab 2's first row is id 3; More must start AnimeView with "3" as the anime_id extra.
		pick(tab(overall, 2), 0, R.id.menu_more);
		Intent details = nextStarted();
		assertEquals(AnimeView.class.getName(), details.getComponent().getClassName());
		assertEquals("3", details.getStringExtra("anime_id"));

		// Share must wrap a text intent naming the title in a chooser.
		pick(tab(overall, 2), 0, R.id.menu_share);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Star Harbor Shore Leave"));
	}
}
