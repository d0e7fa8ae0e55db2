/*
 * Shows one article of a section in a ViewFlipper and lets the user move to the previous or next
 * article by a horizontal fling or the options menu. onCreate reads the opening stub from the
 * intent's "viewTag" extra and builds a first page from it. LoadActivity then loads the slide
 * animations and the section's hrefs in the background and calls loadArticleContent. That method
 * runs LoadWebview, downloading the article first if needed, and LoadWebview writes the content
 * and primary image into the page through JavaScript. mCurrentArticleIndex, _articleHref and
 * _totalArticleCount are shared by all of these, and every move or destroy logs an article-view
 * event timed from _startTime.
 */
package com.velvotro.android.phoenix.editorial.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.velvotro.android.phoenix.advertising.PMAdContainer;
import com.velvotro.android.phoenix.analytics.PMAnalyticsEngine;
import com.velvotro.android.phoenix.analytics.PMAnalyticsEvents;
import com.velvotro.android.phoenix.core.activities.PMActivity;
import com.velvotro.android.phoenix.models.PMArticle;
import com.velvotro.android.phoenix.models.PMSection;
import com.velvotro.android.phoenix.models.PMSectionCache;
import com.velvotro.android.phoenix.twitter.PMTwitterHelper;
import com.velvotro.android.phoenix.utility.database.PMDatabaseAdapter;
import com.velvotro.android.phoenix.utility.tools.PMAppInfo;
import com.velvotro.android.phoenix.utility.tools.PMLog;
import com.velvotro.android.phoenix.views.utility.PMHtmlGenerator;
import com.melrerio.config.R;
import com.melrerio.config.api.PolarConfigEngine;
import com.melrerio.editorial.api.PolarEditorialEngine;
import com.melrerio.editorial.interfaces.EditorialCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Activity showing an article, with swiping between the articles of its section.
 */
public class PMArticleActivity extends PMActivity
{
	/** WebView displaying article content */
	private WebView _articleView;

	/** The current href to the article being displayed */
	private String _articleHref;

	/** the stub for the article that called this activity */
	private HashMap<String, String> _stubTag = null;

	/** The section id of the section that this article activity originated from */
	private String _sectionId;

	/** The Section model for the section */
	private PMSection _sectionModel;

	/**
	 * Set by LoadActivity from the href query and 0 until that task finishes, so nextArticle
	 * cannot move before then.
	 */
	private int _totalArticleCount;

	/**
	 * Index of the shown article in both _allArticleHrefs and _sectionStubs; LoadActivity sets it
	 * to the row matching the opened href, and navigation keeps it within 0 to _totalArticleCount
	 * - 1.
	 */
	private int mCurrentArticleIndex;

	/**
	 * Hrefs of the section's articles in query order; entry i matches _sectionStubs entry i
	 * because both come from the same query.
	 */
	private String[] _allArticleHrefs;

	/**
	 * Sent with every article-view analytics event, so each article is reported as page 1 of 1.
	 */
	private static final int PAGE_NUMBER = 1;
	private static final int TOTAL_PAGES = 1;

	/** This hashtable maps article hrefs to PMArticle objects for analytics purposes. */
	private Hashtable<String, PMArticle> _articleModels = new Hashtable<String, PMArticle>();

	/** String representing the href of the section */
	private String _sectionHref;

	/** List of hashmap stubs for the current section. */
	private ArrayList<HashMap<String, String>> _sectionStubs;

	/**
	 * Parsed from the stub's "share" value; a missing value or anything other than "true"
	 * (ignoring case) gives false.
	 */
	private boolean _share;

	/**
	 * MIME type and encoding passed to loadDataWithBaseURL for the filled template.
	 */
	private final String MIME_TYPE_HTML = "text/html";
	private final String ENCODING_UTF8 = "utf-8";

	/** Background task to insert the text into the webview */
	private LoadWebview _loadWebview;

	/** Background task loading the swipe animations and the hrefs of the section's articles */
	private LoadActivity _loadActivity;

	/** variables used to enable swiping between articles */
	private static final int SWIPE_MIN_DISTANCE = 120;
	/**
	 * A fling must exceed both the distance in pixels and the speed in pixels per second to count.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Assigned in LoadActivity's background step before the article count is set, so they exist by
	 * the time navigation becomes possible.
	 */
	private Animation _slideLeftIn;
	private Animation _slideLeftOut;
	private Animation _slideRightIn;
	private Animation _slideRightOut;
	private GestureDetector _gestureDetector;
	/**
	 * Holds the article pages; during a move it briefly holds the old and the new page until
	 * loadArticleContent removes the old one.
	 */
	private ViewFlipper _flipper;
	/**
	 * Shown in portrait and hidden in landscape by checkOrientation.
	 */
	private LinearLayout _imageBar;
	/**
	 * Page of the shown article; buildArticleView replaces it on every call.
	 */
	private LinearLayout _currentLayout;
	/**
	 * Page being left, kept only until loadArticleContent removes it from the flipper.
	 */
	private LinearLayout _prevLayout;
	/**
	 * Captured in onCreateOptionsMenu and null before the menu exists, which is why the navigation
	 * methods check them.
	 */
	private MenuItem _nextItem;
	private MenuItem _prevItem;
	private MenuItem _shareItem;
	/**
	 * Start of viewing the current article; each article-view event measures from here, and it is
	 * reset on every move.
	 */
	private long _startTime;

	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		setContentView(R.layout.article_view);

		Intent intent = getIntent();
		// The intent must carry a serializable HashMap under "viewTag"; every value used below
		// comes from it.
		_stubTag = (HashMap<String, String>) intent.getExtras().getSerializable("viewTag");

		_articleHref = _stubTag.get("resourceUrl");
		_sectionHref = _stubTag.get("sectionHref");
		_share = Boolean.parseBoolean(_stubTag.get("share"));

		// Stubs are copied on the main thread, so the pages of later articles can be built without
		// waiting for a query.
		_sectionStubs = getAllStubsForSection(_sectionHref);

		_sectionId = _stubTag.get("sectionId");
		// "sectionId" must parse as an integer, and _sectionModel must be set before
		// buildArticleView because that method asks it for the top ad.
		_sectionModel = PMSectionCache.getInstance().get(Integer.valueOf(_sectionId));

		_gestureDetector = new GestureDetector(new ArticleFlingListener());

		_startTime = System.currentTimeMillis();

		// Builds the first page from the stub alone; the full content is written into it later by
		// LoadWebview.
		buildArticleView(_stubTag);

		_flipper = (ViewFlipper) findViewById(R.id.article_flipper);
		_flipper.setBackgroundColor(Color.WHITE);
		// The flipper starts with this single page.
		_flipper.addView(_currentLayout);

		_imageBar = (LinearLayout) findViewById(R.id.imagebar);
		Configuration config = getResources().getConfiguration();

		// At this point no article model has been loaded, so this only sets the image bar's
		// visibility and logs no orientation event.
		if (config != null) checkOrientation(config);

		// Its onPostExecute calls loadArticleContent, so the content load starts only after the
		// section hrefs and the current index are known.
		_loadActivity = new LoadActivity();
		_loadActivity.execute();
	}

	/**
	 * Loads a stub webview view, excluding all formatting tags like <html>,<body> which is handled
	 * in the html template files (i.e. article_view_template_1.html).
	 * 
	 * @param webview
	 *            the webview to load the html into
	 * @param stub
	 *            the hashmap representing the stub elements for a story.
	 */
	public void fillWebViewWithStub(WebView webview, HashMap<String, String> stub)
	{
		// Fills the raw template with the stub's values.
		String stubHtml = PMHtmlGenerator.insertStubIntoTemplate(stub,
				getResources().openRawResource(R.raw.article_view_template_1));

		// Now load the template with css information given the device's
		// specifications.
		String cssPageHTML;

		CharSequence css = null;

		int screenDensity = PMAppInfo.getInstance().getScreenDensity();

		// Chooses the CSS string resource by screen density; any density not listed gets the
		// medium-density CSS.
		switch (screenDensity)
		{
			case DisplayMetrics.DENSITY_HIGH:
				css = "<!-- " + getString(R.string.article_hdpi_css) + " -->";
				cssPageHTML = PMHtmlGenerator.injectCSStoHtml(stubHtml, css);
				break;

			case DisplayMetrics.DENSITY_MEDIUM:
				css = "<!-- " + getString(R.string.article_mdpi_css) + " -->";
				cssPageHTML = PMHtmlGenerator.injectCSStoHtml(stubHtml, css);
				break;

			case DisplayMetrics.DENSITY_LOW:
				css = "<!-- " + getString(R.string.article_ldpi_css) + " -->";
				cssPageHTML = PMHtmlGenerator.injectCSStoHtml(stubHtml, css);
				break;

			default:
				css = "<!-- " + getString(R.string.article_mdpi_css) + " -->";
				cssPageHTML = PMHtmlGenerator.injectCSStoHtml(stubHtml, css);
		}

		// The page is loaded with no base URL; its "content" and "primaryImage" elements are
		// filled in later by LoadWebview.
		webview.loadDataWithBaseURL(null, cssPageHTML, MIME_TYPE_HTML, ENCODING_UTF8, null);

	}

	/**
	 * Create two child views that contains the actual article contents and an ad.
	 */
	public void buildArticleView(HashMap<String, String> stubTag)
	{
		// Each call replaces _currentLayout and _articleView, so a caller that still needs the old
		// page must save it first, as nextArticle and previousArticle do.
		_currentLayout = new LinearLayout(this);
		_currentLayout.setOrientation(LinearLayout.VERTICAL);

		// A ScrollView takes a single direct child, so the ad and the WebView both go into
		// subLayout.
		ScrollView scrollOverlay = new ScrollView(this);
		LinearLayout subLayout = new LinearLayout(this);
		subLayout.setOrientation(LinearLayout.VERTICAL);
		scrollOverlay.addView(subLayout);

		// Create the actual text view
		_articleView = new WebView(this);

		WebSettings settings = _articleView.getSettings();
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		// JavaScript is required because LoadWebview writes the article into the page through
		// javascript: URLs.
		settings.setJavaScriptEnabled(true);

		// update stub webview with information from this stub.
		fillWebViewWithStub(_articleView, stubTag);

		// Create and add ad to the child views
		PMAdContainer topAd = _sectionModel.createChildActivityAd(this, _sectionModel.getAdDriver("top"));
		// The ad is optional; when the section supplies none, the page holds only the WebView.
		if (topAd != null)
		{
			topAd.createAd();
			subLayout.addView(topAd);
		}
		
		subLayout.addView(_articleView);

		_currentLayout.addView(scrollOverlay);
	}

	public ArrayList<HashMap<String, String>> getAllStubsForSection(String sectionHref)
	{
		// Uses the same query as LoadActivity.getArticleHrefs, so stub i and href i describe the
		// same article.
		ArrayList<HashMap<String, String>> sectionStubs = new ArrayList<HashMap<String, String>>();
		Cursor sectionCursor = PolarEditorialEngine.getInstance().getDBAdapter()
				.query(getString(R.sqlquery.EditorialSelectAllArticlesBySectionNoLimit), new String[] { sectionHref });

		if (sectionCursor != null)
		{
			int authorIndex = sectionCursor.getColumnIndex("author");
			int titleIndex = sectionCursor.getColumnIndex("title");
			int pubIndex = sectionCursor.getColumnIndex("pubDate");
			int summaryIndex = sectionCursor.getColumnIndex("summary");

			// Later pages are built from these four values only.
			for (int i = 0; i < sectionCursor.getCount(); i++)
			{
				HashMap<String, String> stub = new HashMap<String, String>();
				stub.put("author", sectionCursor.getString(authorIndex));
				stub.put("title", sectionCursor.getString(titleIndex));
				stub.put("pubDate", sectionCursor.getString(pubIndex));
				stub.put("summary", sectionCursor.getString(summaryIndex));

				sectionStubs.add(stub);
				sectionCursor.moveToNext();
			}

			sectionCursor.close();
		}

		return sectionStubs;
	}

	public void loadArticleContent()
	{
		// Only checks whether the content query returns a cursor; it is closed unread, and
		// LoadWebview queries again.
		Cursor articleContent = PolarEditorialEngine.getInstance().getDBAdapter()
				.query(getString(R.sqlquery.EditorialSelectArticleContentByHref), new String[] { _articleHref });
		if (articleContent != null)
		{
			articleContent.close();
			_loadWebview = new LoadWebview();
			_loadWebview.execute();
		} else
		{
			// With no cursor, the article is downloaded first and LoadWebview starts from the
			// success callback; on failure the error is only logged and the page keeps its stub
			// view.
			PolarEditorialEngine.getInstance().getArticle(_articleHref, new EditorialCallback()
			{
				@Override
				public void onSuccessfulDownload(String resourceUrl)
				{
					_loadWebview = new LoadWebview();
					_loadWebview.execute();
				}

				@Override
				public void onFailedDownload(String resourceUrl)
				{
					PMLog.e("PMArticleActivity/ArticleCallback: Unable to download article!");
				}
			});
		}

		// Removes the page just left, so after a move the flipper holds only the new page; this
		// happens immediately, without waiting for the content.
		if (_prevLayout != null) _flipper.removeView(_prevLayout);
	}

	public void nextArticle()
	{
		// With 5 articles and index 3, the test 4 < 5 allows a move to index 4; at index 4 nothing
		// happens. Nothing happens either while the count is still 0.
		if (mCurrentArticleIndex + 1 < _totalArticleCount)
		{
			// Logs the view of the article being left, using _articleHref before it changes;
			// nothing is logged if its model was never loaded.
			PMArticle articleModel = _articleModels.get(_articleHref);

			if (articleModel != null)
				PMAnalyticsEngine.getInstance().addEvent(
						PMAnalyticsEvents.makeArticleViewEvent(_startTime, _sectionId, articleModel.getId(),
								PAGE_NUMBER, TOTAL_PAGES));

			_startTime = System.currentTimeMillis();

			mCurrentArticleIndex++;

			// LoadWebview writes into whatever _articleView currently is, so a running task for
			// the old article is cancelled to keep its result out of the new page.
			PolarEditorialEngine.getInstance().cancelRunningTasks();
			onCancelLoadWebview();

			// Saved before buildArticleView overwrites _currentLayout.
			_prevLayout = _currentLayout;

			// gather variables from stub
			HashMap<String, String> stub = _sectionStubs.get(mCurrentArticleIndex);

			// Build up the article view
			buildArticleView(stub);
			_flipper.addView(_currentLayout);
			// The old page is child 0 and the new one child 1, so showNext lands on the new page
			// using the animations set by the caller.
			_flipper.showNext();

			if (mCurrentArticleIndex < _totalArticleCount) _articleHref = _allArticleHrefs[mCurrentArticleIndex];

			// handle disabling/re-enabling the next option for last articles
			if (_nextItem != null && _prevItem != null)
			{
				// On the last article the next item is hidden; after a forward move there is
				// always a previous article, so the previous item is shown.
				if (mCurrentArticleIndex == _totalArticleCount - 1)
					_nextItem.setVisible(false);
				else
					_nextItem.setVisible(true);
				_prevItem.setVisible(true);
			}

			// Loads the new href's content and removes the old page.
			loadArticleContent();
		}

	}

	public void previousArticle()
	{
		// Mirror of nextArticle; index 0 is the first article, and the analytics, cancellation and
		// page swap follow the same order.
		if (mCurrentArticleIndex > 0)
		{
			PMArticle articleModel = _articleModels.get(_articleHref);

			if (articleModel != null)
				PMAnalyticsEngine.getInstance().addEvent(
						PMAnalyticsEvents.makeArticleViewEvent(_startTime, _sectionId, articleModel.getId(),
								PAGE_NUMBER, TOTAL_PAGES));

			_startTime = System.currentTimeMillis();

			mCurrentArticleIndex--;

			PolarEditorialEngine.getInstance().cancelRunningTasks();
			onCancelLoadWebview();

			_prevLayout = _currentLayout;

			// gather variables from stub
			HashMap<String, String> stub = _sectionStubs.get(mCurrentArticleIndex);

			// Build up the article view
			buildArticleView(stub);
			_flipper.addView(_currentLayout);
			// The new page is the last child and child 0 is shown, so showPrevious wraps around to
			// the new page while playing the rightward animations.
			_flipper.showPrevious();

			if (mCurrentArticleIndex >= 0) _articleHref = _allArticleHrefs[mCurrentArticleIndex];

			// handle disabling/re-enabling the prev option for first articles
			if (_prevItem != null && _nextItem != null)
			{
				if (mCurrentArticleIndex == 0)
					_prevItem.setVisible(false);
				else
					_prevItem.setVisible(true);
				_nextItem.setVisible(true);
			}

			loadArticleContent();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e)
	{
		// The view hierarchy gets the touch first, so scrolling and link taps still work; the
		// result returned is the gesture detector's.
		super.dispatchTouchEvent(e);
		return _gestureDetector.onTouchEvent(e);
	}

	/**
	 * dispatches an intent bundle to allow the user to share the current article with friends.
	 */
	public void shareArticle()
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// Nothing is shared until LoadWebview has cached this article's model; without a link, an
		// empty link is used.
		PMArticle model = _articleModels.get(_articleHref);
		String link = "";

		if (model != null)
		{
			String title = model.getTitle();
			if (model.getLink() != null) link = model.getLink();

			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, PMTwitterHelper.buildStatus("", title, link));

			startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
		}
	}

	/**
	 * If the article is being cancelled, shut down the loadwebview tasks, if running.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		onCancelLoadActivity();
		onCancelLoadWebview();

		// Logs the view time of the article still shown, counted from the last move.
		PMArticle articleModel = _articleModels.get(_articleHref);

		if (articleModel != null)
			PMAnalyticsEngine.getInstance()
					.addEvent(
							PMAnalyticsEvents.makeArticleViewEvent(_startTime, _sectionId, articleModel.getId(),
									PAGE_NUMBER, TOTAL_PAGES));

		PolarEditorialEngine.getInstance().cancelRunningTasks();
	}

	public void onCancelLoadActivity()
	{
		// Only a task in RUNNING state is cancelled and cleared; a pending or finished task is
		// left alone.
		if (_loadActivity != null && _loadActivity.getStatus() == AsyncTask.Status.RUNNING)
		{
			_loadActivity.cancel(true);
			_loadActivity = null;
		}
	}

	public void onCancelLoadWebview()
	{
		if (_loadWebview != null && _loadWebview.getStatus() == AsyncTask.Status.RUNNING)
		{
			_loadWebview.cancel(true);
			_loadWebview = null;
		}
	}

	/**
	 * Handles the situation when the user rotates the screen
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		checkOrientation(newConfig);
	}

	public void checkOrientation(Configuration newConfig)
	{
		int orientation = newConfig.orientation;
		PMArticle articleModel = _articleModels.get(_articleHref);

		// Only landscape and portrait are handled; any other value leaves the image bar unchanged.
		// An orientation event is logged only once the article's model is loaded.
		switch (orientation)
		{
			case Configuration.ORIENTATION_LANDSCAPE:
				_imageBar.setVisibility(View.GONE);
				if (articleModel != null)
					PMAnalyticsEngine.getInstance().addEvent(
							PMAnalyticsEvents.makeChangeOrientationArticle(articleModel.getId(), "toLandscape"));
				break;

			case Configuration.ORIENTATION_PORTRAIT:
				_imageBar.setVisibility(View.VISIBLE);
				if (articleModel != null)
					PMAnalyticsEngine.getInstance().addEvent(
							PMAnalyticsEvents.makeChangeOrientationArticle(articleModel.getId(), "toPortrait"));
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.article_menu, menu);

		_nextItem = menu.findItem(R.id.menuitem_nextArticle);
		// Visibility reflects the index when the menu is created; nextArticle and previousArticle
		// update it afterwards.
		if (mCurrentArticleIndex == _totalArticleCount - 1) _nextItem.setVisible(false);
		_prevItem = menu.findItem(R.id.menuitem_prevArticle);
		if (mCurrentArticleIndex == 0) _prevItem.setVisible(false);

		_shareItem = menu.findItem(R.id.menuitem_share);
		// Share shows only for sections whose driver allows it
		if (!_share) _shareItem.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;

		switch (item.getItemId())
		{
			case R.id.menuitem_share:
				shareArticle();
				result = true;
				break;

			case R.id.menuitem_nextArticle:
				// Menu moves use the same animations as a fling in the same direction.
				_flipper.setInAnimation(_slideLeftIn);
				_flipper.setOutAnimation(_slideLeftOut);
				nextArticle();
				result = true;
				break;

			case R.id.menuitem_prevArticle:
				_flipper.setInAnimation(_slideRightIn);
				_flipper.setOutAnimation(_slideRightOut);
				previousArticle();
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// If the app is just going to the background, log it
		if (!isFinishing())
			PMAnalyticsEngine.getInstance().addEvent(
					PMAnalyticsEvents.makeAppBackgroundEvent(PMAppInfo.getInstance().getAppForegroundTime()));
	}

	@Override
	public void onRestart()
	{
		// Counterpart of onStop: it logs the return to the foreground, counts an open for the app
		// rating, and resets the foreground time that onStop reports.
		super.onRestart();
		PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeAppForegroundEvent());
		PolarConfigEngine.getInstance().incrementAppRatingOpens();
		PMAppInfo.getInstance().setAppForegroundTime(System.currentTimeMillis());
	}

	public class ArticleFlingListener extends GestureDetector.SimpleOnGestureListener
	{

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// For example, pressing at x=400 and releasing at x=250 moves 150 pixels left (over
			// 120); with a speed of -900 (absolute value over 200), it shows the next article. The
			// same movement to the right shows the previous one, and the fling is always reported
			// as handled.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{
				_flipper.setInAnimation(_slideLeftIn);
				_flipper.setOutAnimation(_slideLeftOut);
				nextArticle();
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{
				_flipper.setInAnimation(_slideRightIn);
				_flipper.setOutAnimation(_slideRightOut);
				previousArticle();
			}

			return true;
		}
	}

	public class LoadWebview extends AsyncTask<Void, Void, PMArticle>
	{

		/**
		 * Set in doInBackground and read in onPostExecute; each stays null when its cursor was
		 * null.
		 */
		private String primaryImage;
		private String contentsHtml;

		@Override
		protected PMArticle doInBackground(Void... params)
		{
			// Mark this article as read in the database
			ContentValues values = new ContentValues();
			// Marks the article as read.
			values.put("read", 1);
			PMDatabaseAdapter db = PolarEditorialEngine.getInstance().getDBAdapter();

			// Fall back to an update when the insert fails
			if (db.insert("editorial::article", values) < 0)
			{
				db.update("editorial::article", values, "href = ?",
						new String[] { _articleHref });
			}

			// Pull the article attributes from the cursor
			final Cursor articleModel = PolarEditorialEngine.getInstance().getDBAdapter()
					.query(getString(R.sqlquery.EditorialSelectArticleByHref), new String[] { _articleHref });

			Cursor articleContents = PolarEditorialEngine.getInstance().getDBAdapter()
					.query(getString(R.sqlquery.EditorialSelectArticleContentByHref), new String[] { _articleHref });

			Cursor articlePrimaryImage = PolarEditorialEngine.getInstance().getDBAdapter()
					.query(getString(R.sqlquery.EditorialSelectPrimaryImageByHref), new String[] { _articleHref });

			// Stays null when the article query gives no cursor; onPostExecute then does nothing
			// and no model is cached.
			PMArticle article = null;

			if (articleModel != null)
			{
				article = new PMArticle(articleModel);
				// The cursors are handed to the activity to manage, so they are not closed here.
				startManagingCursor(articleModel);

				if (articleContents != null)
				{
					article.setContents(PMArticleActivity.this, articleContents);
					PMArticleActivity.this.startManagingCursor(articleContents);

					contentsHtml = PMHtmlGenerator.createContentsDiv(article.getContent());
				}

				if (articlePrimaryImage != null)
				{

					article.setPrimaryImage(articlePrimaryImage);
					PMArticleActivity.this.startManagingCursor(articlePrimaryImage);

					primaryImage = PMHtmlGenerator.createImageDiv(article.getPrimaryImage());
				}

				// Sharing, analytics and orientation events all look models up in this table, so
				// they work only for articles that passed through this task.
				_articleModels.put(_articleHref, article);
			}

			return article;
		}

		@Override
		protected void onPostExecute(PMArticle res)
		{
			// Bind text based contents from database to the webview

			if (res != null)
			{
				// WebView is touched on the main thread only
				_articleView.setWebViewClient(new PMArticleWebViewClient(PMArticleActivity.this, res.getId()));

				// escapeJavaScript is needed because the HTML is placed inside a double-quoted
				// JavaScript string literal, and quotes or line breaks would otherwise end it; for
				// example, <a href="x"> becomes <a href=\"x\">.
				if (contentsHtml != null)
				{
					contentsHtml = StringEscapeUtils.escapeJavaScript(contentsHtml);
					// Replaces the inner HTML of the template's "content" element.
					_articleView.loadUrl("javascript:(function() { " + "document.getElementById(\"content\").innerHTML = "
							+ "\"" + contentsHtml + "\";" + "})()");
				}

				// bind primary image to the onscreen display.
				if (primaryImage != null)
				{
					primaryImage = StringEscapeUtils.escapeJavaScript(primaryImage);
					_articleView.loadUrl("javascript:(function() { "
							+ "document.getElementById(\"primaryImage\").innerHTML = " + "\"" + primaryImage + "\";"
							+ "})()");
				}
			}

		}
	}

	public class LoadActivity extends AsyncTask<Void, Void, Void>
	{
		private void getArticleHrefs()
		{
			if (_sectionHref != null)
			{

				final Cursor sectionCursor = PolarEditorialEngine.getInstance().getDBAdapter()
						.query(getString(R.sqlquery.EditorialSelectAllArticlesBySectionNoLimit), new String[] {
								_sectionHref });

				if (sectionCursor != null)
				{
					startManagingCursor(sectionCursor);
					// Setting the count here is what lets nextArticle move.
					_totalArticleCount = sectionCursor.getCount();
					_allArticleHrefs = new String[_totalArticleCount];

					for (int i = 0; i < _totalArticleCount; i++)
					{
						int hrefIndex = sectionCursor.getColumnIndex("href");

						String currentHref = sectionCursor.getString(hrefIndex);

						// For example, with 5 rows and the opened href in row 2, the index becomes
						// 2 and the array length is 5; if no row matches, the index keeps its
						// earlier value.
						if (currentHref.equals(_articleHref)) mCurrentArticleIndex = i;

						sectionCursor.moveToNext();
						_allArticleHrefs[i] = currentHref;
					}
				}
			}
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			_slideLeftIn = AnimationUtils.loadAnimation(PMArticleActivity.this, R.anim.slide_left_in);
			_slideLeftOut = AnimationUtils.loadAnimation(PMArticleActivity.this, R.anim.slide_left_out);
			_slideRightIn = AnimationUtils.loadAnimation(PMArticleActivity.this, R.anim.slide_right_in);
			_slideRightOut = AnimationUtils.loadAnimation(PMArticleActivity.this, R.anim.slide_right_out);

			// The animations are loaded before the hrefs, so they exist once the count becomes
			// nonzero.
			getArticleHrefs();

			return null;
		}

		@Override
		protected void onPostExecute(Void arg)
		{
			// Runs on the main thread after the hrefs are known and starts loading the opened
			// article's content.
			loadArticleContent();
		}
	}
}
