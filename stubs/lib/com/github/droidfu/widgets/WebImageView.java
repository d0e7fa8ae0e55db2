/*
 * Stand-in for droid-fu's WebImageView, which no registry here serves: an image view that
 * downloads the image at its URL in the background and then shows it.
 */
package com.github.droidfu.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * CommonsWare's counterpart in droid-fu is a ViewSwitcher that shows a progress spinner until the
 * image arrives, but this stub is a plain ImageView that shows nothing while it loads.
 */
public class WebImageView extends ImageView {
	private String _imageUrl;
	private String _loadingUrl;

	/** A view for the image at imageUrl; with autoLoad it starts downloading at once. */
	public WebImageView(Context context, String imageUrl, boolean autoLoad) {
		super(context);
		_imageUrl = imageUrl;
		if (autoLoad) {
			loadImage();
		}
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String imageUrl) {
		_imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return _imageUrl;
	}

	/** Downloads the current URL unless it is already loading or shown. */
	public void loadImage() {
		final String url = _imageUrl;
		if (url == null || url.equals(_loadingUrl)) {
			return;
		}
		_loadingUrl = url;
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try (InputStream in = new URL(url).openStream()) {
					return BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A newer URL may have been set meanwhile; only its own image is shown.
				if (url.equals(_imageUrl) && bitmap != null) {
					setImageBitmap(bitmap);
				} else if (url.equals(_loadingUrl)) {
					_loadingUrl = null;
				}
			}
		}.execute();
	}
}
