package com.velvotro.android.phoenix.models;

import android.database.Cursor;
import android.os.AsyncTask;

import com.velvotro.android.phoenix.advertising.PMAdContainer;
import com.velvotro.android.phoenix.core.activities.PMActivity;
import com.velvotro.android.phoenix.twitter.PMTwitterClient;
import com.velvotro.android.phoenix.twitter.PMTwitterDatabase;
import com.velvotro.android.phoenix.utility.database.PMDatabaseAdapter;
import com.velvotro.android.phoenix.utility.tools.PMLog;
import com.melrerio.config.R;
import com.melrerio.config.api.PolarConfigEngine;
import com.melrerio.config.configuration.PMConfigConstants;
import com.melrerio.config.models.PMAdDriver;
import com.melrerio.editorial.api.PolarEditorialEngine;
import com.melrerio.editorial.interfaces.EditorialCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Model for section data
 */
public class PMSection {
	private int _id;
	private String _name;
	private String _href;
	private String _parent;
	private String _icon;
	/**
	 * Number of child loads still outstanding during a linear container load.
	 */
	private volatile int _numOfChildsLoading = 0;
	
	private PMDriver _driver;
	private ArrayList<PMSection> _sections = null;
	/**
	 * Both maps are keyed by ad location and filled in the constructor. If two rows share a
	 * location, the later row wins.
	 */
	public Map<String,PMAdContainer> _ads = new HashMap<String,PMAdContainer>();
	public Map<String,PMAdDriver> _adDrivers = new HashMap<String,PMAdDriver>();
	private boolean _hasContent = false;
	
	/**
	 * Keeps every child callback created by loadContainerSection referenced for as long as this
	 * section lives.
	 */
	private HashSet<EditorialCallback> _childCallbacks = new HashSet<EditorialCallback>();
	
	/**
	 * Constructs section object
	 * <p><ul>
	 * <li>{@code _id}: Section ID
	 * <li>{@code _name}: Section name
	 * <li>{@code _href}: URL to section
	 * <li>{@code _parent}: URL to parent section
	 * <li>{@code _icon}: URL to section's icon
	 * </ul></p>
	 * @param activity Context object
	 * @param cursor Cursor to section's record in SQLite database
	 * @see PMSectionCache
	 */
	public PMSection(PMActivity activity, Cursor cursor) {
		// Basic section properties
		int idIndex = cursor.getColumnIndex("_id");
		int nameIndex = cursor.getColumnIndex("name");
		int hrefIndex = cursor.getColumnIndex("href");
		int parentIndex = cursor.getColumnIndex("_parent");
		int iconIndex = cursor.getColumnIndex("icon");
		// The cursor must already sit on this section's row.
		this._id = cursor.getInt(idIndex);
		this._name = cursor.getString(nameIndex);
		this._href = cursor.getString(hrefIndex);
		this._parent = cursor.getString(parentIndex);
		this._icon = cursor.getString(iconIndex);
		
		// Driver for section
		PMDatabaseAdapter db = PolarConfigEngine.getInstance().getDBAdapter();
		// The driver row shares this section's _id. It is deactivated and closed once PMDriver has
		// copied its fields.
		Cursor queryResults = db.query(activity.getString(R.sqlquery.ConfigDriverAllByID), new String[] {Integer.toString(_id)});
		this._driver = new PMDriver(queryResults);
		queryResults.deactivate();
		queryResults.close();
		
		// Child sections
		queryResults = db.query(activity.getString(R.sqlquery.ConfigSelectChildSections), new String[] { Integer.toString(this._id) });
		// Each child is built with this same constructor, so building one section loads its whole
		// subtree. Every descendant is registered in PMSectionCache under its ID.
		if(queryResults != null) {
			this._sections = new ArrayList<PMSection>();
			for(int i=0;i<queryResults.getCount();i++) {
				// The child reads the current row before the advance below.
				PMSection childSection = new PMSection(activity, queryResults);
				PMSectionCache.getInstance().put(childSection.getId(), childSection);
				this._sections.add(childSection);
				queryResults.moveToNext();
			}
			queryResults.close();
		}
		
		// Ads that belong to section
		queryResults = db.query(activity.getString(R.sqlquery.ConfigAllAdDriversForSection),
			new String[] {Integer.toString(this._id)});
		if(queryResults != null) {
			// The location column is read before PMAdDriver is built from the same row.
			int locationIndex = queryResults.getColumnIndex("location");
			for(int i=0;i<queryResults.getCount();i++) {
				String location = queryResults.getString(locationIndex);
				PMAdDriver driver = new PMAdDriver(activity, queryResults);
				this._adDrivers.put(location, driver);
				this._ads.put(location, new PMAdContainer(activity, driver));
				queryResults.moveToNext();
			}
			queryResults.close();
		}
		
		// Determine if editorial and Twitter sections have contents
		if(_driver.getType().equals("ContainerDriver")) {
			if(_driver.getLayout().equals("linear")) {
				this._hasContent = PMSection.this.checkContainerSection(activity);
			}
			else {
				_hasContent = true;
			}
		}
		else if(_driver.getType().equals("TwitterDriver")) {
			_hasContent = PMSection.this.checkTwitterSection(activity, _href);
		}
		else {
			_hasContent = PMSection.this.checkEditorialSection(activity, _driver.getContentHref());
		}
	}
	
	/**
	 * Gets section ID
	 * @return ID
	 */
	public int getId() {
		return this._id;
	}
	
	/**
	 * Gets section name
	 * @return Name
	 */
	public String getName() {
		return this._name;
	}
	
	/**
	 * Gets section href
	 * @return Href
	 */
	public String getHref() {
		return this._href;
	}
	
	/**
	 * Gets section parent href
	 * @return Parent href
	 */
	public String getParent() {
		return this._parent;
	}
	
	/**
	 * Gets section icon href
	 * @return Icon href
	 */
	public String getIcon() {
		return this._icon;
	}
	
	/**
	 * Gets list of section's child sections (if any)
	 * @return List of child sections
	 */
	public ArrayList<PMSection> getSections() {
		return this._sections;
	}
	
	/**
	 * Gets section driver
	 * @return Driver
	 * @see PMDriver
	 */
	public PMDriver getDriver() {
		return this._driver;
	}
	
	// Checks editorial sections to ensure they actually have contents
	private boolean checkEditorialSection(PMActivity activity, String editorialSectionHref) {
		boolean res = false;
		if(editorialSectionHref != null) {
			Cursor sectionContents = PolarEditorialEngine.getInstance().getDBAdapter().query(activity.getString(R.sqlquery.EditorialSectionBySectionHref), new String[] {editorialSectionHref});
			if(sectionContents != null) {
				res = true;
				sectionContents.close();
			}
		}
		return res;
	}
	
	
	// Checks Twitter sections to ensure they actually have contents
	private boolean checkTwitterSection(PMActivity activity, String href) {
		// Tweets are stored under the section href, not a contentHref. Any returned cursor counts
		// as content.
		Cursor sectionContents = PMTwitterDatabase.getInstance().readModels(activity.getString(R.sqlquery.TwitterSelectAllTweetsForSection), new String[] { href, "1"});
		boolean res = false;
		if(sectionContents != null) {
			res = true;
			sectionContents.close();
		}
		return res;
	}
	
	// Determines, for container sections, whether all of the contained sections have content
	private boolean checkContainerSection(PMActivity activity) {
		// Starts true and turns false when any child lacks content, when a child has no driver
		// row, or when the child query itself returns null. A non-null child cursor with zero rows
		// leaves it true.
		boolean res = true;
		Cursor subSections = PolarConfigEngine.getInstance().getDBAdapter().query(activity.getString(R.sqlquery.ConfigSelectChildSections), new String[] {Integer.toString( _id )});
		if(subSections != null) {
			for(int i=0;i<subSections.getCount();i++) {
				int hrefIndex = subSections.getColumnIndex("href");
				int idIndex = subSections.getColumnIndex("_id");
				String href = subSections.getString(hrefIndex);
				int id = subSections.getInt(idIndex);
				Cursor subSectionDriver = PolarConfigEngine.getInstance().getDBAdapter().query(activity.getString(R.sqlquery.ConfigDriverAllByID), new String[] {Integer.toString(id)});
				if(subSectionDriver != null) {
					int contentHrefIndex = subSectionDriver.getColumnIndex("contentHref");
					int typeIndex = subSectionDriver.getColumnIndex("type");	
					String type = subSectionDriver.getString(typeIndex);
					String contentHref = subSectionDriver.getString(contentHrefIndex);
					// Twitter children are checked by their section href, and all others by their
					// driver's contentHref.
					if(type.equals("TwitterDriver")) {
						if(!checkTwitterSection(activity, href))
							res = false;
					}
					else if(!checkEditorialSection(activity, contentHref)) {
						res = false;
					}
					subSectionDriver.close();
				}
				else {
					res = false;
				}
				subSections.moveToNext();
			}
			subSections.close();
		}
		else {
			res = false;
		}
		return res;
	}
	
	/**
	 * Determines whether the given section has any contents
	 * @return {@code boolean} indicating whether any section contents exist
	 */
	public boolean hasContent() {
		return this._hasContent;
	}
	
	/**
	 * Sets whether the section has contents
	 * @param bool {@code boolean} to set indicating whether section has contents
	 */
	public void setHasContent(boolean bool) {
		this._hasContent = bool;
	}
	
	/**
	 * Loads the section according to the driver type for the section
	 * @param activity Context object
	 * @param callback Callback notified when the section has been loaded
	 * @see PolarEditorialEngine
	 */
	public void loadSection(PMActivity activity, EditorialCallback callback) {
		// The driver type string is mapped through PMConfigConstants.driverTypesRefs. A number
		// outside this switch does nothing and never calls the callback.
		int driverType = PMConfigConstants.driverTypesRefs.get(_driver.getType());
		
		switch(driverType) {
		case PMConfigConstants.driverTypesInt.ARTICLE_FEED_DRIVER:
		case PMConfigConstants.driverTypesInt.CMS_FEED_DRIVER:
		case PMConfigConstants.driverTypesInt.VIDEO_FEED_DRIVER:
		case PMConfigConstants.driverTypesInt.GALLERY_FEED_DRIVER:
			loadEditorialSection(activity, callback);
			break;
		case PMConfigConstants.driverTypesInt.CONTAINER_DRIVER:
			loadContainerSection(activity, callback);
			break;
		case PMConfigConstants.driverTypesInt.TWITTER_DRIVER:
			loadTwitterSection(activity, callback);
			break;
		case PMConfigConstants.driverTypesInt.LINK_DRIVER:
			// Nothing is loaded for this type, and success is reported at once.
			callback.onSuccessfulDownload(_href);
			break;
		}
	}
	
	// Loads container sections; in linear layout, reports success once every child has loaded
	private void loadContainerSection(PMActivity activity, final EditorialCallback callback) {
		// The counter is set to the full child count before any child starts, so early completions
		// cannot bring it to zero too soon. The callback fires once: success when the last child
		// succeeds, or failure at the first child that fails. With no children, nothing fires.
		if(_driver.getLayout().equals("linear")) {
			this._numOfChildsLoading = this._sections.size();
			for(PMSection section : this._sections) {
				EditorialCallback childCallback = new EditorialCallback() {
					
					@Override
					public void onSuccessfulDownload(String resourceUrl) {
						_numOfChildsLoading--;
						if(_numOfChildsLoading == 0) {
							callback.onSuccessfulDownload(_href);
						}
					}
					
					@Override
					public void onFailedDownload(String resourceUrl) {
						// The count is cleared, so later children report nothing more
						if(_numOfChildsLoading > 0) {
							_numOfChildsLoading = 0;
							callback.onFailedDownload(_href);
						}
					}
				};
				this._childCallbacks.add(childCallback);
				section.loadSection(activity, childCallback);
			}	
		}
		else if(_driver.getLayout().equals("tabs")) {
			// Tab layouts report success at once. Any other layout does nothing.
			callback.onSuccessfulDownload(_href);
		}
	}
	
	// Load Twitter section filtered by our sectionHref value
	private void loadTwitterSection(PMActivity activity, final EditorialCallback callback) {
		// Runs on an AsyncTask, and the callback is invoked from onPostExecute. An AsyncTask
		// instance can run only once, hence a new task per load.
		new DownloadTweets().execute(activity, callback);
	}
	
	// Loads an Editorial section
	private void loadEditorialSection(PMActivity activity, final EditorialCallback callback) {
		String contentHref = _driver.getContentHref();
		PolarEditorialEngine.getInstance().getEditorialSection(contentHref, callback);
	}
	
	/**
	 * Iterates through all ads associated with section and refreshes each ad with new contents
	 */
	public void refreshAds() {
		// Refreshes every container in _ads, one per location.
		Set<String> adIds = _ads.keySet();
		for(String key:adIds) {
			PMAdContainer ad = _ads.get(key);
			ad.refreshAd();
		}
	}
	
	/**
	 * Gets ad driver for selected location
	 * @param location Location
	 * @return Ad driver for location
	 * @see PMAdDriver
	 */
	public PMAdDriver getAdDriver(String location) {
		return this._adDrivers.get(location);
	}
	
	/**
	 * Gets ad container for selected location
	 * @param location Location
	 * @return Ad container
	 * @see PMAdContainer
	 */
	public PMAdContainer getAd(String location) {
		return this._ads.get(location);
	}
	
	/**
	 * Creates a child ad, typically for a child activity like a pull-down
	 * @param activity Context object
	 * @param driver Ad driver for the child activity
	 * @return Ad container for child activity
	 * @see PMAdContainer
	 */
	public PMAdContainer createChildActivityAd(PMActivity activity, PMAdDriver driver) {
		// A null driver gives a null container.
		if(driver != null)
			return new PMAdContainer(activity, driver);
		else
			return null;
	}
	
	// Background task to download tweets from Twitter
	public class DownloadTweets extends AsyncTask<Void, Void, Boolean> {

		private EditorialCallback _callback;
		private PMActivity _tweetActivity;
		
		/**
		 * Stores the activity and callback before starting the task, because doInBackground and
		 * onPostExecute read them.
		 */
		public void execute(PMActivity activity, EditorialCallback callback) {
			this._callback = callback;
			this._tweetActivity = activity;
			this.execute();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// IDs of tweets already stored for this section are passed to the client. Once new
				// models are written, these old IDs are deleted, so the section's tweets are
				// replaced by the new fetch. An empty or null fetch keeps the old tweets.
				HashSet<String> previousTweets = new HashSet<String>();
				String query = this._tweetActivity.getString(R.sqlquery.TwitterSelectAllTweetsForSectionNoLimit);
				String[] queryParams = new String[] {_href};
				Cursor twitterCursor = PMTwitterDatabase.getInstance().readModels(query, queryParams);
				if(twitterCursor != null) {
					int idIndex = twitterCursor.getColumnIndex("_id");
					for(int i=0;i<twitterCursor.getCount();i++) {
						previousTweets.add(twitterCursor.getString(idIndex));
						twitterCursor.moveToNext();
					}
					twitterCursor.close();
				}
				ArrayList<Hashtable<String,String>> tweetModels = PMTwitterClient.getDataFromFeed(previousTweets, _driver.getSourceType(), _driver.getSourceParam());
				
				if(tweetModels == null || tweetModels.size() == 0) {
					PMLog.v("No tweet models were returned!");
				}
				else {				
					PMTwitterDatabase.getInstance().writeModels(_href, tweetModels);
					for(String id:previousTweets) {
						PMTwitterDatabase.getInstance().deleteModels("twitter::tweets", 
							"_id = ? AND sectionHref = ?", 
							new String[] {id, _href});
					}
				}
			}
			catch(Exception e) {
				// Any exception ends the task with false, which leads to onFailedDownload.
				PMLog.e("PMSection/DownloadTweets: Failed to download tweets for section " + e);
				return false;
			}
			return true;
		}
		
		@Override
		public void onPostExecute(Boolean res) {
			if(res)
				this._callback.onSuccessfulDownload(_href);
			else
				this._callback.onFailedDownload(_href);
		}
	}
}
