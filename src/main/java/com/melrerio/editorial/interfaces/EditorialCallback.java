/*
 * Callback pair told, by a method name string, whether a download succeeded or failed.
 */
package com.melrerio.editorial.interfaces;

public interface EditorialCallback 
{
	public void onSuccessfulDownload(String method);
	public void onFailedDownload(String method);
}
