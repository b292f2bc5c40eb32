/*
 * Stand-in for SlidingMenu's SlidingFragmentActivity, which no registry serves. It keeps only the
 * members that the app calls: a behind view (the menu) that toggle() shows over the content and
 * hides again, without the sliding animation. With the sliding action bar enabled the menu covers
 * the whole window, action bar included; otherwise it covers the content only.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class SlidingFragmentActivity extends SherlockFragmentActivity {
	private View behindView;
	private boolean slidingActionBarEnabled = true;

	public void setBehindContentView(int layoutResId) {
		setBehindContentView(getLayoutInflater().inflate(layoutResId, null));
	}

	public void setBehindContentView(View view) {
		behindView = view;
	}

	public void setSlidingActionBarEnabled(boolean enabled) {
		slidingActionBarEnabled = enabled;
	}

	/** Shows the behind view when it is hidden, and hides it when it shows. */
	public void toggle() {
		behindView.setVisibility(behindView.getVisibility() == View.VISIBLE ? View.GONE
				: View.VISIBLE);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Attached here, once the content view is set, in the frame that the setting names.
		ViewGroup frame = (ViewGroup) (slidingActionBarEnabled ? getWindow().getDecorView()
				: findViewById(android.R.id.content));
		frame.addView(behindView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		behindView.setVisibility(View.GONE);
	}
}
