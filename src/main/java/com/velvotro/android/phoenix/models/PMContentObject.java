package com.velvotro.android.phoenix.models;

import android.content.Context;
import android.database.Cursor;

import java.util.Hashtable;

import org.jsoup.nodes.Document;

/**
 * Model for content data passed in from the Editorial Engine
 * @see PMArticle
 */
public class PMContentObject {
	/**
	 * _embed and _meta stay null until setEmbed or setImage is called.
	 */
	private Hashtable<String,PMEmbed> _embed;
	private PMImage _meta;
	private String _itemId;
	private int _ordinal;
	private String _type;
	private String _data;
	private String _href;
	private org.jsoup.nodes.Document _parsedDOM = null;
	
	/**
	 * Constructs content object
	 * <p><ul>
	 * <li>{@code _itemId}: Article ID associated with content object
	 * <li>{@code _ordinal}: Order in content object is returned in (used to match with embed objects)
	 * <li>{@code _type}: Type of content object (e.g. html, image, etc.)
	 * <li>{@code _data}: Content object data
	 * <li>{@code _href}: Content object href (used whenever there is no data)
	 * </ul></p>
	 * @param objectProperties Cursor to content record in SQLite database
	 */
	public PMContentObject(Cursor objectProperties) {
		// Reads only the row the cursor is on and never moves it. The caller advances between
		// objects.
		int itemIdIndex = objectProperties.getColumnIndex("itemId");
		int typeIndex = objectProperties.getColumnIndex("type");
		int dataIndex = objectProperties.getColumnIndex("data");
		int ordinalIndex = objectProperties.getColumnIndex("ordinal");
		int hrefIndex = objectProperties.getColumnIndex("href");
		this._type = objectProperties.getString(typeIndex);
		this._data = objectProperties.getString(dataIndex);
		this._href = objectProperties.getString(hrefIndex);
		this._itemId = objectProperties.getString(itemIdIndex);
		// The ordinal is paired with the item ID when PMArticle.setContents queries this object's
		// embeds.
		this._ordinal = objectProperties.getInt(ordinalIndex);
	}

	/**
	 * Gets (associated) article's ID
	 * @return Article ID
	 */
	public String getItemId() {
		return this._itemId;
	}
	
	/**
	 * Gets content object's ordinal position
	 * @return Content object position
	 */
	public int getOrdinal() {
		return this._ordinal;
	}
	
	/**
	 * Gets parsed DOM object for content
	 * @return JSoup-parsed DOM for content
	 */
	public org.jsoup.nodes.Document getParsedDOM() {
		return this._parsedDOM;
	}

	/**
	 * Gets content object type
	 * @return Content object type
	 */
	public String getType() {
		return this._type;
	}

	/**
	 * Gets content object data
	 * @return Content object data
	 */
	public String getData() {
		return this._data;
	}

	/**
	 * Gets content object href
	 * @return Content object href
	 */
	public String getHref() {
		return this._href;
	}
	
	/**
	 * Gets metadata for image content
	 * @return Metadata for image as a {@link PMImage}
	 */
	public PMImage getMeta() {
		return this._meta;
	}
	
	/**
	 * Gets hashtable of embedded objects (if any), keyed by embed ID
	 * @return Hashtable of embedded objects as PMEmbed objects
	 */
	public Hashtable<String,PMEmbed> getEmbed() {
		return this._embed;
	}

	/**
	 * Sets hashtable of embedded objects in content
	 * @param context Application context
	 * @param embedObjects Cursor to embedded objects in SQLite database
	 * @see PMEmbed
	 */
	public void setEmbed(Context context, Cursor embedObjects) {
		// Replaces any earlier table and adds one entry per row. A later row with the same embed
		// ID overwrites an earlier one. Hashtable rejects null keys, so every row needs a non-null
		// embedId.
		this._embed = new Hashtable<String, PMEmbed>();
		for(int i=0;i<embedObjects.getCount();i++) {
			PMEmbed embed = new PMEmbed(context, embedObjects);
			this._embed.put(embed.getEmbedId(), embed);
			// The cursor should start on the first row, since the advance comes after the row is
			// read.
			embedObjects.moveToNext();
		}
	}
	
	/**
	 * Sets metadata for image content
	 * @param imageObject Cursor to image content in SQLite database
	 * @see PMImage
	 */
	public void setImage(Cursor imageObject) {
		this._meta = new PMImage(imageObject);
	}
	
	/**
	 * Sets JSoup-parsed DOM for content object
	 * @param DOM JSoup object representing parsed DOM for content
	 */
	public void setParsedDOM(Document DOM) {
		this._parsedDOM = DOM;
	}
}
