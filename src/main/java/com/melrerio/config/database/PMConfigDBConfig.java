/*
 * Describes the config SQLite database to the generic database adapter: its file name, version,
 * dump file name and listed table names, plus the statements that build and empty its schema.
 * PolarConfigEngine passes a new instance to PMDatabaseAdapter. createFromConfig makes six tables
 * for sections, content drivers, ad placements, ad drivers and ad keywords, then runs five more
 * statements read from string resources. destroyFromConfig deletes the rows of the same six
 * tables.
 */
package com.melrerio.config.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velvotro.android.phoenix.utility.database.interfaces.PMDatabaseConfig;
import com.velvotro.android.phoenix.utility.tools.PMLog;
import com.melrerio.config.R;

import java.util.ArrayList;

/**
 * The setup class for gathering data about the config database and helps to control how it is
 * setup and configured. Also returns data to the database to assist with the creation/destruction
 * of a database
 */
public class PMConfigDBConfig implements PMDatabaseConfig{
    private static final String DATABASE_NAME = "config.db";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_DUMP_FILENAME = "config_db.json";
    /**
     * Each table name contains "::", so it is written inside single quotes, which SQLite accepts
     * as the table name in CREATE TABLE and DELETE. The column names match keys in
     * PMConfigConstants.modelAttributes.
     */
    private static final String createTableConfigSection =
                                "CREATE TABLE '" + tableNameConsts.SECTION_MODEL_TABLE +
                                "' (_id INTEGER NOT NULL," +
                                "name TEXT," +
                                "href TEXT," +
                                "driver_type TEXT," +
                                "_parent TEXT," +
                                "_ordinal INTEGER," +
                                "icon TEXT," +
                                "PRIMARY KEY (_id))";

    /**
     * Only _id and type must be given; every other driver column may be left null.
     */
    private static final String createTableConfigDriver =
                                "CREATE TABLE '" + tableNameConsts.DRIVER_TABLE +
                                "' (_id INTEGER NOT NULL," +
                                "type TEXT NOT NULL," +
                                "view TEXT," +
                                "showDate INTEGER," +
                                "itemsOnCover INTEGER," +
                                "itemsOnMore INTEGER," +
                                "inbox INTEGER," + 
                                "more INTEGER," +
                                "share INTEGER," +
                                "contentHref TEXT," +
                                "source_param TEXT," + 
                                "source_type TEXT," +
                                "layout TEXT," +
                                "url TEXT," +
                                "PRIMARY KEY (_id))";

    /**
     * This table is keyed by name alone, so each special placement name points to one ad driver
     * id, and inserting the same name twice violates the key.
     */
    private static final String createTableConfigAdSpecialPlacements =
                                "CREATE TABLE '" + tableNameConsts.AD_SPECIAL_PLACEMENTS +
                                "' (name TEXT NOT NULL," +
                                "driverId INTEGER NOT NULL," +
                                "PRIMARY KEY (name))";

    /**
     * The composite key allows one driver per location in each section. For example, ("news",
     * "top") and ("news", "bottom") can both exist, but a second ("news", "top") row violates the
     * key.
     */
    private static final String createTableConfigAdSectionPlacements =
                                "CREATE TABLE '" + tableNameConsts.AD_SECTION_PLACEMENTS +
                                "' (sectionId TEXT NOT NULL," +
                                "location TEXT NOT NULL," +
                                "driverId INTEGER NOT NULL," +
                                "PRIMARY KEY (sectionId, location))";

    /**
     * _id is declared INTEGER PRIMARY KEY inline, so SQLite assigns it when an insert leaves it
     * out.
     */
    private static final String createTableConfigAdDrivers =
    							"CREATE TABLE '" + tableNameConsts.AD_DRIVER +
    							"' (_id INTEGER PRIMARY KEY," +
    							"sectionId TEXT," +
    							"location TEXT," +
    							"name TEXT," +
    							"type TEXT NOT NULL," +
    							"site TEXT," +
    							"zone TEXT," +
    							"adUnitId TEXT," +
    							"key TEXT," +
    							"hasKeywords INTEGER)";
    
    /**
     * Each keyword can appear once per driver id, while many drivers may share the same keyword.
     */
    private static final String createTableConfigAdKeyword =
    							"CREATE TABLE '" + tableNameConsts.AD_KEYWORD +
    							"' (driverId INTEGER NOT NULL," +
    							"keyword TEXT NOT NULL," +
    							"PRIMARY KEY (driverId, keyword))";
    
    /**
     * These statements use DELETE, not DROP, so they empty the tables but keep their definitions,
     * and the schema survives destroyFromConfig.
     */
    private static final String destroyTableConfigSection = "DELETE FROM '" + tableNameConsts.SECTION_MODEL_TABLE + "'";
    private static final String destroyTableConfigDriver = "DELETE FROM '" + tableNameConsts.DRIVER_TABLE + "'";
    private static final String destroyTableConfigAdSpecialPlacements = "DELETE FROM '" + tableNameConsts.AD_SPECIAL_PLACEMENTS + "'";
    private static final String destroyTableConfigAdSectionPlacements = "DELETE FROM '" + tableNameConsts.AD_SECTION_PLACEMENTS + "'";
    private static final String destroyTableConfigAdDrivers = "DELETE FROM '" + tableNameConsts.AD_DRIVER + "'";
    private static final String destroyTableConfigAdKeyword = "DELETE FROM '" + tableNameConsts.AD_KEYWORD + "'";

    /**
     * This list holds two of the six tables, section and driver. getTableNames returns this same
     * mutable list, so a change made by any caller is seen by every user of the class.
     */
    public static ArrayList<String> tableNames = new ArrayList<String>();

    static {
        tableNames.add(tableNameConsts.SECTION_MODEL_TABLE);
        tableNames.add(tableNameConsts.DRIVER_TABLE);
    }

    /**
     * Get the DATABASE_NAME
     *
     * @return  DATABASE_NAME
     */
    @Override
    public String getName() {
        return DATABASE_NAME;
    }

    /**
     * Get the DATABASE_VERSION
     *
     * @return  DATABASE_VERSION
     */
    @Override
    public int getVersion() {
        return DATABASE_VERSION;
    }

    /**
     * Get the DATABASE_DUMP_FILENAME
     *
     * @return  DATABASE_DUMP_FILENAME
     */
    @Override
    public String getDumpFilename() {
        return DATABASE_DUMP_FILENAME;  
    }

    /**
     * Get database table names
     *
     * @return  database table names
     */
    @Override
    public ArrayList<String> getTableNames() {
        return tableNames;
    }

    /**
     * Creates the six tables and then runs the five resource statements. One try block covers all
     * eleven, so the first failure skips the rest and is only logged. That leaves a partial schema
     * while the method still returns normally.
     */
    @Override
    public void createFromConfig(SQLiteDatabase db, Context context) {
        try{

            //Create all the tables necessary to support the feature level
            db.execSQL(createTableConfigSection);
            db.execSQL(createTableConfigDriver);
            db.execSQL(createTableConfigAdSpecialPlacements);
            db.execSQL(createTableConfigAdSectionPlacements);
            db.execSQL(createTableConfigAdDrivers);
            db.execSQL(createTableConfigAdKeyword);
            
            // These statements come from R.sqlquery string resources rather than constants, and
            // they run only after all six CREATE TABLE statements have succeeded.
            db.execSQL(context.getString(R.sqlquery.ConfigSectionCascadeDelete));
            db.execSQL(context.getString(R.sqlquery.ConfigSectionAdKeywordCascade));
            db.execSQL(context.getString(R.sqlquery.ConfigSectionAdSectionPlacementCascade));
            db.execSQL(context.getString(R.sqlquery.ConfigSectionAdSpecialPlacementCascade));
            db.execSQL(context.getString(R.sqlquery.ConfigSectionAdKeywordCascadeUpdate));
        
        }
        catch (Exception e){
            //Log error
            PMLog.e("PMConfigDatabaseConfig: Unable to create database!",e);
        }
    }

    /**
     * Empties the six tables in the order they were created. As in createFromConfig, a failing
     * DELETE stops the ones after it, and the error is only logged.
     */
    @Override
    public void destroyFromConfig(SQLiteDatabase db) {
        try{
            db.execSQL(destroyTableConfigSection);
            db.execSQL(destroyTableConfigDriver);
            db.execSQL(destroyTableConfigAdSpecialPlacements);
            db.execSQL(destroyTableConfigAdSectionPlacements);
            db.execSQL(destroyTableConfigAdDrivers);
            db.execSQL(destroyTableConfigAdKeyword);
        }
        catch(Exception e){
            //Log error
            PMLog.e("PMConfigDatabaseConfig: Unable to destroy database!",e);            
        }
    }

    /**
     * Table name constants
     */
    public static final class tableNameConsts{
        /**
         * These names are built into every CREATE and DELETE statement above, so renaming one
         * changes which table those statements touch.
         */
        public static final String SECTION_MODEL_TABLE = "config::section";
        public static final String DRIVER_TABLE = "config::driver";
        public static final String AD_SPECIAL_PLACEMENTS = "config::ad::specialPlacements";
        public static final String AD_SECTION_PLACEMENTS = "config::ad::sectionPlacements";
        public static final String AD_DRIVER = "config::ad::driver";
        public static final String AD_KEYWORD = "config::ad::keyword";

    }
}
