/*
 * Shows a manga's cover picture in a tab fragment and loads the bitmap off the UI thread with an
 * AsyncTask. The JSON describing the manga arrives through newInstance and is then mirrored
 * through the host activity's intent under the "json" extra: onPause writes it, and onCreate and
 * onResume read it back. onCreateView starts RequestImage with that JSON. The worker decodes a
 * cached file named after the database row's id when the JSON has a "sync" key, and otherwise the
 * stream at "image_url". onPostExecute then puts the result into the ImageView.
 */
package com.dorviria.mal.manga.view;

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
import com.dorviria.mal.entity.Manga;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import net.dorviria.mal.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MangaTabImage extends Fragment {
    private static final String KEY_CONTENT = "MangaTabImage:Content";
	
	private JSONObject jsonObject;
	private MalDatabaseAdapter dbAdapter;
    private String mContent = "???";
    private ImageView image;
    
    /**
     * The JSON is held only in a field, not in the fragment arguments, so a fragment rebuilt by
     * the system gets it from the intent extra read in onCreate.
     */
    public static MangaTabImage newInstance(JSONObject jsonObject) {
    	MangaTabImage fragment = new MangaTabImage();
    	fragment.jsonObject = jsonObject;
        return fragment;
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Every tab in this package writes the same "json" key, so the intent holds the copy from
    	// whichever fragment paused last.
    	getActivity().getIntent().putExtra("json", jsonObject.toString());
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// A parse failure is only printed, and the previously held object stays in use.
    	if(getActivity().getIntent().hasExtra("json")){
    		try {
				this.jsonObject = new JSONObject(getActivity().getIntent().getStringExtra("json"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getActivity().getIntent().hasExtra("json")){
    		try {
				this.jsonObject = new JSONObject(getActivity().getIntent().getStringExtra("json"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.anime_view_image, null);
    	this.dbAdapter = new MalDatabaseAdapter(getActivity());
    	this.image = (ImageView) view.findViewById(R.id.image_anime);
    	// The task captures jsonObject at this moment, so onCreate or newInstance must already
    	// have set it.
    	new RequestImage().execute(jsonObject);
        return view;
    }
    
    private class RequestImage extends AsyncTask<JSONObject, Void, Bitmap> {

		// Taken on the UI thread when the task is made: once the fragment is detached,
		// getActivity() gives null on the worker thread.
		private final Context context = getActivity().getApplicationContext();

		@Override
		protected Bitmap doInBackground(JSONObject... params) {
			Bitmap bitmap = null;
			try {
				// The presence of "sync", whatever its value, selects the local cache file; any
				// other JSON is treated as pointing at a remote image.
				if(params[0].has("sync")){
					Manga manga = dbAdapter.getMangaById(params[0].getString("manga_id"));
					File mediaStorageDir;
					File mediaFile;
					
					String state = Environment.getExternalStorageState();
				    if(Environment.MEDIA_MOUNTED.equals(state)) {
				        // We can read and write the media
				        mediaStorageDir = new File(context.getExternalCacheDir(), "");
				    } else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				        // We can only read the media
				    	mediaStorageDir = new File(context.getCacheDir(), "");
				    } else {
				        // Something else is wrong. It may be one of many other states, but all we need
				        //  to know is we can neither read nor write
				    	mediaStorageDir = new File(context.getCacheDir(), "");
				    }
		
					
				    // For a manga whose id is 42, this resolves to the chosen cache directory plus
				    // "/manga_42".
				    mediaFile = new File(mediaStorageDir.getPath() + File.separator +
				            "manga_"+manga.getId());
				    // decodeFile gives null when the file is absent or cannot be decoded, which
				    // leaves the ImageView empty.
				    bitmap = BitmapFactory.decodeFile(mediaFile.getAbsolutePath());
				}else{
					URL url = new URL(params[0].getString("image_url"));
					InputStream is = (InputStream) url.getContent();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Each caught exception falls through to here with bitmap still null.
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread; a null result clears whatever the ImageView showed.
			image.setImageBitmap(result);
		}
    	
    }
}
