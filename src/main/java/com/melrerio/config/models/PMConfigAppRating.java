package com.melrerio.config.models;

import android.content.SharedPreferences;

/**
 * Holds app rating prompt settings, filled through setters and written by save into an editor that
 * the caller supplies.
 */
public class PMConfigAppRating {

	private String _appStoreKey;
	private String _initialPhrase;
	private String _laterPhrase;
	private int _initialOpens;
	private int _laterOpens;
	
	public PMConfigAppRating() {};

	public String getAppStoreKey() {
		return _appStoreKey;
	}

	public void setAppStoreKey(String appStoreKey) {
		_appStoreKey = appStoreKey;
	}

	public String getInitialPhrase() {
		return _initialPhrase;
	}

	public void setInitialPhrase(String initialPhrase) {
		_initialPhrase = initialPhrase;
	}

	public String getLaterPhrase() {
		return _laterPhrase;
	}

	public void setLaterPhrase(String laterPhrase) {
		_laterPhrase = laterPhrase;
	}

	public int getInitialOpens() {
		return _initialOpens;
	}

	public void setInitialOpens(int initialOpens) {
		_initialOpens = initialOpens;
	}

	public int getLaterOpens() {
		return _laterOpens;
	}

	public void setLaterOpens(int laterOpens) {
		_laterOpens = laterOpens;
	}

	/**
	 * Only stages the five values on the editor, so they persist only once the caller commits or
	 * applies it. A null string is staged the same way, which for preferences acts like removing
	 * that key.
	 */
	public void save(SharedPreferences.Editor edit) {
		edit.putString("appStoreKey", _appStoreKey);
		edit.putInt("initialOpens", _initialOpens);
		edit.putString("initialPhrase", _initialPhrase);
		edit.putInt("laterOpens", _laterOpens);
		edit.putString("laterPhrase", _laterPhrase);
	}

}
