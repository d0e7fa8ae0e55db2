package com.velvotro.android.phoenix.models;

import android.content.Context;
import android.database.Cursor;

import com.melrerio.config.R;
import com.melrerio.editorial.api.PolarEditorialEngine;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.restlet.engine.util.InternetDateFormat;

/**
 * Model for article data passed in from the Editorial Engine
 */
public class PMArticle {
	private PMImage _thumb;
	private PMImage _primaryImage;
	private ArrayList<PMContentObject> _contentObjects = null;
	private String _id;
	private String _type;
	private String _title;
	private String _summary;
	private String _href;
	private InternetDateFormat _pubDate;
	private InternetDateFormat _ut;
	private String _author;
	private String _link;
	
	/**
	 * Constructs article object
	 * <p><ul>
	 * <li>{@code _id}: Article ID
	 * <li>{@code _type}: Article type
	 * <li>{@code _title}: Article title
	 * <li>{@code _summary}: Article summary (really the deck)
	 * <li>{@code _href}: Article href
	 * <li>{@code _pubDate}: Published date
	 * <li>{@code _ut}: Value of the "ut" column as an internet date
	 * <li>{@code _author}: Author name
	 * <li>{@code _link}: Article link
	 * </ul></p>
	 * @param articleProperties Cursor to article record in SQLite database
	 */
	public PMArticle(Cursor articleProperties) {
		// Columns are found by name, so the query behind this cursor must return these names. The
		// cursor must already sit on the article row, because nothing here moves it.
		int idIndex = articleProperties.getColumnIndex("_id");
		int typeIndex = articleProperties.getColumnIndex("type");
		int titleIndex = articleProperties.getColumnIndex("title");
		int summaryIndex = articleProperties.getColumnIndex("summary");
		int authorIndex = articleProperties.getColumnIndex("author");
		int linkIndex = articleProperties.getColumnIndex("link");
		int hrefIndex = articleProperties.getColumnIndex("href");
		int pubdateIndex = articleProperties.getColumnIndex("pubDate");
		int utIndex = articleProperties.getColumnIndex("ut");
		this._id = articleProperties.getString(idIndex);
		this._type = articleProperties.getString(typeIndex);
		this._title = articleProperties.getString(titleIndex);
		this._summary = articleProperties.getString(summaryIndex);
		this._href = articleProperties.getString(hrefIndex);
		String tempVal = articleProperties.getString(pubdateIndex);
		// A null pubDate column leaves _pubDate null instead of being parsed, so getPubDate can
		// return null.
		if(tempVal != null) {
			this._pubDate = new InternetDateFormat(tempVal);
		}
		tempVal = articleProperties.getString(utIndex);
		// A null ut column likewise leaves _ut null.
		if(tempVal != null) {
			this._ut = new InternetDateFormat(tempVal);
		}
		this._author = articleProperties.getString(authorIndex);
		this._link = articleProperties.getString(linkIndex);
	}
	
	/**
	 * Gets article's internet date/time
	 * @return Internet-formatted date
	 */
	public InternetDateFormat getPubDate() {
		return this._pubDate;
	}
	
	/**
	 * Gets the "ut" date of article
	 * @return Internet-formatted "ut" date
	 */
	public InternetDateFormat getUt() {
		return this._ut;
	}
	
	/**
	 * Gets article ID
	 * @return Article ID
	 */
	public String getId() {
		return this._id;
	}
	
	/**
	 * Gets article type
	 * @return Article type
	 */
	public String getType() {
		return this._type;
	}

	/**
	 * Gets article title
	 * @return Article title
	 */
	public String getTitle() {
		return this._title;
	}

	/**
	 * Gets article summary (i.e. deck)
	 * @return Article summary
	 */
	public String getSummary() {
		return this._summary;
	}

	/**
	 * Gets article href
	 * @return Article href
	 */
	public String getHref() {
		return this._href;
	}

	/**
	 * Gets an array list of article's content objects
	 * @return Array list of article content objects as {@link PMContentObject}
	 */
	public ArrayList<PMContentObject> getContent() {
		// Null until setContents has been called.
		return this._contentObjects;
	}

	/**
	 * Gets link to article
	 * @return Link to article
	 */
	public String getLink() {
		return this._link;
	}

	/**
	 * Gets author name
	 * @return Author name
	 */
	public String getAuthor() {
		return this._author;
	}
	
	/**
	 * Gets primary image object
	 * @return Primary image object as a {@link PMImage}
	 */
	public PMImage getPrimaryImage() {
		// Null until setPrimaryImage has been called.
		return this._primaryImage;
	}
	
	/**
	 * Gets thumbnail object
	 * @return Thumbnail object as a {@link PMImage}
	 */
	public PMImage getThumb() {
		// Null until setThumb has been called.
		return this._thumb;
	}
	
	/**
	 * Gets content for article
	 * @param context Context object
	 * @param articleContents Cursor to article contents in SQLite database
	 * @see PMContentObject
	 */
	public void setContents(Context context, Cursor articleContents) {
		// Builds one content object per row, starting at the cursor's current position. The cursor
		// should be on the first row before the call. Each call replaces the previous list.
		int hrefIndex = articleContents.getColumnIndex("href");
		this._contentObjects = new ArrayList<PMContentObject>();
		for(int i=0;i<articleContents.getCount();i++) {
			String href = articleContents.getString(hrefIndex);
			PMContentObject contentObj = new PMContentObject(articleContents);
			if(contentObj.getType().equals("html")) {
				// Embeds are matched on the item ID plus the ordinal. The DOM is parsed only when
				// the embed query returns a cursor, so getParsedDOM stays null otherwise.
				Cursor embedObjects = PolarEditorialEngine.getInstance().getDBAdapter().query(context.getString(R.sqlquery.EditorialSelectAllEmbedForEmbedID), 
					new String[] {contentObj.getItemId(), Integer.toString( contentObj.getOrdinal() )});
				if(embedObjects != null) {
					contentObj.setEmbed(context, embedObjects);
					embedObjects.close();
					contentObj.setParsedDOM(Jsoup.parse(contentObj.getData()));
				}
			}
			// Image metadata is looked up only for image rows that carry an href. Rows with a null
			// href keep a null getMeta.
			if(href != null && contentObj.getType().equals("image")) {
				Cursor metaObject = PolarEditorialEngine.getInstance().getDBAdapter().query(context.getString(R.sqlquery.EditorialSelectImageByImageHref), 
						new String[] {href});
				if(metaObject != null) {
					contentObj.setImage(metaObject);
					metaObject.close();
				}
			}
			this._contentObjects.add(contentObj);
			// The advance must stay the last step of each pass, because everything above reads the
			// current row.
			articleContents.moveToNext();
		}
	}
	
	/**
	 * Sets thumbnail object for article
	 * @param thumbProperties Cursor to thumbnail in SQLite database
	 * @see PMImage
	 */
	public void setThumb(Cursor thumbProperties) {
		this._thumb = new PMImage(thumbProperties);
	}
	
	/**
	 * Sets primary image object for article
	 * @param primaryImageProperties Cursor to primary image in SQLite database
	 * @see PMImage
	 */
	public void setPrimaryImage(Cursor primaryImageProperties) {
		this._primaryImage = new PMImage(primaryImageProperties);
	}
	
}
