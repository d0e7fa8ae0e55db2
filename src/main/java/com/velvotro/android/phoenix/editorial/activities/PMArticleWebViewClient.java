/*
 * Handles every link tapped in an article's WebView. Ad links, marked by a prefix, log an ad
 * interaction and open their target at once. Other links, except tel:, log a URL visit and open in
 * an external viewer only after the user confirms a leave-the-app dialog. The method always
 * returns true, so the WebView itself never navigates.
 */
package com.velvotro.android.phoenix.editorial.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvotro.android.phoenix.analytics.PMAnalyticsEngine;
import com.velvotro.android.phoenix.analytics.PMAnalyticsEvents;
import com.velvotro.android.phoenix.utility.constants.PMConstants;
import com.melrerio.config.R;

/**
 * A custom web view client to use within an article activity. Ad links are opened directly, other
 * links are logged and opened only after the user confirms leaving the application.
 */
public class PMArticleWebViewClient extends WebViewClient
{

	/**
	 * Holds the latest non-ad link, because the dialog's button listener runs after
	 * shouldOverrideUrlLoading has returned; a newer tap replaces it.
	 */
	private Context _context;
	private AlertDialog _navigatingAway;
	private String _url;
	private String _articleId;

	private boolean _isAd;

	public PMArticleWebViewClient(Context ctx, String articleId)
	{
		_context = ctx;
		_articleId = articleId;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{

		// Ad links are recognized only by the LINK_TAG prefix.
		_isAd = url.startsWith(PMConstants.advertising.LINK_TAG);

		// tel: links get no action here, and because true is returned the WebView does not load
		// them either.
		if (!url.startsWith("tel:"))
		{
			if (_isAd)
			{
				// ad urls are of the form ADLT::<target url>::<ad id>
				String[] data = url.split("::");
				// Analytics: ad interaction
				PMAnalyticsEngine.getInstance().addEvent(
						PMAnalyticsEvents.makeAdInteractionEvent(data[2], "mocean", "mmabanner"));
				// The ad target opens in an external viewer without a confirmation dialog.
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data[1]));
				_context.startActivity(myIntent);
			}
			// this is a link
			else
			{
				// Analytics: visit to a url
				PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeVisitUrlEvent(_articleId, url));

				this._url = url;

				// show a warning that the user is leaving the application.
				_navigatingAway = new AlertDialog.Builder(_context).setTitle(_context.getString(R.string.nav_away_title))
						.setPositiveButton(_context.getString(R.string.okay), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int whichButton)
							{
								// The stored link is trimmed before parsing.
								Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url.trim()));
								_context.startActivity(myIntent);
							}
						}).setNegativeButton(_context.getString(R.string.cancel), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int whichButton)
							{
								// do nothing
							}
						}).create();

				_navigatingAway.show();

			}
		}
		// Always true, so every link is handled here and the WebView never loads one itself.
		return true;
	}

}
