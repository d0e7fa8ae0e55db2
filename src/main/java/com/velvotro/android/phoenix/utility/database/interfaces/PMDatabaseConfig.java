package com.velvotro.android.phoenix.utility.database.interfaces;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Configuration object for database support methods.
 * @see	com.velvotro.android.phoenix.utility.database.PMDatabaseAdapter
 */
public interface PMDatabaseConfig {
	
	/**
	 * Provides the current version for the database.
	 * @see #getTableNames
	 * @return	int representing the current database version.
	 */
	public int getVersion();
	
	/**
	 * Provides the name for the database.
	 * @see #getTableNames
	 * @see #getVersion
	 * @return	String representing the name of the database.  Must be unique.
	 */
	public String getName();
	
	/**
	 * Provides the filename to use when dumping the database.
	 * @see #getName
	 * @return	String representing the filename to use when dumping the database.
	 */
	public String getDumpFilename();
	
	/**
	 * Provides a list of table names for the database.
	 * @see #getVersion
	 * @see #getName
	 * @return	ArrayList of table names.
	 */
	public ArrayList<String> getTableNames();
	
	/**
	 * Create all tables in the context of the given database.
	 * @param db   	Database to create tables in.
	 * @param context	Context to use to open or create the database
	 * @see	#destroyFromConfig
	 */
	void createFromConfig(SQLiteDatabase db, Context context);

	/**
	 * Destroy all tables in the context of the given database.
	 * @param db   	Database to destroy tables in.
	 * @see	#createFromConfig
	 */
	void destroyFromConfig(SQLiteDatabase db);
	
}
