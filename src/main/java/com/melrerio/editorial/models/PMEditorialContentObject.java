/*
 * Represents one piece of an item's body and persists it along with its image metadata and embeds.
 * The owning item sets itemId and ordinal before save, and those two values key the content object
 * row and every embed row. save writes its own row, then the metadata under this object's href,
 * then each embed with its image metadata.
 */
package com.melrerio.editorial.models;

import android.content.ContentValues;

import com.velvotro.android.phoenix.utility.database.PMDatabaseAdapter;
import com.melrerio.editorial.api.PolarEditorialEngine;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PMEditorialContentObject 
{
	private String _itemId;
	/**
	 * Position within the owning item, starting at 1 when assigned by the item; stays 0 if never
	 * set.
	 */
	private int _ordinal;
	private String _type;
	private String _data;
	private String _href;
	private PMImageMeta _meta;
	//<hrefId,  hrefMap<imageDetails, LinkedHashMap<imageKeys, imageValues>> >
	private Map<String, Map<String, ?>> _embed;
	
	public void setItemId( String itemId )
	{
		this._itemId = itemId;
	}

	public String getItemId()
	{
		return this._itemId;
	}

	public void setOrdinal( int ordinal )
	{
		this._ordinal = ordinal;
	}
	
	public int getOrdinal()
	{
		return this._ordinal;
	}
	
	public void setType( String type )
	{
		this._type = type;
	}
	
	public String getType()
	{
		return this._type;
	}
	
	public void setData( String data )
	{
		this._data = data;
	}

	public void setHref( String href )
	{
		this._href = href;
	}
	
	public void setMeta( PMImageMeta meta )
	{
		this._meta = meta;
	}
	
	public void setEmbed( Map<String, Map<String,?>> embed )
	{
		this._embed = embed;
	}
	
	public String getData()
	{
		return this._data;
	}
	
	public String getHref()
	{
		return this._href;
	}

	public PMImageMeta getMeta()
	{
		return this._meta;
	}
	
	public Map<String, Map<String,?>> getEmbed()
	{
		return this._embed;
	}
	
	/**
	 * Inserts first; a negative result falls back to updating the row with the same itemId and
	 * ordinal, so both must be set beforehand.
	 */
	public void save() throws Exception
	{
		PMDatabaseAdapter _db = PolarEditorialEngine.getInstance().getDBAdapter();
		if ( _db.insert("editorial::contentObject", toValues() ) < 0 )
			_db.update("editorial::contentObject", toValues(), "itemId = ? AND ordinal = ?", new String[]{_itemId, Integer.toString( _ordinal ) } );

		//Save the meta
		if ( _meta != null )
		{
			// The metadata takes this object's href, replacing any href it had, so the image row
			// is keyed the same as this object.
			_meta.setHref(this._href);
			_meta.save();
		}
		
		//Save the embed
		if ( this._embed != null )
		{
			this.saveEmbed();
		}
		
	}
	
	/**
	 * Each embed key yields two rows: an embed row keyed by itemId, ordinal and the key, holding
	 * the embed's href, and an image metadata row keyed by that href. Each embed map must contain
	 * a meta entry that is a LinkedHashMap. If that entry is missing, meta.get throws
	 * NullPointerException, and a different map type fails the cast.
	 */
	private void saveEmbed() throws Exception
	{
		Set<String> embedKeys = this._embed.keySet();
		PMDatabaseAdapter _db = PolarEditorialEngine.getInstance().getDBAdapter();
		for ( String embedItem : embedKeys )
		{
			//Store the embed in the database
			Map<String, ?> embedObject = this._embed.get( embedItem );
			ContentValues embedValues = new ContentValues();
			embedValues.put("itemId", this._itemId);
			embedValues.put("ordinal", this._ordinal);
			embedValues.put("embedId", embedItem);
			
			//Get the href
			String href = (String)embedObject.get("href");
			embedValues.put("href", href);
			if ( _db.insert("editorial::embed", embedValues ) < 0 )
				_db.update("editorial::embed", embedValues, "itemId = ? AND ordinal = ? AND embedId = ?", new String[]{this._itemId, Integer.toString( this._ordinal ), embedItem} );
			
			//Store the metadata in the database
			ContentValues embedImageValues = new ContentValues();
			embedImageValues.put("href", href);
			
			LinkedHashMap<String,String> meta = (LinkedHashMap<String,String>)embedObject.get("meta");
			String title = meta.get("title");
			String caption = meta.get("caption");
			String attribution = meta.get("attribution");
			// Only present text fields are written, so an absent caption does not appear in the
			// values at all.
			if ( title != null )
				embedImageValues.put("title", title );
			if ( caption != null )
				embedImageValues.put("caption", caption);
			if ( attribution != null )
				embedImageValues.put("attribution", attribution);
			
			if ( _db.insert("editorial::imageMeta", embedImageValues) < 0 )
				_db.update("editorial::imageMeta", embedImageValues, "href = ?", new String[]{href} );
			
		}
	}

	/**
	 * itemId and ordinal are always included; the other columns only when non-null, so an object
	 * with no data leaves the data column out.
	 */
	public ContentValues toValues()
	{
		ContentValues values = new ContentValues();
		values.put("itemId", _itemId);
		values.put("ordinal", _ordinal);
		if ( _href != null )
			values.put("href", _href );
		if ( _type != null )
			values.put("type", _type );
		if ( _data != null )
			values.put("data", _data );
			
		return values;
	}
}
