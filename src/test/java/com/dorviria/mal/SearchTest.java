/*
 * Follows searches from the detail and result screens. It covers the search dialog opened from a
 * menu, the result lists, the long-press options on a hit, and how both dialogs come back after
 * the activity is recreated. The search helper fills the latest dialog's query box, presses a
 * button and returns the next intent started. The tests then start that intent themselves to go
 * on. Tests that sign in first get Edit for titles already in the user's list, and otherwise the
 * options start with Add.
 */
package com.dorviria.mal;

import static com.dorviria.mal.DetailsTest.menu;
import static com.dorviria.mal.DetailsTest.menuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.dorviria.mal.anime.AnimeResult;
import com.dorviria.mal.anime.view.AnimeView;
import com.dorviria.mal.manga.MangaResult;
import com.dorviria.mal.manga.view.MangaView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.dorviria.mal.R;

public class SearchTest extends AppCase {

	/** Types the query into the latest search dialog and presses the given button. */
	private Intent search(String query, int button) {
		// Settles first so that the dialog opened from the menu is the latest one.
		Tasks.settle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_search)).setText(query);
		dialog.getButton(button).performClick();
		Tasks.settle();
		// The search starts a result screen rather than listing hits in the dialog, so the started
		// intent is what is returned.
		return nextStarted();
	}

	@Test
	public void searchFromADetailsViewListsTheHitsAndOpensOne() {
		// Overflow position 0 is the search item.
		AnimeView view = start(AnimeView.class, new Intent(app, AnimeView.class).putExtra("anime_id", "6").putExtra("title", "Quiet Garden"));
		((MenuItemImpl) menuItem(view, 0)).invoke();
		// From an anime view, the positive button starts an anime search.
		Intent intent = search("star harbor", DialogInterface.BUTTON_POSITIVE);
		assertEquals(AnimeResult.class.getName(), intent.getComponent().getClassName());

		AnimeResult result = start(AnimeResult.class, intent);
		ListView list = (ListView) result.findViewById(R.id.list_anime_result);
		assertEquals(3, list.getAdapter().getCount());
		// Position 1 of the three hits is anime 2, and clicking it opens that entry's details with
		// its id as a string extra.
		list.performItemClick(null, 1, 1);
		Intent details = nextStarted();
		assertEquals(AnimeView.class.getName(), details.getComponent().getClassName());
		assertEquals("2", details.getStringExtra("anime_id"));
	}

	@Test
	public void longPressOffersAddInformationShareAndCancel() {
		signedIn("alice", "wonderland");
		synchronize();
		// Signed in and synchronized so that the options can tell whether the hit is already in
		// the user's list. The query is passed as the extra the result screen reads.
		AnimeResult result = start(AnimeResult.class, new Intent(app, AnimeResult.class).putExtra("query", "garden"));
		ListView list = (ListView) result.findViewById(R.id.list_anime_result);
		// The listener returns true, which marks the long press as handled.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		Tasks.settle();
		AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(Arrays.asList("Add", "Information", "Share", "Cancel"), Arrays.asList(shadowOf(options).getItems()));

		// Add opens the add form, and pressing its button stores anime 6 as watching on the
		// server.
		shadowOf(options).clickOnItem(0);
		Tasks.settle();
		AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Add", form.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Tasks.settle();
		assertEquals("watching", server.entry("alice", "anime", "6").status);

		// The same hit is now in the list, so it offers Edit first.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		Tasks.settle();
		options = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Edit", shadowOf(options).getItems()[0]);
		// Item 2, Share, starts a chooser.
		shadowOf(options).clickOnItem(2);
		assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
	}

	@Test
	public void bothDialogsKeepWhatTheyShowThroughARotation() {
		// A controller is kept so that the activity can be recreated as it would be on a rotation.
		ActivityController<AnimeResult> results = controller(AnimeResult.class,
				new Intent(app, AnimeResult.class).putExtra("query", "garden"));
		ListView list = (ListView) results.get().findViewById(R.id.list_anime_result);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Tasks.settle();
		// recreate destroys and rebuilds the activity, and the options dialog must come back with
		// the same title and items.
		results.recreate();
		Tasks.settle();
		AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Quiet Garden", shadowOf(options).getTitle().toString());
		assertEquals("Add", shadowOf(options).getItems()[0]);

		ActivityController<AnimeView> view = controller(AnimeView.class,
				new Intent(app, AnimeView.class).putExtra("anime_id", "6").putExtra("title", "Quiet Garden"));
		((MenuItemImpl) menuItem(view.get(), 0)).invoke();
		Tasks.settle();
		view.recreate();
		Intent intent = search("star harbor", DialogInterface.BUTTON_POSITIVE);
		assertEquals(AnimeResult.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void theSearchDialogAlsoSearchesMangaAndNoHitIsSaid() {
		MangaView view = start(MangaView.class, new Intent(app, MangaView.class).putExtra("manga_id", "5").putExtra("title", "Tea for Two Cities"));
		((MenuItemImpl) menuItem(view, 0)).invoke();
		Intent intent = search("lantern street", DialogInterface.BUTTON_POSITIVE);
		MangaResult result = start(MangaResult.class, intent);
		// The manga result screen uses the same list id as the anime one.
		ListView list = (ListView) result.findViewById(R.id.list_anime_result);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		Tasks.settle();
		// No one is signed in, so the hit offers Add. The dialog is then dismissed so that it
		// cannot be taken for the search dialog opened next.
		assertEquals("Add", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getItems()[0]);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).dismiss();

		// the results' menu opens the dialog that searches either kind
		((MenuItemImpl) menu(result).getItem(0)).invoke();
		// The negative button searches manga and starts MangaResult for the query.
		Intent none = search("no such title", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(MangaResult.class.getName(), none.getComponent().getClassName());
		// With no hit, starting the result screen only shows the failed-search toast.
		start(MangaResult.class, none);
		assertEquals(app.getString(R.string.failed_search_manga), ShadowToast.getTextOfLatestToast());
	}
}
