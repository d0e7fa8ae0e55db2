/*
 * Writes a section tree into the database recursively. Each node upserts its optional driver row
 * and then its own section row, and after that saves its children with its own id as their parent
 * and their list position as their ordinal. An upsert means an insert, followed by an update keyed
 * on _id when the insert returns a negative row id.
 */
package com.melrerio.config.models;

import android.content.ContentValues;

import com.velvotro.android.phoenix.utility.database.PMDatabaseAdapter;
import com.melrerio.config.api.PolarConfigEngine;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class PMConfigSectionNode {

	private int _id;
	private String _name;
	private String _href;
	private String _icon;
	private Map<String,String> _driver;
	private List<PMConfigSectionNode> _sections;
	
	public PMConfigSectionNode() {};

	public void setId(int id) {
		_id = id;
	}

	public void setName(String name) {
		_name = name;
	}

	public void setHref(String href) {
		_href = href;
	}

	public void setDriver(Map<String, String> driver) {
		_driver = driver;
	}

	public void setSections(List<PMConfigSectionNode> sections) {
		_sections = sections;
	}

	public void setIcon(String icon) {
		_icon = icon;
	}

	public int getId() {
		return _id;
	}

	/**
	 * Removes each child's id from the set before recursing, so the ids left afterwards belong to
	 * stored sections missing from this tree. A null set turns that tracking off.
	 */
	public void save(int parent, int ordinal, Set<Integer> currentSectionIDs) throws Exception {
		
		PMDatabaseAdapter _db = PolarConfigEngine.getInstance().getDBAdapter();
		
		ContentValues section = new ContentValues();
		section.put("_id", _id);
		section.put("name", _name);
		section.put("href", _href);
		section.put("_parent", parent);
		section.put("_ordinal", ordinal);
		if (_icon != null){
			section.put("icon", _icon);
		}
		// Every map entry becomes a driver column, and _id is then set to the section's id so the
		// driver and its section share a key.
		if (_driver != null) {
			ContentValues driver = new ContentValues();
			Set<String> keys = _driver.keySet();
			for (String key : keys) {
				driver.put(key, _driver.get(key));
			}
			driver.put("_id", _id);
			String type = _driver.get("type");
			// Ancestor sections saved earlier in the same recursion stay written when this
			// exception is thrown, because it stops the save partway through.
			if(type == null){
				throw new Exception("PMConfigSitemapTree/save: No type property was listed in the driver for section " +_id);
			}
			
			section.put("driver_type", type);
			long rowId = _db.insert("config::driver", driver);
			if(rowId < 0){
				_db.update("config::driver", driver, "_id = ?", new String[]{Integer.toString(_id)});
			}
		}
		
		/* Insert or update the section data. */
		long rowId = _db.insert("config::section", section);
		// The section row is written after its driver row, and the children are written after it.
		if(rowId < 0){
			_db.update("config::section", section, "_id = ?", new String[]{Integer.toString(_id)});
		}
		
		if(_sections != null) {
			// Ordinals count from 0 within each parent, so the third child gets 2.
			int ord = 0;
			for (PMConfigSectionNode sec : _sections) {
				if(currentSectionIDs != null){
					currentSectionIDs.remove(sec.getId());
				}
				sec.save(_id, ord, currentSectionIDs);
				ord++;
			}
		}
		
	}
	
}
