/*
 * Shows manga search results as rows with a title, a shortened synopsis, the type, chapter and
 * volume counts, the member score and a cover image loaded through DrawableManager. getView reuses
 * rows through a ViewHolder kept in each view's tag, as the list adapter does.
 */
package com.dorviria.mal.manga.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorviria.mal.entity.Manga;
import com.dorviria.mal.util.DrawableManager;

import java.util.ArrayList;
import java.util.List;

import net.dorviria.mal.R;

public class MangaResultAdapter extends BaseAdapter {
	private DrawableManager drawableManager = null;
	/**
	 * Replaced by the constructor's list reference, so the caller's list is read directly.
	 */
	private List<Manga> mangas = new ArrayList<Manga>();
	private LayoutInflater mInflater;

	public MangaResultAdapter(Context context, List<Manga> mangas) {
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mangas = mangas;

		drawableManager = new DrawableManager(context);
	}

	@Override
	public int getCount() {
		return mangas.size();
	}

	@Override
	public Object getItem(int location) {
		return mangas.get(location);
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	@Override
	public View getView(int location, View view, ViewGroup parent) {
		ViewHolder holder;

		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.manga_result_adapter, null);
			holder.title = (TextView) view.findViewById(R.id.text_title);
			holder.synopsis = (TextView) view.findViewById(R.id.text_synopsis);
			holder.type = (TextView) view.findViewById(R.id.text_type);
			holder.volumes = (TextView) view.findViewById(R.id.text_volumes);
			holder.chapters = (TextView) view.findViewById(R.id.text_chapters);
			holder.score = (TextView) view.findViewById(R.id.text_score);
			holder.image = (ImageView) view.findViewById(R.id.image_manga);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.title.setText(mangas.get(location).getTitle());

		// Synopses longer than 94 characters are cut to their first 94 plus " ...", so a
		// 200-character synopsis shows 94 characters; the cut comes before HTML parsing, so it
		// counts markup characters too.
		if (mangas.get(location).getSynopsis().length() > 94) {
			holder.synopsis.setText(Html.fromHtml(mangas.get(location)
					.getSynopsis().substring(0, 94) + " ..."));
		} else {
			holder.synopsis
					.setText(Html.fromHtml(mangas.get(location).getSynopsis()));
		}

		holder.type.setText("Type : " + mangas.get(location).getType());
		// The volumes view shows the chapter count and the chapters view shows the volume count;
		// each label matches the value placed beside it.
		holder.volumes.setText("Chapters : " + mangas.get(location).getChapters());
		holder.chapters.setText("Volumes : " + mangas.get(location).getVolumes());
		holder.score.setText("Score : " + mangas.get(location).getMemberScore());

		// The cover is requested on every bind, including for recycled rows, with the row's
		// ImageView as the target.
		drawableManager.fetchDrawableOnThread(mangas.get(location)
				.getImageUrl(), holder.image);
		return view;
	}

	private class ViewHolder {
		public TextView title, volumes, chapters, synopsis, type, score;
		public ImageView image;
	}
}
