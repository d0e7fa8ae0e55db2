/*
 * Keeps analytics events in three stages: addEvent queues them in memory, saveAnalytics appends
 * the queue to a JSON array kept in private shared preferences, and sendAnalytics posts that array
 * inside one packet of app and device details to the config host's analytics path. Only a
 * successful post empties the stored array, so events outlive failed uploads and restarts. Save
 * and send are both synchronized on the engine. Callers run save before send so that queued events
 * reach the packet, and activationPacket does both on a new thread.
 */
package com.velvotro.android.phoenix.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvotro.android.phoenix.configuration.PMAppConfig;
import com.velvotro.android.phoenix.utility.constants.PMConstants;
import com.velvotro.android.phoenix.utility.tools.PMAppInfo;
import com.velvotro.android.phoenix.utility.tools.PMLog;
import com.melrerio.config.api.PolarConfigEngine;
import com.melrerio.config.configuration.PMConfigConstants;
import com.melrerio.config.network.PMNetworkUtils;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the analytics events of the app. Events are queued in memory, saved to the app's
 * preferences so that they survive a restart, and uploaded in one packet to the config server.
 */
public class PMAnalyticsEngine {

	private static final String ANALYTICS_PREFS = "analyticsPrefs";

	/**
	 * Every initialize call replaces this. Events queued on an earlier instance and not yet saved
	 * stay behind with it.
	 */
	private static PMAnalyticsEngine _instance = null;

	private Context _context;
	/**
	 * The wrapper lets addEvent add without a lock of its own. Any iteration must hold the list's
	 * monitor, as saveAnalytics does.
	 */
	private List<JSONObject> _queuedEvents = Collections.synchronizedList(new ArrayList<JSONObject>());

	PMAnalyticsEngine(Context context) {
		_context = context;
	}

	public static void initialize(Context context) {
		_instance = new PMAnalyticsEngine(context);
	}

	/**
	 * Null until initialize() has been called.
	 */
	public static PMAnalyticsEngine getInstance() {
		return _instance;
	}

	/**
	 * Queues an event; safe to call from any thread.
	 */
	public void addEvent(JSONObject event) {
		_queuedEvents.add(event);
	}

	/**
	 * Moves the queued events into the stored ones.
	 */
	public synchronized void saveAnalytics() throws JSONException {
		JSONArray stored = getStoredEvents();
		// Holding the list's lock across the copy and the clear keeps an event added from another
		// thread from landing between them and being dropped unsaved.
		synchronized (_queuedEvents) {
			for (JSONObject event : _queuedEvents) {
				stored.put(event);
			}
			_queuedEvents.clear();
		}
		// This runs only after the whole queue is appended. A JSONException from reading the
		// stored array happens before the copy, so it leaves the queue untouched.
		storeEvents(stored);
	}

	/**
	 * Posts the stored events with the app and device details; they are cleared only once the
	 * server has taken them.
	 */
	public synchronized void sendAnalytics() throws Exception {
		JSONArray stored = getStoredEvents();
		if (stored.length() == 0) {
			return;
		}

		PMAppInfo appInfo = PMAppInfo.getInstance();
		JSONObject packet = new JSONObject();
		packet.put(PMConstants.analytics.PUBLICATION, PMAppConfig.APP_SHORT_NAME);
		packet.put(PMConstants.analytics.USERHASH, PolarConfigEngine.getInstance().getUID());
		packet.put(PMConstants.analytics.UUID, PolarConfigEngine.getInstance().getUID());
		// Seconds since the epoch, by integer division: 90500 ms becomes "90".
		packet.put(PMConstants.analytics.TIMESTAMP, String.valueOf(System.currentTimeMillis() / 1000));
		packet.put(PMConstants.analytics.DEVICE_TYPE, PMConstants.DEVICE_TYPE);
		packet.put(PMConstants.analytics.DEVICE_MODEL, appInfo.getDevice());
		packet.put(PMConstants.analytics.DEVICE_IP_ADDRESS, getIPAddress());
		packet.put(PMConstants.analytics.CARRIER, appInfo.getCarrier());
		packet.put(PMConstants.analytics.MCC, appInfo.getMCC());
		packet.put(PMConstants.analytics.MNC, appInfo.getMNC());
		packet.put(PMConstants.analytics.EVENTS, stored);

		InputStream response = PMNetworkUtils.networkPost(PMConfigConstants.HOSTNAME + "/analytics", packet);
		// A null stream counts as refusal. Throwing here skips the clear below, so the same events
		// go again on the next send.
		if (response == null) {
			throw new Exception("PMAnalyticsEngine/sendAnalytics: The server refused the analytics packet");
		}
		response.close();

		// saveAnalytics waits for this upload, so every stored event was in the packet.
		storeEvents(new JSONArray());
		PMLog.v("PMAnalyticsEngine/sendAnalytics: Sent " + stored.length() + " events");
	}

	/**
	 * Records the activation of this install and uploads it at once.
	 */
	public void activationPacket(long activationTime) {
		JSONObject activation = new JSONObject();
		try {
			activation.put(PMConstants.analytics.TIMESTAMP, String.valueOf(activationTime / 1000));
			activation.put(PMConstants.analytics.EVENT, "appActivation");
			activation.put(PMConstants.analytics.COMPONENT, "core");
		} catch (JSONException e) {
			// The event is still queued when a put fails, holding only the fields set before the
			// failure.
			PMLog.e("PMAnalyticsEngine/activationPacket: JSON Error ->", e);
		}
		addEvent(activation);

		// Save runs before send on one thread, so the activation is in storage when the upload
		// reads it.
		new Thread() {
			@Override
			public void run() {
				try {
					saveAnalytics();
					sendAnalytics();
				} catch (Exception e) {
					// If saving succeeded, the event stays stored and goes out with a later send.
					PMLog.e("PMAnalyticsEngine/activationPacket: Unable to send the activation packet", e);
				}
			}
		}.start();
	}

	private JSONArray getStoredEvents() throws JSONException {
		SharedPreferences prefs = _context.getSharedPreferences(ANALYTICS_PREFS, Context.MODE_PRIVATE);
		return new JSONArray(prefs.getString(PMConstants.analytics.JSON_KEY, "[]"));
	}

	private void storeEvents(JSONArray events) {
		SharedPreferences.Editor editor = _context.getSharedPreferences(ANALYTICS_PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(PMConstants.analytics.JSON_KEY, events.toString());
		// commit writes synchronously, so the next read in save or send sees this array.
		editor.commit();
	}

	// The first address of this device that is not a loopback one, or "" when it has none.
	private static String getIPAddress() {
		try {
			// Interfaces and addresses are taken in the order the platform lists them. The first
			// non-loopback one wins, IPv4 or IPv6 alike.
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			PMLog.e("PMAnalyticsEngine/getIPAddress: Unable to read the network interfaces", e);
		}
		return "";
	}
}
