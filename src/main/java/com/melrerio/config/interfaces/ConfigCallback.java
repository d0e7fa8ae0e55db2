/*
 * Callback contract reporting a download's success or failure, each with an event string.
 */
package com.melrerio.config.interfaces;

public interface ConfigCallback {

	void onSuccessfulDownload(String event);
	
	void onFailedDownload(String event);
	
}
