package com.velvotro.android.phoenix.models;

import android.content.Context;
import android.database.Cursor;

import com.melrerio.config.R;
import com.melrerio.editorial.api.PolarEditorialEngine;

/**
 * Model for embed data passed in from the Editorial Engine
 * @see PMContentObject
 */
public class PMEmbed {
	private String _itemId;
	private String _embedId;
	
	private String _href;
	/**
	 * Stays null when the image query returns no cursor.
	 */
	private PMImage _image = null;
	private int _ordinal;
	
	/**
	 * Contructs embed object
	 * <p><ul>
	 * <li>{@code _itemId}: Associated article ID
	 * <li>{@code _embedId}: ID of embedded object (used by type of object to determine how to parse)
	 * <li>{@code _ordinal}: Order in content object is returned in (used to match with embed object)
	 * <li>{@code _href}: Embed object href (used whenever there is no data)
	 * </ul></p>
	 * @param context Context object
	 * @param embedObject Cursor to embed object in SQLite database 
	 */
	public PMEmbed(Context context, Cursor embedObject) {
		// Reads only the current row. PMContentObject.setEmbed advances the cursor between embeds.
		int itemIdIndex = embedObject.getColumnIndex("itemId");
		int ordinalIndex = embedObject.getColumnIndex("ordinal");
		int embedIdIndex = embedObject.getColumnIndex("embedId");
		int hrefIndex = embedObject.getColumnIndex("href");
		this._itemId = embedObject.getString(itemIdIndex);
		this._ordinal = embedObject.getInt(ordinalIndex);
		this._embedId = embedObject.getString(embedIdIndex);
		this._href = embedObject.getString(hrefIndex);
		// Every embed's href is looked up as an image, whatever the embed is. Any returned cursor
		// is read as an image row and closed here once PMImage has copied it.
		Cursor embedImage = PolarEditorialEngine.getInstance().getDBAdapter().query(context.getString(R.sqlquery.EditorialSelectImageByImageHref), new String[] {this._href});
		if(embedImage != null) {
			this._image = new PMImage(embedImage);
			embedImage.close();
		}
		
	}
	
	/**
	 * Gets (associated) article's ID
	 * @return Article ID
	 */
	public String getItemId() {
		return this._itemId;
	}

	/**
	 * Gets embedded object ID
	 * @return Embedded object ID
	 */
	public String getEmbedId() {
		return this._embedId;
	}
	
	/**
	 * Gets embed's href
	 * @return Embed's href
	 */
	public String getHref() {
		return this._href;
	}

	/**
	 * Gets embed's ordinal position in content object
	 * @return Embed's ordinal position
	 */
	public int getOrdinal() {
		return this._ordinal;
	}
	
	/**
	 * Gets embedded image object
	 * @return Embedded image object as {@link PMImage}
	 */
	public PMImage getImageObj() {
		return this._image;
	}
}
