package com.velvotro.android.phoenix.models;

import android.database.Cursor;

/**
 * Model for driver settings
 * @see PMSection
 */
public class PMDriver {
	/**
	 * Filled from the driver row's _id column.
	 */
	private int _sectionId;
	private String _type;
	private String _view;
	/**
	 * The four flags default to false when their column is null.
	 */
	private boolean _showDate;
	private int _itemsOnCover;
	private int _itemsOnMore;
	private boolean _inbox;
	private boolean _share;
	private boolean _more;
	private String _contentHref;
	/**
	 * Together with _source_type, this is passed to PMTwitterClient.getDataFromFeed by
	 * PMSection.DownloadTweets.
	 */
	private String _source_param;
	private String _source_type;
	private String _layout;
	private String _url;	
	
	/**
	 * Gets section ID
	 * @return Section ID
	 */
	public int getSectionId() {
		return this._sectionId;
	}
	
	/**
	 * Gets number of items to show on section cover
	 * @return Number of items
	 */
	public int getItemsOnCover() {
		return this._itemsOnCover;
	}
	
	/**
	 * Gets number of items to show under MORE label
	 * @return Number of items
	 */
	public int getItemsOnMore() {
		return this._itemsOnMore;
	}
	
	/**
	 * Gets driver type
	 * @return Driver type
	 */
	public String getType() {
		return this._type;
	}

	/**
	 * Gets driver view
	 * @return Driver view
	 */
	public String getView() {
		return this._view;
	}
	
	/**
	 * Gets driver source parameter (for Twitter feeds)
	 * @return Driver source parameter
	 */
	public String getSourceParam() {
		return this._source_param;
	}
	
	/**
	 * Gets driver source type (for Twitter feeds)
	 * @return Driver source type
	 */
	public String getSourceType() {
		return this._source_type;
	}
	
	/**
	 * Gets driver layout
	 * @return Driver layout
	 */
	public String getLayout() {
		return this._layout;
	}
	
	/**
	 * Gets driver URL
	 * @return Driver URL
	 */
	public String getURL() {
		return this._url;
	}
	
	/**
	 * Gets driver content href
	 * @return Driver content href
	 */
	public String getContentHref() {
		return this._contentHref;
	}

	/**
	 * Gets whether to show date on section cover
	 * @return {@code boolean} indicating whether to show date on section cover
	 */
	public boolean showDate() {
		return this._showDate;
	}
	
	/**
	 * Gets whether to use inbox style for section
	 * @return {@code boolean} indicating whether to use inbox style for section
	 */
	public boolean useInbox() {
		return this._inbox;
	}
	
	/**
	 * Gets whether social network sharing buttons should be displayed for articles
	 * @return {@code boolean} indicating whether social network sharing buttons should be displayed for articles
	 */
	public boolean share() {
		return this._share;
	}
	
	/**
	 * Gets whether to display contents of MORE button
	 * @return {@code boolean} indicating whether to display contents of MORE button
	 */
	public boolean hasMore() {
		return this._more;
	}
	
	/**
	 * Constructs driver for application section
	 * @param cursor Cursor to section's driver record in SQLite database
	 */
	public PMDriver(Cursor cursor) {
		// Columns are found by name on the row the cursor already sits on. The cursor is not moved
		// here.
		int sectionIdIndex = cursor.getColumnIndex("_id");
		int typeIndex = cursor.getColumnIndex("type");
		int viewIndex = cursor.getColumnIndex("view");
		int showDateIndex = cursor.getColumnIndex("showDate");
		int itemsOnCoverIndex = cursor.getColumnIndex("itemsOnCover");
		int itemsOnMoreIndex = cursor.getColumnIndex("itemsOnMore");
		int inboxIndex = cursor.getColumnIndex("inbox");
		int shareIndex = cursor.getColumnIndex("share");
		int moreIndex = cursor.getColumnIndex("more");
		int contentHrefIndex = cursor.getColumnIndex("contentHref");
		int sourceParamIndex = cursor.getColumnIndex("source_param");
		int sourceTypeIndex = cursor.getColumnIndex("source_type");
		int layoutIndex = cursor.getColumnIndex("layout");
		int urlIndex = cursor.getColumnIndex("url");
		this._sectionId = cursor.getInt(sectionIdIndex);
		this._type = cursor.getString(typeIndex);
		this._view = cursor.getString(viewIndex);
		// The flags are stored as text. Boolean.parseBoolean gives true only for "true" in any
		// letter case, so values such as "1" or "yes" become false.
		String temp = cursor.getString(showDateIndex);
		if(temp != null) {
			this._showDate = Boolean.parseBoolean(temp);
		}
		// These counts are read as plain ints with no range check.
		this._itemsOnCover = cursor.getInt(itemsOnCoverIndex);
		this._itemsOnMore = cursor.getInt(itemsOnMoreIndex);
		temp = cursor.getString(inboxIndex);
		if(temp != null) {
			this._inbox = Boolean.parseBoolean(temp);
		}
		temp = cursor.getString(shareIndex);
		if(temp != null) {
			this._share = Boolean.parseBoolean(temp);
		}
		temp = cursor.getString(moreIndex);
		if(temp != null) {
			this._more = Boolean.parseBoolean(temp);
		}
		this._contentHref = cursor.getString(contentHrefIndex);
		this._source_param = cursor.getString(sourceParamIndex);
		this._source_type = cursor.getString(sourceTypeIndex);
		this._layout = cursor.getString(layoutIndex);
		this._url = cursor.getString(urlIndex);
	}
}
