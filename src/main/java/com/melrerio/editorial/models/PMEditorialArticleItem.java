/*
 * Holds one editorial article and writes it to the editorial database tables. Fields arrive either
 * through setters or through buildFromTable, which reads a string-keyed map with a nested map for
 * the thumbnail. save writes the article row first, then its thumbnail and primary image metadata,
 * then each content object numbered by list position and tagged with the article id. toValues
 * turns the scalar fields into a row and stores each image only by its href.
 */
package com.melrerio.editorial.models;

import android.content.ContentValues;
import android.content.Context;

import com.velvotro.android.phoenix.utility.database.PMDatabaseAdapter;
import com.melrerio.editorial.api.PolarEditorialEngine;

import java.util.ArrayList;
import java.util.Map;

import org.restlet.engine.util.InternetDateFormat;

public class PMEditorialArticleItem implements EditorialItem
{
	private InternetDateFormat _pubDate;
	private String _id;
	private InternetDateFormat _ut;
	private String _type;
	private String _title;
	private String _summary;
	private String _href;
	/**
	 * Boxed so that null means no position was set; toValues then leaves the ordinal column out.
	 */
	private Integer _contentItemOrdinal;
	private Integer _read;
	private String _link;
	private String _author;
	private PMImageMeta _thumb;
	private PMImageMeta _primaryImage;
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
	
	public void setSummary(String summary)
	{
		this._summary = summary;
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
	
	public String getSummary()
	{
		return this._summary;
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
	
	public void setPrimaryImage(PMImageMeta image)
	{
		this._primaryImage = image;
	}
	
	public String getLink()
	{
		return _link;
	}
	
	public String getAuthor()
	{
		return this._author;
	}
	
	public PMImageMeta getPrimaryImage() 
	{
		return this._primaryImage;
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
	 * Every value is cast to String, so a non-string entry throws ClassCastException. ut and
	 * pubDate are always wrapped in InternetDateFormat, even when their keys are absent. The
	 * primary image and content objects are not read from the table and must come through their
	 * setters.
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
		
		// The thumb entry is a nested map of image fields; without it the thumbnail stays as it
		// was.
		Map<String, String> thumbTable = (Map<String, String>)content.get("thumb");
		if ( thumbTable != null )
		{
			this._thumb = new PMImageMeta();
			this._thumb.buildFromTable( thumbTable );
		}
	}
	
	/**
	 * A negative insert result is taken to mean the row already exists, and the same values are
	 * then written over the row whose href matches. The article row is written before its images
	 * and content objects.
	 */
	public void save(Context context) throws Exception
	{
		PMDatabaseAdapter _db = PolarEditorialEngine.getInstance().getDBAdapter();
		
		//Save the article
	    if( _db.insert( "editorial::article", toValues() ) < 0 )
	    	_db.update("editorial::article", toValues(), "href = ?", new String[]{_href} );
	    
	    //Save the thumbnail && primary image
		if ( _thumb != null )
			_thumb.save();
		
		if ( _primaryImage != null )
			_primaryImage.save();
	   
	    if ( _contentObjects != null )
	    {
	    	// Ordinals start at 1 and follow list order, so the third object gets 3. Together with
	    	// the article id they form the key that content objects update on, so reordering the
	    	// list changes which rows are overwritten.
	    	int contentObjectOrdinal = 1;
	    	for ( PMEditorialContentObject itemObj : _contentObjects )
	    	{
	    		//Save the rest of the content
	    		itemObj.setOrdinal(contentObjectOrdinal);
	    		itemObj.setItemId(_id);
	    		itemObj.save();
		    	contentObjectOrdinal++;
	    	}
	    }
	}
	
	/**
	 * _ut and _pubDate are dereferenced without checks, so calling this before both are set throws
	 * NullPointerException. Optional columns are put only when set. Each image is stored as its
	 * href, which matches the href key of the image metadata rows.
	 */
	public ContentValues toValues()
	{
		ContentValues values = new ContentValues();
		
		values.put("_id", _id );
		values.put("ut", _ut.toString() );
		values.put("type", _type );
		values.put("title", _title );
		values.put("summary", _summary );
		values.put("pubDate", _pubDate.toString() );
		values.put("href", _href );
			
		if ( this._contentItemOrdinal != null )
			values.put("ordinal", this._contentItemOrdinal);
		if ( this._read != null )
			values.put("read", this._read);
		if ( this._link != null )
			values.put("link", this._link );
		if ( this._author != null )
			values.put("author", this._author );
		if ( this._thumb != null )
			values.put("thumb", this._thumb.getHref() );
		if ( this._primaryImage != null )
			values.put("primaryImage", this._primaryImage.getHref() );
		
		return values;
	}
}
