/*
 * Base activity that takes its title resource in the constructor, sets it in onCreate, and puts
 * menu_frame behind the content. In onPostCreate it wires the menu's three entries; each first
 * calls toggle to close the menu, then starts AnimeOverall or MangaOverall, or shows the search
 * dialog.
 */
package com.dorviria.mal.util.slidingmenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.dorviria.mal.anime.overall.AnimeOverall;
import com.dorviria.mal.manga.overall.MangaOverall;
import com.dorviria.mal.util.DialogSearchMangaAnime;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import net.dorviria.mal.R;

/**
 * An activity with the app's sliding menu behind it: My Anime List, My Manga List and Search. The
 * home button opens and closes the menu.
 */
public class BaseActivity extends SlidingFragmentActivity {
	private int titleRes;

	/**
	 * There is no no-argument constructor here, so each subclass must define one that passes its
	 * title resource, since Android creates activities without arguments.
	 */
	public BaseActivity(int titleRes) {
		this.titleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(titleRes);
		// Set in onCreate so that the menu's views exist by onPostCreate, where they are looked up
		// by id.
		setBehindContentView(R.layout.menu_frame);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// findViewById returns null if the layouts lack these ids, and setOnClickListener would
		// then throw.
		findViewById(R.id.menu_my_anime).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is closed before the next screen starts; DashboardTest checks that it
				// is hidden after the click.
				toggle();
				startActivity(new Intent(BaseActivity.this, AnimeOverall.class));
			}
		});
		findViewById(R.id.menu_my_manga).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
				startActivity(new Intent(BaseActivity.this, MangaOverall.class));
			}
		});
		findViewById(R.id.menu_search_anime_manga).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
				// newInstance is called on a fresh instance, and the returned dialog is shown with
				// no tag.
				new DialogSearchMangaAnime().newInstance().show(getSupportFragmentManager(), null);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			toggle();
			return true;
		}
		// Items other than home go to the superclass.
		return super.onOptionsItemSelected(item);
	}
}
