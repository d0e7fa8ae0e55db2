/*
 * Holds one editorial video and writes it to the video table along with its thumbnail metadata and
 * a row per usage right. Fields come through setters or buildFromTable, which leaves summary,
 * length and link untouched when their keys are absent. Rights are set only through setRights.
 * save writes the video row first, then the thumbnail, then the rights, each right tagged with the
 * video id.
 */
package com.melrerio.editorial.models;

import android.content.ContentValues;
import android.content.Context;

import com.velvotro.android.phoenix.utility.database.PMDatabaseAdapter;
import com.melrerio.editorial.api.PolarEditorialEngine;

import java.util.ArrayList;
import java.util.Map;

import org.restlet.engine.util.InternetDateFormat;

public class PMEditorialVideoItem implements EditorialItem
{
	private String _id;
	private InternetDateFormat _ut;
	private String _type;
	private String _title;
	private String _summary;
	/**
	 * Written on every save; starts at 0 and no method here changes it.
	 */
	private int _read = 0;
	private String _link;
	private String _href;
	private int _contentItemOrdinal;
	private String _mediaHref;
	/**
	 * -1 marks an unknown length; toValues omits the column while it holds -1.
	 */
	private int _length = -1;
	private InternetDateFormat _pubDate;
	private PMImageMeta _thumb;
	private ArrayList<String> _rights;
	
	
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
		
	public void setMediaHref(String mediaHref)
	{
		this._mediaHref = mediaHref;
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

	public String getMediaHref()
	{
		return this._mediaHref;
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
	
	public void setLength(int length)
	{
		this._length = length;
	}
	
	public void setRights(ArrayList<String> rights)
	{
		this._rights = rights;
	}
	
	public ArrayList<String> getRights()
	{
		return this._rights;
	}
	
	public String getSummary()
	{
		return this._summary;
	}
	
	public int getLength()
	{
		return this._length;
	}
	
	public String getLink()
	{
		return _link;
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
	 * ut and pubDate are wrapped in InternetDateFormat even when absent, while summary, length and
	 * link are assigned only when present. length must be an Integer in the table, or the cast
	 * throws ClassCastException.
	 */
	@Override
	public void buildFromTable( Map<String, ?> content )
	{
		this._id = (String)content.get("id");
		this._ut = new InternetDateFormat( (String)content.get("ut") );
		this._type = (String)content.get("type");
		this._title = (String)content.get("title");
		this._pubDate = new InternetDateFormat((String)content.get("pubDate"));
		this._href = (String)content.get("href");
		this._mediaHref = (String)content.get("mediaHref");
		if ( content.get("summary") != null )
			this._summary = (String)content.get("summary");
		if ( content.get("length") != null )
			this._length = (Integer)content.get("length");
		if ( content.get("link") != null )
			this._link = (String)content.get("link");
		
		// A nested thumb map, when present, replaces the thumbnail with a new PMImageMeta built
		// from it.
		Map<String, String> thumbTable = (Map<String, String>)content.get("thumb");
		if ( thumbTable != null )
		{
			this._thumb = new PMImageMeta();
			this._thumb.buildFromTable( thumbTable );
		}
	}
	
	/**
	 * An insert returning a negative value falls back to updating the row with the same href.
	 */
	public void save(Context context) throws Exception
	{
		PMDatabaseAdapter _db = PolarEditorialEngine.getInstance().getDBAdapter();
		
		//Save the video
	    if( _db.insert( "editorial::video", toValues() ) < 0 )
	    	_db.update("editorial::video", toValues(), "href = ?", new String[]{ _href} );
	    
		if ( _thumb != null )
			_thumb.save();
	   
	    if ( _rights != null )
	    {
	    	// Each right becomes its own row holding the video id. When the insert returns a
	    	// negative value, the update matches rows by the video id alone, not by the right.
	    	for ( String itemRight : _rights )
	    	{
	    		ContentValues rightsValues = new ContentValues();
	    		rightsValues.put("itemId", this._id );
	    		rightsValues.put("videoRight", itemRight );
	    		
	    		if ( _db.insert("editorial::videoRights", rightsValues) < 0 )
	    			_db.update("editorial::videoRights", rightsValues, "itemId = ?", new String[]{ this._id} );
	    	}
	    }
	}
	
		
	/**
	 * _ut and _pubDate must be set, or toString throws NullPointerException. ordinal and read are
	 * always written, with ordinal 0 if it was never assigned.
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
		values.put("mediaHref", this._mediaHref );
		
		values.put("ordinal", _contentItemOrdinal);
			
		values.put("read", this._read);
		
		if ( this._summary != null )
			values.put("summary", this._summary);
		if ( this._link != null )
			values.put("link", this._link);
		if ( this._thumb != null )
			values.put("thumb", this._thumb.getHref());
		// Length is stored as text, so 95 becomes "95"; the -1 sentinel means no length column.
		if ( this._length != -1 )
			values.put("length", Integer.toString(this._length) );

		return values;
	}
}
