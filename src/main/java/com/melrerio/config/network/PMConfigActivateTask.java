/*
 * Builds a JSON activation request from build, carrier and phone details, posts it on a background
 * thread, and stores the uid that comes back. The public execute overload has to be used, because
 * it fills the fields and builds the request on the calling thread before the task starts.
 * doInBackground posts the request and parses the response, and turns any exception into false.
 * onPostExecute then reports success or failure to the callback with the activation URL. On
 * success the uid is written to the "configPrefs" preferences and also set on PMLog.SUB_HASH.
 */
package com.melrerio.config.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.velvotro.android.phoenix.utility.tools.PMAppInfo;
import com.velvotro.android.phoenix.utility.tools.PMLog;
import com.melrerio.config.configuration.PMConfigConstants;
import com.melrerio.config.interfaces.ConfigCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.engine.util.InternetDateFormat;

/**
 * Use this class to activate a new app. It sends the request and stores the returned uid.
 *
 */
public class PMConfigActivateTask extends AsyncTask<Void, Void, Boolean> {
	private Context _context;
	private String _activateUrl;
	private JSONObject _request;	
	private ConfigCallback _callback;
	
	/**
	 * The fields are set before this.execute() so the background thread finds them filled. If
	 * building the request fails, _request is null and is handed to the post unchanged.
	 */
	public void execute(Context context, String activateUrl, ConfigCallback callback) {
		_context = context;
		_activateUrl = activateUrl;
		_callback = callback;
		_request = generateActivationRequest();
		this.execute();
	}
	
	
	/**
	 * Assembles five nested objects: discovery, device, app, location and user. On any
	 * JSONException the partly built object is dropped and null is returned, so callers get either
	 * a complete request or none.
	 */
	private JSONObject generateActivationRequest() {
		JSONObject request = new JSONObject();
        // The first_open time is taken when execute is called, not when the request is actually
        // sent.
        InternetDateFormat timeObj = new InternetDateFormat(System.currentTimeMillis());
        
        try {
        	JSONObject discovery = new JSONObject();
        	discovery.put("source", "market");
        	discovery.put("first_open", timeObj.toString());
        	
        	JSONObject device = new JSONObject();
        	device.put("manufacturer", Build.MANUFACTURER);
        	device.put("model", Build.MODEL);
        	device.put("os_version", Build.VERSION.RELEASE);
        	device.put("id", Build.ID);
        	
        	JSONObject app = new JSONObject();
        	app.put("version", PMConfigConstants.CONFIG_VERSION);
        	
        	JSONObject location = new JSONObject();
        	location.put("mcc", PMAppInfo.getInstance().getMCC());
        	location.put("sid", PMAppInfo.getInstance().getSID());
        	location.put("mnc", PMAppInfo.getInstance().getMNC());
        	// The carrier value is the device's Build.BRAND, not a carrier value read from
        	// PMAppInfo like the other location fields.
        	location.put("carrier", Build.BRAND);
        	
        	JSONObject user = new JSONObject();
        	user.put("phone_number", PMAppInfo.getInstance().getPhoneNumber());
        	
        	request.put("discovery", discovery);
        	request.put("device", device);
        	request.put("app", app);
        	request.put("location", location);
        	request.put("user", user);
        	
		} catch (JSONException e) {
			PMLog.e("PMConfigActivateTask/generateActivationRequest: Unable to generate a request for activation!", e);
			e.printStackTrace();
			request = null;
		}
		
		return request;
	}
	
	
	@Override
	protected Boolean doInBackground(Void... voids) {
		Boolean b;
		// Catching Exception covers network failures, JSON parse errors and a ClassCastException
		// from a non-string uid. Each of these becomes false.
		try {
			InputStream response = PMNetworkUtils.networkPost(_activateUrl, _request);
			parseActivation(response);
			b = true;
		} catch (Exception e) {
			PMLog.e("PMConfigActivateTask/doInBackground: Unable to activate!", e);
			b = false;
		}
		
		return b;
	}

	@Override
	protected void onPostExecute(Boolean res) {
		// res is never null here, since doInBackground only returns true or false.
		if (res) {
			_callback.onSuccessfulDownload(_activateUrl);
		} else {
			_callback.onFailedDownload(_activateUrl);
		}
	}
	
	
	/**
	 * Reads the whole response into a map and uses only its "uid" entry. If "uid" is absent, null
	 * is stored in preferences and also assigned to SUB_HASH. It is called from doInBackground, so
	 * it runs off the main thread.
	 */
	public void parseActivation(InputStream json) throws JsonParseException, JsonMappingException, IOException {
		ObjectMapper mapper = new ObjectMapper();
		Map<String, Object> configJSON = mapper.readValue(json, Map.class);
		
		SharedPreferences appStorage = _context.getSharedPreferences("configPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = appStorage.edit();
		edit.putString("uid", (String)configJSON.get("uid"));
		// commit writes synchronously, which is acceptable because this runs on the task's
		// background thread.
		edit.commit();
		PMLog.SUB_HASH = (String)configJSON.get("uid");
	}
}
