/*
 * Backs a list of the user's anime entries and handles the actions on each row. getView binds each
 * Anime to a recycled row through a ViewHolder, and wires tap targets to open AnimeView or show an
 * action menu. onClickPopUpMenu builds that menu as a PopupMenu on Honeycomb and later, or as an
 * item dialog on earlier versions. It picks the watching variant when the entry's watched status
 * is watching. Edits reread the entry from MalDatabaseAdapter before sending it through AnimeUtil
 * tasks, and deletion goes through a confirmation dialog built by alertDialogDelete.
 */
package com.dorviria.mal.anime.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.dorviria.mal.anime.view.AnimeView;
import com.dorviria.mal.database.MalDatabaseAdapter;
import com.dorviria.mal.entity.Anime;
import com.dorviria.mal.util.AnimeUtil;

import java.util.ArrayList;
import java.util.List;

import net.dorviria.mal.R;

public class AnimeListAdapter extends BaseAdapter {

	/**
	 * The initial empty list is replaced in the constructor by the caller's list itself; this
	 * adapter only reads it by position.
	 */
	private List<Anime> animes = new ArrayList<Anime>();
	private LayoutInflater mInflater;
	private Activity activity;
	/**
	 * Used to reload an entry by id before editing, so changes start from the stored entry rather
	 * than the row's own object.
	 */
	private MalDatabaseAdapter dbAdapter;

	public AnimeListAdapter(Activity activity, List<Anime> animes) {
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dbAdapter = new MalDatabaseAdapter(activity);
		this.animes = animes;
		this.activity = activity;
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		public TextView title;
		public TextView type;
		public TextView episode;
		public TextView score;
		public LinearLayout linearView;
		public LinearLayout linearMore;
		public TextView priority;
		public ImageButton buttonMore;
	}

	@Override
	public int getCount() {
		return animes.size();
	}

	@Override
	public Object getItem(int location) {
		return animes.get(location);
	}

	@Override
	public long getItemId(int location) {
		// The position doubles as the id and has no relation to the anime id.
		return location;
	}

	@Override
	public View getView(final int location, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is available for reuse, so one is inflated and its
		// holder attached; otherwise the holder comes back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.anime_list_adapter, null);

			holder.title = (TextView) convertView.findViewById(R.id.text_title);
			holder.type = (TextView) convertView.findViewById(R.id.text_type);
			holder.episode = (TextView) convertView.findViewById(R.id.text_episode);
			holder.score = (TextView) convertView.findViewById(R.id.text_score);
			holder.linearView = (LinearLayout) convertView.findViewById(R.id.linear_view);
			holder.linearMore = (LinearLayout) convertView.findViewById(R.id.linear_more);
			holder.priority = (TextView) convertView.findViewById(R.id.text_priority);
			holder.buttonMore = (ImageButton) convertView.findViewById(R.id.image_button_edit_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Even positions are white and odd ones light blue. The color is set on every call because
		// a recycled row keeps whatever color its last position gave it.
		if (location % 2 == 0)
			convertView.setBackgroundColor(Color.WHITE);
		else {
			convertView.setBackgroundColor(Color.rgb(217, 229, 250));
		}

		// Status is matched without case, and any other status shows the bold title alone.
		// Html.fromHtml renders the bold tag and the non-breaking space before the suffix.
		if (animes.get(location).getStatus().equalsIgnoreCase("currently airing")) {
			holder.title.setText(Html.fromHtml("<b>" + animes.get(location).getTitle()
					+ "</b>&nbsp;(Airing)"));
		} else if (animes.get(location).getStatus().equalsIgnoreCase("not yet aired")) {
			holder.title.setText(Html.fromHtml("<b>" + animes.get(location).getTitle()
					+ "</b>&nbsp;(Not yet aired)"));
		} else {
			holder.title.setText(Html.fromHtml("<b>" + animes.get(location).getTitle()
					+ "</b>"));
		}

		holder.type.setText("Type : " + animes.get(location).getType());
		// Shows watched over total, for example 3/12.
		holder.episode.setText("Eps : " + animes.get(location).getWatchedEpisode()
				+ "/" + animes.get(location).getEpisode() + "");
		holder.score.setText("Score : " + animes.get(location).getScore());

		// Priority codes 0, 1 and 2 map to Low, Med and High; a null priority shows Low.
		if (animes.get(location).getPriority() != null) {
			if (animes.get(location).getPriority().equals("0")) {
				holder.priority.setText(Html.fromHtml("Prio : <font color='green'>Low</font>"));
			}

			if (animes.get(location).getPriority().equals("1")) {
				holder.priority.setText(Html.fromHtml("Prio : <font color='yellow'>Med</font>"));
			}

			if (animes.get(location).getPriority().equals("2")) {
				holder.priority.setText(Html.fromHtml("Prio : <font color='red'>High</font>"));
			}

		} else {
			holder.priority.setText(Html.fromHtml("Prio : <font color='green'>Low</font>"));
		}

		// Listeners are reattached on every bind, so a recycled row captures its current location
		// rather than the one it was first built for.
		holder.buttonMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickPopUpMenu(v, location, animes.get(location).getTitle(),
						animes.get(location).getId());
			}
		});

		holder.linearMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickPopUpMenu(v, location, animes.get(location).getTitle(),
						animes.get(location).getId());
			}
		});

		holder.linearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, AnimeView.class);
				intent.putExtra("anime_id", animes.get(location).getId());
				intent.putExtra("title", animes.get(location).getTitle());
				activity.startActivity(intent);
			}
		});

		return convertView;
	}

	@SuppressLint("NewApi")
	private void onClickPopUpMenu(final View v, final int location, final String title,
			final String id) {
		// PopupMenu exists only from Honeycomb on. Earlier versions get an AlertDialog list
		// offering the same actions, where choices are matched by index.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			PopupMenu popup = new PopupMenu(activity, v);

			// Watching entries use a separate menu resource, and both resources are handled by the
			// same listener below.
			if (animes.get(location).getWathcedStatus().equalsIgnoreCase("watching")) {
				popup.getMenuInflater().inflate(R.menu.menu_anime_edit_list_watching,
						popup.getMenu());
			} else {
				popup.getMenuInflater()
						.inflate(R.menu.menu_anime_edit_list, popup.getMenu());
			}

			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Increments the watched count of the stored entry, and marks it completed
					// only when the new count equals the total exactly; for example, watched 11 of
					// 12 gives 12, which completes. The watched count must be a decimal string,
					// since parseInt throws otherwise.
					if (item.getItemId() == R.id.menu_add_episode) {
						Anime anime = dbAdapter
								.getAnimeById(animes.get(location).getId());
						int ep = Integer.parseInt(anime.getWatchedEpisode()) + 1;
						if (anime.getEpisode().equals(String.valueOf(ep))) {
							anime.setWathcedStatus("completed");
							Toast.makeText(activity,
									"You've completed watch " + anime.getTitle(),
									Toast.LENGTH_LONG).show();
						}
						anime.setWatchedEpisode(String.valueOf(ep));
						// The second argument passes whether the database currently holds this id.
						new AnimeUtil().new RequestAnimeUpdate(activity,
								dbAdapter.hasAnime(anime.getId())).execute(anime);
					}

					if (item.getItemId() == R.id.menu_edit) {
						Anime anime = dbAdapter
								.getAnimeById(animes.get(location).getId());
						AnimeUtil.animeAddOrUpdatePopUp(anime, activity);
					}
					if (item.getItemId() == R.id.menu_more) {
						Intent intent = new Intent(activity, AnimeView.class);
						// id and title are the values captured when the menu opened, not values
						// reread from the list.
						intent.putExtra("anime_id", id);
						intent.putExtra("title", title);
						activity.startActivity(intent);
					}
					if (item.getItemId() == R.id.menu_delete) {
						AlertDialog.Builder builder = alertDialogDelete(activity, title,
								id);
						builder.create().show();
					}
					if (item.getItemId() == R.id.menu_share) {
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
								"Recommend from your friend");
						// The share text builds the entry's public page address from the anime id.
						sharingIntent.putExtra(Intent.EXTRA_TEXT,
								"This is recommend for you. You should try " + title
										+ ". http://myanimelist.net/anime/" + id);
						sharingIntent.putExtra(Intent.EXTRA_TITLE, "Momo MAL - " + title);
						activity.startActivity(Intent.createChooser(sharingIntent,
								"Share Via ..."));
					}

					// The return value reports the click as unhandled; every action has already
					// run above.
					return false;
				}
			});

			popup.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			Resources res = activity.getResources();
			builder.setTitle(res.getString(R.string.menu_title));

			// Index order differs between the two lists: here 0 adds an episode and 4 opens
			// details, while the other list starts at edit.
			if (animes.get(location).getWathcedStatus().equalsIgnoreCase("watching")) {
				String[] items = new String[] { res.getString(R.string.menu_add_episode),
						res.getString(R.string.menu_edit),
						res.getString(R.string.menu_delete),
						res.getString(R.string.menu_share),
						res.getString(R.string.menu_information) };

				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Anime anime = dbAdapter.getAnimeById(animes.get(location)
									.getId());
							// Unlike the popup path, an overshoot also completes and clamps:
							// watched 12 of 12 gives 13, which exceeds the total, so the status
							// becomes completed and the watched count stays 12.
							int ep = Integer.parseInt(anime.getWatchedEpisode()) + 1;
							// An unknown total, stored as "0", never completes the entry.
							if (anime.getEpisode().equals(String.valueOf(ep))
									|| (ep > Integer.parseInt(anime.getEpisode())
											&& !anime.getEpisode().equals("0"))) {
								anime.setWathcedStatus("completed");
								anime.setWatchedEpisode(anime.getEpisode());
								Toast.makeText(activity,
										"You've completed watch " + anime.getTitle(),
										Toast.LENGTH_LONG).show();
							} else {
								// Below the total, or with a total of 0, the count simply becomes
								// the incremented value; for example, 4 of 0 becomes 5.
								anime.setWatchedEpisode(String.valueOf(ep));
							}

							new AnimeUtil().new RequestAnimeUpdate(activity,
									dbAdapter.hasAnime(anime.getId()))
									.execute(anime);
						}
						if (which == 1) {
							Anime anime = dbAdapter.getAnimeById(animes.get(location)
									.getId());
							AnimeUtil.animeAddOrUpdatePopUp(anime, activity);
						}
						if (which == 2) {
							AlertDialog.Builder builder = alertDialogDelete(activity,
									title, id);
							builder.create().show();
						}
						if (which == 3) {
							Intent sharingIntent = new Intent(Intent.ACTION_SEND);
							sharingIntent.setType("text/plain");
							sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
									"Recommend from your friend");
							sharingIntent.putExtra(Intent.EXTRA_TEXT,
									"This is recommend for you. You should try " + title
											+ ". http://myanimelist.net/anime/" + id);
							sharingIntent.putExtra(Intent.EXTRA_TITLE, "Momo MAL - "
									+ title);
							activity.startActivity(Intent.createChooser(sharingIntent,
									"Share Via ..."));
						}
						if (which == 4) {
							Intent intent = new Intent(activity, AnimeView.class);
							intent.putExtra("anime_id", id);
							intent.putExtra("title", title);
							activity.startActivity(intent);
						}
					}
				});
			} else {
				// Without the add-episode item every action shifts down one index, so 0 here is
				// edit and 3 opens details.
				String[] items = new String[] { res.getString(R.string.menu_edit),
						res.getString(R.string.menu_delete),
						res.getString(R.string.menu_share),
						res.getString(R.string.menu_information) };

				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Anime anime = dbAdapter.getAnimeById(animes.get(location)
									.getId());
							AnimeUtil.animeAddOrUpdatePopUp(anime, activity);
						}

						if (which == 1) {
							AlertDialog.Builder builder = alertDialogDelete(activity,
									title, id);
							builder.create().show();
						}
						if (which == 2) {
							Intent sharingIntent = new Intent(Intent.ACTION_SEND);
							sharingIntent.setType("text/plain");
							sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
									"Recommend from your friend");
							sharingIntent.putExtra(Intent.EXTRA_TEXT,
									"This is recommend for you. You should try " + title
											+ ". http://myanimelist.net/anime/" + id);
							sharingIntent.putExtra(Intent.EXTRA_TITLE, "Momo MAL - "
									+ title);
							activity.startActivity(Intent.createChooser(sharingIntent,
									"Share Via ..."));
						}
						if (which == 3) {
							Intent intent = new Intent(activity, AnimeView.class);
							intent.putExtra("anime_id", id);
							intent.putExtra("title", title);
							activity.startActivity(intent);
						}
					}
				});

			}
			builder.create().show();
		}
	}

	/**
	 * Only builds the confirmation dialog; callers create and show it. The dialog cannot be
	 * dismissed with back, so the user must pick Yes, which runs RequestAnimeDelete with the id,
	 * or No.
	 */
	private AlertDialog.Builder alertDialogDelete(final Activity activity, String title,
			final String animeId) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Delete " + title);
		builder.setMessage(Html.fromHtml("Are you sure to delete ?"))
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						new AnimeUtil().new RequestAnimeDelete(activity)
								.execute(animeId);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		return builder;
	}
}
