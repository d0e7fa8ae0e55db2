package com.velvotro.android.phoenix.models;

import android.database.Cursor;

/**
 * Model for metadata/thumbnail data passed in from the Editorial Engine
 * @see PMArticle
 * @see PMContentObject
 * @see PMEmbed
 */
public class PMImage {
	/**
	 * Each field is null when its column is null.
	 */
	private String _href;
	private String _title;
	private String _caption;
	private String _attribution;
	
	/**
	 * Gets href for image object
	 * @return Image href
	 */
	public String getHref() {
		return this._href;
	}

	/**
	 * Gets title for image object
	 * @return Image title
	 */
	public String getTitle() {
		return this._title;
	}

	/**
	 * Gets caption for image object
	 * @return Image caption
	 */
	public String getCaption() {
		return this._caption;
	}

	/**
	 * Gets attribution for image object
	 * @return Attribution
	 */
	public String getAttribution() {
		return this._attribution;
	}

	/**
	 * Constructs image object
	 * <p><ul>
	 * <li>{@code _href}: Image href
	 * <li>{@code _title}: Image title
	 * <li>{@code _caption}: Caption for image object
	 * <li>{@code _attribution}: Object attribution (i.e. source of attribution)
	 * </ul></p>
	 * @param imageProperties Cursor to image record in SQLite database 
	 */
	public PMImage(Cursor imageProperties) {
		// Reads only the row the cursor is on and neither moves nor closes it. PMArticle and
		// PMEmbed close their cursors after building the image.
		int hrefIndex = imageProperties.getColumnIndex("href");
		int titleIndex = imageProperties.getColumnIndex("title");
		int captionIndex = imageProperties.getColumnIndex("caption");
		int attributionIndex = imageProperties.getColumnIndex("attribution");
		this._href = imageProperties.getString(hrefIndex);
		this._title = imageProperties.getString(titleIndex);
		this._caption = imageProperties.getString(captionIndex);
		this._attribution = imageProperties.getString(attributionIndex);
	}
}
