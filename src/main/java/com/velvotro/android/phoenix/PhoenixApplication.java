/*
 * Application subclass whose startup only runs the platform's default initialization.
 */
package com.velvotro.android.phoenix;

import android.app.Application;

public class PhoenixApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
