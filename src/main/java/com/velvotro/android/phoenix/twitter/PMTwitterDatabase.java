/*
 * Wraps one PMDatabaseAdapter over PMTwitterDBConfig as a process-wide instance that initialize
 * sets. Feed tweets go in per section through writeModels as upserts. They are read back with raw
 * queries and removed through deleteModels or clearTweets.
 */
package com.velvotro.android.phoenix.twitter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.velvotro.android.phoenix.utility.database.PMDatabaseAdapter;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The store of the tweets shown by the Twitter sections, keyed by tweet id and section href.
 */
public class PMTwitterDatabase {

	private static PMTwitterDatabase _instance = null;

	private PMDatabaseAdapter _twitterDB = null;

	PMTwitterDatabase(Context context) {
		_twitterDB = new PMDatabaseAdapter(context, new PMTwitterDBConfig());
	}

	public static void initialize(Context context) {
		_instance = new PMTwitterDatabase(context);
	}

	/**
	 * Null until initialize() has been called.
	 */
	public static PMTwitterDatabase getInstance() {
		return _instance;
	}

	/**
	 * Returns a cursor on the first row of the results, or null when there is none.
	 */
	public Cursor readModels(String query, String[] queryParams) {
		return _twitterDB.query(query, queryParams);
	}

	/**
	 * Stores each tweet under the section; a tweet the section already has is updated.
	 */
	public void writeModels(String sectionHref, List<Hashtable<String, String>> tweets) {
		for (Hashtable<String, String> tweet : tweets) {
			ContentValues values = new ContentValues();
			for (Map.Entry<String, String> field : tweet.entrySet()) {
				// Each table key becomes the column of the same name, so every key a tweet carries
				// must be a column of the tweets table.
				values.put(field.getKey(), field.getValue());
			}
			values.put("sectionHref", sectionHref);
			// A negative insert result, as for a tweet this section already holds under the (_id,
			// sectionHref) key, falls back to updating that row with the same values.
			if (_twitterDB.insert(PMTwitterDBConfig.tableNameConsts.TWEETS_TABLE, values) < 0) {
				_twitterDB.update(PMTwitterDBConfig.tableNameConsts.TWEETS_TABLE, values, "_id = ? AND sectionHref = ?",
						new String[] { tweet.get("_id"), sectionHref });
			}
		}
	}

	public int deleteModels(String tableName, String whereClause, String[] whereArgs) {
		return _twitterDB.delete(tableName, whereClause, whereArgs);
	}

	/**
	 * Deletes every stored tweet.
	 */
	public void clearTweets() {
		_twitterDB.destroyDatabase();
	}

	public void closeDatabase() {
		_twitterDB.closeDatabase();
	}
}
