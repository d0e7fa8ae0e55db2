/*
 * Builds the root view for a section from its driver's view or layout setting. Editorial and
 * Twitter sections become a PMListView backed by a MergeAdapter holding an optional top ad, the
 * section's rows and an optional bottom ad. Container sections either stack every subsection with
 * a PMSectionHeader in one list or become a PMTabButtonBar of subsections. Link sections load a
 * URL into a WebView. addSectionToAdapter is the shared step that queries a section's rows,
 * appends its adapter and adds a PMViewMoreFooter when rows exist beyond the cover. Unrecognised
 * values fall back to a content-not-available layout.
 */
package com.velvotro.android.phoenix.views.utility;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.commonsware.cwac.merge.MergeAdapter;
import com.velvotro.android.phoenix.advertising.PMAdContainer;
import com.velvotro.android.phoenix.core.activities.PMActivity;
import com.velvotro.android.phoenix.editorial.adapters.EditorialCursorAdapter;
import com.velvotro.android.phoenix.editorial.adapters.PMArticleCursorAdapter;
import com.velvotro.android.phoenix.editorial.adapters.PMGalleryCursorAdapter;
import com.velvotro.android.phoenix.editorial.adapters.PMTwitterCursorAdapter;
import com.velvotro.android.phoenix.editorial.adapters.PMVideoCursorAdapter;
import com.velvotro.android.phoenix.models.PMDriver;
import com.velvotro.android.phoenix.models.PMSection;
import com.velvotro.android.phoenix.twitter.PMTwitterDatabase;
import com.velvotro.android.phoenix.utility.tools.PMLog;
import com.velvotro.android.phoenix.views.PMListView;
import com.velvotro.android.phoenix.views.PMSectionHeader;
import com.velvotro.android.phoenix.views.PMTabButtonBar;
import com.velvotro.android.phoenix.views.PMViewMoreFooter;
import com.melrerio.config.R;
import com.melrerio.editorial.api.PolarEditorialEngine;

public class PMViewBuilder
{
	/**
	 * Shared by every link view, so the loaded WebView fills its holder in both directions.
	 */
	private static ViewGroup.LayoutParams	webviewParams	= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

	// takes the corresponding section + driver and adds its list items to the adapter

	private static void addSectionToAdapter(PMActivity activity, PMSection section, MergeAdapter listAdapter, boolean addHeader)
	{
		EditorialCursorAdapter adapter = null;
		// The driver type picks both the SQL query resource and the cursor adapter class; article
		// and CMS drivers share one path, and an unknown type leaves adapter null.
		PMDriver driver = section.getDriver();
		if (driver.getType().equals("ArticleFeedDriver") || driver.getType().equals("CMSDriver"))
		{
			String query = activity.getString(R.sqlquery.EditorialSelectAllArticlesBySection);
			// Arguments are the driver's content href and its cover count as a string, such as
			// {href, "5"}. The same array and query text are also passed to the adapter.
			String[] queryParams = { driver.getContentHref(), Integer.toString(driver.getItemsOnCover()) };
			Cursor articleCursor = PolarEditorialEngine.getInstance().getDBAdapter().query(query, queryParams);
			if (articleCursor != null)
			{
				// Ties the cursor to the activity lifecycle, so the activity deactivates and
				// closes it instead of this method.
				activity.startManagingCursor(articleCursor);
				adapter = new PMArticleCursorAdapter(activity, articleCursor, query, queryParams, section);
			}
		}
		else if (driver.getType().equals("VideoFeedDriver"))
		{
			String query = activity.getString(R.sqlquery.EditorialSelectAllVideosBySection);
			String[] queryParams = { driver.getContentHref(), Integer.toString(driver.getItemsOnCover()) };
			Cursor videoCursor = PolarEditorialEngine.getInstance().getDBAdapter().query(query, queryParams);
			if (videoCursor != null)
			{
				activity.startManagingCursor(videoCursor);
				adapter = new PMVideoCursorAdapter(activity, videoCursor, query, queryParams, section);
			}
		}
		else if (driver.getType().equals("GalleryFeedDriver"))
		{
			String query = activity.getString(R.sqlquery.EditorialSelectAllGalleriesBySection);
			String[] queryParams = { driver.getContentHref(), Integer.toString(driver.getItemsOnCover()) };
			Cursor galleryCursor = PolarEditorialEngine.getInstance().getDBAdapter().query(query, queryParams);
			if (galleryCursor != null)
			{
				activity.startManagingCursor(galleryCursor);
				adapter = new PMGalleryCursorAdapter(activity, galleryCursor, query, queryParams, section);
			}

		}
		else if (driver.getType().equals("TwitterDriver"))
		{
			String query = activity.getString(R.sqlquery.TwitterSelectAllTweetsForSection);
			// Tweets are keyed by the section's own href rather than the driver's content href,
			// and they are read from PMTwitterDatabase instead of the editorial engine.
			String[] queryParams = { section.getHref(), Integer.toString(driver.getItemsOnCover()) };
			Cursor twitterCursor = PMTwitterDatabase.getInstance().readModels(query, queryParams);
			if (twitterCursor != null)
			{
				activity.startManagingCursor(twitterCursor);
				adapter = new PMTwitterCursorAdapter(activity, twitterCursor, query, queryParams, section);
			}
		}
		// The header is added even when no adapter was built, because of an unknown type or a null
		// cursor, so the section title still appears with no rows under it.
		if (addHeader)
		{
			listAdapter.addView(new PMSectionHeader(activity, section));
		}
		if (adapter != null)
		{
			listAdapter.addAdapter(adapter);
			// For example, getAllCount 8 with 5 on the cover leaves 3 hidden, so the footer is
			// added; this matches the count PMViewMoreFooter shows. The true flag marks the footer
			// row as enabled so it can be clicked.
			if (driver.hasMore() && adapter.getAllCount() - driver.getItemsOnCover() > 0)
			{
				listAdapter.addView(new PMViewMoreFooter(activity, adapter, section), true);
			}
		}
	}

	// actual builder methods
	public static View generateInvalidLayout(PMActivity activity, PMSection sectionModel)
	{
		// Shared fallback for unrecognised view and layout values. The layout is inflated without
		// a parent, so the caller's container decides its layout parameters.
		PMLog.e("PMViewBuilder/buildSectionView: Invalid view type defined!");
		View invalidViewLayout = LayoutInflater.from(activity).inflate(R.layout.content_not_available, null);
		return invalidViewLayout;
	}

	public static LinearLayout buildLinkSectionView(final PMActivity activity, PMSection sectionModel)
	{
		// The holder keeps the loading layout's contents until the page finishes. If the URL is
		// null, it is returned showing only that loading layout.
		final LinearLayout webViewHolder = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.loading_layout, null);
		webViewHolder.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.watermark));
		PMDriver sectionDriver = sectionModel.getDriver();
		final String url = sectionDriver.getURL();
		if (url != null)
		{
			final WebView web = new WebView(activity);
			WebSettings webSettings = web.getSettings();
			webSettings.setSavePassword(false);
			webSettings.setSaveFormData(false);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			web.requestFocus(View.FOCUS_DOWN);
			web.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_UP:
							// Takes focus on touch down and up, which page inputs need to get
							// keyboard input. Returning false lets the WebView still handle the
							// touch itself.
							if (!v.hasFocus())
							{
								v.requestFocus();
							}
							break;
					}
					return false;
				}
			});
			web.setWebViewClient(new WebViewClient() {
				public void onPageFinished(WebView view, String url)
				{
					PMLog.v("PMViewBuilder/buildLinkSectionView: Loaded WAP Page!");
					// onPageFinished can run more than once for one WebView. Removing all views
					// first keeps addView from throwing when the WebView already has this holder
					// as its parent.
					webViewHolder.removeAllViews();
					webViewHolder.addView(view, webviewParams);
				}
			});
			web.loadUrl(url);
		}

		return webViewHolder;
	}

	public static View buildEditorialSectionView(boolean manualRefresh, PMActivity activity, PMSection sectionModel)
	{
		View view = null;
		PMDriver sectionDriver = sectionModel.getDriver();
		
		// "vlist" and "vlinear" build the same list; any other view value yields the invalid
		// layout.
		if (sectionDriver.getView().equals("vlist") || sectionDriver.getView().equals("vlinear"))
		{
			PMListView genView = new PMListView(activity);
			MergeAdapter listAdapter = new MergeAdapter();
			PMAdContainer topAd = sectionModel.getAd("top");
			if (topAd != null)
			{
				// An ad reloads on a manual refresh or while it has not loaded yet; otherwise its
				// current content is reused.
				if (manualRefresh || !topAd.loaded())
				{
					topAd.refreshAd();
				}
				listAdapter.addView(topAd);
			}
			// A single section gets no header row; only stacked containers add headers.
			addSectionToAdapter(activity, sectionModel, listAdapter, false);
			PMAdContainer bottomAd = sectionModel.getAd("bottom");
			if (bottomAd != null)
			{
				if (manualRefresh || !bottomAd.loaded())
				{
					bottomAd.refreshAd();
				}
				listAdapter.addView(bottomAd);
			}
			genView.setAdapter(listAdapter);
			view = genView;
		}
		else
		{
			view = generateInvalidLayout(activity, sectionModel);
		}
		return view;
	}

	public static View buildContainerSectionView(boolean manualRefresh, PMActivity activity, PMSection sectionModel)
	{
		View sectionView;
		PMDriver sectionDriver = sectionModel.getDriver();
		// manualRefresh reaches only the linear path; the tab path is built without it.
		if (sectionDriver.getLayout().equals("linear"))
		{
			sectionView = buildStackedLinearSectionView(manualRefresh, activity, sectionModel);
		}
		else if (sectionDriver.getLayout().equals("tabs"))
		{
			sectionView = buildSubTabsSectionView(activity, sectionModel);
		}
		else
		{
			sectionView = generateInvalidLayout(activity, sectionModel);
		}
		return sectionView;
	}

	public static View buildStackedLinearSectionView(boolean manualRefresh, PMActivity activity, PMSection sectionModel)
	{
		PMListView genView = new PMListView(activity);
		MergeAdapter listAdapter = new MergeAdapter();
		PMAdContainer topAd = sectionModel.getAd("top");
		if (topAd != null)
		{
			if (manualRefresh || !topAd.loaded())
			{
				topAd.refreshAd();
			}
			listAdapter.addView(topAd);
		}
		// Each subsection adds its header, rows and optional footer in getSections order, all
		// within one MergeAdapter between the container's own ads.
		for (PMSection section : sectionModel.getSections())
		{
			addSectionToAdapter(activity, section, listAdapter, true);
		}
		PMAdContainer bottomAd = sectionModel.getAd("bottom");
		if (bottomAd != null)
		{
			if (manualRefresh || !bottomAd.loaded())
			{
				bottomAd.refreshAd();
			}
			listAdapter.addView(bottomAd);
		}
		genView.setAdapter(listAdapter);
		return genView;
	}

	public static View buildSubTabsSectionView(PMActivity activity, PMSection sectionModel)
	{
		PMTabButtonBar subTabs = new PMTabButtonBar(activity, 1,
				sectionModel.getSections());
		subTabs.selectTab(0);
		return subTabs;
	}

	public static View buildTwitterSectionView(boolean manualRefresh, PMActivity activity, PMSection sectionModel)
	{
		PMListView genView = new PMListView(activity);
		MergeAdapter listAdapter = new MergeAdapter();
		PMAdContainer topAd = sectionModel.getAd("top");
		if (topAd != null)
		{
			if (manualRefresh || !topAd.loaded())
			{
				topAd.refreshAd();
			}
			listAdapter.addView(topAd);
		}
		// Same assembly as the vlist editorial path, but it does not check the driver's view
		// value. addSectionToAdapter picks the Twitter query from the driver type.
		addSectionToAdapter(activity, sectionModel, listAdapter, false);
		PMAdContainer bottomAd = sectionModel.getAd("bottom");
		if (bottomAd != null)
		{
			if (manualRefresh || !bottomAd.loaded())
			{
				bottomAd.refreshAd();
			}
			listAdapter.addView(bottomAd);
		}
		genView.setAdapter(listAdapter);
		return genView;
	}
}
