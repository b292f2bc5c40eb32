/*
 * Exposes MalDatabase through a ContentProvider with no URI matching: every operation hands the
 * URI's last path segment straight to SQLiteDatabase as the table name. onCreate builds the helper
 * once, and each call then opens the readable or writable database from it. Callers build a URI by
 * appending a TABLES entry to CONTENT_PATH.
 */
package com.dorviria.mal.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves the tables of MalDatabase. A URI names its table by its last segment, for example
 * CONTENT_PATH + "anime".
 */
public class MalDatabaseContentProvider extends ContentProvider {
	public static final String AUTHORITY = "com.dorviria.mal.provider";
	/**
	 * Ends in a slash so that a table name can be appended directly.
	 */
	public static final String CONTENT_PATH = "content://" + AUTHORITY + "/";
	/**
	 * MalDatabaseAdapter picks its table URIs by position: 0 anime, 1 manga, 2 statistic, 3
	 * history, 4 related.
	 */
	public static final String[] TABLES = new String[] { MalDatabase.TABLE_ANIME,
			MalDatabase.TABLE_MANGA, MalDatabase.TABLE_STATISTIC, MalDatabase.TABLE_HISTORY,
			MalDatabase.TABLE_RELATIONS };

	/**
	 * Set in onCreate; every other method assumes it already exists.
	 */
	private MalDatabase database;

	@Override
	public boolean onCreate() {
		database = new MalDatabase(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Group-by and having are always null, so callers can only filter, project and sort.
		return database.getReadableDatabase().query(uri.getLastPathSegment(), projection,
				selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert gives -1 when the row cannot be inserted, and the returned URI
		// then ends in /-1.
		long id = database.getWritableDatabase().insert(uri.getLastPathSegment(), null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Returns the number of rows changed; a null selection updates every row of the table.
		return database.getWritableDatabase().update(uri.getLastPathSegment(), values, selection,
				selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A null selection removes every row of the table, and the count of removed rows is
		// returned.
		return database.getWritableDatabase().delete(uri.getLastPathSegment(), selection,
				selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Every URI reports the directory type, built from the last segment alone: CONTENT_PATH +
		// "anime" gives vnd.android.cursor.dir/com.dorviria.mal.provider.anime.
		return "vnd.android.cursor.dir/" + AUTHORITY + "." + uri.getLastPathSegment();
	}
}
