package com.velvotro.android.phoenix.utility.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvotro.android.phoenix.utility.database.interfaces.PMDatabaseConfig;
import com.velvotro.android.phoenix.utility.tools.PMLog;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one SQLiteOpenHelper per adapter. The table layout, name and version all come from the
 * PMDatabaseConfig.
 */
public class PMDatabaseAdapter {

	protected DatabaseHelper _databaseHelper;
	protected PMDatabaseConfig _dbConfig;
	
	/**
	 * Create a new PMDatabaseAdapter using the specified context
	 * and database configuration.
	 * 
	 * @param context - The app context.
	 * @param dbConfig - The database configuration.
	 */
	public PMDatabaseAdapter(Context context, PMDatabaseConfig dbConfig) {
		_dbConfig = dbConfig;
		// Building the helper does not open the database. The first get*Database call opens it and
		// runs onCreate or onUpgrade as needed.
		_databaseHelper = new DatabaseHelper(context, _dbConfig);
	}
	
	/**
	 * Perform the specified query. Returns a cursor positioned at the 
	 * first row of results, or null if no results exist.
	 * 
	 * @param query - String representation of the query.
	 * @param queryParams - Query values.
	 * @return The cursor, positioned at the first row of retrieved models.
	 */
	public Cursor query(String query, String[] queryParams) {
		Cursor models = null;
		// query is not synchronized, so a read can run alongside the synchronized writes below.
		SQLiteDatabase db = _databaseHelper.getReadableDatabase();
		
		try {
			// Try to fetch the cursor
			models = db.rawQuery(query, queryParams);
			
			// Ensure we have results to pass along. If not, cursor is null.
			if (!models.moveToFirst()) {
				// A cursor with no rows is closed here so it is not leaked. Callers only ever get
				// null or a cursor on its first row, which they then own and must close.
				models.close();
				models = null;
			}
		} catch (SQLiteException err) {
			PMLog.e("PMDatabaseAdapter : Error fetching model data array! ", err);
			if (models != null) {
				models.close();
				models = null;
			}
		}
		
		// Pass along the cursor (or null)
		return models;
	}
	
	/**
	 * Updates a model within the database.
	 * 
	 * @param tableName - The table to update
	 * @param model - The model representing the item to be updated.
	 * @param whereClause - String specifying the where clause used.
	 * @param whereArgs - Arguments for the <code>whereClause</code>
	 * @return the number of rows affected.
	 */
	public synchronized int update(String tableName, ContentValues model, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = _databaseHelper.getWritableDatabase();
		// The table name is wrapped in single quotes, which SQLite accepts as an identifier. A
		// name containing a quote would break the statement.
		String table = "'" + tableName + "'";
		return db.update(table, model, whereClause, whereArgs);
	}

	/**
	 * Inserts a model into the database. If a model with the same _id and type
     * already exists, it will not be overwritten.
     *
	 * Note: insert is synchronized to ensure we don't attempt to read from 
	 * and write to a given database at the same time.
	 * 
	 * TODO: Ensure validity of synchronize
	 * 
	 * @param tableName - The table to insert to.
	 * @param model - The model to insert.
	 * @return the row ID of the newly inserted row, or -1 if an error occurred.
	 */
	public synchronized long insert(String tableName, ContentValues model) {
		SQLiteDatabase db = _databaseHelper.getWritableDatabase();
		long rowID = -1;
		
		try {
			String table = "'" + tableName + "'";
			// insertOrThrow is used so a constraint violation, such as an existing key, comes back
			// as -1 and leaves the stored row untouched. Other SQLExceptions are not caught and
			// reach the caller.
			rowID = db.insertOrThrow(table, null, model);
		} catch(SQLiteConstraintException e) {
			//row already exists
			//dangerous assumption!  error could also be i/o, conversion, etc. unlikely though
            return rowID;
		}

		return rowID;
	}

	/**
	 * Delete all models matching the given where clause.
	 * 
	 * TODO: Verify if we need the synchronize keyword here or not.
	 * 
	 * @param tableName - The table to delete from.
	 * @param whereClause - String specifying the "where" clause.
	 * @param whereArgs - Arguments for the <code>whereClause</code>
	 * @return the number of rows deleted, or -1 if an error occurred.
	 */
	public synchronized int delete(String tableName, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = _databaseHelper.getWritableDatabase();
		// On SQLiteException the result is -1, as documented above, not a row count.
		int returnStatus;
		try {
			String table = "'" + tableName + "'";
			returnStatus = db.delete(table, whereClause, whereArgs);
		} catch (SQLiteException err) {
			PMLog.e("PMDatabaseAdapter/deleteModels: Error deleting models!", err);
			returnStatus = -1;
		}
		
		return returnStatus;
	}
	
	/**
	 * Extract the retrieved models into an array.
	 * 
	 * @return JSONArray holding a JSONObject for each model in the cursor
	 */
	public JSONArray cursorToJSON(Cursor models) {
		JSONArray modelsJSON = new JSONArray();
		
		// Assumes the cursor already sits on its first row, as query() returns it. A cursor still
		// before the first row would add a row of nulls.
		while(!models.isAfterLast()) {
			JSONObject modelJSON;
			int columnCount = models.getColumnCount();

			modelJSON = new JSONObject();

			for (int i = 0; i < columnCount; i++) {
				try {
					// Every column is read as a string, so numbers arrive as text. A SQL NULL
					// gives a null value, and JSONObject.put removes the key instead of storing
					// it.
					modelJSON.put(models.getColumnName(i), models.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			modelsJSON.put(modelJSON);
			models.moveToNext();
		}
		
		// The cursor is closed here, so callers must not touch it after this call.
		models.close();
		
		return modelsJSON;
	}

    public PMDatabaseConfig getConfig() {
        return _dbConfig;
    }

    /**
     * The rows of the table as JSON objects, or null when it has none.
     */
    public JSONArray getJSONFromTable(String table)
    {
        Cursor rows = query("SELECT * FROM '" + table + "'", null);
        return rows == null ? null : cursorToJSON(rows);
    }

    public JSONObject toJSON()
    {
        JSONObject dbJSON = new JSONObject();
        try
        {
            for (String table: _dbConfig.getTableNames())
            {
                JSONArray jArray = getJSONFromTable(table);
                if (jArray==null)
                {
                    dbJSON.put(table, new JSONObject());
                }
                else
                {
                    dbJSON.put(table, jArray);
                }
            }
        }
        catch (JSONException e)
        {
            PMLog.e("PMDatabaseAdapter: Error writing database to file", e);
            dbJSON = new JSONObject();
        }
        return dbJSON;
    }

    public void writeDBToFile(Context context)
    {
        try
        {
            // MODE_PRIVATE replaces any existing dump file with the same name.
            FileOutputStream fos = context.openFileOutput(_dbConfig.getDumpFilename(), Context.MODE_PRIVATE);
            try
            {
                // getBytes() uses the platform default charset, which is UTF-8 on Android.
                fos.write(toJSON().toString().getBytes());
            }
            finally
            {
                fos.close();
            }
        }
        catch (FileNotFoundException e)
        {
            PMLog.e("PMDatabaseAdapter: Unable to find file!", e);
        }
        catch (IOException e)
        {
            PMLog.e("PMDatabaseAdapter: Error performing file IO on database dump", e);
        }
    }

    public void destroyDatabase()
    {
        SQLiteDatabase db = _databaseHelper.getWritableDatabase();
        // Unlike onUpgrade, this does not call createFromConfig afterwards.
        _dbConfig.destroyFromConfig(db);
    }

    public void closeDatabase()
    {
        // Later get*Database calls reopen the database through the helper.
        _databaseHelper.close();
    }

	/**
	 * Database helper
	 */
	protected class DatabaseHelper extends SQLiteOpenHelper {
		// Context of app
		private Context _context;
		
		/**
		 * Constructor 
		 * 
		 * @param context - app context
		 * @param dbConfig - the database configuration, supplying name and version
		 */
		DatabaseHelper(Context context, PMDatabaseConfig dbConfig) {
			// Raising the configured version makes the next open run onUpgrade.
			super(context, dbConfig.getName(), null, dbConfig.getVersion());
			_context = context;
		}

		/**
		 * Create the database from the database configuration.
		 * 
		 * @param db — The database.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
            _dbConfig.createFromConfig(db, _context);
		}

		/**
		 * Upgrade an existing database.
		 * 
		 * @param db — The database.
		 * @param oldVersion — Old database version.
		 * @param newVersion — New database version
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			PMLog.w("Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			// Any version increase drops everything and rebuilds, so all stored rows are lost; no
			// migration is attempted.
			_dbConfig.destroyFromConfig(db);
			onCreate(db);
		}		
	}
}
