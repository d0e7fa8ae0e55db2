/*
 * Checks under Robolectric that the application built from the manifest is a PhoenixApplication,
 * that its package name matches PMAppConfig, and that the app name resolves from the packaged
 * string resources.
 */
package com.velvotro.android.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melrerio.config.R;
import com.velvotro.android.phoenix.configuration.PMAppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

	@Test
	public void theAppRunsFromItsManifestWithItsPackagedResources() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof PhoenixApplication);
		assertEquals(PMAppConfig.APP_PACKAGE_NAME, app.getPackageName());
		assertEquals("Lancaster News", app.getString(R.string.app_name));
	}
}
