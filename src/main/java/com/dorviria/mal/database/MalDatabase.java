/*
 * Defines and creates the app's SQLite schema through SQLiteOpenHelper: onCreate builds the anime,
 * manga, statistic, history and relations tables when no database exists yet, and onUpgrade
 * patches older ones. Column names come from the AnimeColumn, MangaColumn, HistoryColumn and
 * RelatedColumn constants, except the statistic table's columns and the literal id keys. Anime and
 * manga rows are keyed by a TEXT id, and the other three tables by an autoincrementing integer.
 */
package com.dorviria.mal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MalDatabase extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time it opens a database
	 * stored at a lower version; fresh installs go straight to onCreate and are stamped with this
	 * value.
	 */
	private static final int VERSION=6;
	public static final String DATABASE="myanimelist";
	public static final String TABLE_ANIME="anime";
	public static final String TABLE_MANGA="manga";
	public static final String TABLE_STATISTIC="statistic";
	public static final String TABLE_HISTORY="history";
	public static final String TABLE_RELATIONS="relations";
	
	/**
	 * The helper opens nothing here; the file named by DATABASE is created or upgraded on the
	 * first getReadableDatabase or getWritableDatabase call, and the null factory keeps the
	 * default cursors.
	 */
	public MalDatabase(Context context) {
		super(context, DATABASE, null, VERSION);
		
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every anime column, including numeric ones such as rank, counts and score, is declared
		// TEXT, so all values are stored as strings.
		db.execSQL("CREATE TABLE "+TABLE_ANIME+" "+
					"("+AnimeColumn.ID+" TEXT PRIMARY KEY, "+
					AnimeColumn.TITLE+" TEXT, " +
					AnimeColumn.ENGLISH+" TEXT, " +
					AnimeColumn.JAPANESE+" TEXT, " +
					AnimeColumn.SYNONYMS+" TEXT, " +
					AnimeColumn.SYSNOPSIS+" TEXT, " +
					AnimeColumn.TYPE+" TEXT, " +
					AnimeColumn.RANK+" TEXT, " +
					AnimeColumn.POPULARITY_RANK+" TEXT, " +
					AnimeColumn.IMAGE_URL+" TEXT, " +
					AnimeColumn.EPISODE+" TEXT, " +
					AnimeColumn.STATUS+" TEXT, " +
					AnimeColumn.START_DATE+" TEXT, " +
					AnimeColumn.END_DATE+" TEXT, " +
					AnimeColumn.GENRE+" TEXT, " +
					AnimeColumn.TAGS+" TEXT, " +
					AnimeColumn.CLASSIFICATION+" TEXT, "+
					AnimeColumn.MEMBER_SCORE+" TEXT, " +
					AnimeColumn.MEMBER_COUNT+" TEXT, " +
					AnimeColumn.FAVORITE_COUNT+" TEXT, " +
					AnimeColumn.PARENT_STORY+" TEXT, " +
					AnimeColumn.LISTED_ANIME_ID+" TEXT, " +
					AnimeColumn.WATCHED_EPISODE+" TEXT, " +
					AnimeColumn.SCORE+" TEXT, " +
					AnimeColumn.WATCHED_STATUS+" TEXT, " +
					AnimeColumn.ADAPTATION+" TEXT, " +
					AnimeColumn.SIDE_STORY+" TEXT, " +
					AnimeColumn.PREQUEL+" TEXT, " +
					AnimeColumn.SEQUEL+" TEXT, " +
					AnimeColumn.ALTERNATIVE+" TEXT, " +
					AnimeColumn.SPIN_OFF+" TEXT, " +
					AnimeColumn.COMMENTS+" TEXT, " +
					AnimeColumn.STATUS_SYNC+" TEXT, " +
					AnimeColumn.PRIORITY+" TEXT"+ 
					" )"); 
		
		
		
		
		db.execSQL("CREATE TABLE "+TABLE_MANGA+" "+
				"("+MangaColumn.ID+" TEXT PRIMARY KEY, "+
				MangaColumn.TITLE+" TEXT, " +
				MangaColumn.RANK+" TEXT, " +
				MangaColumn.IMAGE_URL+" TEXT, " +
				MangaColumn.TYPE+" TEXT, " +
				MangaColumn.STATUS+" TEXT, " +
				MangaColumn.VOLUMES+" TEXT, " +
				MangaColumn.CHAPTERS+" TEXT, " +
				MangaColumn.GENRES+" TEXT, " +
				MangaColumn.MEMBER_SCORE+" TEXT, " +
				MangaColumn.MEMBER_COUNT+" TEXT, " +
				MangaColumn.POPULARITY_RANK+" TEXT, " +
				MangaColumn.FAVORITE_COUNT+" TEXT, " +
				MangaColumn.TAGS+" TEXT, " +
				MangaColumn.SYNOPSIS+" TEXT, " +
				MangaColumn.READ_STATUS+" TEXT, " +
				MangaColumn.LISTED_MANGA+" TEXT, " +
				MangaColumn.CHAPTER_READ+" TEXT, " +
				MangaColumn.VOLUME_READ+" TEXT, " +
				MangaColumn.JAPANESE+" TEXT, " +
				MangaColumn.ENGLISH+" TEXT, " +
				MangaColumn.SYNONYM+" TEXT, " +
				MangaColumn.ANIME_ADAPTATION+" TEXT, " +
				MangaColumn.RELATED_MANGA+" TEXT, " +
				MangaColumn.ALTERNATIVE_VERSION+" TEXT, " +
				MangaColumn.START_DATE+" TEXT, " +
				MangaColumn.END_DATE+" TEXT, " +
				MangaColumn.COMMENTS+" TEXT, " +
				MangaColumn.STATUS_SYNC+" TEXT, " +
				MangaColumn.SCORE+" TEXT, " +
				MangaColumn.PRIORITY+" TEXT"+ 
				" )"); 
		// The statistic table spells its columns literally rather than through a column class, so
		// code that uses it must repeat these names.
		db.execSQL("CREATE TABLE "+TABLE_STATISTIC+" "+
					"( id INTEGER PRIMARY KEY AUTOINCREMENT,"+
					" anime_days TEXT, " +
					"manga_days TEXT )"); 
		
		db.execSQL("CREATE TABLE "+TABLE_HISTORY+" "+
				"( id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				" "+HistoryColumn.TITLE+" TEXT, " +
				HistoryColumn.DESCRIPTION+" TEXT,"+
				HistoryColumn.UPDATE_DATE+" TEXT, "+
				HistoryColumn.TYPE+" TEXT , " +
				HistoryColumn.ANIME_ID+" TEXT , " +
				HistoryColumn.MANGA_ID+" TEXT )");
		
		// RELATED_ID and MASTER_ID are plain TEXT with no foreign key, so SQLite does not check
		// them against the anime or manga tables.
		db.execSQL("CREATE TABLE "+TABLE_RELATIONS+" "+
				"(id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				RelatedColumn.TITLE+" TEXT, "+
				RelatedColumn.TYPE+" TEXT ," +
				RelatedColumn.RELATED_ID+" TEXT, "+
				RelatedColumn.MASTER_ID+" TEXT ,"+
				RelatedColumn.IS_ANIME+" TEXT )");
		
	}
	/**
	 * Runs inside the open call when the stored version is below VERSION; for a database at
	 * version 5, the block below runs once and the file is then stamped 6.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade from a version before 6, which had no priority columns, adds both, and
		// existing rows get '0'. A column added in onCreate reaches installed databases only if it
		// is also added here.
		if(oldVersion<6){
			db.execSQL("ALTER TABLE "+MalDatabase.TABLE_ANIME+" ADD COLUMN "+AnimeColumn.PRIORITY+" TEXT DEFAULT '0'");
			db.execSQL("ALTER TABLE "+MalDatabase.TABLE_MANGA+" ADD COLUMN "+MangaColumn.PRIORITY+" TEXT DEFAULT '0' ");
		}
	}

}
