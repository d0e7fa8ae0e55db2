/*
 * Supplies PMDatabaseAdapter with the tweet database's name, version, dump file name and table
 * list, and with the SQL that builds the tweets table and empties it.
 */
package com.velvotro.android.phoenix.twitter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velvotro.android.phoenix.utility.database.interfaces.PMDatabaseConfig;
import com.velvotro.android.phoenix.utility.tools.PMLog;

import java.util.ArrayList;

/**
 * Describes the tweet database: one table of the tweets downloaded for each Twitter section.
 */
public class PMTwitterDBConfig implements PMDatabaseConfig {
	private static final String DATABASE_NAME = "twitter.db";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_DUMP_FILENAME = "twitter_db.json";

	/**
	 * A tweet is stored once per section that lists it. created_at holds milliseconds.
	 */
	private static final String createTableTweets =
		"CREATE TABLE '" + tableNameConsts.TWEETS_TABLE + "' (_id TEXT NOT NULL,sectionHref TEXT NOT NULL,created_at INTEGER,text TEXT,name TEXT,screen_name TEXT,profile_image_url TEXT,PRIMARY KEY(_id, sectionHref))";

	/**
	 * Deletes the rows but keeps the table, so the database stays usable without running
	 * createFromConfig again.
	 */
	private static final String destroyTableTweets = "DELETE FROM '" + tableNameConsts.TWEETS_TABLE + "'";

	/**
	 * Static and mutable. getTableNames hands out this same list, not a copy.
	 */
	public static ArrayList<String> tableNames = new ArrayList<String>();

	static {
		tableNames.add(tableNameConsts.TWEETS_TABLE);
	}

	@Override
	public String getName() {
		return DATABASE_NAME;
	}

	@Override
	public int getVersion() {
		return DATABASE_VERSION;
	}

	@Override
	public String getDumpFilename() {
		return DATABASE_DUMP_FILENAME;
	}

	@Override
	public ArrayList<String> getTableNames() {
		return tableNames;
	}

	@Override
	public void createFromConfig(SQLiteDatabase db, Context context) {
		try {
			// SQL errors, such as an existing table, are logged and not rethrown, so the caller
			// sees a normal return.
			db.execSQL(createTableTweets);
		} catch (Exception e) {
			PMLog.e("PMTwitterDBConfig: Unable to create database!", e);
		}
	}

	@Override
	public void destroyFromConfig(SQLiteDatabase db) {
		try {
			db.execSQL(destroyTableTweets);
		} catch (Exception e) {
			PMLog.e("PMTwitterDBConfig: Unable to destroy database!", e);
		}
	}

	public static final class tableNameConsts {
		/**
		 * The quotes around this name in the SQL let the colons stand in a table name.
		 */
		public static final String TWEETS_TABLE = "twitter::tweets";
	}
}
