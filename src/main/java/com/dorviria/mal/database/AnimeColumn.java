/*
 * Names the columns of the anime table; MalDatabase.onCreate declares each of these as a TEXT
 * column with ID as the primary key, and onUpgrade adds PRIORITY to older databases. Code that
 * reads or writes anime rows uses these constants so that the schema and the queries share one
 * spelling.
 */
package com.dorviria.mal.database;

public class AnimeColumn {
	/**
	 * Because the key is TEXT, ids sort and compare as strings, so "10" orders before "9".
	 */
	public static final String ID="id";
	public static final String TITLE="title";
	public static final String ENGLISH="english";
	public static final String SYNONYMS="synonyms";
	public static final String JAPANESE="japanese";
	public static final String SYSNOPSIS="synopsis";
	public static final String TYPE="type";
	public static final String RANK="rank";
	public static final String POPULARITY_RANK="popularity_rank";
	public static final String IMAGE_URL="image_url";
	public static final String EPISODE="episode";
	public static final String STATUS="status";
	public static final String START_DATE="start_date";
	public static final String END_DATE="end_date";
	public static final String GENRE="genre";
	public static final String TAGS="tags";
	public static final String CLASSIFICATION="classification";
	public static final String MEMBER_SCORE="member_score";
	public static final String MEMBER_COUNT="member_count";
	public static final String FAVORITE_COUNT="favorite_count";
	public static final String PARENT_STORY="parent_story";
	public static final String LISTED_ANIME_ID="listed_anime_id";
	public static final String WATCHED_EPISODE="watched_episode";
	public static final String SCORE="score";
	/**
	 * The column is stored under this exact string, so existing databases hold it by that name and
	 * a changed value would no longer match it.
	 */
	public static final String WATCHED_STATUS="wathced_status";
	public static final String ADAPTATION="adaptation";
	public static final String SIDE_STORY="side_story";
	public static final String PREQUEL="prequel";
	public static final String SEQUEL="sequel";
	public static final String ALTERNATIVE="alternative";
	public static final String SPIN_OFF="spin_off";
	public static final String COMMENTS="comments";
	public static final String STATUS_SYNC="status_sync";
	public static final String PRIORITY="priority";
}
