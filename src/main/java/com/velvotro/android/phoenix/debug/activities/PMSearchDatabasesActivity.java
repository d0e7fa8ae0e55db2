/*
 * Debug screen that dumps one table of either the editorial or the config database as JSON into a
 * WebView. Picking a database stores its name and rebuilds the table spinner from that database's
 * table list. Picking a table stores its name. The search button starts a background task that
 * reads both stored names, fetches the rows and hands the JSON text to the page through a
 * JavaScript interface before loading the viewer template.
 */
package com.velvotro.android.phoenix.debug.activities;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.velvotro.android.phoenix.utility.database.PMDatabaseAdapter;
import com.melrerio.config.R;
import com.melrerio.config.api.PolarConfigEngine;
import com.melrerio.config.database.PMConfigDBConfig;
import com.melrerio.editorial.api.PolarEditorialEngine;
import com.melrerio.editorial.database.PMEditorialDBConfig;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * @file PMSearchDatabasesActivity.java
 * @ingroup Debug
 */

public class PMSearchDatabasesActivity extends Activity {
	// Attributes
	
	private WebView _jsonViewer = null;
	/**
	 * Set by the database spinner listener; the search task compares it only with "Config", so any
	 * other value, including this empty start, reads the editorial database.
	 */
	private String _databaseSelection = "";
	/**
	 * Set by the table spinner listener and passed unchanged to getJSONFromTable; stays empty
	 * until a table is picked.
	 */
	private String _tableSelection = "";
	/**
	 * Kept so the inner listener classes can build adapters with the activity as context.
	 */
	private Context _context = null;
    /**
     * These labels are compared literally with "Config" and "Editorial" in the listener and task,
     * so renaming one breaks the table lookup.
     */
    private final String[] database_names = {"Editorial", "Config"};

	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.database_dump_layout);
        _context = this;
        populateChoiceContent();
        _jsonViewer = (WebView) findViewById(R.id.json_webview);
        // Scripts are enabled so the template page can run, including calls to the db_dump
        // interface added in onPostExecute.
        _jsonViewer.getSettings().setJavaScriptEnabled(true);
    }
    
    private void populateChoiceContent()
    {
   	/* Database selection */
   	Spinner databaseSpinner = (Spinner) findViewById(R.id.databaseSpinner);
   	ArrayAdapter<String> databaseAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, database_names);
   	databaseSpinner.setAdapter(databaseAdapter);
   	// Android normally fires onItemSelected for the initially shown item once laid out, so the
   	// table spinner gets filled for "Editorial" without a tap.
   	databaseSpinner.setOnItemSelectedListener(new DatabaseOnItemSelectedListener());
   	
        /* Search button */
        Button searchButton = (Button) findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new SearchClickListener());
    }
    
    /* Search database */
    public class DatabaseSearchTask extends AsyncTask<Void, Void, String> 
    {
        protected String doInBackground(Void... voids) 
        {
            // Runs off the main thread, so the database read does not block the UI.
            PMDatabaseAdapter db = _databaseSelection.equals("Config")
                    ? PolarConfigEngine.getInstance().getDBAdapter() : PolarEditorialEngine.getInstance().getDBAdapter();
            JSONArray rows = db.getJSONFromTable(_tableSelection);
            // A null result becomes an empty string, so the viewer always receives a string.
            return rows == null ? "" : rows.toString();

        }
        
        /* Update result */
        protected void onPostExecute(String jsonFile) 
        {
        	// Runs on the UI thread and adds the interface before loadUrl, because a page only
        	// sees interfaces added before it loads; each search replaces the previous db_dump
        	// object.
        	_jsonViewer.addJavascriptInterface(new JSONViewerJavascriptInterface(jsonFile), "db_dump");
        	_jsonViewer.loadUrl("file:///android_asset/json_view_template.html");
        }
    }

    /**
     * Holds one search result; the page's script calls getData to receive the JSON text.
     */
    public class JSONViewerJavascriptInterface 
    {
    	private String _json = "";
    	
    	JSONViewerJavascriptInterface(String json)
    	{
    		_json = json;
    	}
        
        public String getData() 
        {           
             return _json;
        }
   }  
    
    /* Set search button listener */
    public class SearchClickListener implements View.OnClickListener 
    {
        public void onClick(View v)
        {
            // A new task is created per click because an AsyncTask instance can be executed only
            // once.
            new DatabaseSearchTask().execute();
        }
    }
    
    /* Set database selection listener */
    public class DatabaseOnItemSelectedListener implements AdapterView.OnItemSelectedListener 
    {
        public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) 
        {
    		_databaseSelection = parent.getItemAtPosition(pos).toString();
    		ArrayList<String> tableNames = null;
    		if (_databaseSelection.equals("Config"))
    		{
    			tableNames = PMConfigDBConfig.tableNames;
    		}
    		else if (_databaseSelection.equals("Editorial"))
    		{
    			tableNames = PMEditorialDBConfig.tableNames;
    		}
    		// The list is copied into an array to match the ArrayAdapter constructor used below.
    		String tableNamesArray [] = tableNames.toArray
    				(new String[tableNames.size()]);
    		
    	   	/* Table contents*/
    	   	Spinner tableSpinner = (Spinner) findViewById(R.id.tableSpinner);
    	   	ArrayAdapter<String> tableAdapter = new ArrayAdapter<String>
    	   		(_context, android.R.layout.simple_spinner_item, tableNamesArray);
    	   	tableSpinner.setAdapter(tableAdapter);
    	   	tableSpinner.setOnItemSelectedListener(new TableOnItemSelectedListener());
        }

        public void onNothingSelected(AdapterView<?> adapterView) 
        {
            return;
        } 	       	
    }
    
    /* Set table selection listener */
    public class TableOnItemSelectedListener implements AdapterView.OnItemSelectedListener 
    {
        public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) 
        {	
        	// Only stores the name; nothing is read until the search button is clicked.
        	_tableSelection = parent.getItemAtPosition(pos).toString();
        }

        public void onNothingSelected(AdapterView<?> adapterView) 
        {
            return;
        } 	       
    }    
}
