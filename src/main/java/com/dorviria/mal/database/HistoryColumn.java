/*
 * Names the history table's columns; MalDatabase.onCreate writes the integer key literally as id
 * and declares the rest as TEXT.
 */
package com.dorviria.mal.database;

public class HistoryColumn {
	public static final String ID="id";
	public static final String TITLE="title";
	public static final String DESCRIPTION="description";
	public static final String UPDATE_DATE="update_date";
	public static final String TYPE="type";
	public static final String ANIME_ID="anime_id";
	public static final String MANGA_ID="manga_id";
}
