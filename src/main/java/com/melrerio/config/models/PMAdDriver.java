/*
 * Builds an ad driver from the current row of a database cursor by copying its columns into
 * fields. When the row's keyword flag is set, it also runs a second query through the shared
 * engine's database adapter to load that driver's keywords. Getters expose the loaded values.
 * getFullAdUrl assembles a request URL from site and zone for one driver type and throws for
 * unrecognised types, and toString gives a short label.
 */
package com.melrerio.config.models;

import android.content.Context;
import android.database.Cursor;

import com.velvotro.android.phoenix.utility.database.PMDatabaseAdapter;
import com.melrerio.config.R;
import com.melrerio.config.api.PolarConfigEngine;
import com.melrerio.config.configuration.PMConfigConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;

public class PMAdDriver {
	
	private Integer 	_driverId;
	private String 		_sectionId;
	private String 		_location;
	private String 		_name;
	private String 		_type;
	private String 		_site;
	private String 		_zone;
	private String		_adUnitId;
	private List<String> _keywords;
	private String 		_key;
	
	/**
	 * Stays false unless the row's hasKeywords column equals exactly 1.
	 */
	private boolean 	_hasKeywords = false;
	
	/**
	 * The cursor must already be on the row to read, because no move is made before the getters.
	 * The constructor does not close or advance it.
	 */
	public PMAdDriver(Context c, Cursor cur) {
		
		// Get column indices for the driver values
		int ID = cur.getColumnIndex("_id");
		int TYPE = cur.getColumnIndex("type");
		int AD_UNIT_ID = cur.getColumnIndex("adUnitId");
		int ZONE = cur.getColumnIndex("zone");
		int SITE = cur.getColumnIndex("site");
		int NAME = cur.getColumnIndex("name");
		int KEY = cur.getColumnIndex("key");
		int LOCATION = cur.getColumnIndex("location"); 
		int SECTION_ID = cur.getColumnIndex("sectionId");
		int HAS_KEYWORDS = cur.getColumnIndex("hasKeywords");
		
		/* Begin parsing properties */
		
		_driverId = cur.getInt(ID);
		_type = cur.getString(TYPE);
		_name = cur.getString(NAME);
		_location = cur.getString(LOCATION);
		_sectionId = cur.getString(SECTION_ID);
		_adUnitId = cur.getString(AD_UNIT_ID);
		_zone = cur.getString(ZONE);
		_site = cur.getString(SITE);
		// Any stored value other than 1, such as 0 or 2, counts as no keywords, so _keywords stays
		// null and getKeywords returns null.
		_hasKeywords = cur.getInt(HAS_KEYWORDS) == 1;
		_key = cur.getString(KEY);
		
		// Parse ad driver keywords if they exist
		if (_hasKeywords) {
			
			_keywords = new ArrayList<String>();
			
			// Find keywords in database and load them if they exist
			PMDatabaseAdapter adapter = PolarConfigEngine.getInstance().getDBAdapter();
			// The driver id is the only bind argument for the stored keyword query, which is
			// looked up by resource id.
			Cursor keywordsCursor = adapter.query(c.getString(R.sqlquery.ConfigKeywordsForDriver), new String[] { _driverId.toString() });
			if (keywordsCursor != null) {
				
				int KEYWORD = keywordsCursor.getColumnIndex("keyword");
				
				// Get all keywords from database
				for (int i=0; i<keywordsCursor.getCount(); i++) {
					String keyword = keywordsCursor.getString(KEYWORD);
					_keywords.add(keyword);
					keywordsCursor.moveToNext();
				}
				// Closed here because this cursor is opened inside the constructor, unlike the row
				// cursor passed in by the caller.
				keywordsCursor.close();
				
			}
			
		}
		
	}
	
	/*****************************************************************
	 * 
	 * GETTERS
	 * 
	 *****************************************************************/
	
	public Integer getDriverId() {
		return _driverId;
	}
	
	public String getSectionId() {
		return _sectionId;
	}
	
	public String getLocation() {
		return _location;
	}
	
	public String getName() {
		return _name;
	}
	
	public String getType() {
		return _type;
	}
	
	public String getSite() {
		return _site;
	}
	
	public String getZone() {
		return _zone;
	}
	
	public String getAdUnitId() {
		return _adUnitId;
	}
	
	public List<String> getKeywords() {
		return _keywords;
	}
	
	public String getKey() {
		return _key;
	}
	
	/**
	 * Generates the full ad URL by concatenating the needed URL parameters.
	 * @return A string of the full ad url
	 * @throws NotImplementedException If the ad driver type is not supported yet.
	 */
	public String getFullAdUrl() throws NotImplementedException {
		// The string is only filled for the first type; the second type's branch appends nothing,
		// so it returns an empty string.
		StringBuffer adUrl = new StringBuffer();
		if (_type.equals("MOceanAdDriver")) {
			adUrl.append("http://ads.mocean.mobi/ad?");
			adUrl.append("site=");
			adUrl.append(_site);
			adUrl.append("&");
			adUrl.append("zone=");
			adUrl.append(_zone);
			adUrl.append("&adstype=2&key=3&count=1&ua=");
		}
		else if(_type.equals("GoogleAdDriver")){
			
		}
		else {
			// Any other type string, including an unexpected spelling, ends up here with the
			// config version in the message.
			throw new NotImplementedException("Ad driver type is currently not supported for " + PMConfigConstants.CONFIG_VERSION);
		}
		
		return adUrl.toString();
	}

	@Override
	public String toString() {
		// Falls back to section and location when there is no name, for example section "12" and
		// location "top" give "12:top".
		if(_name == null)
			return _sectionId + ":" + _location;
		return _name;
	}
	
}
