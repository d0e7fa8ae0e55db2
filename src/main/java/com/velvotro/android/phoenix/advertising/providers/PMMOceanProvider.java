/*
 * Downloads a single mOcean ad by POSTing to a configured URL with the app's user agent appended,
 * then parses the XML response into a map with "website" and "imageURL" entries. getOnlineAd runs
 * the download in an AsyncTask and hands a non-null map to the callback on the UI thread.
 * getOnlineAdHash does the same download synchronously on the caller's thread. Both go through
 * downloadMOcean, which returns null on any exception.
 */
package com.velvotro.android.phoenix.advertising.providers;

import android.os.AsyncTask;

import com.velvotro.android.phoenix.advertising.PMMOceanCallback;
import com.velvotro.android.phoenix.utility.tools.PMAppInfo;
import com.velvotro.android.phoenix.utility.tools.PMLog;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class PMMOceanProvider {
	private String _url;
	
	public PMMOceanProvider(String url) {
		_url = url;
	}
	
	public void getOnlineAd(PMMOceanCallback callback) {
		PMLog.v("PMMOceanAdProvider/getOnlineAd: Getting Ad");
		
		// A new task is created per call because an AsyncTask instance can be executed only once.
		new getOnlineAd().execute(callback);
	}
	
	/**
	 * Blocks the calling thread for the whole request and parse.
	 */
	public Map<String, String> getOnlineAdHash(int position) {
		return downloadMOcean(_url);
	}
	
	private Map<String, String> downloadMOcean(String url) {
		Map<String, String> result;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		
		try {
            String userAgent = PMAppInfo.getInstance().getUserAgentString();
            // The user agent is URL-encoded and appended directly after the configured URL with no
            // separator added. For example, "Mozilla/5.0 (Linux)" becomes
            // "Mozilla%2F5.0+%28Linux%29".
            String fullUrl = url + URLEncoder.encode(userAgent);

			HttpPost httpost = new HttpPost(fullUrl);

			HttpResponse response = httpclient.execute(httpost);
			HttpEntity entity = response.getEntity();
			InputStream inStream = entity.getContent();
			
			PMLog.v("PMMOceanProvider/downloadMOcean: Ad download response -> " + response.getStatusLine());
			
			// The parser logs its own errors and returns whatever it collected, so a malformed
			// body gives an empty or partial map, not null. insertAd then clears the container
			// without adding an image.
			PMMOceanParser parser = new PMMOceanParser(inStream);
			result = parser.parse();
		}
		catch (Exception e) {
			PMLog.e("PMMOceanProvider/downloadMOcean: Error downloading ad -> " + e);
			// Null tells the task's onPostExecute to skip the callback.
			result = null;
		}
		finally {
			// Closes the connection, and with it the response stream
			httpclient.getConnectionManager().shutdown();
		}
		
		return result;
	}
	
	public class getOnlineAd extends AsyncTask<Void, Void, Map<String, String>> {

		private PMMOceanCallback _callback;
		
		/**
		 * Stores the callback before starting the task so that onPostExecute can reach it.
		 */
		public void execute(PMMOceanCallback callback) {
			_callback = callback;
			execute(new Void[0]);
		}

		@Override
		protected Map<String, String> doInBackground(Void... params) {
			Map<String, String> map;
			
			try {
				map = downloadMOcean(_url);
			} catch (Exception e) {
				PMLog.e("PMMOceanAdProvider/getOnlineAd/Exception getting ad -> ", e);
				map = null;
			}
			
			return map;
		}
		
		@Override
		protected void onPostExecute(Map<String, String> res) {			
			if (res != null) {
				_callback.onSuccesfulDownload(res);
			}
		}
	}
}
