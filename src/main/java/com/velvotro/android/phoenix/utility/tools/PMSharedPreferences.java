package com.velvotro.android.phoenix.utility.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Provides encapsulated access to shared preferences in order to operate within a non-static Context. It is important to note that Android is not secure to store sensitive information locally on the device.  Sensitive information, such as user id's and passwords should not be stored on the device using this object.
 */
public class PMSharedPreferences {
	/**
	 * Null until initialize runs. Each initialize call replaces both the instance and the static
	 * context.
	 */
	private static PMSharedPreferences _instance	= null;
	private static Context _appContext 				= null;
	
	private PMSharedPreferences(Context context) {
		// The context is held in a static field for the life of the process, so it outlives the
		// caller that passed it.
		PMSharedPreferences._appContext = context;
	}
	
	/**
	 * Creates the singleton instance.  This should be done when the application is initializing.
	 * @param context	Context for the application or activity.
	 * @see #getInstance
	 */
	public static void initialize(Context context) {
			PMSharedPreferences._instance	= new PMSharedPreferences(context);
	}

	/**
	 * Provides access to the singleton instance.
	 * @see #initialize
	 * @return	Singleton instance of the PMSharedPreferences.
	 */
	public static PMSharedPreferences getInstance() {
			return PMSharedPreferences._instance;
	}
	
	/**
	 * Provides an interface to access data in shared preferences.
	 * @param preferenceName	String representing the name of the preference store.
	 * @param mode	int representing the shared preference mode.
	 * @see	Context#getSharedPreferences
	 * @see	SharedPreferences.Editor
	 * @return	Shared preferences provided the given preference name.
	 */
	public SharedPreferences getSharedPreferences(String preferenceName, int mode) {
		// Mode is passed unchanged to Context.getSharedPreferences.
		return PMSharedPreferences._appContext.getSharedPreferences(preferenceName, mode);
	}
}
