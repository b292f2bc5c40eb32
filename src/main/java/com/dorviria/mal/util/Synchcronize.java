/*
 * Synchronizes the user's anime and manga lists and recent activity from remote services into the
 * local database as a background task. The constructor prepares a persistent notification, and
 * onPreExecute shows it. doInBackground fetches two RSS activity feeds and two JSON lists, writes
 * the lists through saveManga and saveAnime, then clears the stored history and rebuilds it with
 * saveHistory. onPostExecute reports the outcome and removes the notification. Every step shares
 * the adapter, notification manager and context held in fields, and the integer result carries
 * success (0) or failure (1) from the worker thread to the UI thread.
 */
package com.dorviria.mal.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.dorviria.mal.database.MalDatabaseAdapter;
import com.dorviria.mal.entity.Anime;
import com.dorviria.mal.entity.History;
import com.dorviria.mal.entity.Manga;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import net.dorviria.mal.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Takes no parameters and publishes no progress; the Integer result is the status code read by
 * onPostExecute.
 */
public class Synchcronize extends AsyncTask<Void, Void, Integer>{

	/**
	 * Used on the worker thread for all list and history reads and writes.
	 */
	private MalDatabaseAdapter dbAdapter;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder builder;
	private Notification notification;
	/**
	 * Kept for preferences, network calls, resources and the completion broadcast after
	 * construction.
	 */
	private Context context;
	
	public Synchcronize(Context context){
		this.dbAdapter = new MalDatabaseAdapter(context);
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.builder = new NotificationCompat.Builder(context);
		
		Resources res = context.getResources();
		this.builder.setContentTitle(res.getString(R.string.app_name));
		this.builder.setContentText(res.getString(R.string.text_sync));
		this.builder.setSmallIcon(R.drawable.ic_launcher);
		this.builder.setTicker(res.getString(R.string.text_sync));
		this.builder.setWhen(System.currentTimeMillis());
		this.builder.setAutoCancel(false);
		this.builder.setDefaults(32);
		
		Intent intent = new Intent();
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0 before this
		// one is attached.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		this.builder.setContentIntent(pendingIntent);
		
		// Built once here and reused by onPreExecute, so builder changes made after this line
		// would not reach the shown notification.
		this.notification = builder.build();
		// Assigning replaces every flag that build() set, leaving only FLAG_NO_CLEAR so the user
		// cannot dismiss the notification while sync runs.
		this.notification.flags = Notification.FLAG_NO_CLEAR;
		this.context = context;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		Integer result = 0;
		String username;
		
		JSONObject jsonAnime = null;
		JSONObject jsonManga = null;
		
		NodeList nodeListManga = null;
		NodeList nodeListAnime = null;
		
		try{
			// Falls back to an empty username when none has been stored.
			username = context.getSharedPreferences("CREDENTIALS", Context.MODE_PRIVATE).getString("username", "");
			Document document = ConnectionUtil.getXML(ConnectionUtil.RSS_MANGA + username);			
			// A null document leaves the node list null, and the later history step for that feed
			// is then skipped rather than failing the sync.
			if(document != null) nodeListManga = document.getElementsByTagName("item");
			
			document = ConnectionUtil.getXML(ConnectionUtil.RSS_ANIME + username);
			if(document != null) nodeListAnime = document.getElementsByTagName("item");
			
			jsonAnime = ConnectionUtil.get(ConnectionUtil.SECONDATY_API_HOST + "animelist/" + context.getSharedPreferences("CREDENTIALS", Context.MODE_PRIVATE).getString("username", ""), context);
			jsonManga = ConnectionUtil.get(ConnectionUtil.SECONDATY_API_HOST + "mangalist/"  + context.getSharedPreferences("CREDENTIALS", Context.MODE_PRIVATE).getString("username", ""), context);
		} catch (JSONException e) {
			result = 1;
			notificationManager.cancel(0);
			e.printStackTrace();
		} catch (IOException e) {
			result = 1;
			notificationManager.cancel(0);
			e.printStackTrace();
		}
		
		// Nothing is written unless every download above completed without a JSON or IO exception.
		if(result == 0){
			try{
				saveManga(jsonManga);
				saveAnime(jsonAnime);
				
				// History is cleared only after both lists are saved. Each run therefore replaces
				// the whole history rather than appending to it, and lookups in saveHistory can
				// find items the list step just stored.
				dbAdapter.deleteHistory();
				
				if(nodeListManga != null) saveHistory(nodeListManga, false);
				if(nodeListAnime != null) saveHistory(nodeListAnime, true);
				
			} catch (JSONException e) {
				result = 1;
				e.printStackTrace();
				notificationManager.cancel(0);
			} catch (IOException e) {
				result = 1;
				e.printStackTrace();
				e.printStackTrace();
			}
		}
		
		return result;
	}

	@Override
	protected void onPreExecute() {
		// Notification id 0 is the same id that every exit path cancels.
		notificationManager.notify(0, notification);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		try{
			 // A failure shows a long toast. On success, the broadcast with the synchronize action
			 // lets registered receivers refresh after the database changes.
			 if(result == 1){
					Toast.makeText(this.context, this.context.getResources().getString(R.string.failed_load_data), Toast.LENGTH_LONG).show();
					notificationManager.cancel(0);
			 }else{
				 Intent intent = new Intent();
				 intent.setAction("com.dorviria.mal.action.synchronize");
				 this.context.sendBroadcast(intent);
				 notificationManager.cancel(0);
			 }
		}catch(Exception e){
			Toast.makeText(this.context, this.context.getResources().getString(R.string.failed_load_data), Toast.LENGTH_LONG).show();
			notificationManager.cancel(0);
			e.printStackTrace();
		}
	}
	
	/**
	 * Ids already present are updated in place, which keeps their stored priority. Only new ids
	 * get priority "0" and are inserted. The id list is read once, before the loop.
	 */
	private void saveAnime(JSONObject jsonObject) throws JSONException{
		List<String> allAnime = this.dbAdapter.getAllAnime();
		
		JSONArray animeArray = jsonObject.getJSONArray("anime");
		for(int i = 0; i < animeArray.length(); i++){
			JSONObject jObject = animeArray.getJSONObject(i);
			Anime anime = new Anime();
			anime.setId(jObject.getString("id"));
			anime.setTitle(jObject.getString("title"));
			anime.setType(jObject.getString("type"));
			anime.setImageUrl(jObject.getString("image_url"));
			anime.setEpisode(jObject.getString("episodes"));
			anime.setStatus(jObject.getString("status"));
			anime.setWatchedEpisode(jObject.getString("watched_episodes"));
			anime.setWathcedStatus(AnimeUtil.parsingWatchedStatus(jObject.getString("watched_status")));
			anime.setScore(jObject.getString("score"));
			if(allAnime.contains(anime.getId())){
				this.dbAdapter.updateAnime(anime);
			}else{
				anime.setPriority("0");
				this.dbAdapter.saveAnime(anime);
			}
		}
	}

	/**
	 * Works like saveAnime for the "manga" array.
	 */
	private void saveManga(JSONObject jsonObject) throws JSONException{
		List<String> allManga = this.dbAdapter.getAllManga();
		
		JSONArray mangaArray = jsonObject.getJSONArray("manga");
		for(int i = 0; i < mangaArray.length(); i++){
			JSONObject jObject = mangaArray.getJSONObject(i);
			Manga manga = new Manga();
			manga.setId(jObject.getString("id"));
			manga.setTitle(jObject.getString("title"));
			manga.setType(jObject.getString("type"));
			manga.setChapterRead(jObject.getString("chapters_read"));
			
			String chapters = jObject.getString("chapters");
			// A JSON null read through getString comes back as the text "null", so a missing
			// chapter count is stored as "0".
			if(chapters.equalsIgnoreCase("null")) chapters = "0";
			manga.setChapters(chapters);
			
			String volumes = jObject.getString("volumes");
			if(volumes.equalsIgnoreCase("null")) volumes = "0";
			manga.setVolumes(volumes);
			
			manga.setVolumesRead(jObject.getString("volumes_read"));
			manga.setScore(jObject.getString("score"));
			manga.setStatus(jObject.getString("status"));
			manga.setReadStatus(MangaUtil.parsingReadStatus(jObject.getString("read_status")));
			manga.setImageUrl(jObject.getString("image_url"));
			
			if(allManga.contains(manga.getId())){
				this.dbAdapter.updateManga(manga);
			}else{
				manga.setPriority("0");
				this.dbAdapter.saveManga(manga);
			}
		}
	}
	
	/**
	 * Builds one History row per feed item. isAnime selects which id field is set and which lookup
	 * supplies the cover image.
	 */
	private void saveHistory(NodeList nodes, boolean isAnime) throws JSONException, IOException{
		for(int i = 0; i < nodes.getLength(); i++){
	    	Node node = nodes.item(i);
	    	Element e = (Element)node;
	    	
	    	// Only element nodes are turned into history rows.
	    	if(node.getNodeType() == Node.ELEMENT_NODE){
		    	String link = e.getElementsByTagName("link").item(0).getTextContent();
				// Drops the first 29 characters of the link text. The id is whatever follows, up
				// to the next slash; a link with no further slash makes indexOf return -1 and
				// substring throw.
				String idContent = link.substring(29, e.getElementsByTagName("link").item(0).getTextContent().length());
				String id = idContent.substring(0, idContent.indexOf("/"));
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String updateDate = null;
				
				try{
					// The feed date is parsed with Locale.US so English day and month names parse
					// on any device locale, then reformatted as "yyyy-MM-dd HH:mm:ss". On a parse
					// failure updateDate stays null and the row is still stored.
					updateDate = dateFormat.format(new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).parse(e.getElementsByTagName("pubDate").item(0).getTextContent()));
				}catch (DOMException exc) {
					exc.printStackTrace();
				} catch (ParseException exc) {
					exc.printStackTrace();
				}
				
				String title = e.getElementsByTagName("title").item(0).getTextContent();
				History history = new History();
				// Removes the last three characters of the title; a 10-character title keeps 7.
				// Titles shorter than three characters throw here.
				history.setTitle(title.substring(0, title.length() - 3));
				history.setUpdateDate(updateDate);
				
				if(isAnime){
					/* Add history type Anime */
					history.setMangaId("");
					history.setType("anime");
					history.setAnimeId(id);
					String desc = e.getElementsByTagName("description").item(0).getTextContent();
					history.setDescription(desc.substring(0, desc.length() - 3));
					
					// An anime missing from the database costs one extra request to the secondary
					// API, made only to obtain its image URL.
					if(dbAdapter.getAnimeById(id) == null){
						/* Not exists in database */
						
						JSONObject animeObject = ConnectionUtil.get(ConnectionUtil.SECONDATY_API_HOST + "anime/" + id, context);
						Anime anime = AnimeUtil.parsingAnimeFromJson(animeObject);
						dbAdapter.insertHistory(history, anime.getImageUrl());
					}else{
						/* Exists in database */
						dbAdapter.insertHistory(history, dbAdapter.getAnimeById(id).getImageUrl());
					}
				}else{
					/* Add history type Manga */
					history.setMangaId(id);
					history.setType("manga");
					history.setAnimeId("");
					String desc = e.getElementsByTagName("description").item(0).getTextContent();
					// Watching wording is rewritten to reading wording, for example "Plan to
					// Watch" to "Plan to Read", before the last three characters are trimmed.
					String tempDesc = desc.replace("Watching", "Reading");
					tempDesc = tempDesc.replace("Plan to Watch", "Plan to Read");
					history.setDescription(tempDesc.substring(0, tempDesc.length() - 3));
					
					// An unknown manga is fetched from the API just for its image, as in the anime
					// branch.
					if(dbAdapter.getMangaById(id) == null){
						/* Not exists in database */
						
						JSONObject mangaObject = ConnectionUtil.get(ConnectionUtil.SECONDATY_API_HOST + "manga/" + id, context);
						Manga manga = MangaUtil.parsingMangaFromJson(mangaObject);
						dbAdapter.insertHistory(history, manga.getImageUrl());
					}else{
						/* Exists in database */
						dbAdapter.insertHistory(history, dbAdapter.getMangaById(id).getImageUrl());
					}
				}
	    	}
		}
	}
}
