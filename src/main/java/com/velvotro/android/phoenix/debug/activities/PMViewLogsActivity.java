/*
 * Shows the in-memory event log in a WebView: entries from PMLog are joined in reverse order, last
 * entry first, placed after the app information in an HTML body, styled with the debug CSS string
 * resource, and loaded as inline data.
 */
package com.velvotro.android.phoenix.debug.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.velvotro.android.phoenix.core.activities.PMActivity;
import com.velvotro.android.phoenix.utility.tools.PMLog;
import com.velvotro.android.phoenix.views.utility.PMHtmlGenerator;
import com.melrerio.config.R;

import java.util.Vector;

/**
 * @file PMViewLogsActivity.java
 * @ingroup Debug
 */

public class PMViewLogsActivity extends PMActivity {
	// Attributes

	private WebView _logViewer = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug_log_view);
		_logViewer = (WebView) findViewById(R.id.log_webview);
		Vector<String> logVec = PMLog.getEventLog();
		StringBuilder logs = new StringBuilder();
		// Walks from the last index down to zero; an empty log leaves only the app information.
		for (int i = logVec.size() - 1; i >= 0; i--) {
			logs.append(logVec.get(i) + "\n");
		}
		String html = "<html><head></head><body><div class=\"wrapper\">"
				+ PMLog.getAppInformation() + logs.toString()
				+ "</wrapper></body></html>";

		// The CSS text is wrapped in an HTML comment before PMHtmlGenerator injects it into the
		// page.
		CharSequence css = "<!-- " + getText(R.string.debug_css) + " -->";

		// buid the html containing the CSS.
		StringBuffer sbCSS = new StringBuffer(css);

		html = PMHtmlGenerator.injectCSStoHtml(html, sbCSS);
		_logViewer.loadData(html, "text/html", "utf-8");
	}
}
