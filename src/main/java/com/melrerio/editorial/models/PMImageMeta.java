/*
 * Holds an image's href and optional title, caption, attribution and id, filled from a string map
 * or from setters. save upserts these values into the image metadata table, keyed by href.
 */
package com.melrerio.editorial.models;

import android.content.ContentValues;

import com.velvotro.android.phoenix.utility.database.PMDatabaseAdapter;
import com.melrerio.editorial.api.PolarEditorialEngine;

import java.util.Map;

public class PMImageMeta 
{
	private String _href;
	private String _id;
	private String _title;
	private String _caption;
	private String _attribution;
	
	public void setHref(String href)
	{
		this._href = href;
	}
	
	public String getHref()
	{
		return this._href;
	}
	
	public void setId(String id)
	{
		this._id = id;
	}
	
	public void setTitle(String title)
	{
		this._title = title;
	}
	
	public void setCaption(String caption)
	{
		this._caption = caption;
	}
	
	public void setAttribution(String attribution)
	{
		this._attribution = attribution;
	}
	
	public String getId()
	{
		return this._id;
	}
	
	public String getTitle()
	{
		return this._title;
	}
	
	public String getCaption()
	{
		return this._caption;
	}
	
	public String getAttribution()
	{
		return this._attribution;
	}

	public void buildFromTable( Map<String, String> content )
	{	
		this._id = content.get("_id");
		this._href = content.get("href");
		this._title = content.get("title");
		this._caption = content.get("caption");
		this._attribution = content.get("attribution");
	}

	/**
	 * Inserts first and, on a negative result, updates the row with the same href; it returns true
	 * whatever the outcome.
	 */
	public boolean save()
	{
		PMDatabaseAdapter _db = PolarEditorialEngine.getInstance().getDBAdapter();
		if ( _db.insert("editorial::imageMeta", toValues() ) < 0 )
			_db.update("editorial::imageMeta", toValues(), "href = ?", new String[]{ _href } );
		
		return true;
	}

	
	/**
	 * href is always written, even when null, and the other fields only when set; an image with
	 * only a caption yields href and caption.
	 */
	public ContentValues toValues()
	{
		ContentValues values = new ContentValues();
		values.put("href", _href );
		
		if ( _title != null )
			values.put("title", _title);
		if ( _caption != null )
			values.put("caption", _caption);
		if ( _attribution != null )
			values.put("attribution", _attribution);
		if ( _id != null )
			values.put("_id", _id);
		
		return values;
	}
	
}
