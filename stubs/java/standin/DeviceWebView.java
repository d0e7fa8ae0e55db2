/*
 * Stand-in for the web engine of the device (Robolectric's WebView renders nothing): a page that
 * the app loads by URL counts as loaded, so the WebViewClient hears that it started and finished;
 * the URLs loaded are kept, so that what a page was sent can be read.
 */
package standin;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {
	private final List<String> _loadedUrls = new ArrayList<String>();

	/** Every URL the app loaded, scripts included, oldest first. */
	public List<String> getLoadedUrls() {
		return _loadedUrls;
	}

	@Implementation
	@Override
	protected void loadUrl(String url) {
		if (url.startsWith("javascript:")) {
			performNoPageLoadClientCallbacks();
		} else {
			// Any other URL reports success at once without fetching, unlike a device WebView,
			// which may fail.
			performSuccessfulPageLoadClientCallbacks();
		}
		_loadedUrls.add(url);
		super.loadUrl(url);
	}
}
