/*
 * Receives the parsed mOcean ad map after a download that produced a result.
 */
package com.velvotro.android.phoenix.advertising;

import java.util.Map;

public interface PMMOceanCallback {
	public void onSuccesfulDownload(Map<String, String> hash);
}
