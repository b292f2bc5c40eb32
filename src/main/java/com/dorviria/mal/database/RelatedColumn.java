/*
 * Names the relations table's columns; MalDatabase.onCreate declares all but the literal id key as
 * TEXT.
 */
package com.dorviria.mal.database;

public class RelatedColumn {
	public static final String ID="id";
	public static final String TITLE="title";
	public static final String TYPE="type";
	public static final String RELATED_ID="related_id";
	public static final String MASTER_ID="master_id";
	public static final String IS_ANIME="is_anime";
}
