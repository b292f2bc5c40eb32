/*
 * Shows a four-item action menu for one anime or manga search result and carries out the chosen
 * item. newInstance packs an id, a kind string and the entity into the fragment arguments.
 * onCreateDialog reads them back into fields that the click listener uses later. The first item
 * reads Add or Edit, depending on whether the local database already holds that id, and it opens
 * the add-or-update popup. The other items open the detail screen, share a recommendation, or
 * close the dialog.
 */
package com.dorviria.mal.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.dorviria.mal.anime.view.AnimeView;
import com.dorviria.mal.database.MalDatabaseAdapter;
import com.dorviria.mal.entity.Anime;
import com.dorviria.mal.entity.Manga;
import com.dorviria.mal.manga.view.MangaView;

import java.io.Serializable;

import net.dorviria.mal.R;

public class DialogResult extends SherlockDialogFragment {
	private String id;
	/**
	 * Any value other than anime, ignoring case, is treated as manga. data must then be the
	 * matching Anime or Manga, or the casts below throw ClassCastException.
	 */
	private String check;
	/**
	 * Must implement Serializable, because newInstance casts it to store it in the Bundle.
	 */
	private Object data;
	private MalDatabaseAdapter dbAdapter;

	/**
	 * Called on an existing instance but sets up and returns a new fragment; the instance it is
	 * called on gets no arguments.
	 */
	public DialogResult newInstance(String id, String check, Object data) {
		DialogResult df = new DialogResult();
		// Kept in the arguments, which a fragment rebuilt after rotation gets back.
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putString("check", check);
		args.putSerializable("data", (Serializable) data);
		df.setArguments(args);
		return df;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		id = getArguments().getString("id");
		check = getArguments().getString("check");
		data = getArguments().getSerializable("data");

		final Resources res = getResources();
		String[] options;
		// Created each time the dialog is built and kept in a field so the click listener can
		// query the database again.
		dbAdapter = new MalDatabaseAdapter(getActivity());
		if (check.equalsIgnoreCase("anime")) {
			options = new String[4];
			// The label reflects the database when the dialog is built. The click handler checks
			// again, so an entry stored in the meantime is still loaded from the database.
			if (!dbAdapter.hasAnime(id)) {
				options[0] = res.getString(R.string.menu_add);
			} else {
				options[0] = res.getString(R.string.menu_edit);
			}

			options[1] = res.getString(R.string.menu_information);
			options[2] = res.getString(R.string.menu_share);
			options[3] = res.getString(R.string.menu_cancel);
			builder.setTitle(((Anime) data).getTitle());
		} else {
			options = new String[4];
			if (!dbAdapter.hasManga(id)) {
				options[0] = res.getString(R.string.menu_add);
			} else {
				options[0] = res.getString(R.string.menu_edit);
			}

			options[1] = res.getString(R.string.menu_information);
			options[2] = res.getString(R.string.menu_share);
			options[3] = res.getString(R.string.menu_cancel);
			builder.setTitle(((Manga) data).getTitle());
		}

		builder.setItems(options, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// which is an index into options, so the handled positions 0 to 3 must stay in the
				// same order as the array built above.
				if (which == 0) {
					if (check.equalsIgnoreCase("anime")) {
						Anime anime = new Anime();
						// A stored copy is preferred over the search result passed in, so the
						// popup shows the existing local values for editing.
						if (dbAdapter.hasAnime(id)) {
							anime = dbAdapter.getAnimeById(id);
						} else {
							anime = (Anime) data;
						}
						AnimeUtil.animeAddOrUpdatePopUp(anime, getActivity());
					} else {
						Manga manga = new Manga();
						if (dbAdapter.hasManga(id)) {
							manga = dbAdapter.getMangaById(id);
						} else {
							manga = (Manga) data;
						}
						MangaUtil.mangaAddOrUpdatePopUp(manga, getActivity());
					}

				}
				// Takes the id and title extras from the passed-in data, not from a stored copy.
				// The id key depends on the kind: anime_id or manga_id.
				if (which == 1) {
					if (check.equalsIgnoreCase("anime")) {
						Intent intent = new Intent(getActivity(),
								AnimeView.class);
						intent.putExtra("anime_id",
								((Anime) data).getId());
						intent.putExtra("title",
								((Anime) data).getTitle());
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(),
								MangaView.class);
						intent.putExtra("manga_id",
								((Manga) data).getId());
						intent.putExtra("title",
								((Manga) data).getTitle());
						startActivity(intent);
					}
				}
				// Shares plain text through the system chooser. The text includes a web address
				// ending in the item's id.
				if (which == 2) {
					if (check.equalsIgnoreCase("anime")) {
						Anime item = (Anime) data;
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_SUBJECT,
								"Recommend from your friend");
						sendIntent.putExtra(Intent.EXTRA_TEXT,
								"This is recommend for you. You should try "
										+ item.getTitle()
										+ ". "
										+ "http://myanimelist.net/anime/"
										+ item.getId());
						sendIntent.putExtra(Intent.EXTRA_TITLE,
								"Momo MAL - " + item.getTitle());
						startActivity(Intent.createChooser(sendIntent,
								"Share Via ..."));
					} else {
						Manga item = (Manga) data;
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_SUBJECT,
								"Recommend from your friend");
						sendIntent.putExtra(Intent.EXTRA_TEXT,
								"This is recommend for you. You should try "
										+ item.getTitle()
										+ ". "
										+ "http://myanimelist.net/manga/"
										+ item.getId());
						sendIntent.putExtra(Intent.EXTRA_TITLE,
								"Momo MAL - " + item.getTitle());
						startActivity(Intent.createChooser(sendIntent,
								"Share Via ..."));
					}
				}
				if (which == 3) {
					dialog.dismiss();
				}

			}
		});
		return builder.create();
	}

}
