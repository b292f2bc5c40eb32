package com.dorviria.mal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.actionbarsherlock.view.MenuItem;
import com.dorviria.mal.anime.view.AnimeView;
import com.dorviria.mal.manga.view.MangaView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.dorviria.mal.R;
import stubserver.StubServer;

public class DetailsTest extends AppCase {

	/**
	 * Opens AnimeView the way the lists do, with the id and the title as string extras.
	 */
	private AnimeView anime(String id, String title) {
		Intent intent = new Intent(app, AnimeView.class).putExtra("anime_id", id).putExtra("title", title);
		return start(AnimeView.class, intent);
	}

	/**
	 * Reads a text view's content as a plain string, dropping any spans.
	 */
	private String text(android.app.Activity view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void anEntryNotStoredIsFetchedAndShownWithoutMyInfo() {
		// No user is signed in, so nothing is stored locally and the view has to fetch entry 1
		// from the server.
		AnimeView view = anime("1", "Star Harbor");
		assertEquals("Star Harbor - Anime", view.getTitle().toString());
		assertEquals("Episode : 12", text(view, R.id.text_episode));
		assertEquals("Score : 8.12", text(view, R.id.text_member_score));
		// The my-info section stays hidden because the entry is in no user list, and the prequel
		// line is hidden because this entry has no prequel.
		assertEquals(View.GONE, view.findViewById(R.id.title_my_info).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.text_prequel).getVisibility());
		assertNotNull(((ImageView) view.findViewById(R.id.image_anime)).getDrawable());
		// Fetching an entry only to display it must not write it to the database.
		assertTrue(!db.hasAnime("1"));
	}

	@Test
	public void aStoredEntryIsSyncedOnceThenReadLocally() throws Exception {
		signedIn("alice", "wonderland");
		synchronize();
		// The first open of a stored entry fetches the full details, marks the row as synced,
		// saves its three relations and writes the cover to the cache file anime_1.
		AnimeView first = anime("1", "Star Harbor");
		assertEquals(View.VISIBLE, first.findViewById(R.id.title_my_info).getVisibility());
		assertEquals("Episodes seen : 12 / 12", text(first, R.id.text_watched_episode));
		assertEquals("Score : 9 - Great", text(first, R.id.text_score));
		assertTrue(db.isAnimeSync("1"));
		assertEquals(3, db.getRelatedAnime("1").size());
		assertTrue(new File(app.getCacheDir(), "anime_1").length() > 0);

		// With the server stopped, the second open can only succeed from the database row and the
		// cached cover.
		StubServer.stopShared();
		try {
			AnimeView second = anime("1", "Star Harbor");
			assertEquals("Sequel : Star Harbor Second Voyage", text(second, R.id.text_sequel));
			assertEquals("Rating : PG-13 - Teens 13 or older", text(second, R.id.text_classification));
			assertNotNull(((ImageView) second.findViewById(R.id.image_anime)).getDrawable());
			assertTrue(((BitmapDrawable) ((ImageView) second.findViewById(R.id.image_anime)).getDrawable()).getBitmap() != null);
		} finally {
			// Restarted in finally so that the shared server is back for later tests even when an
			// assertion above fails.
			server = StubServer.shared(PORT);
		}
	}

	@Test
	public void relatedTitlesLinkToTheOtherView() {
		AnimeView view = anime("4", "Lantern Street");
		TextView adaptation = (TextView) view.findViewById(R.id.text_adaptation);
		assertEquals("Adaptation : Lantern Street Stories", adaptation.getText().toString());
		// The related title is rendered as a link span, and clicking it fires the same intent a
		// tap would.
		URLSpan link = ((Spanned) adaptation.getText()).getSpans(0, adaptation.length(), URLSpan.class)[0];
		link.onClick(adaptation);
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// Resolving through the package manager checks that the manifest's intent filter sends the
		// link to MangaView.
		ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
		assertEquals(MangaView.class.getName(), target.activityInfo.name);

		// The link intent is copied with the resolved class set, so MangaView starts with the same
		// data the link carries.
		MangaView manga = start(MangaView.class, new Intent(intent).setClassName(app, target.activityInfo.name));
		assertEquals("Lantern Street Stories - Manga", manga.getTitle().toString());
		assertEquals("Alternative : Lantern Street Colour Edition", text(manga, R.id.text_alternative));
		assertEquals("Adaptation : Lantern Street", text(manga, R.id.text_adaptation));
		// Manga 4's relations fill the alternative and adaptation lines, so the generic related
		// line stays hidden.
		assertEquals(View.GONE, manga.findViewById(R.id.text_related_manga).getVisibility());
	}

	@Test
	public void aStoredMangaIsSavedWithItsRelationsAndShownWithMyInfo() {
		signedIn("alice", "wonderland");
		synchronize();
		// Opened as a link, so the id and the title come from the URI's query and not from extras.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("manga://view?manga_id=1&title=Star Harbor Logbook"));
		MangaView view = start(MangaView.class, intent);
		assertEquals("Read status : Plan to Read", text(view, R.id.text_status_read));
		assertEquals("Related : Star Harbor Sketches", text(view, R.id.text_related_manga));
		assertTrue(db.isMangaSync("1"));
		// The entry is saved with both of its relations, and its cover is cached as manga_1.
		assertEquals(2, db.getRelatedManga("1").size());
		assertTrue(new File(app.getCacheDir(), "manga_1").length() > 0);
	}

	@Test
	public void anUnknownIdShowsFailedLoadData() {
		// The stub server does not know id 999, so loading fails and only the toast is left to
		// check.
		anime("999", "Nothing");
		assertEquals(app.getString(R.string.failed_load_data), ShadowToast.getTextOfLatestToast());
	}

	/** The item of the view's overflow menu: search, refresh, share, then Add or Edit. */
	static MenuItem menuItem(SherlockFragmentActivity view, int position) {
		// Item 0 of the built menu holds the overflow submenu, and positions inside it follow the
		// order given above: 0 is search and 3 is Add or Edit.
		return menu(view).getItem(0).getSubMenu().getItem(position);
	}

	/** The activity's options menu, as it builds it. */
	static MenuBuilder menu(SherlockFragmentActivity view) {
		// A fresh MenuBuilder that the activity fills itself gives the items exactly as
		// onCreateOptionsMenu creates them, without going through an action bar.
		MenuBuilder menu = new MenuBuilder(view);
		view.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void editOnAStoredAnimeOpenedFromALinkOpensTheForm() {
		signedIn("alice", "wonderland");
		synchronize();
		// Anime 6 is not in the synchronized list, so the fourth item reads Add.
		assertEquals("Add", menuItem(anime("6", "Quiet Garden"), 3).getTitle().toString());

		// Anime 2 is in the user's list. Opening it through a link must still pick that up, so the
		// item turns into Edit.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("anime://view?anime_id=2&title=Star Harbor Second Voyage"));
		AnimeView view = start(AnimeView.class, intent);
		MenuItem edit = menuItem(view, 3);
		assertEquals("Edit", edit.getTitle().toString());
		((MenuItemImpl) edit).invoke();
		// Invoking Edit opens the add-or-update form for the entry, with Update on its positive
		// button and the entry's title filled in.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Star Harbor Second Voyage", text(dialog, R.id.text_title));
	}

	/**
	 * Works like the activity overload, but looks the view up in the dialog's own window.
	 */
	private String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
