/*
 * Reads and writes a local anime and manga list through a content provider, using five table URIs
 * for anime, manga, statistics, history and related entries. A typical entry comes in through
 * saveAnime or saveManga as a row marked "not sync". Then updateAnimeSync or updateMangaSync fills
 * in the detail columns, sets status_sync to "sync", inserts relation rows and caches the cover
 * image. The getters later rebuild entity objects column by column. History rows are matched on
 * the manga id, anime id and type together, so hasHistory lets a caller choose between
 * updateHistory and insertHistory. Each query cursor is closed on the normal path before the
 * method returns.
 */
package com.dorviria.mal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.dorviria.mal.entity.Anime;
import com.dorviria.mal.entity.History;
import com.dorviria.mal.entity.Manga;
import com.dorviria.mal.entity.Related;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no row data between calls: each method goes straight to the content resolver, and the only
 * instance state is the context and the five table URIs.
 */
public class MalDatabaseAdapter {
	/**
	 * Each URI is CONTENT_PATH followed by one entry of TABLES, and the index picks the table,
	 * here 0 for anime. The order of TABLES must stay aligned with these five fields.
	 */
	private Uri dbUriAnime = Uri.parse(MalDatabaseContentProvider.CONTENT_PATH
			+ MalDatabaseContentProvider.TABLES[0]);

	private Uri dbUriManga = Uri.parse(MalDatabaseContentProvider.CONTENT_PATH
			+ MalDatabaseContentProvider.TABLES[1]);
	
	private Uri dbUriStatistic = Uri.parse(MalDatabaseContentProvider.CONTENT_PATH
			+ MalDatabaseContentProvider.TABLES[2]);
	
	private Uri dbUriHistory = Uri.parse(MalDatabaseContentProvider.CONTENT_PATH
			+ MalDatabaseContentProvider.TABLES[3]);
	
	private Uri dbUriRelated = Uri.parse(MalDatabaseContentProvider.CONTENT_PATH
			+ MalDatabaseContentProvider.TABLES[4]);
	
	/**
	 * Supplies the content resolver for every query and the cache directories used by saveCache.
	 */
	private Context context;

	public MalDatabaseAdapter(Context context) {
		this.context = context;
	}

	/**
	 * No selection is passed, so every anime row gets priority "2", written as a string. The count
	 * of changed rows is dropped. getAnimeOverall sorts by this column when sort is not 1.
	 */
	public void updateAnimePriority() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("priority", "2");

		context.getContentResolver().update(dbUriAnime, contentValues, null,
				null);
	}

	/**
	 * Same as updateAnimePriority, but sets every manga row's priority to "0".
	 */
	public void updateMangaPriority() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("priority", "0");

		context.getContentResolver().update(dbUriManga, contentValues, null,
				null);
	}

	/**
	 * A null selection makes the provider remove all rows of the anime table. Relation and history
	 * rows are not touched here.
	 */
	public void deleteAllAnime() {
		context.getContentResolver().delete(dbUriAnime, null, null);
	}

	public void deleteAllManga() {
		context.getContentResolver().delete(dbUriManga, null, null);
	}

	/**
	 * True when the anime table has at least one row; the count comes from a query over the whole
	 * table with all columns.
	 */
	public boolean isAnimeDataExist() {
		Cursor cursor = context.getContentResolver().query(dbUriAnime, null,
				null, null, null);
		boolean result = false;
		if (cursor.getCount() != 0) {
			result = true;
			cursor.close();
		} else {
			result = false;
			cursor.close();
		}
		return result;
	}

	/**
	 * Manga counterpart of isAnimeDataExist: true when the manga table has any row.
	 */
	public boolean isMangaDataExist() {
		Cursor cursor = context.getContentResolver().query(dbUriManga, null,
				null, null, null);
		boolean result = false;
		if (cursor.getCount() != 0) {
			result = true;
			cursor.close();
		} else {
			result = false;
			cursor.close();
		}
		return result;
	}

	/**
	 * Looks up the id column with a bound argument, so the id is passed as a parameter rather than
	 * spliced into the SQL. Returns true when one or more rows match.
	 */
	public boolean hasAnime(String id) {
		Cursor cursor = context.getContentResolver().query(dbUriAnime, null,
				"id = ?", new String[] { id }, null);
		boolean result = false;
		if (cursor.getCount() != 0) {
			result = true;
			cursor.close();
		} else {
			result = false;
			cursor.close();
		}
		return result;
	}

	/**
	 * True when a manga row with this id exists, checked the same way as hasAnime.
	 */
	public boolean hasManga(String id) {
		Cursor cursor = context.getContentResolver().query(dbUriManga, null,
				"id = ?", new String[] { id }, null);
		boolean result = false;
		if (cursor.getCount() != 0) {
			result = true;
			cursor.close();
		} else {
			result = false;
			cursor.close();
		}
		return result;
	}

	/**
	 * Compares the local row count with an expected total. For example, count 12 with 12 stored
	 * rows gives true, while 11 or 13 rows give false.
	 */
	public boolean isAnimeSyncronized(int count) {
		Cursor cursor = context.getContentResolver().query(dbUriAnime, null,
				null, null, null);
		boolean result = false;
		if (cursor.getCount() == count) {
			result = true;
			cursor.close();
		} else {
			result = false;
			cursor.close();
		}
		return result;
	}

	/**
	 * Manga counterpart of isAnimeSyncronized: true only when the manga row count equals count
	 * exactly.
	 */
	public boolean isMangaSyncronized(int count) {
		Cursor cursor = context.getContentResolver().query(dbUriManga, null,
				null, null, null);
		boolean result = false;
		if (cursor.getCount() == count) {
			result = true;
			cursor.close();
		} else {
			result = false;
			cursor.close();
		}
		return result;
	}

	/**
	 * Counts anime rows whose wathced_status column exactly equals status; a status that no row
	 * has yields 0.
	 */
	public int countAnimeByStatus(String status) {
		Cursor cursor = context.getContentResolver().query(dbUriAnime, null,
				"wathced_status = ?", new String[] { status }, null);
		int result = 0;
		result = cursor.getCount();
		cursor.close();
		return result;
	}

	/**
	 * Manga counterpart of countAnimeByStatus, matching on read_status instead.
	 */
	public int countMangaByStatus(String status) {
		Cursor cursor = context.getContentResolver().query(dbUriManga, null,
				"read_status = ?", new String[] { status }, null);
		int result = 0;
		result = cursor.getCount();
		cursor.close();
		return result;
	}

	/**
	 * Total number of anime rows, taken from the cursor size of an unfiltered query.
	 */
	public int countAnime() {
		Cursor cursor = context.getContentResolver().query(dbUriAnime, null,
				null, null, null);
		int result = 0;
		result = cursor.getCount();
		cursor.close();
		return result;
	}

	/**
	 * Total number of manga rows, from an unfiltered query.
	 */
	public int countManga() {
		Cursor cursor = context.getContentResolver().query(dbUriManga, null,
				null, null, null);
		int result = 0;
		result = cursor.getCount();
		cursor.close();
		return result;
	}

	/**
	 * Collects only the id column of every anime row, in the order the provider returns them. An
	 * empty table gives an empty list, not null.
	 */
	public List<String> getAllAnime() {
		Cursor cursor = context.getContentResolver().query(dbUriAnime, null,
				null, null, null);
		List<String> animes = new ArrayList<String>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				animes.add(cursor.getString(cursor.getColumnIndex("id")));
			}
		}
		cursor.close();
		return animes;
	}

	/**
	 * Ids of every manga row, or an empty list when the table is empty.
	 */
	public List<String> getAllManga() {
		Cursor cursor = context.getContentResolver().query(dbUriManga, null,
				null, null, null);
		List<String> mangas = new ArrayList<String>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				mangas.add(cursor.getString(cursor.getColumnIndex("id")));
			}
		}
		cursor.close();
		return mangas;
	}

	/**
	 * Returns a two-element array with anime_days at index 0 and manga_days at index 1, the same
	 * layout saveStatistic takes. Only the first row is read, and a row is expected to exist.
	 */
	public String[] getStatistic() {
		Cursor cursor = context.getContentResolver().query(dbUriStatistic, null,
				null, null, null);
		cursor.moveToFirst();
		String[] data = new String[] { cursor.getString(cursor.getColumnIndex("anime_days")), cursor.getString(cursor.getColumnIndex("manga_days")) };
		cursor.close();
		return data;
	}

	/**
	 * Removes the anime row with this id. Related rows keyed by it are not removed here.
	 */
	public void deleteAnime(String id) {
		context.getContentResolver().delete(dbUriAnime, "id = ?",
				new String[] { id });
	}

	/**
	 * Removes only the manga row with this id.
	 */
	public void deleteManga(String id) {
		context.getContentResolver().delete(dbUriManga, "id = ?",
				new String[] { id });
	}

	/**
	 * Clears the statistic table before inserting, so after a successful call it holds exactly one
	 * row, which getStatistic reads back. data needs at least two elements: index 0 for anime_days
	 * and index 1 for manga_days.
	 */
	public void saveStatistic(String[] data) {
		context.getContentResolver().delete(dbUriStatistic, null, null);
		ContentValues contentValues = new ContentValues();
		contentValues.put("anime_days", data[0]);
		contentValues.put("manga_days", data[1]);
		context.getContentResolver().insert(dbUriStatistic, contentValues);
	}
	
	/**
	 * True when the row's status_sync is "sync" in any letter case; saveAnime writes "not sync"
	 * and updateAnimeSync writes "sync". The row for id must exist, because the first row is read
	 * without a count check.
	 */
	public boolean isAnimeSync(String id) {
		Cursor cursor = context.getContentResolver().query(dbUriAnime, null,
				"id = ?", new String[] { id }, null);
		cursor.moveToFirst();
		String statusSync = cursor.getString(cursor
				.getColumnIndex("status_sync"));
		boolean result = statusSync.equalsIgnoreCase("sync");
		cursor.close();
		return result;
	}

	/**
	 * Manga counterpart of isAnimeSync. The row must exist and status_sync must be non-null for
	 * the comparison.
	 */
	public boolean isMangaSync(String id) {
		Cursor cursor = context.getContentResolver().query(dbUriManga, null,
				"id = ?", new String[] { id }, null);
		cursor.moveToFirst();
		String statusSync = cursor.getString(cursor
				.getColumnIndex("status_sync"));
		boolean result = statusSync.equalsIgnoreCase("sync");
		cursor.close();
		return result;
	}

	/**
	 * Rebuilds one Anime from its row, or returns null when no row has this id. Only the first
	 * matching row is used, and the relations are fetched with a second query through
	 * getRelatedAnime.
	 */
	public Anime getAnimeById(String id) {
		Cursor cursor = context.getContentResolver().query(dbUriAnime, null,
				"id = ?", new String[] { id }, null);
		Anime anime = null;
		if (cursor != null && cursor.getCount() != 0) {
			anime = new Anime();
			cursor.moveToFirst();
			anime.setId(cursor.getString(cursor.getColumnIndex("id")));
			anime.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			anime.setType(cursor.getString(cursor.getColumnIndex("type")));
			anime.setStatus(cursor.getString(cursor.getColumnIndex("status")));
			anime.setEpisode(cursor.getString(cursor.getColumnIndex("episode")));
			anime.setClassification(cursor.getString(cursor
					.getColumnIndex("classification")));
			anime.setSynopsis(cursor.getString(cursor
					.getColumnIndex("synopsis")));
			anime.setMemberScore(cursor.getString(cursor
					.getColumnIndex("member_score")));
			anime.setRank(cursor.getString(cursor.getColumnIndex("rank")));
			anime.setPopularityRank(cursor.getString(cursor
					.getColumnIndex("popularity_rank")));
			anime.setMemberCount(cursor.getString(cursor
					.getColumnIndex("member_count")));
			anime.setFavoriteCount(cursor.getString(cursor
					.getColumnIndex("favorite_count")));
			anime.setGenre(cursor.getString(cursor.getColumnIndex("genre")));
			anime.setWatchedEpisode(cursor.getString(cursor
					.getColumnIndex("watched_episode")));
			anime.setWathcedStatus(cursor.getString(cursor
					.getColumnIndex("wathced_status")));
			anime.setScore(cursor.getString(cursor.getColumnIndex("score")));
			anime.setEnglish(cursor.getString(cursor.getColumnIndex("english")));
			anime.setSynonyms(cursor.getString(cursor
					.getColumnIndex("synonyms")));
			anime.setJapanese(cursor.getString(cursor
					.getColumnIndex("japanese")));
			anime.setAdaptation(cursor.getString(cursor
					.getColumnIndex("adaptation")));
			anime.setPrequel(cursor.getString(cursor.getColumnIndex("prequel")));
			anime.setSequel(cursor.getString(cursor.getColumnIndex("sequel")));
			anime.setSideStory(cursor.getString(cursor
					.getColumnIndex("side_story")));
			anime.setSpinOff(cursor.getString(cursor.getColumnIndex("spin_off")));
			anime.setAlternative(cursor.getString(cursor
					.getColumnIndex("alternative")));
			anime.setStatusSync(cursor.getString(cursor
					.getColumnIndex("status_sync")));
			anime.setTags(cursor.getString(cursor.getColumnIndex("tags")));
			anime.setComments(cursor.getString(cursor.getColumnIndex("comments")));
			anime.setStartDate(cursor.getString(cursor.getColumnIndex("start_date")));
			anime.setEndDate(cursor.getString(cursor.getColumnIndex("end_date")));
			anime.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
			anime.setPriority(cursor.getString(cursor.getColumnIndex("priority")));
			// Relations come from the related table rows whose master_id equals this id and whose
			// is_anime is 1.
			anime.setRelations(getRelatedAnime(cursor.getString(cursor.getColumnIndex("id"))));
		}
		cursor.close();
		return anime;
	}
	
	/**
	 * Builds a Related for each row whose master_id is id and whose is_anime is 1. getRelatedManga
	 * runs the same query with is_anime 0, so one master id can have separate anime and manga
	 * relation sets.
	 */
	public List<Related> getRelatedAnime(String id) {
		Cursor cursor = context.getContentResolver().query(dbUriRelated, null, "master_id = ? AND is_anime = 1", new String[]{id}, null);
		List<Related> relations = new ArrayList<Related>();
		if(cursor != null) {
			while(cursor.moveToNext()) {
				Related related = new Related();
				related.setAnime(cursor.getInt(cursor.getColumnIndex("is_anime")));
				related.setMasterId(cursor.getString(cursor.getColumnIndex("master_id")));
				related.setRelatedId(cursor.getString(cursor.getColumnIndex("related_id")));
				related.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				related.setType(cursor.getString(cursor.getColumnIndex("type")));
				relations.add(related);
			}
		}
		cursor.close();
		return relations;
	}

	/**
	 * Manga counterpart of getAnimeById; returns null when no row matches. Some manga columns are
	 * named differently from the anime table, such as synonym, related_manga, alternative_version
	 * and anime_adaptation.
	 */
	public Manga getMangaById(String id) {
		Cursor cursor = context.getContentResolver().query(dbUriManga, null,
				"id = ?", new String[] { id }, null);
		Manga manga = null;
		if (cursor != null && cursor.getCount() != 0) {
			manga = new Manga();
			cursor.moveToFirst();

			manga.setId(cursor.getString(cursor.getColumnIndex("id")));
			manga.setChapterRead(cursor.getString(cursor
					.getColumnIndex("chapter_read")));
			manga.setChapters(cursor.getString(cursor
					.getColumnIndex("chapters")));
			manga.setFavoriteCount(cursor.getString(cursor
					.getColumnIndex("favorite_count")));
			manga.setGenres(cursor.getString(cursor.getColumnIndex("genres")));
			manga.setId(cursor.getString(cursor.getColumnIndex("id")));
			manga.setImageUrl(cursor.getString(cursor
					.getColumnIndex("image_url")));
			manga.setListedMangaId(cursor.getString(cursor
					.getColumnIndex("listed_manga_id")));
			manga.setMemberCount(cursor.getString(cursor
					.getColumnIndex("member_count")));
			manga.setMemberScore(cursor.getString(cursor
					.getColumnIndex("member_score")));
			manga.setPopularityRank(cursor.getString(cursor
					.getColumnIndex("popularity_rank")));
			manga.setRank(cursor.getString(cursor.getColumnIndex("rank")));
			manga.setReadStatus(cursor.getString(cursor
					.getColumnIndex("read_status")));
			manga.setScore(cursor.getString(cursor.getColumnIndex("score")));
			manga.setStatus(cursor.getString(cursor.getColumnIndex("status")));
			manga.setSynopsis(cursor.getString(cursor
					.getColumnIndex("synopsis")));
			manga.setTags(cursor.getString(cursor.getColumnIndex("tags")));
			manga.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			manga.setType(cursor.getString(cursor.getColumnIndex("type")));
			manga.setVolumes(cursor.getString(cursor.getColumnIndex("volumes")));
			manga.setVolumesRead(cursor.getString(cursor
					.getColumnIndex("volumes_read")));
			manga.setEnglish(cursor.getString(cursor.getColumnIndex("english")));
			manga.setJapanese(cursor.getString(cursor
					.getColumnIndex("japanese")));
			manga.setSynonyms(cursor.getString(cursor
					.getColumnIndex("synonym")));
			manga.setRelatedManga(cursor.getString(cursor
					.getColumnIndex("related_manga")));
			manga.setAlternative(cursor.getString(cursor
					.getColumnIndex("alternative_version")));
			manga.setListedMangaId(cursor.getString(cursor
					.getColumnIndex("listed_manga_id")));
			manga.setAnimeAdaptation(cursor.getString(cursor
					.getColumnIndex("anime_adaptation")));
			manga.setStartDate(cursor.getString(cursor.getColumnIndex("start_date")));
			manga.setEndDate(cursor.getString(cursor.getColumnIndex("end_date")));
			manga.setComments(cursor.getString(cursor.getColumnIndex("comments")));
			manga.setPriority(cursor.getString(cursor.getColumnIndex("priority")));
			manga.setStatusSync(cursor.getString(cursor.getColumnIndex("status_sync")));
			// Manga relations are read through getRelatedManga, which filters on is_anime = 0.
			manga.setRelated(getRelatedManga(cursor.getString(cursor.getColumnIndex("id"))));
		}
		cursor.close();
		return manga;
	}
	
	/**
	 * Related rows for a manga master id, with the same mapping as getRelatedAnime but filtered on
	 * is_anime = 0.
	 */
	public List<Related> getRelatedManga(String id) {
		Cursor cursor = context.getContentResolver().query(dbUriRelated, null, "master_id = ? AND is_anime = 0", new String[]{id}, null);
		List<Related> relations = new ArrayList<Related>();
		if(cursor != null) {
			while(cursor.moveToNext()) {
				Related related = new Related();
				related.setAnime(cursor.getInt(cursor.getColumnIndex("is_anime")));
				related.setMasterId(cursor.getString(cursor.getColumnIndex("master_id")));
				related.setRelatedId(cursor.getString(cursor.getColumnIndex("related_id")));
				related.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				related.setType(cursor.getString(cursor.getColumnIndex("type")));
				relations.add(related);
			}
		}
		cursor.close();
		return relations;
	}

	/**
	 * Fills in the detail columns of the anime row matched by id and marks it "sync". User-edited
	 * columns such as watched_episode, score and wathced_status are not written, so a sync leaves
	 * the stored progress as it is. If no row has this id, the update changes nothing, but the
	 * image is still cached and the relation rows are still inserted.
	 */
	public void updateAnimeSync(Anime anime) {
		ContentValues contentValuesAnime = new ContentValues();
		contentValuesAnime.put("english", anime.getEnglish());
		contentValuesAnime.put("japanese", anime.getJapanese());
		contentValuesAnime.put("synonyms", anime.getSynonyms());
		contentValuesAnime.put("synopsis", anime.getSynopsis());
		contentValuesAnime.put("rank", anime.getRank());
		contentValuesAnime.put("popularity_rank", anime.getPopularityRank());
		contentValuesAnime.put("status", anime.getStatus());
		contentValuesAnime.put("genre", anime.getGenre());
		contentValuesAnime.put("classification", anime.getClassification());
		contentValuesAnime.put("member_score", anime.getMemberScore());
		contentValuesAnime.put("member_count", anime.getMemberCount());
		contentValuesAnime.put("favorite_count", anime.getFavoriteCount());
		contentValuesAnime.put("parent_story", anime.getParentStory());
		contentValuesAnime.put("listed_anime_id", anime.getListedAnimeId());
		contentValuesAnime.put("adaptation", anime.getAdaptation());
		contentValuesAnime.put("side_story", anime.getSideStory());
		contentValuesAnime.put("prequel", anime.getPrequel());
		contentValuesAnime.put("sequel", anime.getSequel());
		contentValuesAnime.put("alternative", anime.getAlternative());
		contentValuesAnime.put("spin_off", anime.getSpinOff());
		// Writing "sync" here makes isAnimeSync return true for this id after saveAnime stored it
		// as "not sync".
		contentValuesAnime.put("status_sync", "sync");
		context.getContentResolver().update(dbUriAnime, contentValuesAnime,
				"id = ?", new String[] { anime.getId() });
		
		// Downloads the cover and writes it as anime_<id> in the cache folder. This is a blocking
		// network read on the calling thread.
		saveCache("anime", anime.getId(), anime.getImageUrl());
		
		// Each relation becomes one inserted row in the related table; a null or empty list
		// inserts nothing.
		if(anime.getRelations() != null && anime.getRelations().size() != 0) {
			for(Related r : anime.getRelations()) {
				ContentValues contentValuesRelated = new ContentValues();
				// This value decides whether getRelatedAnime (is_anime = 1) or getRelatedManga
				// (is_anime = 0) returns the row.
				contentValuesRelated.put("is_anime", r.isAnime());
				contentValuesRelated.put("master_id", r.getMasterId());
				contentValuesRelated.put("related_id", r.getRelatedId());
				contentValuesRelated.put("title", r.getTitle());
				contentValuesRelated.put("type", r.getType());
				context.getContentResolver().insert(dbUriRelated, contentValuesRelated);
			}
		}
	}

	/**
	 * Manga counterpart of updateAnimeSync. It writes the detail columns, including image_url, for
	 * the row with this id, marks it "sync", caches the cover as manga_<id> and inserts one
	 * related row per entry. User-edited columns such as read_status, chapter_read and
	 * volumes_read are not written.
	 */
	public void updateMangaSync(Manga manga) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("alternative_version", manga.getAlternative());
		contentValues.put("anime_adaptation", manga.getAnimeAdaptation());
		contentValues.put("chapters", manga.getChapters());
		contentValues.put("english", manga.getEnglish());
		contentValues.put("favorite_count", manga.getFavoriteCount());
		contentValues.put("genres", manga.getGenres());
		contentValues.put("image_url", manga.getImageUrl());
		contentValues.put("japanese", manga.getJapanese());
		contentValues.put("listed_manga_id", manga.getListedMangaId());
		contentValues.put("member_count", manga.getMemberCount());
		contentValues.put("member_score", manga.getMemberScore());
		contentValues.put("popularity_rank", manga.getPopularityRank());
		contentValues.put("rank", manga.getRank());
		contentValues.put("related_manga", manga.getRelatedManga());
		contentValues.put("status", manga.getStatus());
		contentValues.put("status_sync", "sync");
		contentValues.put("synonym", manga.getSynonyms());
		contentValues.put("synopsis", manga.getSynopsis());
		contentValues.put("tags", manga.getTags());
		contentValues.put("type", manga.getType());
		contentValues.put("status_sync", "sync");
		context.getContentResolver().update(dbUriManga, contentValues,
				"id = ?", new String[] { manga.getId() });
		saveCache("manga", manga.getId(), manga.getImageUrl());
		
		if(manga.getRelated() != null && manga.getRelated().size() != 0) {
			for(Related r : manga.getRelated()) {
				ContentValues contentValuesRelated = new ContentValues();
				contentValuesRelated.put("is_anime", r.isAnime());
				contentValuesRelated.put("master_id", r.getMasterId());
				contentValuesRelated.put("related_id", r.getRelatedId());
				contentValuesRelated.put("title", r.getTitle());
				contentValuesRelated.put("type", r.getType());
				context.getContentResolver().insert(dbUriRelated, contentValuesRelated);
			}
		}
	}
	
	/**
	 * Caches a manga cover under manga_<id> without touching any table; like every saveCache call,
	 * it reads from the network.
	 */
	public void saveImageManga(String id, String imageUrl) {
		saveCache("manga", id, imageUrl);
	}

	/**
	 * Inserts a new anime row. Each null text field is stored as "" and a null priority as "0", so
	 * readers get empty strings rather than nulls for these columns. The row stays "not sync"
	 * until updateAnimeSync runs for the same id. hasAnime can tell beforehand whether the id is
	 * already stored.
	 */
	public void saveAnime(Anime anime) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", anime.getId());
		contentValues.put("title", anime.getTitle() == null ? "" : anime
				.getTitle());
		contentValues.put("english", anime.getEnglish() == null ? "" : anime
				.getEnglish());
		contentValues.put("japanese", anime.getJapanese() == null ? "" : anime
				.getJapanese());
		contentValues.put("synonyms", anime.getSynonyms() == null ? "" : anime
				.getSynonyms());
		contentValues.put("synopsis", anime.getSynopsis() == null ? "" : anime
				.getSynopsis());
		contentValues
				.put("type", anime.getType() == null ? "" : anime.getType());
		contentValues
				.put("rank", anime.getRank() == null ? "" : anime.getRank());
		contentValues.put("popularity_rank",
				anime.getPopularityRank() == null ? "" : anime
						.getPopularityRank());
		contentValues.put("image_url", anime.getImageUrl() == null ? "" : anime
				.getImageUrl());
		contentValues.put("episode", anime.getEpisode() == null ? "" : anime
				.getEpisode());
		contentValues.put("status", anime.getStatus() == null ? "" : anime
				.getStatus());
		contentValues.put("start_date",
				anime.getStartDate() == null ? "" : anime.getStartDate());
		contentValues.put("end_date",
				anime.getEndDate() == null ? "" : anime.getEndDate());
		contentValues
				.put("genre", anime.getGenre() == null ? "" : anime.getGenre());
		contentValues
				.put("tags", anime.getTags() == null ? "" : anime.getTags());
		contentValues.put("classification",
				anime.getClassification() == null ? "" : anime
						.getClassification());
		contentValues
				.put("member_score",
						anime.getMemberScore() == null ? "" : anime
								.getMemberScore());
		contentValues
				.put("member_count",
						anime.getMemberCount() == null ? "" : anime
								.getMemberCount());
		contentValues
				.put("favorite_count",
						anime.getFavoriteCount() == null ? "" : anime
								.getFavoriteCount());
		contentValues.put("parent_story",
				anime.getParentStory() == null ? "" : anime.getParentStory());
		contentValues.put("listed_anime_id",
				anime.getListedAnimeId() == null ? "" : anime
						.getListedAnimeId());
		contentValues.put("watched_episode",
				anime.getWatchedEpisode() == null ? "" : anime
						.getWatchedEpisode());
		contentValues.put("score", anime.getScore() == null ? ""
				: anime.getScore());
		contentValues.put("wathced_status",
				anime.getWathcedStatus() == null ? "" : anime
						.getWathcedStatus());

		contentValues.put("adaptation",
				anime.getAdaptation() == null ? "" : anime.getAdaptation());
		contentValues.put("side_story",
				anime.getSideStory() == null ? "" : anime.getSideStory());
		contentValues.put("prequel",
				anime.getPrequel() == null ? "" : anime.getPrequel());
		contentValues.put("sequel",
				anime.getSequel() == null ? "" : anime.getSequel());
		contentValues.put("alternative",
				anime.getAlternative() == null ? "" : anime.getAlternative());
		contentValues.put("spin_off",
				anime.getSpinOff() == null ? "" : anime.getSpinOff());
		contentValues.put("comments",
				anime.getComments() == null ? "" : anime.getComments());
		// Priority defaults to "0" rather than "", the same value updateMangaPriority writes for
		// manga.
		contentValues.put("priority", anime.getPriority() == null ? "0" : anime.getPriority());
		// Every new row starts unsynced; updateAnimeSync is the method here that changes this
		// flag.
		contentValues.put("status_sync", "not sync");
		context.getContentResolver().insert(dbUriAnime, contentValues);
	}

	/**
	 * Manga counterpart of saveAnime: null fields become "", a null priority becomes "0", and
	 * status_sync starts as "not sync". Only list and summary columns are written here;
	 * updateMangaSync and the user update methods fill in the rest.
	 */
	public void saveManga(Manga manga) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", manga.getId());
		contentValues.put("title", manga.getTitle() == null ? "" : manga
				.getTitle());
		contentValues.put("rank",
				manga.getRank() == null ? "" : manga.getRank());
		contentValues.put("image_url", manga.getImageUrl() == null ? "" : manga
				.getImageUrl());
		contentValues
				.put("type", manga.getType() == null ? "" : manga.getType());
		contentValues.put("status",
				manga.getStatus() == null ? "" : manga.getStatus());
		contentValues.put("volumes",
				manga.getVolumes() == null ? "" : manga.getVolumes());
		contentValues.put("chapters",
				manga.getChapters() == null ? "" : manga.getChapters());
		contentValues.put("genres",
				manga.getGenres() == null ? "" : manga.getGenres());
		contentValues
				.put("member_score",
						manga.getMemberScore() == null ? "" : manga
								.getMemberScore());
		contentValues
				.put("member_count",
						manga.getMemberCount() == null ? "" : manga
								.getMemberCount());
		contentValues.put("popularity_rank",manga.getPopularityRank() == null ? "" : manga
								.getPopularityRank());
		contentValues.put("favorite_count",manga.getFavoriteCount() == null ? "" : manga
						.getFavoriteCount());
		contentValues
				.put("tags", manga.getTags() == null ? "" : manga.getTags());
		contentValues.put("synopsis",
				manga.getSynopsis() == null ? "" : manga.getSynopsis());
		contentValues.put("read_status",
				manga.getReadStatus() == null ? "" : manga.getReadStatus());
		contentValues.put("listed_manga_id",
				manga.getListedMangaId() == null ? "" : manga
						.getListedMangaId());
		contentValues.put("chapter_read",
				manga.getChapterRead() == null ? "" : manga.getChapterRead());
		contentValues.put("volumes_read",
				manga.getVolumesRead() == null ? "" : manga.getVolumesRead());
		contentValues
				.put("score", manga.getScore() == null ? "" : manga.getScore());
		contentValues.put("priority", manga.getPriority() == null ? "0" : manga.getPriority());
		contentValues.put("status_sync", "not sync");
		context.getContentResolver().insert(dbUriManga, contentValues);
	}

	/**
	 * Returns anime with the given wathced_status, ordered by title when sort is 1 and by priority
	 * descending for any other value; for example, sort 0 and sort 2 both give "priority DESC".
	 * Relations are not loaded here, so each Anime has none set.
	 */
	public List<Anime> getAnimeOverall(String status, int sort) {
		// Debug log of the sort value only; it has no effect on the query.
		Log.d("Database", sort + " asdas");
		Cursor cursor = context.getContentResolver().query(
				dbUriAnime,
				null,
				"wathced_status = ?",
				new String[] { status },
				sort == 1 ? "title ASC" : "priority DESC");
		List<Anime> animes = new ArrayList<Anime>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Anime anime = new Anime();
				anime.setAdaptation(cursor.getString(cursor
						.getColumnIndex("adaptation")));
				anime.setAlternative(cursor.getString(cursor
						.getColumnIndex("alternative")));
				anime.setClassification(cursor.getString(cursor
						.getColumnIndex("classification")));
				anime.setComments(cursor.getString(cursor
						.getColumnIndex("comments")));
				anime.setEndDate(cursor.getString(cursor
						.getColumnIndex("end_date")));
				anime.setEnglish(cursor.getString(cursor
						.getColumnIndex("english")));
				anime.setEpisode(cursor.getString(cursor
						.getColumnIndex("episode")));
				anime.setFavoriteCount(cursor.getString(cursor
						.getColumnIndex("favorite_count")));
				anime.setGenre(cursor.getString(cursor.getColumnIndex("genre")));
				anime.setId(cursor.getString(cursor.getColumnIndex("id")));
				anime.setImageUrl(cursor.getString(cursor
						.getColumnIndex("image_url")));
				anime.setJapanese(cursor.getString(cursor
						.getColumnIndex("japanese")));
				anime.setListedAnimeId(cursor.getString(cursor
						.getColumnIndex("listed_anime_id")));
				anime.setMemberCount(cursor.getString(cursor
						.getColumnIndex("member_count")));
				anime.setMemberScore(cursor.getString(cursor
						.getColumnIndex("member_score")));
				anime.setParentStory(cursor.getString(cursor
						.getColumnIndex("parent_story")));
				anime.setPopularityRank(cursor.getString(cursor
						.getColumnIndex("popularity_rank")));
				anime.setPrequel(cursor.getString(cursor
						.getColumnIndex("prequel")));
				anime.setRank(cursor.getString(cursor.getColumnIndex("rank")));
				anime.setScore(cursor.getString(cursor.getColumnIndex("score")));
				anime.setSequel(cursor.getString(cursor
						.getColumnIndex("sequel")));
				anime.setSideStory(cursor.getString(cursor
						.getColumnIndex("side_story")));
				anime.setSpinOff(cursor.getString(cursor
						.getColumnIndex("spin_off")));
				anime.setStartDate(cursor.getString(cursor
						.getColumnIndex("start_date")));
				anime.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				anime.setSynonyms(cursor.getString(cursor
						.getColumnIndex("synonyms")));
				anime.setSynopsis(cursor.getString(cursor
						.getColumnIndex("synopsis")));
				anime.setTags(cursor.getString(cursor.getColumnIndex("tags")));
				anime.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				anime.setType(cursor.getString(cursor.getColumnIndex("type")));
				anime.setPriority(cursor.getString(cursor.getColumnIndex("priority")));
				anime.setWatchedEpisode(cursor.getString(cursor.getColumnIndex("watched_episode")));
				anime.setWathcedStatus(cursor.getString(cursor.getColumnIndex("wathced_status")));
				// Each row is copied into its own Anime, so the list has one entry per matching
				// row.
				animes.add(anime);
			}
		}
		cursor.close();
		return animes;
	}

	/**
	 * Manga with the given read_status, always sorted by title ascending. Like getAnimeOverall, it
	 * leaves relations unset.
	 */
	public List<Manga> getMangaOverall(String status) {
		Cursor cursor = context.getContentResolver().query(dbUriManga, null,
				"read_status = ?", new String[] { status }, "title ASC");
		List<Manga> mangas = new ArrayList<Manga>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Manga manga = new Manga();
				manga.setChapterRead(cursor.getString(cursor
						.getColumnIndex("chapter_read")));
				manga.setChapters(cursor.getString(cursor.getColumnIndex("chapters")));
				manga.setFavoriteCount(cursor.getString(cursor
						.getColumnIndex("favorite_count")));
				manga.setGenres(cursor.getString(cursor.getColumnIndex("genres")));
				manga.setId(cursor.getString(cursor.getColumnIndex("id")));
				manga.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
				manga.setListedMangaId(cursor.getString(cursor
						.getColumnIndex("listed_manga_id")));
				manga.setMemberCount(cursor.getString(cursor.getColumnIndex("member_count")));
				manga.setMemberScore(cursor.getString(cursor.getColumnIndex("member_score")));
				manga.setPopularityRank(cursor.getString(cursor
						.getColumnIndex("popularity_rank")));
				manga.setRank(cursor.getString(cursor.getColumnIndex("rank")));
				manga.setReadStatus(cursor.getString(cursor.getColumnIndex("read_status")));
				manga.setScore(cursor.getString(cursor.getColumnIndex("score")));
				manga.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				manga.setSynopsis(cursor.getString(cursor.getColumnIndex("synopsis")));
				manga.setTags(cursor.getString(cursor.getColumnIndex("tags")));
				manga.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				manga.setType(cursor.getString(cursor.getColumnIndex("type")));
				manga.setVolumes(cursor.getString(cursor.getColumnIndex("volumes")));
				manga.setVolumesRead(cursor.getString(cursor.getColumnIndex("volumes_read")));
				manga.setPriority(cursor.getString(cursor.getColumnIndex("priority")));
				mangas.add(manga);
			}
		}
		cursor.close();
		return mangas;
	}

	/**
	 * Writes only the user-editable fields of the anime row matched by id and keeps the stored
	 * priority; updateAnimeWithPriority writes the same fields plus priority. A null getter value
	 * is stored as null, unlike saveAnime, which maps nulls to "".
	 */
	public void updateAnime(Anime anime) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("start_date", anime.getStartDate());
		contentValues.put("end_date", anime.getEndDate());
		contentValues.put("tags", anime.getTags());
		contentValues.put("watched_episode", anime.getWatchedEpisode());
		contentValues.put("wathced_status", anime.getWathcedStatus());
		contentValues.put("comments", anime.getComments());
		contentValues.put("score", anime.getScore());
		context.getContentResolver().update(dbUriAnime, contentValues,
				"id = ?", new String[] { anime.getId() });
	}
	
	/**
	 * Same as updateAnime, but also writes priority, which getAnimeOverall uses for its default
	 * sort.
	 */
	public void updateAnimeWithPriority(Anime anime) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("start_date", anime.getStartDate());
		contentValues.put("end_date", anime.getEndDate());
		contentValues.put("tags", anime.getTags());
		contentValues.put("watched_episode", anime.getWatchedEpisode());
		contentValues.put("wathced_status", anime.getWathcedStatus());
		contentValues.put("comments", anime.getComments());
		contentValues.put("score", anime.getScore());
		contentValues.put("priority", anime.getPriority());
		context.getContentResolver().update(dbUriAnime, contentValues,
				"id = ?", new String[] { anime.getId() });
	}

	/**
	 * Manga counterpart of updateAnime; priority is left as stored.
	 */
	public void updateManga(Manga manga) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("read_status", manga.getReadStatus());
		contentValues.put("chapter_read", manga.getChapterRead());
		contentValues.put("volumes_read", manga.getVolumesRead());
		contentValues.put("score", manga.getScore());
		contentValues.put("start_date", manga.getStartDate());
		contentValues.put("end_date", manga.getEndDate());
		contentValues.put("tags", manga.getTags());
		contentValues.put("comments", manga.getComments());
		context.getContentResolver().update(dbUriManga, contentValues,
				"id = ?", new String[] { manga.getId() });
	}
	
	/**
	 * Same as updateManga, but also writes priority.
	 */
	public void updateMangaWithPriority(Manga manga) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("read_status", manga.getReadStatus());
		contentValues.put("chapter_read", manga.getChapterRead());
		contentValues.put("volumes_read", manga.getVolumesRead());
		contentValues.put("score", manga.getScore());
		contentValues.put("start_date", manga.getStartDate());
		contentValues.put("end_date", manga.getEndDate());
		contentValues.put("tags", manga.getTags());
		contentValues.put("comments", manga.getComments());
		contentValues.put("priority", manga.getPriority());
		context.getContentResolver().update(dbUriManga, contentValues,
				"id = ?", new String[] { manga.getId() });
	}
	
	/**
	 * Inserts a history row, then caches imageUrl under the entity it refers to.
	 * history.getAnimeId() must not be null, because its length picks the cache name: a non-empty
	 * anime id gives anime_<animeId>, an empty one gives manga_<mangaId>.
	 */
	public void insertHistory(History history, String imageUrl) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("title", history.getTitle());
		contentValues.put("description", history.getDescription());
		contentValues.put("update_date", history.getUpdateDate());
		contentValues.put("type", history.getType());
		contentValues.put("anime_id", history.getAnimeId());
		contentValues.put("manga_id", history.getMangaId());
		context.getContentResolver().insert(dbUriHistory, contentValues);
		
		if(history.getAnimeId().length() != 0) {
			saveCache("anime", history.getAnimeId(), imageUrl);	
		} else {
			saveCache("manga", history.getMangaId(), imageUrl);
		}
	}
	
	/**
	 * True when a history row already has the same manga_id, anime_id and type; false when none
	 * does or the query returns a null cursor. All three values are bound arguments, so each must
	 * match exactly, including empty strings.
	 */
	public boolean hasHistory(History history) {
		Cursor cursor = context.getContentResolver().query(dbUriHistory, null, "manga_id = ? AND anime_id = ? AND type = ?", new String[] {history.getMangaId(),history.getAnimeId(),history.getType()}, null);
		boolean check = false;
		if(cursor != null) {
			if(cursor.getCount() > 0) {
				check = true;
			} else {
				check = false;
			}
			cursor.close();
		}
		
		return check;
	}
	
	/**
	 * Rewrites every column of the history row that matches the manga_id, anime_id and type that
	 * hasHistory checks. Pairing the two lets a caller update an entry instead of inserting a
	 * duplicate. Unlike insertHistory, this does not cache an image.
	 */
	public void updateHistory(History history) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("title", history.getTitle());
		contentValues.put("description", history.getDescription());
		contentValues.put("update_date", history.getUpdateDate());
		contentValues.put("type", history.getType());
		contentValues.put("anime_id", history.getAnimeId());
		contentValues.put("manga_id", history.getMangaId());
		context.getContentResolver().update(dbUriHistory, contentValues, "manga_id = ? AND anime_id = ? AND type = ?", new String[] {history.getMangaId(), history.getAnimeId(), history.getType()});
	}

	/**
	 * Deletes every history row, of all types.
	 */
	public void deleteHistory() {
		context.getContentResolver().delete(dbUriHistory, null, null);
	}
	/**
	 * Returns at most three History entries of the given type, ordered by update_date descending.
	 * count starts at 1 and rises only when a row is added. For example, with five rows, rows one
	 * to three are kept, while rows four and five are still visited by the loop but skipped.
	 */
	public List<History> getHistory(String type) {
		List<History> histories = new ArrayList<History>();
		// Sorting happens in the query, so the first rows the loop sees are the ones kept.
		Cursor cursor = context.getContentResolver().query(dbUriHistory, null, "type = ?", new String[] {type}, "update_date DESC");
		int count = 1;
		if(cursor != null) {
			while(cursor.moveToNext()) {
				// only the three most recent entries are kept
				if(count <= 3) {
					History history = new History();
					history.setAnimeId(cursor.getString(cursor.getColumnIndex("anime_id")));
					history.setDescription(cursor.getString(cursor.getColumnIndex("description")));
					history.setMangaId(cursor.getString(cursor.getColumnIndex("manga_id")));
					history.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					history.setType(cursor.getString(cursor.getColumnIndex("type")));
					history.setUpdateDate(cursor.getString(cursor.getColumnIndex("update_date")));

					histories.add(history);
					count++;	
				}
			}
		}
		cursor.close();
		return histories;
	}
	
	/**
	 * Downloads the image at imageUrl and stores it as a PNG named type_id; for example, type
	 * "anime" and id "21" give anime_21. It uses the external cache when storage is mounted
	 * writable and the internal cache otherwise. URL and I/O failures are printed, not thrown.
	 */
	private void saveCache(String type, String id, String imageUrl) {
		File mediaStorageDir;
		String state = Environment.getExternalStorageState();
		// Read-only external storage can't take writes, so it falls back to the internal cache
		// like any other unmounted state.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mediaStorageDir = new File(context.getExternalCacheDir(), "");
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mediaStorageDir = new File(context.getCacheDir(), "");
		} else {
			mediaStorageDir = new File(context.getCacheDir(), "");
		}

		// A failed mkdirs is only logged. The FileOutputStream below then fails with a
		// FileNotFoundException, which the IOException handler catches.
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("Folder", "failed to create directory");
			}
		}

		// The name is built from type and id alone, so saving the same entity again overwrites its
		// file.
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator
						+ type + "_" + id);

		URL url;
		try {
			url = new URL(imageUrl);
			InputStream in = url.openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// Content that is no image decodes to null, and nothing is cached for it.
			if (bitmap != null) {
				FileOutputStream out = new FileOutputStream(mediaFile);
				// The decoded bitmap is re-encoded as PNG whatever its source format was. PNG is
				// lossless, so the quality value 100 does not change the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
