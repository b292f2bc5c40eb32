/*
 * Asks for a search term and lets the user choose where to search. The positive button opens the
 * anime result screen and the negative button opens the manga one, each passing the typed text
 * under the key query. Unlike DialogSearch, it takes no arguments and has no separate Cancel
 * button.
 */
package com.dorviria.mal.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.dorviria.mal.anime.AnimeResult;
import com.dorviria.mal.manga.MangaResult;

import net.dorviria.mal.R;

public class DialogSearchMangaAnime extends SherlockDialogFragment {


	/**
	 * An instance method returning a new fragment with no arguments, since the dialog needs no
	 * input to build.
	 */
	public DialogSearchMangaAnime newInstance() {
		DialogSearchMangaAnime df = new DialogSearchMangaAnime();

		return df;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		final View viewInflate = inflater.inflate(R.layout.dialog_search, null);
		// Looked up once and captured by both listeners, so whichever button is pressed reads the
		// same field.
		final EditText editSearch = (EditText) viewInflate
				.findViewById(R.id.edit_search);

		builder.setTitle(getResources().getString(R.string.hint_anime_manga));

		builder.setView(viewInflate)
				.setPositiveButton(
						getResources().getString(R.string.hint_anime),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(getActivity(),
										AnimeResult.class);

								// Only spaces become %20 and nothing else is encoded. The manga
								// button applies the same rule, so one piece arrives as
								// one%20piece on either screen.
								String query = editSearch.getText()
										.toString().replace(" ", "%20");

								intent.putExtra(
										"query",
										query);
								startActivity(intent);
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.hint_manga),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								Intent intent = new Intent(getActivity(),
										MangaResult.class);

								String query = editSearch.getText()
										.toString().replace(" ", "%20");

								intent.putExtra(
										"query",
										query);

								startActivity(intent);

							}
						});
		// Create the AlertDialog object and return it
		return builder.create();
	}

}
