/*
 * Downloads the ad network JSON and syncs it into local tables. These are special placements keyed
 * by name, section placements keyed by section id and location, and the drivers and keywords that
 * each placement points to. Before parsing, doInBackground snapshots the existing placement keys
 * and driver ids. Every row met again in the payload is struck from those snapshots, and
 * removeOldModels deletes whatever is left. Rows are written insert-first, with an update when
 * insert returns a negative value. Any exception ends the task with false, and the callback is
 * told the URL either way.
 */
package com.melrerio.config.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.velvotro.android.phoenix.utility.database.PMDatabaseAdapter;
import com.velvotro.android.phoenix.utility.tools.PMLog;
import com.velvotro.android.phoenix.utility.tools.PMStringHelper;
import com.melrerio.config.R;
import com.melrerio.config.api.PolarConfigEngine;
import com.melrerio.config.interfaces.ConfigCallback;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for downloading the ad network structure from the server.
 *
 */
public class PMConfigAdNetworkTask extends AsyncTask<Void, Void, Boolean> {
	private Context _context;
	private String _networkUrl;	
	private ConfigCallback _callback;
	
	/**
	 * AsyncTask which downloads the ad network structure and parses it into the SQLite database
	 * 
	 * @param context    the calling Context
	 * @param networkUrl the ad network URL
	 * @param callback   a ConfigCallback instance to get triggered on success/failure
	 */
	public void execute(Context context, String networkUrl, ConfigCallback callback) {
		// All fields are set before the task starts, so doInBackground and onPostExecute find them
		// filled.
		_callback = callback;
		_networkUrl = networkUrl;
		_context = context;
		this.execute();
	}
	
	
	@Override
	protected Boolean doInBackground(Void... voids) {
		try {
			InputStream response = PMNetworkUtils.networkGetJSON(_networkUrl);
			// The snapshots are taken after the download but before any writes, so they list the
			// rows as they were before this sync. If parsing throws partway through, the rows
			// already written stay and nothing is deleted.
			List<String> oldSpecialPlacements = getSpecialPlacements();
			List<Map<String, String>> oldSectionPlacements = getSectionPlacements(); 
			List<Integer> oldDrivers = getAdDrivers();
			parseAdNetwork(PMStringHelper.inputStreamToString(response), oldSpecialPlacements, oldSectionPlacements, oldDrivers);
		} catch (Exception e) {
			PMLog.e("PMConfigAdNetworkTask/doInBackground: Unable to fetch ad network!", e);
			return false;
		}
		
		return true;
	}

	@Override
	protected void onPostExecute(Boolean res) {
		if (res) {
			_callback.onSuccessfulDownload(_networkUrl);
		} else {
			_callback.onFailedDownload(_networkUrl);
		}
	}
	
	
	/**
	 * Returns the name of every stored special placement. The loop reads the current row before
	 * calling moveToNext, so it needs the cursor from query to start on its first row. A null
	 * cursor gives an empty list.
	 */
	private List<String> getSpecialPlacements() {
		List<String> oldPlacements = new ArrayList<String>();
		PMDatabaseAdapter db = PolarConfigEngine.getInstance().getDBAdapter();
		Cursor results = db.query(_context.getString(R.sqlquery.ConfigAllSpecialPlacements), new String[] {});
		if (results != null) {
			int nameIndex = results.getColumnIndex("name");
			
			for (int i = 0; i < results.getCount(); i++) {
				String name = results.getString(nameIndex);
				oldPlacements.add(name);
				results.moveToNext();
			}
			
			results.close();
		}
		
		return oldPlacements;
	}
	
	
	/**
	 * Each entry is a two-key map of sectionId and location. Because HashMap equality compares
	 * contents, parseAdNetwork can remove a match with a freshly built map.
	 */
	private List<Map<String, String>> getSectionPlacements() {
		List<Map<String, String>> oldPlacements = new ArrayList<Map<String, String>>();
		PMDatabaseAdapter db = PolarConfigEngine.getInstance().getDBAdapter();
		Cursor results = db.query(_context.getString(R.sqlquery.ConfigAllSectionPlacements), new String[] {});
		if (results != null) {
			int sectionIdIndex = results.getColumnIndex("sectionId");
			int locationIndex  = results.getColumnIndex("location");
			
			for (int i = 0; i < results.getCount(); i++) {
				String sectionId = results.getString(sectionIdIndex);
				String location  = results.getString(locationIndex);
				Map<String, String> hash = new HashMap<String, String>();
				hash.put("sectionId", sectionId);
				hash.put("location", location);
				
				oldPlacements.add(hash);
				results.moveToNext();
			}
			
			results.close();
		}
		
		return oldPlacements;
	}
	
	
	/**
	 * Collects every driver _id. parseAdDriver strikes each id it reuses, so only unreferenced
	 * drivers reach removeOldModels.
	 */
	private List<Integer> getAdDrivers() {
		List<Integer> oldDrivers = new ArrayList<Integer>();
		PMDatabaseAdapter db = PolarConfigEngine.getInstance().getDBAdapter();
		Cursor results = db.query(_context.getString(R.sqlquery.ConfigAllAdDrivers), new String[] {});
		if (results != null) {
			int _idIndex = results.getColumnIndex("_id");
			
			for (int i = 0; i < results.getCount(); i++) {
				Integer _id = results.getInt(_idIndex);
				oldDrivers.add(_id);
				results.moveToNext();
			}
			
			results.close();
		}
		
		return oldDrivers;
	}
	
	
	/**
	 * specialPlacements is optional, read with optJSONObject, but sectionPlacements is required.
	 * Its getJSONObject throws JSONException when it is missing, which fails the task after the
	 * special placements have already been written and before anything is deleted.
	 */
	private void parseAdNetwork(String jsonStr, List<String> oldSpecialPlacements, List<Map<String, String>> oldSectionPlacements, List<Integer> oldDrivers) throws JSONException {
		PMDatabaseAdapter db = PolarConfigEngine.getInstance().getDBAdapter();
		JSONObject json = new JSONObject(jsonStr);
		JSONObject specialPlacementsObj = json.optJSONObject("specialPlacements");
		if (specialPlacementsObj != null) {
			Iterator<String> nameIterator = specialPlacementsObj.keys();
			while (nameIterator.hasNext()) {
				String name = nameIterator.next();
				JSONObject placement = specialPlacementsObj.getJSONObject(name);
				
				long driverId = parseAdDriver(null, null, name, placement, oldDrivers);
				
				ContentValues specialPlacement = new ContentValues();
				specialPlacement.put("name", name);
				specialPlacement.put("driverId", driverId);
				
				// A negative insert result is treated as an existing row with this name, which is
				// then updated in place.
				if (db.insert("config::ad::specialPlacements", specialPlacement) < 0) {
					db.update("config::ad::specialPlacements", specialPlacement, "name = ?", new String[] {name});
				}
				
				if (oldSpecialPlacements.contains(name)) {
					oldSpecialPlacements.remove(name);
				}
			}
		}
		
		JSONObject sectionPlacements = json.getJSONObject("sectionPlacements");
		Iterator<String> sectionIterator = sectionPlacements.keys();
		while (sectionIterator.hasNext()) {
			String sectionId = sectionIterator.next();
			JSONObject placement = sectionPlacements.getJSONObject(sectionId);
			Iterator<String> locationIterator = placement.keys();
			while (locationIterator.hasNext()) {
				String location = locationIterator.next();
				// If the location value is not an object, optJSONObject returns null.
				// parseAdDriver then throws, and the whole task fails.
				JSONObject locationObj = placement.optJSONObject(location);
				
				long driverId = parseAdDriver(sectionId, location, null, locationObj, oldDrivers);
				
				ContentValues sectionPlacement = new ContentValues();
				sectionPlacement.put("sectionId", sectionId);
				sectionPlacement.put("location",  location);
				sectionPlacement.put("driverId",  driverId);
				if (db.insert("config::ad::sectionPlacements", sectionPlacement) < 0) {
					db.update("config::ad::sectionPlacements", sectionPlacement, "sectionId = ? AND location = ?", new String[] {sectionId, location});
				}
				
				// The map is built with the same two keys as getSectionPlacements. For example,
				// {sectionId=5, location=top} equals the snapshot entry and removes it.
				Map<String, String> hash = new HashMap<String, String>();
				hash.put("sectionId", sectionId);
				hash.put("location", location);
				if (oldSectionPlacements.contains(hash)) {
					oldSectionPlacements.remove(hash);
				}
			}
		}
		
		removeOldModels(oldSpecialPlacements, oldSectionPlacements, oldDrivers);
	}
	
	
	/**
	 * The caller passes either name alone (special placement) or sectionId with location (section
	 * placement); the unused ones are null. The method looks up an existing driver for that key.
	 * If one is found, it updates that row and keeps its _id; otherwise it inserts a new row and
	 * uses the returned id. Only "type" is required. The other string fields become empty strings
	 * through optString when they are absent.
	 */
	private long parseAdDriver(String sectionId, String location, String name, JSONObject json, List<Integer> oldDrivers) throws JSONException {
		PMDatabaseAdapter db = PolarConfigEngine.getInstance().getDBAdapter();
		long driverId;
		boolean hasKeywords = false;
		
		JSONArray keywords = json.optJSONArray("keywords");
		if (keywords == null) {
			hasKeywords = false;
		} else {
			hasKeywords = true;
		}
		
		ContentValues driver = new ContentValues();
		driver.put("sectionId",  sectionId);
		driver.put("location",   location);
		driver.put("name",       name);
		driver.put("type",       json.getString("type"));
		driver.put("site",       json.optString("site"));
		driver.put("zone",       json.optString("zone"));
		driver.put("adUnitId",   json.optString("adUnitId"));
		driver.put("key",        json.optString("key"));
		driver.put("hasKeywords", hasKeywords);
		
		Cursor results;
		// A null name marks a section placement, so the lookup is by sectionId and location.
		if (name == null) {
			results = db.query(_context.getString(R.sqlquery.ConfigGetSectionAdDrivers), new String[]{sectionId, location});
		} else {
			results = db.query(_context.getString(R.sqlquery.ConfigGetSpecialAdDrivers), new String[]{name});
		}
		
		// Any non-null cursor is treated as an existing driver, and its _id is read from the
		// current row.
		if (results != null) {
			int _idIndex = results.getColumnIndex("_id");
			Integer _id = results.getInt(_idIndex);
			
			db.update("config::ad::driver", driver, "_id = ?", new String[]{_id.toString()});
			
			driverId = _id;
			
			if (oldDrivers.contains(_id)) {
				// Because _id is an Integer, this calls List.remove(Object) and removes the id
				// value, not the element at that index. For example, id 7 is removed even when the
				// list holds only three entries.
				oldDrivers.remove(_id);
			}
			
			results.close();
		} else {
			// The new driver's row id becomes the driverId stored in the placement row and in its
			// keyword rows.
			driverId = db.insert("config::ad::driver", driver);
		}
		

		// Regardless if this is a new or existing model, if it has keywords then update the keyword database
		if (hasKeywords) {
			// Keywords are only inserted or updated here. A keyword that has disappeared from the
			// payload stays in the table.
			for (int i = 0; i < keywords.length(); i++) {
				String keyword = keywords.optString(i);
				
				ContentValues keywordValues = new ContentValues();
				keywordValues.put("driverId", driverId);
				keywordValues.put("keyword",  keyword);
				
				if (db.insert("config::ad::keyword", keywordValues) < 0) {
					db.update(
							"config::ad::keyword",
							keywordValues,
							"driverId = ? AND keyword = ?",
							new String[] {Long.toString(driverId), keyword});
				}
			}
		}
		
		return driverId;
	}
	
	
	/**
	 * Deletes the leftovers of the snapshots: placements that were no longer in the payload and
	 * drivers that no placement lookup matched. Keyword rows are not touched.
	 */
	private void removeOldModels(List<String> specialPlacements, List<Map<String, String>> sectionPlacements, List<Integer> oldDrivers) {
		PMDatabaseAdapter db = PolarConfigEngine.getInstance().getDBAdapter();
		
		for (String key : specialPlacements) {
			db.delete("config::ad::specialPlacements", "name = ?", new String[] {key});
		}
		
		for (Map<String, String> sectionKeys : sectionPlacements) {
			String sectionId = sectionKeys.get("sectionId");
			String location  = sectionKeys.get("location");
			db.delete(
					"config::ad::sectionPlacements",
					"sectionId = ? AND location = ?",
					new String[] {sectionId, location});
		}
		
		for (Integer driverId : oldDrivers) {
			db.delete("config::ad::driver", "_id = ?", new String[]{driverId.toString()});
		}
	}
}
