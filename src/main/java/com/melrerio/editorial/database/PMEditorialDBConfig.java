/*
 * Describes the editorial SQLite schema to the database adapter that PolarEditorialEngine builds
 * with it: eight tables, their primary keys and columns, and the SQL that creates or empties them.
 * A static block fills three shared structures once per class load: the ordered list of table
 * names, a map from table name to its key columns, and a map from table name to all its columns.
 * createFromConfig runs the eight CREATE TABLE strings and then five statements kept in string
 * resources, while destroyFromConfig deletes every row but keeps the tables. The getters hand back
 * those shared static objects themselves, not copies.
 */
package com.melrerio.editorial.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velvotro.android.phoenix.utility.database.interfaces.PMDatabaseConfig;
import com.velvotro.android.phoenix.utility.tools.PMLog;
import com.melrerio.editorial.R;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 
 * @category PM
 * <p><h3>PMEditorialDBConfig</h3></p>
 * The PMEditorialDBConfig class describes the Editorial Module database.
 * It uses relational tables, which is made apparent in certain SQL Execs
 * where keys, ordinals, etc., are named.
 * 
 *
 */

public class PMEditorialDBConfig implements PMDatabaseConfig {
	/* PL */
	private static final String DATABASE_NAME = "editorial.db";
	
	/* PL */
	private static final int DATABASE_VERSION = 1;

	/* PL */
	private static final String DATABASE_DUMP_FILENAME = "editorial_db.json";
	
	/* PU */
	public static final class tableNameConsts {
		/* PU */
		public static final String SECTION_TABLE = "editorial::section";
		
		/* PU */
		public static final String ARTICLE_TABLE = "editorial::article";
		
		/* PU */
		public static final String GALLERY_TABLE = "editorial::gallery";
		
		/* PU */
		public static final String VIDEO_TABLE = "editorial::video";
		
		/* PU */
		public static final String CONTENT_OBJECT_TABLE = "editorial::contentObject";
		
		/* PU */
		public static final String IMAGE_META_TABLE = "editorial::imageMeta";
		
		/* PU */
		public static final String EMBED_TABLE = "editorial::embed";
		
		/* PU */
		public static final String VIDEO_RIGHTS_TABLE = "editorial::videoRights";
	}
	
	/* PL */
	private static final String createTableEditorialArticle = 
		"CREATE TABLE '" + tableNameConsts.ARTICLE_TABLE + "' ( _id TEXT NOT NULL,ordinal INTEGER,ut TEXT,type TEXT NOT NULL,href TEXT,title TEXT,summary TEXT,pubDate TEXT,author TEXT,link TEXT,thumb TEXT,primaryImage TEXT,read INTEGER,PRIMARY KEY(_id, href))";
	
	/* PL */
	private static final String createTableEditorialVideo = 
		"CREATE TABLE '" + tableNameConsts.VIDEO_TABLE + "' ( _id TEXT NOT NULL,ordinal INTEGER,ut TEXT,type TEXT NOT NULL,href TEXT,title TEXT,summary TEXT,pubDate TEXT,length INTEGER,link TEXT,thumb TEXT,mediaHref TEXT,read INTEGER,PRIMARY KEY(_id, href))";
	
	/* PL */
	private static final String createTableEditorialGallery = 
		"CREATE TABLE '" + tableNameConsts.GALLERY_TABLE + "' ( _id TEXT NOT NULL,ordinal INTEGER,ut TEXT,type TEXT NOT NULL,href TEXT,title TEXT,summary TEXT,pubDate TEXT,author TEXT,link TEXT,thumb TEXT,read INTEGER,PRIMARY KEY(_id, href))";
	
	/* PL */
	private static final String createTableEditorialContentObject = 
		"CREATE TABLE '" + tableNameConsts.CONTENT_OBJECT_TABLE + "' (itemId TEXT NOT NULL,ordinal INTEGER NOT NULL,data TEXT,type TEXT NOT NULL,href TEXT,PRIMARY KEY(itemId, ordinal))";
	
	/* PL */
	private static final String createTableEditorialVideoRights = 
		"CREATE TABLE '" + tableNameConsts.VIDEO_RIGHTS_TABLE + "' (itemId TEXT NOT NULL,videoRight TEXT,PRIMARY KEY(itemId, videoRight))";
	
	/* PL */
	private static final String createTableImageData = 
		"CREATE TABLE '" + tableNameConsts.IMAGE_META_TABLE + "' (href TEXT NOT NULL,title TEXT,caption TEXT,attribution TEXT,_id TEXT,PRIMARY KEY(href))";
	
	/* PL */
	private static final String createTableEditorialEmbed = 
		"CREATE TABLE '" + tableNameConsts.EMBED_TABLE + "' (itemId TEXT NOT NULL,ordinal INTEGER NOT NULL,embedId TEXT NOT NULL,href TEXT,PRIMARY KEY(itemId, ordinal, embedId))";
	
	/* PL */
	private static final String createTableEditorialSection = 
		"CREATE TABLE '" + tableNameConsts.SECTION_TABLE + "' (sectionHref TEXT NOT NULL,resourceHref TEXT,PRIMARY KEY(sectionHref, resourceHref))";
	
	/* PL */
	private static final String destroyTableEditorialArticle = 
		"DELETE FROM '" + tableNameConsts.ARTICLE_TABLE + "'";
	
	/* PL */
	private static final String destroyTableEditorialVideo = 
		"DELETE FROM '" + tableNameConsts.VIDEO_TABLE + "'";
	
	/* PL */
	private static final String destroyTableEditorialGallery = 
		"DELETE FROM '" + tableNameConsts.GALLERY_TABLE + "'";
	
	/* PL */
	private static final String destroyTableEditorialContentObject = 
		"DELETE FROM '" + tableNameConsts.CONTENT_OBJECT_TABLE + "'";
	
	/* PL */
	private static final String destroyTableEditorialVideoRights = 
		"DELETE FROM '" + tableNameConsts.VIDEO_RIGHTS_TABLE + "'";
	
	/* PL */
	private static final String destroyTableImageData = 
		"DELETE FROM '" + tableNameConsts.IMAGE_META_TABLE + "'";
	
	/* PL */
	private static final String destroyTableEditorialEmbed = 
		"DELETE FROM '" + tableNameConsts.EMBED_TABLE + "'";
	
	/* PL */
	private static final String destroyTableEditorialSection = 
		"DELETE FROM '" + tableNameConsts.SECTION_TABLE + "'";
	
	/* PU */
	public static ArrayList<String> tableNames = new ArrayList<String>();
		
	/* PL */
	private static Hashtable<String,ArrayList<String>> tablesPrimaryKey;
	
	/* PL */
	private static Hashtable<String,ArrayList<String>> tablesColumns;
	
	static {
		//create the shell of a Database Config
		tableNames.add(PMEditorialDBConfig.tableNameConsts.SECTION_TABLE);
		// The list holds all eight tables with the section table first; this order differs from
		// the CREATE order in createFromConfig, so nothing should assume the two line up.
		tableNames.add(PMEditorialDBConfig.tableNameConsts.ARTICLE_TABLE);
		tableNames.add(PMEditorialDBConfig.tableNameConsts.VIDEO_TABLE);
		tableNames.add(PMEditorialDBConfig.tableNameConsts.GALLERY_TABLE);
		tableNames.add(PMEditorialDBConfig.tableNameConsts.CONTENT_OBJECT_TABLE);
		tableNames.add(PMEditorialDBConfig.tableNameConsts.IMAGE_META_TABLE);
		tableNames.add(PMEditorialDBConfig.tableNameConsts.EMBED_TABLE);
		tableNames.add(PMEditorialDBConfig.tableNameConsts.VIDEO_RIGHTS_TABLE);
		
		// Create the primary key list for each table
		tablesPrimaryKey = new Hashtable<String,ArrayList<String>>();		
		// Each key list repeats the PRIMARY KEY clause of the matching CREATE TABLE string, in the
		// same column order, and a fresh list is made per table so no two tables share one list
		// object; if a schema string changes, its entry here must change with it.
		ArrayList<String> currentKey;
		currentKey = new ArrayList<String>();
		currentKey.add("_id");
		currentKey.add("href");
		tablesPrimaryKey.put(PMEditorialDBConfig.tableNameConsts.ARTICLE_TABLE,currentKey);
		currentKey = new ArrayList<String>();
		currentKey.add("itemId");
		currentKey.add("videoRight");
		tablesPrimaryKey.put(PMEditorialDBConfig.tableNameConsts.VIDEO_RIGHTS_TABLE,currentKey);
		currentKey = new ArrayList<String>();
		currentKey.add("_id");
		currentKey.add("href");
		tablesPrimaryKey.put(PMEditorialDBConfig.tableNameConsts.GALLERY_TABLE,currentKey);
		currentKey = new ArrayList<String>();
		currentKey.add("_id");
		currentKey.add("href");
		tablesPrimaryKey.put(PMEditorialDBConfig.tableNameConsts.VIDEO_TABLE,currentKey);
		currentKey = new ArrayList<String>();
		currentKey.add("itemId");
		currentKey.add("ordinal");
		tablesPrimaryKey.put(PMEditorialDBConfig.tableNameConsts.CONTENT_OBJECT_TABLE,currentKey);
		// The image meta table is the only one keyed by a single column, href, so it holds at most
		// one row per image href.
		currentKey = new ArrayList<String>();
		currentKey.add("href");
		tablesPrimaryKey.put(PMEditorialDBConfig.tableNameConsts.IMAGE_META_TABLE,currentKey);
		// Embed rows are unique only on all three of itemId, ordinal and embedId, so one position
		// of an item can hold several embeds that differ in embedId.
		currentKey = new ArrayList<String>();
		currentKey.add("itemId");
		currentKey.add("ordinal");
		currentKey.add("embedId");
		tablesPrimaryKey.put(PMEditorialDBConfig.tableNameConsts.EMBED_TABLE,currentKey);
		currentKey = new ArrayList<String>();
		currentKey.add("sectionHref");
		currentKey.add("resourceHref");
		tablesPrimaryKey.put(PMEditorialDBConfig.tableNameConsts.SECTION_TABLE,currentKey);
		
		tablesColumns = new Hashtable<String,ArrayList<String>>();
		//Create the column list for each table
		ArrayList<String> currentColumns;
		// Each column list names every column of its CREATE string but not in schema order; for
		// the article table ordinal is fourth here and second in the schema, with 13 names in
		// both.
		currentColumns = new ArrayList<String>();
		currentColumns.add("_id");
		currentColumns.add("ut");
		currentColumns.add("type");
		currentColumns.add("ordinal");
		currentColumns.add("title");
		currentColumns.add("summary");
		currentColumns.add("author");
		currentColumns.add("pubDate");
		currentColumns.add("href");
		currentColumns.add("link");
		currentColumns.add("thumb");
		currentColumns.add("primaryImage");
		currentColumns.add("read");
		tablesColumns.put(PMEditorialDBConfig.tableNameConsts.ARTICLE_TABLE,currentColumns);
		// Both columns of the video rights table also form its key, so a row is just one item
		// paired with one right.
		currentColumns = new ArrayList<String>();
		currentColumns.add("itemId");
		currentColumns.add("videoRight");
		tablesColumns.put(PMEditorialDBConfig.tableNameConsts.VIDEO_RIGHTS_TABLE,currentColumns);
		currentColumns = new ArrayList<String>();
		currentColumns.add("_id");
		currentColumns.add("ut");
		currentColumns.add("type");
		currentColumns.add("ordinal");
		currentColumns.add("title");
		currentColumns.add("summary");
		currentColumns.add("author");
		currentColumns.add("pubDate");
		currentColumns.add("href");
		currentColumns.add("link");
		currentColumns.add("thumb");
		currentColumns.add("read");
		tablesColumns.put(PMEditorialDBConfig.tableNameConsts.GALLERY_TABLE,currentColumns);
		// The video list has length and mediaHref in place of author and primaryImage, matching
		// its CREATE string, and counts 13 names.
		currentColumns = new ArrayList<String>();
		currentColumns.add("_id");
		currentColumns.add("ut");
		currentColumns.add("type");
		currentColumns.add("ordinal");
		currentColumns.add("title");
		currentColumns.add("summary");
		currentColumns.add("pubDate");
		currentColumns.add("length");
		currentColumns.add("mediaHref");
		currentColumns.add("link");
		currentColumns.add("href");
		currentColumns.add("thumb");
		currentColumns.add("read");
		tablesColumns.put(PMEditorialDBConfig.tableNameConsts.VIDEO_TABLE,currentColumns);
		// Here type comes before data, while the schema declares data before type; the set of five
		// names is the same.
		currentColumns = new ArrayList<String>();
		currentColumns.add("itemId");
		currentColumns.add("ordinal");
		currentColumns.add("type");
		currentColumns.add("data");
		currentColumns.add("href");
		tablesColumns.put(PMEditorialDBConfig.tableNameConsts.CONTENT_OBJECT_TABLE,currentColumns);
		currentColumns = new ArrayList<String>();
		currentColumns.add("href");
		currentColumns.add("title");
		currentColumns.add("caption");
		currentColumns.add("attribution");
		currentColumns.add("_id");
		tablesColumns.put(PMEditorialDBConfig.tableNameConsts.IMAGE_META_TABLE,currentColumns);
		currentColumns = new ArrayList<String>();
		currentColumns.add("itemId");
		currentColumns.add("ordinal");
		currentColumns.add("embedId");
		currentColumns.add("href");
		tablesColumns.put(PMEditorialDBConfig.tableNameConsts.EMBED_TABLE,currentColumns);
		currentColumns = new ArrayList<String>();
		currentColumns.add("sectionHref");
		currentColumns.add("resourceHref");
		tablesColumns.put(PMEditorialDBConfig.tableNameConsts.SECTION_TABLE,currentColumns);		
	}
	
	/**
	 * Tables are created first and the five resource statements after, so those statements run
	 * with all eight tables present. Because the CREATE strings lack IF NOT EXISTS, calling this
	 * on a database that already has the article table fails at the first statement. Any exception
	 * is logged and swallowed: later statements are skipped, those already run are not undone
	 * here, and the caller gets no signal.
	 */
	@Override
	public void createFromConfig(SQLiteDatabase db, Context context) {
		try {
			db.execSQL(PMEditorialDBConfig.createTableEditorialArticle);
			db.execSQL(PMEditorialDBConfig.createTableEditorialVideo);
			db.execSQL(PMEditorialDBConfig.createTableEditorialGallery);
			db.execSQL(PMEditorialDBConfig.createTableEditorialContentObject);
			db.execSQL(PMEditorialDBConfig.createTableEditorialVideoRights);
			db.execSQL(PMEditorialDBConfig.createTableImageData);
			db.execSQL(PMEditorialDBConfig.createTableEditorialEmbed);
			db.execSQL(PMEditorialDBConfig.createTableEditorialSection);
			
			// These statements are looked up by resource id through the given context, so a null
			// context throws here and lands in the catch after all eight tables are made.
			db.execSQL(context.getString(R.sqlquery.EditorialSectionCascadeDelete));
			db.execSQL(context.getString(R.sqlquery.EditorialArticleCascadeDelete));
			db.execSQL(context.getString(R.sqlquery.EditorialGalleryCascadeDelete));
			db.execSQL(context.getString(R.sqlquery.EditorialVideoCascadeDelete));
			db.execSQL(context.getString(R.sqlquery.EditorialImageCascadeDelete));
		} catch(Exception e) {
			PMLog.e("PMEditorialDatabaseConfig: Unable to create database!", e);
		}
	}
		
	/* PU */
	public ArrayList<String> getTableColumnsForTable(String tableName) {
		// Returns null for a table name not in the map, and Hashtable throws NullPointerException
		// for a null name; the list returned is the shared one, so editing it changes what every
		// later caller sees.
		return tablesColumns.get(tableName);
	}
	
	/* PU */
	@Override
	public ArrayList<String> getTableNames() {
		// The public static list itself is returned, the same object any code can reach directly
		// as tableNames.
		return tableNames;
	}
		
	/* PU */
	@Override
	public String getName() {
		// Fixed name editorial.db, the same for all instances because the field is static.
		return DATABASE_NAME;
	}
	
	/* PU */
	@Override
	public int getVersion() {
		return DATABASE_VERSION;
	}
	
	/* PU */
	public ArrayList<String> getTablePrimaryKey(String tableName){
		// Same lookup rules as getTableColumnsForTable: null for an unknown table,
		// NullPointerException for a null name, and the shared list rather than a copy.
		return tablesPrimaryKey.get(tableName);
	}

	/* PU */
	@Override
	public String getDumpFilename() {
		// Returns editorial_db.json; this class only supplies the name and reads or writes no file
		// itself.
		return DATABASE_DUMP_FILENAME;
	}

	/**
	 * Runs DELETE FROM on each of the eight tables, so rows go while the tables stay; calling it
	 * on empty tables simply deletes nothing. As in createFromConfig, the first failure is logged
	 * and the remaining deletes are skipped.
	 */
	@Override
	public void destroyFromConfig(SQLiteDatabase db) {
		try {
			db.execSQL(PMEditorialDBConfig.destroyTableEditorialArticle);
			db.execSQL(PMEditorialDBConfig.destroyTableEditorialVideo);
			db.execSQL(PMEditorialDBConfig.destroyTableEditorialGallery);
			db.execSQL(PMEditorialDBConfig.destroyTableEditorialContentObject);
			db.execSQL(PMEditorialDBConfig.destroyTableEditorialVideoRights);
			db.execSQL(PMEditorialDBConfig.destroyTableImageData);
			db.execSQL(PMEditorialDBConfig.destroyTableEditorialEmbed);
			db.execSQL(PMEditorialDBConfig.destroyTableEditorialSection);
		} catch(Exception e) {
			PMLog.e("PMEditorialDatabaseConfig: Unable to destroy database!",e);
		}
		
	}
}
