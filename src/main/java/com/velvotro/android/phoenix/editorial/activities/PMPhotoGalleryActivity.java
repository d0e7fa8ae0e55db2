/*
 * Shows one gallery as a swipeable strip of images with a title, caption, attribution and an index
 * counter, starting at the position passed in the launch intent. onCreate reads the "viewTag" map
 * and position from the extras and asks the editorial engine to download the gallery. On success,
 * ReadGalleryItems queries the stored items in the background, then installs a
 * PMPhotoGalleryAdapter and registers this activity as click and selection listener. Selection
 * changes refresh the caption and counter and log per-image analytics, using _startTime and
 * _previousPosition kept across calls. Rotation hides or shows the image bar and forwards the
 * orientation to the adapter, while lifecycle callbacks record gallery-view, background and
 * foreground events.
 */
package com.velvotro.android.phoenix.editorial.activities;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.velvotro.android.phoenix.analytics.PMAnalyticsEngine;
import com.velvotro.android.phoenix.analytics.PMAnalyticsEvents;
import com.velvotro.android.phoenix.core.activities.PMActivity;
import com.velvotro.android.phoenix.editorial.adapters.PMPhotoGalleryAdapter;
import com.velvotro.android.phoenix.utility.tools.PMAppInfo;
import com.velvotro.android.phoenix.utility.tools.PMLog;
import com.velvotro.android.phoenix.views.PMGallery;
import com.melrerio.config.R;
import com.melrerio.config.api.PolarConfigEngine;
import com.melrerio.editorial.api.PolarEditorialEngine;
import com.melrerio.editorial.interfaces.EditorialCallback;

import java.util.HashMap;
import java.util.Hashtable;

public class PMPhotoGalleryActivity extends PMActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener{
	private PMGallery 		_gallery;
	private TextView 		_attribution;
	private TextView 		_caption;
	private TextView		_title;
	private LinearLayout 	_captionContainer;
	private RelativeLayout _imageBar;
	private String			_galleryId;
	private TextView		_current;
	private TextView		_total;
	private String			_sectionId;
	private Configuration	_initialConfig;
	private ReadGalleryItems _readGalleryItems;
	private Cursor			_galleryItems;
	private String			_resourceHref;
	private int				_orientation;
	
	/**
	 * Tracks whether the caption container is shown; each item click flips it, and it starts true
	 * to match the container being made visible once loading finishes.
	 */
	private boolean 		_showCaption = true;
	
	/**
	 * Start of the current viewing period; each image-view event is timed from it and it is then
	 * reset, so every event covers only the time since the previous selection change.
	 */
	private long	 		_startTime;
	/**
	 * Starts at 0, so an initial selection of position 0 logs nothing; later selections compare
	 * against it to choose between prev and next.
	 */
	private int _previousPosition = 0;
	/**
	 * Read with getInt, so a launch intent without "galleryPosition" opens at position 0.
	 */
	private int _scrollToPosition;
	private int _imageCount;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.gallery_view);

		_startTime = System.currentTimeMillis();

		_gallery = (PMGallery)findViewById(R.id.gallery_view);
		_imageBar = (RelativeLayout)findViewById(R.id.imagebar);

		// Kept so that onPostExecute can give the adapter the starting orientation once the
		// adapter exists; the branding is applied from it right away.
		_initialConfig = this.getResources().getConfiguration();
		if (_initialConfig != null) {
			hideShowBranding(_initialConfig);
		}

		// The dialog stays up until ReadGalleryItems finishes or the download fails.
		showLoadingDialog();

		Bundle extras = getIntent().getExtras();
		@SuppressWarnings("unchecked")
		HashMap<String, String> galleryModel = (HashMap<String, String>)extras.getSerializable("viewTag");
		_sectionId = galleryModel.get("sectionId");
		_galleryId = galleryModel.get("galleryId");

		_resourceHref = galleryModel.get("resourceUrl");
		_caption = (TextView)findViewById(R.id.gallery_caption);
		_title = (TextView)findViewById(R.id.gallery_title);

		_attribution = (TextView)findViewById(R.id.gallery_attribution);
		_captionContainer = (LinearLayout)findViewById(R.id.caption_container);
		_current = (TextView)findViewById(R.id.gallery_current);
		_total = (TextView)findViewById(R.id.gallery_total);

		_scrollToPosition =extras.getInt("galleryPosition");

		PolarEditorialEngine.getInstance().getGallery(_resourceHref, new EditorialCallback() {
			@Override
			public void onSuccessfulDownload(String resourceUrl) {
				// The task runs the database query off the main thread; only on a successful
				// download is it started, so a failure never touches the gallery view.
				_readGalleryItems = new ReadGalleryItems();
				_readGalleryItems.execute();
			}

			@Override
			public void onFailedDownload(String resourceUrl) {
				PMLog.e("PMPhotoGalleryActivity/GalleryDownloaded: Unable to download gallery!");
				hideLoadingDialog();
				showNetworkErrorDialog();
			}
		});
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View img, int position, long id) {
		// The selected view's tag is a Hashtable filled by the adapter with title, caption,
		// attribution, position and _id entries; views without a tag are ignored.
		if (img != null) {
			@SuppressWarnings("unchecked")
			Hashtable<String, String> imgTag = (Hashtable<String, String>)img.getTag();
			if(imgTag != null) {
				setCaption(imgTag);
				setIndex(imgTag.get("position"));
				String imageId = imgTag.get("_id");
				// Re-selecting the same position logs nothing. Moving from 2 to 3 logs an image
				// view timed from _startTime, restarts the timer and logs "next"; moving from 2 to
				// 1 logs "prev" instead.
				if(position != _previousPosition) {
					PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeGalleryImageViewEvent(_startTime, _sectionId, _galleryId, imageId));
					_startTime = System.currentTimeMillis();
					if(position < _previousPosition) {
						PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeGalleryInteractionEvent(_galleryId, "prev"));
					} else if(position > _previousPosition) {
						PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeGalleryInteractionEvent(_galleryId, "next"));
					}
					_previousPosition = position;
				}
			}
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Each of title, caption and attribution is shown with its text when the tag has it and set
	 * GONE when it does not, so text from a previous image never stays on screen.
	 */
	public void setCaption(Hashtable<String, String> imgTag) {
		String titleText = imgTag.get("title");
		if (titleText != null) {
			_title.setText(titleText);
			_title.setVisibility(View.VISIBLE);
		} else {
			_title.setVisibility(View.GONE);
		}

		String captionText = imgTag.get("caption");
		if (captionText != null) {
			_caption.setText(captionText);
			_caption.setVisibility(View.VISIBLE);
		} else {
			_caption.setVisibility(View.GONE);
		}

		String attributionText = imgTag.get("attribution");
		if (attributionText != null) {
			_attribution.setText(attributionText);
			_attribution.setVisibility(View.VISIBLE);
		} else {
			_attribution.setVisibility(View.GONE); 
		}
	}

	/**
	 * The tag's position string is displayed as given, with no conversion.
	 */
	public void setIndex(String position) {
		_current.setText(position);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		PMLog.v("PMPhotoGalleryActivity/OnGalleryClick: Clicked item ->" + v);

		// Each tap anywhere on the gallery alternates the caption container between INVISIBLE and
		// VISIBLE, so the layout keeps its space while hidden.
		if (_showCaption) {
			_captionContainer.setVisibility(View.INVISIBLE);
			_showCaption = false;
		} else {
			_captionContainer.setVisibility(View.VISIBLE);
			_showCaption = true;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		hideShowBranding(newConfig);

		if (_gallery != null) {
			// The cast holds because ReadGalleryItems only ever installs a PMPhotoGalleryAdapter;
			// before loading finishes the adapter is null and only the branding changes.
			SpinnerAdapter adapter = _gallery.getAdapter();
			if (adapter != null) {
				((PMPhotoGalleryAdapter)adapter).onRotation(newConfig.orientation);		
			}
		}
	}

	public void hideShowBranding(Configuration newConfig) {
		// Orientations other than landscape and portrait leave the image bar as it is and log
		// nothing.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			_imageBar.setVisibility(View.GONE);
			PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeChangeOrientationGallery(_galleryId, "toLandscape"));
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			_imageBar.setVisibility(View.VISIBLE);
			PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeChangeOrientationGallery(_galleryId, "toPortrait"));
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The gallery-view event is timed from the last selection change, not from onCreate,
		// because onItemSelected resets _startTime.
		PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeGalleryViewEvent(_startTime, _sectionId, _galleryId));
		PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeGalleryInteractionEvent(_galleryId, "switchToGrid"));
	}

	@Override
	public void onStop() {
		super.onStop();

		// isFinishing is false when the activity is only being hidden, so only then is the app
		// treated as going to the background.
		if (!isFinishing())
			PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeAppBackgroundEvent(PMAppInfo.getInstance().getAppForegroundTime()));
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Coming back from stopped counts as the app returning to the foreground: it is logged,
		// counted toward rating opens, and the foreground time is reset for the next background
		// event.
		PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeAppForegroundEvent());
		PolarConfigEngine.getInstance().incrementAppRatingOpens();
		PMAppInfo.getInstance().setAppForegroundTime(System.currentTimeMillis());
	}

	public class ReadGalleryItems extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// The query takes _resourceHref as its only argument; the cursor is handed to
			// startManagingCursor so the activity's lifecycle handles it.
			_galleryItems = PolarEditorialEngine.getInstance().getDBAdapter().query(getString(R.sqlquery.EditorialSelectAllGalleryItemsForHref), new String[] { _resourceHref });
			if (_galleryItems != null) {
				startManagingCursor(_galleryItems);

				// The row count is saved here for the total label set in onPostExecute.
				_imageCount = _galleryItems.getCount();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void res) {
			if (_galleryItems != null) {
				_gallery.setAdapter(new PMPhotoGalleryAdapter(PMPhotoGalleryActivity.this, _galleryItems, _orientation));
				_gallery.setOnItemClickListener(PMPhotoGalleryActivity.this);
				_gallery.setOnItemSelectedListener(PMPhotoGalleryActivity.this);

				// Jumps to the position chosen in the grid before the caption and counter are
				// filled.
				_gallery.setSelection(_scrollToPosition);

				PMPhotoGalleryAdapter adapter = (PMPhotoGalleryAdapter)_gallery.getAdapter();
				adapter.onRotation(_initialConfig.orientation);

				// Caption and counter are seeded from the first item's tag, with "1" as the
				// current index and the row count as the total.
				Hashtable<String, String> imgTag = adapter.getTagForPosition(0);

				if(imgTag != null) {
					PMPhotoGalleryActivity.this.setCaption(imgTag);
					_captionContainer.setVisibility(View.VISIBLE);

					_total.setText(Integer.toString(_imageCount));
					_current.setText("1");
				}
			}
			// The dialog is hidden whether or not the query returned a cursor.
			hideLoadingDialog();
		}
	}
}
