/*
 * Asks for a search term and opens the anime or manga result screen with it. newInstance stores
 * the kind in the arguments, and onCreateDialog reads it back to set the title. The Search button
 * builds an intent that carries the typed query under the key query. Only anime and manga,
 * ignoring case, are handled: for any other value no title is set and Search starts nothing,
 * because the intent stays null.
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

public class DialogSearch extends SherlockDialogFragment {

	/**
	 * Set from the arguments in onCreateDialog and read later by the Search listener.
	 */
	private String searchBy = "";

	/**
	 * An instance method that returns a new fragment; the instance it is called on gets no
	 * arguments.
	 */
	public DialogSearch newInstance(String searchBy) {
		DialogSearch df = new DialogSearch();
		// Kept in the arguments, which a fragment rebuilt after rotation gets back.
		Bundle args = new Bundle();
		args.putString("searchBy", searchBy);
		df.setArguments(args);

		return df;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		searchBy = getArguments().getString("searchBy");
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		final View viewInflate = inflater.inflate(R.layout.dialog_search, null);
		if (searchBy.equalsIgnoreCase("anime")) {
			builder.setTitle(getResources().getString(R.string.hint_anime));
		}
		if (searchBy.equalsIgnoreCase("manga")) {
			builder.setTitle(getResources().getString(R.string.hint_manga));
		}

		builder.setView(viewInflate)
				.setPositiveButton("Search", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = null;
						// The field is looked up when the button is clicked, so it returns the
						// text typed up to that moment.
						EditText editSearch = (EditText) viewInflate
								.findViewById(R.id.edit_search);
						if (searchBy
								.equalsIgnoreCase("anime")) {
							intent = new Intent(getActivity(),
									AnimeResult.class);
							// Only spaces are turned into %20 and other characters pass through
							// unchanged, so one piece becomes one%20piece.
							intent.putExtra(
									"query",
									editSearch.getText().toString()
											.replace(" ", "%20"));
						}
						if (searchBy.equalsIgnoreCase("manga")) {
							intent = new Intent(getActivity(),
									MangaResult.class);
							intent.putExtra(
									"query",
									editSearch.getText().toString()
											.replace(" ", "%20"));
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		// Create the AlertDialog object and return it
		return builder.create();
	}

}
