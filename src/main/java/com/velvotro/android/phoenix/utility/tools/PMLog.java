package com.velvotro.android.phoenix.utility.tools;

import android.util.Log;

import com.velvotro.android.phoenix.configuration.PMAppConfig;
import com.velvotro.android.phoenix.utility.constants.PMConstants;

import java.util.Vector;

/**
 * Provides wrapper access to application logging action calls.
 */
public class PMLog {
	
	/**
	 * Both flags start off. One controls logcat output and the other controls the in-memory event
	 * log.
	 */
	public static boolean LOGGING_ENABLED			= false;
	public static boolean DEVICE_LOGGING_ENABLED	= false;
	public static String SUB_HASH					= "";
	public static String CONFIG_ENVIRONMENT 		= "";
	public static String CONFIG_VERSION				= "";
	
	/**
	 * This holds at most 1000 HTML div lines, and the oldest entry is dropped first.
	 */
	private static Vector<String> appendLog			= new Vector<String>();

	/**
	 * Provides access to the verbose log action.
	 * @param msg	String representing the message to be logged.
	 */
	public static void v(String msg) {
		if (LOGGING_ENABLED) {
			Log.v(PMConstants.BASE_LOG_TAG + PMAppConfig.APP_SHORT_NAME, msg);
		}
		if (DEVICE_LOGGING_ENABLED) {
			appendLog(msg, "verbose");
		}
	}

	/**
	 * Provides access to the error log action.
	 * @param msg	String representing the message to be logged.
	 * @param e	Throwable to append to the message.
	 */	
	public static void e(String msg, Throwable e) {
		// The stack trace goes only to logcat; the in-memory log records the message alone.
		String _msg = msg + " " + Log.getStackTraceString(e);
		
		if (LOGGING_ENABLED) {
			Log.e(PMConstants.BASE_LOG_TAG + PMAppConfig.APP_SHORT_NAME, _msg);
		}
		if (DEVICE_LOGGING_ENABLED) {
			appendLog(msg, "error");
		}
	}
	
	/**
	 * Provides access to the error log action.
	 * @param msg	String representing the message to be logged.
	 */
	public static void e(String msg) {
		if (LOGGING_ENABLED) {
			Log.e(PMConstants.BASE_LOG_TAG + PMAppConfig.APP_SHORT_NAME, msg);
		}
		if (DEVICE_LOGGING_ENABLED) {
			appendLog(msg, "error");
		}
	}
	
	/**
	 * Provides access to the warning log action.
	 * @param msg	String representing the message to be logged.
	 */
	public static void w(String msg) {
		if (LOGGING_ENABLED) {
			Log.w(PMConstants.BASE_LOG_TAG + PMAppConfig.APP_SHORT_NAME, msg);
		}
		if (DEVICE_LOGGING_ENABLED) {
			appendLog(msg, "warning");
		}
	}
	
	/**
	 * Provides access to the debug log action.
	 * @param msg	String representing the message to be logged.
	 */
	public static void d(String msg) {
		if (LOGGING_ENABLED) {
			Log.d(PMConstants.BASE_LOG_TAG + PMAppConfig.APP_SHORT_NAME, msg);
		}
		if (DEVICE_LOGGING_ENABLED) {
			appendLog(msg, "directive");
		}
	}

	/**
	 * Provides access to the information log action.
	 * @param msg	String representing the message to be logged.
	 */
	public static void i(String msg) {
		if (LOGGING_ENABLED) {
			Log.i(PMConstants.BASE_LOG_TAG + PMAppConfig.APP_SHORT_NAME, msg);
		}
		if (DEVICE_LOGGING_ENABLED) {
			appendLog(msg, "information");
		}
	}
	
	/**
	 * css becomes the div's class. The time is passed in whole seconds and getDate multiplies it
	 * back, so milliseconds are lost: 1700000000123 becomes "1700000000", then 1700000000000.
	 */
	private static void appendLog(String log, String css) {
		String date = PMStringHelper.getDate(String.valueOf(System.currentTimeMillis()/1000), false);
		if (appendLog.size() < 1000) {
			appendLog.add("<div class=\"" + css + "\">" + date + " " + log + "</div>\n");
		} else {
			appendLog.remove(0);
			appendLog.add("<div class=\"" + css + "\">" + date + " " + log + "</div>\n");
		}
	}
	
	/**
	 * Returns the live list itself, so changes made by the caller alter the log.
	 */
	public static Vector<String> getEventLog() {
		return appendLog;
	}
	
	/**
	 * Requires PMAppInfo.initialize to have run first, because getInstance is null before that.
	 */
	public static String getAppInformation() {
		StringBuffer sb = new StringBuffer();
		sb.append("<div class=\"header\">");
		sb.append("Phoenix - Android");
		sb.append("</div>\n\n");
		sb.append("<div class=\"header\">");
		sb.append("PLATFORM VERSION: " + CONFIG_VERSION);
		sb.append("</div>\n");
		sb.append("<div class=\"header\">");
		sb.append("SHORTNAME: " + PMAppConfig.APP_SHORT_NAME);
		sb.append("</div>\n");
		sb.append("<div class=\"header\">");
		sb.append("ENVIRONMENT: " + CONFIG_ENVIRONMENT);
		sb.append("</div>\n");
		sb.append("<div class=\"header\">");
		sb.append("OS VERSION: " + PMAppInfo.getInstance().getOSVersion());
		sb.append("</div>\n");
		sb.append("<div class=\"header\">");
		sb.append("DEVICE: " + PMAppInfo.getInstance().getDevice());
		sb.append("</div>\n");
		sb.append("<div class=\"header\">");
		sb.append("SUBSCRIPTION HASH: " + SUB_HASH);
		sb.append("</div>\n");
		sb.append("<div class=\"seperator\"></div>");
		return sb.toString();
	}
}
