/*
 * Plays one video whose URL, video id and section id come from the "viewTag" map in the launching
 * intent, using a VideoView driven by a MediaController. A loading dialog stays up until the
 * player reports prepared or error. If the map has no URL, a network error dialog is shown instead
 * of a player. An image bar is shown in portrait and hidden in landscape. Lifecycle callbacks
 * record analytics: playback position on destroy, background on stop, and foreground on restart,
 * with the foreground timestamp that onStop reports.
 */
package com.velvotro.android.phoenix.editorial.activities;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.velvotro.android.phoenix.analytics.PMAnalyticsEngine;
import com.velvotro.android.phoenix.analytics.PMAnalyticsEvents;
import com.velvotro.android.phoenix.core.activities.PMActivity;
import com.velvotro.android.phoenix.utility.tools.PMAppInfo;
import com.velvotro.android.phoenix.utility.tools.PMLog;
import com.melrerio.config.R;
import com.melrerio.config.api.PolarConfigEngine;

import java.util.HashMap;

public class PMVideoPlayerActivity extends PMActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
		
	private String _URL;
	private String _videoId;
	private String _sectionId;
	private MediaController _control;
	private VideoView _video;
	private LinearLayout _imageBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The intent must carry a "viewTag" extra that is a HashMap of strings; missing extras
		// make this line throw.
		HashMap<String, String> vtag = (HashMap<String, String>)getIntent().getExtras().get("viewTag");
		this._URL = vtag.get("mediaHref");
		this._videoId = vtag.get("videoId");
		this._sectionId = vtag.get("sectionId");
		
		_handler = new Handler();
		
		if (_URL != null)
		{
			_control = new MediaController(this);

			setContentView(R.layout.media_player);
			
			_imageBar = (LinearLayout)findViewById(R.id.imagebar);
			_video = (VideoView)findViewById(R.id.video_player);
			
			// Applies the starting orientation before playback so the image bar begins in the
			// right state.
			Configuration config = this.getResources().getConfiguration();
			if (config != null)
				checkOrientation(config);
			
			// Only onPrepared or onError hides this dialog.
			showLoadingDialog();
			_video.setVideoURI(Uri.parse(_URL));
			_control.setMediaPlayer(_video);
			_control.setAnchorView(_video);
			_video.setMediaController(_control);
			_video.setOnErrorListener(this);
			_video.setOnPreparedListener(this);
			_video.requestFocus();
			// Called before preparation finishes; VideoView holds the request and starts playing
			// once the media is prepared.
			_video.start();
		}
		else
		{
			hideLoadingDialog();
			showNetworkErrorDialog();
			PMLog.e("PMVideoPlayerActivity/onCreate: Unable to play video!");
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Without a media URL no player, controller or branding bar was built
		if (_control != null)
		{
			checkOrientation(newConfig);
			_control.hide();
		}
	}
	
	/**
	 * Needs the layout set in onCreate, since _imageBar is only found there; any orientation other
	 * than portrait or landscape leaves the bar unchanged.
	 */
	public void checkOrientation(Configuration newConfig)
	{
		switch (newConfig.orientation)
		{
			case Configuration.ORIENTATION_PORTRAIT:
			{
				_imageBar.setVisibility(View.VISIBLE);
				break;
			}
			case Configuration.ORIENTATION_LANDSCAPE:
			{
				_imageBar.setVisibility(View.GONE);
				break;
			}
		}
	}
	
	/**
	 * Returning false leaves the error to VideoView's default handling after the dialog is
	 * dismissed.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		hideLoadingDialog();
		PMLog.e("PMVideoPlayerActivity/onCreate: Unable to play video!");
		return false;
	}
	
	public void onPrepared(MediaPlayer mp)
	{
		hideLoadingDialog();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// no video view exists when there was no media URL to play
		if (_video != null)
			PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeVideoViewTrackingEvent(_video.getCurrentPosition(), this._videoId, this._sectionId));
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// A stop while not finishing means the app went to the background, so the time since the
		// last foreground timestamp is reported.
		if (!this.isFinishing()) {
			PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeAppBackgroundEvent(PMAppInfo.getInstance().getAppForegroundTime()));
		}
	}
	
	@Override
	public void onRestart()
	{
		// Pairs with onStop: records the return, counts an app open toward rating prompts, and
		// restarts the foreground clock that onStop reads.
		super.onRestart();
		PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeAppForegroundEvent());
		PolarConfigEngine.getInstance().incrementAppRatingOpens();
		PMAppInfo.getInstance().setAppForegroundTime(System.currentTimeMillis());
	}
}
