/*
 * Shows one anime's picture in a tab. The anime's JSON comes from newInstance or from the host
 * activity's intent extra "json". onPause writes the JSON back to that extra, and onCreate and
 * onResume read it again. onCreateView opens a database adapter and starts a background task. For
 * synced entries the task decodes a cached file found through the database record; for other
 * entries it downloads the picture from the JSON's "image_url" field. It then hands the bitmap to
 * the ImageView on the UI thread.
 */
package com.dorviria.mal.anime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorviria.mal.database.MalDatabaseAdapter;
import com.dorviria.mal.entity.Anime;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import net.dorviria.mal.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AnimeTabImage extends Fragment {
	
	private static final String KEY_CONTENT = "AnimeTabImage:Content";
	private String mContent = "???";
	private JSONObject jsonObject;
	private MalDatabaseAdapter dbAdapter;
	private ImageView image;
	
	/**
	 * The JSON is kept only in the field, not in fragment arguments. A fragment rebuilt by the
	 * system gets it back from the intent extra in onCreate.
	 */
	public static AnimeTabImage newInstance(JSONObject jsonObject) {
		AnimeTabImage fragment = new AnimeTabImage();
		fragment.jsonObject = jsonObject;
		return fragment;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// The "json" extra is the same key the information and synopsis tabs read, so all three
		// tabs see the last JSON any of them saved.
		getActivity().getIntent().putExtra("json", jsonObject.toString());
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if (getActivity().getIntent().hasExtra("json"))
		{
			try {
				jsonObject = new JSONObject(getActivity().getIntent().getStringExtra("json"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the extra exists, it replaces the JSON passed to newInstance. If parsing fails, the
		// earlier value stays.
		if (getActivity().getIntent().hasExtra("json"))
		{
			try {
				jsonObject = new JSONObject(getActivity().getIntent().getStringExtra("json"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT))
			mContent = savedInstanceState.getString(KEY_CONTENT);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.anime_view_image, null);
		// This must be set before the task starts, because doInBackground reads the field.
		dbAdapter = new MalDatabaseAdapter(getActivity());
		image = (ImageView) view.findViewById(R.id.image_anime);
		new RequestImage().execute(jsonObject);
		return view;
	}
	
	private class RequestImage extends AsyncTask<JSONObject, Integer, Bitmap> {
		
		// Taken on the UI thread when the task is made: once the fragment is detached,
		// getActivity() gives null on the worker thread.
		private final Context context = getActivity().getApplicationContext();
		
		@Override
		protected Bitmap doInBackground(JSONObject... params) {
			Bitmap bitmap = null;
			
			try {
				// Only the presence of the "sync" key picks the branch; its value is never read.
				if (params[0].has("sync"))
				{
					// Synced anime have their image cached locally
					Anime mAnime = dbAdapter.getAnimeById(params[0].getString("anime_id"));
					File mediaStorageDir;
					String state = Environment.getExternalStorageState();
					
					// Mounted external storage uses the external cache directory. Read-only or
					// unmounted storage uses the internal cache.
					if (Environment.MEDIA_MOUNTED.equals(state)) {
						mediaStorageDir = new File(context.getExternalCacheDir(), "");
						
					} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
						mediaStorageDir = new File(context.getCacheDir(), "");
					} else {
						mediaStorageDir = new File(context.getCacheDir(), "");
					}
					
				    // For an anime with id 21 this is "anime_21" inside the chosen cache
				    // directory. decodeFile returns null when the file is absent or can't be
				    // decoded.
				    File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "anime_" + mAnime.getId());
				    bitmap = BitmapFactory.decodeFile(mediaFile.getAbsolutePath());
				} else {
					URL url = new URL(params[0].getString("image_url"));
					InputStream in = (InputStream) url.getContent();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result leaves the ImageView with no picture.
			image.setImageBitmap(result);
		}
		    
	}
}
