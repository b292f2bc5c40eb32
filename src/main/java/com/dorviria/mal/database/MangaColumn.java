/*
 * Names the manga table's columns; MalDatabase.onCreate declares each as TEXT with ID as the
 * primary key, and onUpgrade adds PRIORITY with default '0' to databases older than version 6.
 */
package com.dorviria.mal.database;

public class MangaColumn {
	public static final String ID="id";
	public static final String TITLE="title";
	public static final String RANK="rank";
	public static final String IMAGE_URL="image_url";
	public static final String TYPE="type";
	public static final String STATUS="status";
	public static final String VOLUMES="volumes";
	public static final String CHAPTERS="chapters";
	public static final String GENRES="genres";
	/**
	 * Shares the string member_score with AnimeColumn, but each lives in its own table, so the
	 * names do not collide.
	 */
	public static final String MEMBER_SCORE="member_score";
	public static final String MEMBER_COUNT="member_count";
	public static final String POPULARITY_RANK="popularity_rank";
	public static final String FAVORITE_COUNT="favorite_count";
	public static final String TAGS="tags";
	public static final String SYNOPSIS="synopsis";
	public static final String JAPANESE="japanese";
	public static final String ENGLISH="english";
	public static final String SYNONYM="synonym";
	public static final String ANIME_ADAPTATION="anime_adaptation";
	public static final String RELATED_MANGA="related_manga";
	public static final String ALTERNATIVE_VERSION="alternative_version";
	/**
	 * The stored names of this constant and VOLUME_READ differ from the constant names, so SQL
	 * must use the constants rather than the field names.
	 */
	public static final String LISTED_MANGA="listed_manga_id";
	public static final String CHAPTER_READ="chapter_read";
	public static final String VOLUME_READ="volumes_read";
	public static final String READ_STATUS="read_status";
	public static final String COMMENTS="comments";
	public static final String STATUS_SYNC="status_sync";
	public static final String SCORE="score";
	public static final String PRIORITY="priority";
	public static final String START_DATE="start_date";
	public static final String END_DATE="end_date";

}
