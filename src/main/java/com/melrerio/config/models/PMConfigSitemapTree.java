package com.melrerio.config.models;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Set;

/**
 * The class that holds a full sitemap configuration
 *
 */
public class PMConfigSitemapTree {

	
	private String _app;
	private PMConfigAppRating _appRating;
	private String _deviceType;
	private String _href;
	private String _latestClientVersion;
	private String _minClientVersion;
	private String _upgradeClientUrl;
	private List<PMConfigSectionNode> _sections;
	
	public PMConfigSitemapTree() {};

	public void setHref(String href) {
		_href = href;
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

	public void setMinClientVersion(String minClientVersion) {
		_minClientVersion = minClientVersion;
	}

	public void setUpgradeClientUrl(String upgradeClientUrl) {
		_upgradeClientUrl = upgradeClientUrl;
	}

	public void setSections(List<PMConfigSectionNode> sections) {
		_sections = sections;
	}

	/**
	 * Stores the app settings in the preferences and inserts all sitemap sections
	 * and their sub-sections into the internal database.
	 * @param context The context used to open the preferences
	 * @param currentSectionIDs Section ids still to be seen; every saved section is removed from it
	 * @throws Exception If a section driver has no type
	 */
	public void save(Context context, Set<Integer> currentSectionIDs) throws Exception {
		
		// Preferences are committed before any section is written, so a failing section save
		// leaves them stored.
		SharedPreferences prefs = context.getSharedPreferences("configPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("app", _app);
		edit.putString("deviceType", _deviceType);
		edit.putString("href", _href);
		// Null versions and a null upgrade URL are skipped, which keeps any earlier stored value.
		// A null app, deviceType or href removes its key instead.
		if(_latestClientVersion != null){
			edit.putString("latestClientVersion", _latestClientVersion);
		}
		if(_upgradeClientUrl != null){
			edit.putString("upgradeClientUrl", _upgradeClientUrl);
		}
		if(_minClientVersion != null){
			edit.putString("minClientVersion", _minClientVersion);
		}
		if(_appRating != null){
			_appRating.save(edit);
		}
		edit.commit();

		int ord = 0;

		// _sections must not be null. Null entries are skipped and use no ordinal, so ordinals
		// stay consecutive.
		for (PMConfigSectionNode sec : _sections) {
			if (sec != null) {
				if (currentSectionIDs != null) {
					currentSectionIDs.remove(sec.getId());
				}
				// Top-level sections are saved with parent 0.
				sec.save(0, ord, currentSectionIDs);
				ord++;
			}
		}

	}

	public void setAppRating(PMConfigAppRating appRating) {
		_appRating = appRating;
	}

	public PMConfigAppRating getAppRating() {
		return _appRating;
	}
}
