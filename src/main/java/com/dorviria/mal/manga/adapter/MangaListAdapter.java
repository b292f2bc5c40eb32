/*
 * Shows a user's manga list as rows and handles the actions offered on each row. getView binds
 * each Manga from the caller's list into a recycled row and shades alternate rows. It wires the
 * edit button and the "more" area to onClickPopUpMenu, and the rest of the row to the MangaView
 * screen. onClickPopUpMenu shows a PopupMenu on Honeycomb and later, or an item list in an
 * AlertDialog on older releases. In both cases the choices depend on whether the entry is being
 * read. The add-chapter and edit actions reload the entry through dbAdapter before changing it,
 * and delete goes through the confirmation built by alertDialogDelete.
 */
package com.dorviria.mal.manga.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.util.Log;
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

import com.dorviria.mal.database.MalDatabaseAdapter;
import com.dorviria.mal.entity.Manga;
import com.dorviria.mal.manga.view.MangaView;
import com.dorviria.mal.util.MangaUtil;

import java.util.ArrayList;
import java.util.List;

import net.dorviria.mal.R;

public class MangaListAdapter extends BaseAdapter {
	private Context context;
	private MalDatabaseAdapter dbAdapter;
	/**
	 * Replaced by the constructor's list reference, so the adapter reads the caller's list
	 * directly and sees the caller's later changes once the list view is refreshed.
	 */
	private List<Manga> mangas = new ArrayList<Manga>();
	private boolean friends;
	private LayoutInflater mInflater;

	public MangaListAdapter(Context context, List<Manga> mangas) {
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dbAdapter = new MalDatabaseAdapter(context);

		this.mangas = mangas;
		this.friends = friends;
		this.context = context;

	}

	@Override
	public int getCount() {
		return this.mangas.size();
	}

	@Override
	public Object getItem(int location) {
		return this.mangas.get(location);
	}

	@Override
	public long getItemId(int location) {
		// The id is the row position, not the manga id, so callers needing the entry must use
		// getItem.
		return location;
	}

	@Override
	public View getView(final int location, View view, ViewGroup parent) {

		ViewHolder holder;
		
		// Views are inflated and looked up only for a new row; a recycled row reuses the
		// ViewHolder stored as its tag, so the tag must be set here when the row is created.
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.manga_list_adapter, null);
			holder.title = (TextView) view.findViewById(R.id.text_title);
			holder.volumes = (TextView) view.findViewById(R.id.text_volumes);
			holder.chapters = (TextView) view.findViewById(R.id.text_chapters);
			holder.score = (TextView) view.findViewById(R.id.text_score);
			holder.priority = (TextView) view.findViewById(R.id.text_priority);
			holder.linearView = (LinearLayout) view
					.findViewById(R.id.linear_view);
			holder.linearMore = (LinearLayout) view
					.findViewById(R.id.linear_more);
			holder.buttonMore = (ImageButton) view
					.findViewById(R.id.image_button_edit_status);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Even positions are white and odd ones light blue; because rows are recycled, the colour
		// is set on every bind rather than only when the row is inflated.
		if (location % 2 == 0) {
			view.setBackgroundColor(Color.WHITE);
		} else {
			view.setBackgroundColor(Color.rgb(217, 229, 250));
		}

		// The status is compared case-insensitively and must not be null, since equalsIgnoreCase
		// is called on it; publishing entries get a "(Publishing)" suffix after the bold title.
		if (mangas.get(location).getStatus().equalsIgnoreCase("publishing")) {
			holder.title.setText(Html.fromHtml("<b>"
					+ mangas.get(location).getTitle()
					+ "</b>&nbsp;(Publishing)"));
		} else {
			holder.title.setText(Html.fromHtml("<b>"
					+ mangas.get(location).getTitle() + "</b>"));

		}
		holder.volumes.setText("Volumes : "
				+ mangas.get(location).getVolumesRead() + "/"
				+ mangas.get(location).getVolumes());
		holder.chapters.setText("Chapters : "
				+ mangas.get(location).getChapterRead() + "/"
				+ mangas.get(location).getChapters());
		holder.score.setText("Score : " + mangas.get(location).getScore());

		// Priority strings "0", "1" and "2" map to Low, Med and High, and a null priority shows
		// Low; any other value sets no text, so a recycled row keeps the priority text it had
		// before.
		if (mangas.get(location).getPriority() != null) {
			if (mangas.get(location).getPriority().equals("0")) {
				holder.priority.setText(Html
						.fromHtml("Prio : <font color='green'>Low</font>"));
			}
			if (mangas.get(location).getPriority().equals("1")) {
				holder.priority
						.setText(Html
								.fromHtml("Prio : <font color='yellow'>Med</font>"));
			}
			if (mangas.get(location).getPriority().equals("2")) {
				holder.priority.setText(Html
						.fromHtml("Prio : <font color='red'>High</font>"));
			}
		} else {
			holder.priority.setText(Html
					.fromHtml("Prio : <font color='green'>Low</font>"));
		}

		// Listeners are set on every bind so that a recycled row acts on its current position,
		// captured through the final location parameter.
		holder.buttonMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onClickPopUpMenu(view, location, mangas.get(location)
						.getTitle(), mangas.get(location).getId());
			}
		});

		holder.linearMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickPopUpMenu(view, location, mangas.get(location)
						.getTitle(), mangas.get(location).getId());
			}
		});

		holder.linearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, MangaView.class);
				intent.putExtra("manga_id", mangas.get(location).getId());
				intent.putExtra("title", mangas.get(location).getTitle());
				context.startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * Picks the menu by platform level and by read status: only entries whose read status is
	 * "reading" (any case) get the add-chapter action. The title and id are passed in for the
	 * share, delete and details actions, while the add-chapter and edit actions look the entry up
	 * again by position.
	 */
	private void onClickPopUpMenu(View view, final int location,
			final String title, final String id) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			PopupMenu popup = new PopupMenu(context, view);
			if (mangas.get(location).getReadStatus()
					.equalsIgnoreCase("reading")) {
				popup.getMenuInflater().inflate(
						R.menu.menu_manga_edit_list_reading, popup.getMenu());
			} else {
				popup.getMenuInflater().inflate(R.menu.menu_manga_edit_list,
						popup.getMenu());
			}

			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// The entry is reloaded from the database so the increment starts from the
					// stored chapter count rather than the list copy; that count must parse as an
					// int or parseInt throws.
					if (item.getItemId() == R.id.menu_add_episode) {
						Manga m = dbAdapter.getMangaById(mangas.get(location)
								.getId());
						int chapter = Integer.parseInt(m.getChapterRead());
						chapter++;

						// Reaching or passing the total marks the entry completed and sets both
						// counts to their totals. For example, with 9 of 10 read the new count is
						// 10, so the entry becomes completed. A total of "0" is unknown and never
						// completes the entry.
						if (m.getChapters().equals(String.valueOf(chapter))
								|| (chapter > Integer.parseInt(m.getChapters())
										&& !m.getChapters().equals("0"))) { // All chapters read.

							m.setReadStatus("completed");
							m.setChapterRead(m.getChapters());
							m.setVolumesRead(m.getVolumes());

							Toast toast = Toast.makeText(context,
									"You've completed read " + m.getTitle(),
									Toast.LENGTH_LONG);
							toast.show();
						} else {
							m.setChapterRead(String.valueOf(chapter));
						}
						// RequestMangaUpdate is an inner class, so it needs a MangaUtil instance;
						// whether the database already holds the entry is passed in alongside the
						// changed Manga.
						MangaUtil mangaUtil = new MangaUtil();
						MangaUtil.RequestMangaUpdate update = mangaUtil.new RequestMangaUpdate(
								context, dbAdapter.hasManga(m.getId()));
						update.execute(m);
					}

					if (item.getItemId() == R.id.menu_edit) {
						Manga m = dbAdapter.getMangaById(mangas.get(location)
								.getId());
						MangaUtil.mangaAddOrUpdatePopUp(m, context);
					}

					if (item.getItemId() == R.id.menu_more) {
						Intent intent = new Intent(context, MangaView.class);
						intent.putExtra("manga_id", id);
						intent.putExtra("title", title);
						context.startActivity(intent);
					}

					if (item.getItemId() == R.id.menu_delete) {
						AlertDialog.Builder dialog = alertDialogDelete(context, title, id);

						dialog.create().show();
					}
					
					if (item.getItemId() == R.id.menu_share) {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						
						shareIntent.putExtra(Intent.EXTRA_SUBJECT,
								"Recommend from your friend");
						shareIntent.putExtra(Intent.EXTRA_TEXT,
								"This is recommend for you. You should try "
										+ title
										+ ". http://myanimelist.net/manga/"
										+ id);
						shareIntent.putExtra(Intent.EXTRA_TITLE, "Momo MAL - " + title);
						
						context.startActivity(Intent.createChooser(shareIntent, "Share Via ..."));
					}
					// Returning false reports the click as not consumed; the chosen action has
					// already run above.
					return false;
				}
			});
			popup.show();
		} else {
			// Older releases fall back to a plain item list, where which is the index in the items
			// array, so reordering an array means changing the matching which checks.
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);

			Resources res = context.getResources();

			dialog.setTitle(res.getString(R.string.menu_title));
			if (mangas.get(location).getReadStatus()
					.equalsIgnoreCase("reading")) {
				// For entries being read, add chapter sits at index 0, which moves edit, delete,
				// share and information one place later than in the list at the other branch.
				String items[] = { res.getString(R.string.menu_add_chapter),
						res.getString(R.string.menu_edit),
						res.getString(R.string.menu_delete),
						res.getString(R.string.menu_share),
						res.getString(R.string.menu_information) };

				dialog.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Manga m = dbAdapter.getMangaById(mangas.get(
									location).getId());
							int chapter = Integer.parseInt(m.getChapterRead());
							chapter++;

							// Same completion rule as the popup branch: with 0 of "0" read, the
							// new count 1 neither equals "0" nor counts, since a "0" total is
							// excluded, so only the count becomes 1.
							if (m.getChapters().equals(String.valueOf(chapter))
									|| (chapter > Integer.parseInt(m
											.getChapters()) && !m.getChapters().equals("0"))) { // All chapters read.

								m.setReadStatus("completed");
								m.setChapterRead(m.getChapters());
								m.setVolumesRead(m.getVolumes());

								Toast toast = Toast.makeText(context,
										"You've completed read " + m.getTitle(),
										Toast.LENGTH_LONG);
								toast.show();
							} else {
								m.setChapterRead(String.valueOf(chapter));
							}
							Log.d("ada g ", dbAdapter.hasManga(m.getId())
									+ " asdas");
							MangaUtil mangaUtil = new MangaUtil();
							MangaUtil.RequestMangaUpdate update = mangaUtil.new RequestMangaUpdate(
									context, dbAdapter.hasManga(m.getId()));
							update.execute(m);
						}

						if (which == 1) {
							Manga m = dbAdapter.getMangaById(mangas.get(
									location).getId());
							MangaUtil.mangaAddOrUpdatePopUp(m, context);
						}

						if (which == 2) {
							AlertDialog.Builder builder = alertDialogDelete(context, title,
									id);

							builder.create().show();
						}
						
						if (which == 3) {
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							
							shareIntent.putExtra(Intent.EXTRA_SUBJECT,
									"Recommend from your friend");
							shareIntent.putExtra(Intent.EXTRA_TEXT,
									"This is recommend for you. You should try "
											+ title
											+ ". http://myanimelist.net/manga/"
											+ id);
							shareIntent.putExtra(Intent.EXTRA_TITLE, "Momo MAL - " + title);
							
							context.startActivity(Intent.createChooser(shareIntent, "Share Via ..."));
						}

						if (which == 4) {
							Intent intent = new Intent(context, MangaView.class);
							intent.putExtra("manga_id", id);
							intent.putExtra("title", title);
							context.startActivity(intent);
						}
					}

				});
			} else {

				// Without add chapter, edit is index 0 and information is index 3.
				String items[] = { res.getString(R.string.menu_edit),
						res.getString(R.string.menu_delete),
						res.getString(R.string.menu_share),
						res.getString(R.string.menu_information) };

				dialog.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Manga m = dbAdapter.getMangaById(mangas.get(
									location).getId());
							MangaUtil.mangaAddOrUpdatePopUp(m, context);
						}

						if (which == 1) {
							AlertDialog.Builder builder = alertDialogDelete(context, title,
									id);

							builder.create().show();
						}
						
						if (which == 2) {
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							
							shareIntent.putExtra(Intent.EXTRA_SUBJECT,
									"Recommend from your friend");
							shareIntent.putExtra(Intent.EXTRA_TEXT,
									"This is recommend for you. You should try "
											+ title
											+ ". http://myanimelist.net/manga/"
											+ id);
							shareIntent.putExtra(Intent.EXTRA_TITLE, "Momo MAL - " + title);
							
							context.startActivity(Intent.createChooser(shareIntent, "Share Via ..."));
						}
						
						if (which == 3) {
							Intent intent = new Intent(context, MangaView.class);
							intent.putExtra("manga_id", id);
							intent.putExtra("title", title);
							context.startActivity(intent);
						}

					}

				});
			}
			dialog.create().show();
		}
	}

	/**
	 * Returns the builder without showing it, so callers call create().show(). The dialog cannot
	 * be dismissed by back or outside touch, so the user must pick Yes, which starts
	 * RequestMangaDelete with the given id, or No, which cancels.
	 */
	private AlertDialog.Builder alertDialogDelete(final Context context, String title,
			final String animeId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Delete " + title);
		builder.setMessage(Html.fromHtml("Are you sure to delete ?"))
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						MangaUtil mangaUtil = new MangaUtil();
						MangaUtil.RequestMangaDelete delete = mangaUtil.new RequestMangaDelete(
								context);

						delete.execute(animeId);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		return builder;
	}

	/**
	 * Caches the row's child views so a recycled row is rebound without repeated findViewById
	 * lookups.
	 */
	private class ViewHolder {
		public TextView title, chapters, volumes, score, priority;
		public LinearLayout linearView, linearMore;
		public ImageButton buttonMore;
	}
}
