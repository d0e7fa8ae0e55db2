/*
 * Saves one section subtree in place of the section already stored. It reads the stored row's
 * parent and ordinal, then saves the new node at that same position so the row is replaced rather
 * than moved. Other fields are only set and read through accessors.
 */
package com.melrerio.config.models;

import android.database.Cursor;

import com.velvotro.android.phoenix.utility.database.PMDatabaseAdapter;
import com.melrerio.config.api.PolarConfigEngine;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A single section subtree of the sitemap configuration, saved in place of
 * the section already stored in the database.
 *
 */
public class PMConfigSectionTree {


	private String _app;
	private String _deviceType;
	private String _latestClientVersion;
	private String _comment;
	private PMConfigSectionNode _section;
	
	public PMConfigSectionTree() {};

	public void setComment(String comment) {
		_comment = comment;
	}

	public void setApp(String app) {
		_app = app;
	}

	public void setDeviceType(String deviceType) {
		_deviceType = deviceType;
	}

	public void setLatestClientVersion(String latestClientVersion) {
		_latestClientVersion = latestClientVersion;
	}

	public void setSection(PMConfigSectionNode section) {
		_section = section;
	}

	public String getApp() {
		return _app;
	}

	public String getDeviceType() {
		return _deviceType;
	}

	public String getLatestClientVersion() {
		return _latestClientVersion;
	}

	public String getComment() {
		return _comment;
	}

	public void save() throws Exception{
		
		PMDatabaseAdapter _db = PolarConfigEngine.getInstance().getDBAdapter();

		/* Fetch the section to be updated. */
		Cursor cur = _db.query("config::section", new String[]{Integer.toString(_section.getId())});
		// A null cursor means the section lookup failed, so nothing is written.
		if(cur == null){
			throw new Exception("PMConfigSectionTree/save: Section requested was not found " +
					"in the database! Make sure a sitemap call was previously done.");
		}
		int PARENT = cur.getColumnIndex("_parent");
		int ORDINAL = cur.getColumnIndex("_ordinal");
		// Reads from the cursor's current position without moving it first.
		int parent = cur.getInt(PARENT);
		int ordinal = cur.getInt(ORDINAL);
		cur.close();

		// The set is seeded with the root id. Node saving removes only the ids of children, so the
		// root id stays in the set after the call.
		Set<Integer> currentSectionIDs = new LinkedHashSet<Integer>();
		currentSectionIDs.add(_section.getId());
		_section.save(parent, ordinal, currentSectionIDs);
	}
}
