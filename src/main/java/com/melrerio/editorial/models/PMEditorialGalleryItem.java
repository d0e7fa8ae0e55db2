/*
 * Holds one editorial gallery and writes it to the gallery table with its thumbnail and content
 * objects. It mirrors the article item but has no primary image and always writes the ordinal.
 * Values come through setters or buildFromTable. save writes the gallery row, then the thumbnail
 * metadata, then each content object tagged with the gallery id and a 1-based position.
 */
package com.melrerio.editorial.models;

import android.content.ContentValues;
import android.content.Context;

import com.velvotro.android.phoenix.utility.database.PMDatabaseAdapter;
import com.melrerio.editorial.api.PolarEditorialEngine;

import java.util.ArrayList;
import java.util.Map;

import org.restlet.engine.util.InternetDateFormat;

public class PMEditorialGalleryItem implements EditorialItem
{
	private InternetDateFormat _pubDate;
	private String _id;
	private InternetDateFormat _ut;
	private String _type;
	private String _title;
	private String _summary;
	private String _href;
	/**
	 * Primitive, so an item never given a position is saved with ordinal 0.
	 */
	private int _contentItemOrdinal;
	private Integer _read;
	private String _link;
	private String _author;
	private PMImageMeta _thumb;
	private ArrayList<PMEditorialContentObject> _contentObjects;
	
	public void setPubDate(String pubDate)
	{
		this._pubDate = new InternetDateFormat(pubDate);
	}
	
	public void setId(String id)
	{
		this._id = id;
	}
	
	public void setType(String type)
	{
		this._type = type;
	}
	
	public void setTitle(String title)
	{
		this._title = title;
	}
		
	public void setHref(String href)
	{
		this._href = href;
	}
	
	public void setUt(String ut)
	{
		this._ut = new InternetDateFormat(ut);
	}
	
	public void setContent(ArrayList<PMEditorialContentObject> contentObjects)
	{
		this._contentObjects = contentObjects;
	}
	
	public InternetDateFormat getPubDate()
	{
		return this._pubDate;
	}

	public InternetDateFormat getUt()
	{
		return this._ut;
	}

	public String getId()
	{
		return this._id;
	}

	public String getType()
	{
		return this._type;
	}
	
	public String getTitle()
	{
		return this._title;
	}
	
	public String getHref()
	{
		return this._href;
	}
	
	public ArrayList<PMEditorialContentObject> getContent()
	{
		return this._contentObjects;
	}
	
	public void setAuthor(String author)
	{
		_author = author;
	}
	
	public void setLink(String link)
	{
		this._link = link;
	}
	
	public void setThumb(PMImageMeta thumbnail)
	{
		this._thumb = thumbnail;
	}
	
	public void setSummary(String summary)
	{
		this._summary = summary;
	}
	
	public String getSummary()
	{
		return this._summary;
	}
	
	public String getLink()
	{
		return _link;
	}
	
	public String getAuthor()
	{
		return this._author;
	}

	public PMImageMeta getThumb()
	{
		return this._thumb;
	}
	
	public void setOrdinal( int contentItemOrdinal )
	{
		this._contentItemOrdinal = contentItemOrdinal;
	}
	
	/**
	 * Strings are cast directly, so a non-string value throws ClassCastException. ut and pubDate
	 * are wrapped in InternetDateFormat whether present or not. Content objects are not read here
	 * and must be set with setContent.
	 */
	@Override
	public void buildFromTable( Map<String, ?> content )
	{
		this._id = (String)content.get("id");
		this._ut = new InternetDateFormat( (String)content.get("ut") );
		this._type = (String)content.get("type");
		this._title = (String)content.get("title");
		this._summary = (String)content.get("summary");
		this._pubDate = new InternetDateFormat((String)content.get("pubDate"));
		this._href = (String)content.get("href");
		this._link = (String)content.get("link");
		this._author = (String)content.get("author");
		
		// The nested thumb map, when present, becomes a fresh PMImageMeta; otherwise the existing
		// thumbnail is kept.
		Map<String, String> thumbTable = (Map<String, String>)content.get("thumb");
		if ( thumbTable != null )
		{
			this._thumb = new PMImageMeta();
			this._thumb.buildFromTable( thumbTable );
		}
	}
	
	/**
	 * A negative insert result leads to an update of the row with the same href, so href is the
	 * identity used for repeated saves.
	 */
	public void save(Context context) throws Exception
	{
		PMDatabaseAdapter _db = PolarEditorialEngine.getInstance().getDBAdapter();
		
	    if( _db.insert( "editorial::gallery", toValues() ) < 0 )
	    	_db.update("editorial::gallery", toValues(), "href = ?", new String[]{ _href} );
	    
		if ( _thumb != null )
			_thumb.save();
	   
	    if ( _contentObjects != null )
	    {
	    	// Ordinals count from 1 in list order, so a list of two gives 1 and 2. Together with
	    	// the gallery id they are the key a content object updates on.
	    	int contentObjectOrdinal = 1;
	    	for ( PMEditorialContentObject itemObj : _contentObjects )
	    	{
	    		itemObj.setItemId(_id);
	    		itemObj.setOrdinal(contentObjectOrdinal);
	    		itemObj.save();
		    	contentObjectOrdinal++;
	    	}
	    }
	}
		
	/**
	 * _ut and _pubDate must be set, or toString throws NullPointerException. Summary, author, link
	 * and thumbnail href are added only when non-null, while ordinal is always written.
	 */
	public ContentValues toValues()
	{
		ContentValues values = new ContentValues();
		
		values.put("_id", _id );
		values.put("ut", _ut.toString() );
		values.put("type", _type );
		values.put("title", _title );
		values.put("pubDate", _pubDate.toString() );
		values.put("href", _href );
		values.put("ordinal", _contentItemOrdinal );
		
		if ( this._read != null )
			values.put("read", this._read);
		if ( this._summary != null )
			values.put("summary", this._summary);
		if ( this._author != null )
			values.put("author", this._author );
		if ( this._link != null )
			values.put("link", this._link );
		if ( this._thumb != null )
			values.put("thumb", this._thumb.getHref() );
		
		
		return values;
	}
}
