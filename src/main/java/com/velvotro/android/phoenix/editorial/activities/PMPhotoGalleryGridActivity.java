/*
 * Shows a gallery's images as a grid of thumbnails and opens the swipe view at the tapped
 * position. onCreate reads the "viewTag" map and downloads the gallery through the editorial
 * engine. On success, ReadGalleryItems queries the item rows in the background and copies each
 * row's href into _imageUrls; onPostExecute then binds an ImageGridAdapter to the grid. The
 * adapter reads its count from _galleryItems and builds each cell's URL from _imageUrls and the
 * _width and _height that rotation recomputes. _pushingActivity marks a stop and restart caused by
 * opening PMPhotoGalleryActivity, so those are not logged as the app going to the background or
 * foreground.
 */
package com.velvotro.android.phoenix.editorial.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.github.droidfu.widgets.WebImageView;
import com.velvotro.android.phoenix.analytics.PMAnalyticsEngine;
import com.velvotro.android.phoenix.analytics.PMAnalyticsEvents;
import com.velvotro.android.phoenix.core.activities.PMActivity;
import com.velvotro.android.phoenix.utility.tools.PMAppInfo;
import com.velvotro.android.phoenix.utility.tools.PMLog;
import com.melrerio.config.R;
import com.melrerio.config.api.PolarConfigEngine;
import com.melrerio.editorial.api.PolarEditorialEngine;
import com.melrerio.editorial.interfaces.EditorialCallback;
import com.melrerio.image.api.PolarImageEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PMPhotoGalleryGridActivity extends PMActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	private Cursor						_galleryItems;
	private GridView 					_gridview;
	private ImageGridAdapter			_adapter;
	private List<String>				_imageUrls;
	private int						_width;
	private int						_height;
	private long						_startTime;
	private String						_sectionId;
	private String						_resourceHref;
	private RelativeLayout	_imageBar;
	private Configuration	_initialConfig;
	private HashMap<String, String>		_galleryModel;
	private String							_galleryId;
	/**
	 * Set just before the slide view is started; onStop and onRestart skip the app background and
	 * foreground events while it is set, and onRestart clears it.
	 */
	private boolean						_pushingActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_pushingActivity = false;
		setContentView(R.layout.gallery_grid);
		showLoadingDialog();

		_startTime = System.currentTimeMillis();

		_imageBar = (RelativeLayout)findViewById(R.id.imagebar);
		_initialConfig = this.getResources().getConfiguration();
		if (_initialConfig != null) {
			// Calling onConfigurationChanged directly applies the branding; _adapter is still null
			// here, so no image sizes change.
			onConfigurationChanged(_initialConfig);
		}

		Bundle extras = getIntent().getExtras();
		@SuppressWarnings("unchecked")
		HashMap<String, String> tag = (HashMap<String, String>)extras.getSerializable("viewTag");
		_galleryModel = tag;

		_sectionId = tag.get("sectionId");
		_galleryId = tag.get("galleryId");
		_resourceHref = tag.get("resourceUrl");
		PolarEditorialEngine.getInstance().getGallery(_resourceHref, new EditorialCallback() {
			@Override
			public void onSuccessfulDownload(String resourceUrl) {
				new ReadGalleryItems().execute();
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
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		PMLog.v("PMPhotoGalleryGridActivity/onSelected: Launching photo gallery slide...");
		// Two interaction events are logged, then the slide view opens with the same model and the
		// tapped position as "galleryPosition", where it is used as the scroll target.
		PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeGalleryInteractionEvent(_galleryId, "gridClick"));
		PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeGalleryInteractionEvent(_galleryId, "switchToFlow"));

		Intent i = new Intent(this, PMPhotoGalleryActivity.class); 
		i.putExtra("viewTag", _galleryModel);
		i.putExtra("galleryPosition", position);
		// Set before startActivity so the onStop that the new activity triggers already sees it.
		_pushingActivity = true;
		startActivity(i); 
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		hideShowBranding(newConfig);

		// The adapter is null until ReadGalleryItems finishes, so a rotation before then only
		// changes the branding.
		if (_adapter != null) {
			_adapter.onRotation(newConfig.orientation);
		}
	}

	public void hideShowBranding(Configuration newConfig) {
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

	public class ImageGridAdapter extends BaseAdapter {
		public ImageGridAdapter() {
			// The current configuration is read again so the first cells are sized for the
			// orientation in effect when the adapter is built.
			_initialConfig = PMPhotoGalleryGridActivity.this.getResources().getConfiguration();
			if (_initialConfig != null) {				
				onRotation(_initialConfig.orientation);
			}
		}

		@Override
		public int getCount() {
			// The cursor is non-null here because the adapter is only built after the query
			// returned one.
			return _galleryItems.getCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call, ignoring convertView; each cell is a square of
			// the image_grid dimension, and its image URL uses the current _width and _height.
			WebImageView iv = (WebImageView)LayoutInflater.from(PMPhotoGalleryGridActivity.this).inflate(R.layout.gallery_grid_image, null);
			int imageWidth = getResources().getDimensionPixelSize(R.dimen.image_grid);
			iv.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageWidth));
			iv.setImageUrl(PolarImageEngine.getInstance().buildImageURL(_imageUrls.get(position), _width, _height));
			iv.loadImage();
			return iv;
		}

		public void onRotation(int orientation) {
			// Example with a display width of 1080 and height of 1920: landscape gives width
			// 1920*0.8=1536 and height 1080*0.8=864; portrait gives 864 and 1920*0.7=1344. The
			// casts truncate, and notifyDataSetChanged rebuilds the cells so the new sizes are
			// requested.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				_width = (int) (PMAppInfo.getInstance().getDisplayHeight() * 0.8);
				_height = (int) (PMAppInfo.getInstance().getDisplayWidth() * 0.8);
			} else {
				_width = (int) (PMAppInfo.getInstance().getDisplayWidth() * 0.8);
				_height = (int) (PMAppInfo.getInstance().getDisplayHeight() * 0.7);
			}

			notifyDataSetChanged();
		}
	}

	public class ReadGalleryItems extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean res;
			_galleryItems = PolarEditorialEngine.getInstance().getDBAdapter().query(getString(R.sqlquery.EditorialSelectAllGalleryItemsForHref), new String[] { _resourceHref });
			if (_galleryItems != null) {
				startManagingCursor(_galleryItems);
				// The column index is looked up once; each pass reads the current row and then
				// advances, giving one URL per row, so list indexes match grid positions.
				int hrefIndex = _galleryItems.getColumnIndex("href");
				
				_imageUrls = new ArrayList<String>();
				for (int i=0; i < _galleryItems.getCount(); i++) {
					String url = _galleryItems.getString(hrefIndex);
					_imageUrls.add(url);
					_galleryItems.moveToNext();
				}
				
				// True even for zero rows, which shows an empty grid; only a null cursor counts as
				// a failure.
				res = true;
			} else {
				res = false;
			}
			
			return res;
		}

		@Override
		protected void onPostExecute(Boolean res) {
			if (res) {
				_gridview = (GridView)findViewById(R.id.gridview);
				_adapter = new ImageGridAdapter();
				_gridview.setAdapter(_adapter);
				_gridview.setOnItemClickListener(PMPhotoGalleryGridActivity.this);
				_gridview.setOnItemSelectedListener(PMPhotoGalleryGridActivity.this);

				hideLoadingDialog();
			} else {
				hideLoadingDialog();
				showNetworkErrorDialog();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Timed from onCreate, since this activity never resets _startTime.
		PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeGalleryIndexOverviewEvent(_startTime, _sectionId, _galleryId));
	}

	@Override
	public void onStop() {
		super.onStop();

		if (!isFinishing() && !_pushingActivity)
			PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeAppBackgroundEvent(PMAppInfo.getInstance().getAppForegroundTime()));
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Returning from the slide view is not a foreground event. The flag is cleared in both
		// cases, so the next return from the background is logged.
		if (!_pushingActivity) {
			PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeAppForegroundEvent());
			PolarConfigEngine.getInstance().incrementAppRatingOpens();
			PMAppInfo.getInstance().setAppForegroundTime(System.currentTimeMillis());
		}
		_pushingActivity = false;
	}
}
