package com.velvotro.android.phoenix.configuration;

import android.content.Context;

/**
 * Settings of this build of the app: its package and its config shortname, and the application
 * context that the splash stores for code that has none of its own.
 */
public class PMAppConfig {

	/**
	 * The manifest package. Event filters and the analytics alarm action are built from it.
	 */
	public static final String APP_PACKAGE_NAME = "com.velvotro.android.mlancasternews";

	/**
	 * The shortname that names this app's files on the config server.
	 */
	public static String APP_SHORT_NAME = "mlancasternews";

	/**
	 * Set by PMSplashActivity when the app starts.
	 */
	public static Context context = null;
}
