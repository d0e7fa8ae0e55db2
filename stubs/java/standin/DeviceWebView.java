/*
 * Stand-in for the web engine of the device (Robolectric's WebView renders nothing): a page that
 * the app loads by URL counts as loaded, so the WebViewClient hears that it started and finished.
 */
package standin;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {

	@Implementation
	@Override
	protected void loadUrl(String url) {
		if (url.startsWith("javascript:")) {
			performNoPageLoadClientCallbacks();
		} else {
			performSuccessfulPageLoadClientCallbacks();
		}
		super.loadUrl(url);
	}
}
