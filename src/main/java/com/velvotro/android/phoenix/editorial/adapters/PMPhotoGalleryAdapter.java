/*
 * Reads every photo row from a cursor into a list of string maps up front, then serves each
 * position as a new WebImageView that loads a URL sized to about 80% of the screen. Each map keeps
 * the original href so onRotation can rebuild the sized URL for the new orientation and refresh
 * the gallery. getTagForPosition exposes the same maps that are attached to the views.
 */
package com.velvotro.android.phoenix.editorial.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.github.droidfu.widgets.WebImageView;
import com.velvotro.android.phoenix.utility.tools.PMAppInfo;
import com.melrerio.image.api.PolarImageEngine;

import java.util.ArrayList;
import java.util.Hashtable;

public class PMPhotoGalleryAdapter extends BaseAdapter
{
	private ArrayList<Hashtable<String, String>> _imgTags;
	private Context _context;
	private int _count;
	
	/**
	 * The cursor must already sit on its first row, because the loop reads before moving.
	 */
	public PMPhotoGalleryAdapter(Context c, Cursor cursor, int orientation)
	{
		this._imgTags = new ArrayList<Hashtable<String, String>>();
		_context = c;
		_count = cursor.getCount();
		
		int idIndex = cursor.getColumnIndex("_id");
		int titleIndex = cursor.getColumnIndex("title");
		int captionIndex = cursor.getColumnIndex("caption");
		int attributionIndex = cursor.getColumnIndex("attribution");
		int hrefIndex = cursor.getColumnIndex("href");
		
		int width, height;
		
		// In landscape, width and height are read swapped from the display values, e.g. 480 by 800
		// gives 800 by 480, then 640 by 384 at 80%.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			height = PMAppInfo.getInstance().getDisplayWidth();
			width = PMAppInfo.getInstance().getDisplayHeight();
		}
		else
		{
			width = PMAppInfo.getInstance().getDisplayWidth();
			height = PMAppInfo.getInstance().getDisplayHeight();
		}
		
		for(int i = 0; i < cursor.getCount(); i++)
		{
			Hashtable<String, String> itemTag = new Hashtable<String, String>();
			
			String href = cursor.getString(hrefIndex);
			itemTag.put("href", href);
			href = PolarImageEngine.getInstance().buildImageURL(href, (int)(width * 0.80), (int)(height * .80));
			
			String title = cursor.getString(titleIndex);
			if (title != null)
				itemTag.put("title", title);
			
			String caption = cursor.getString(captionIndex);
			if (caption != null)
				itemTag.put("caption", caption);
			
			String attribution = cursor.getString(attributionIndex);
			if (attribution != null)
				itemTag.put("attribution", attribution);
			
			String id = cursor.getString(idIndex);
			if (id != null)
				itemTag.put("_id", id);
			
			itemTag.put("processedHref", href);
			// Positions are stored 1-based, so the first photo has "position" "1".
			itemTag.put("position", Integer.toString(i+1));
			
			this._imgTags.add(itemTag);
			
			cursor.moveToNext();
		}
	}
	
	public Hashtable<String, String> getTagForPosition(int position)
	{
		return this._imgTags.get(position);
	}

	@Override
	public int getCount()
	{
		return this._count;
	}

	@Override
	public Object getItem(int position)
	{
		// No item object or stable id is provided; callers use getTagForPosition instead.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Hashtable<String, String> tag = this._imgTags.get(position);
		String url = tag.get("processedHref");
		// convertView is not reused; every call builds a new image view for the current
		// processedHref.
		WebImageView imageView = new WebImageView(_context, url, true);
		imageView.setTag(tag);
		
		return imageView;
	}
	
	public void onRotation(int orientation)
	{
		int width, height;
		
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			width = (int)(PMAppInfo.getInstance().getDisplayHeight() * .80);
			height = (int)(PMAppInfo.getInstance().getDisplayWidth() * .80);
		}
		else
		{
			width = (int)(PMAppInfo.getInstance().getDisplayWidth() * .80);
			// Portrait here uses 70% of the height, unlike the constructor's 80%, e.g. 480 by 800
			// gives 384 by 560.
			height = (int)(PMAppInfo.getInstance().getDisplayHeight() * .70);
		}
		
		for (int i = 0; i < this.getCount(); i++)
		{
			Hashtable<String, String> imgTag = this._imgTags.get(i);
			String url = imgTag.get("href");
			url = PolarImageEngine.getInstance().buildImageURL(url, width, height);
			imgTag.put("processedHref", url);
		}
		// Makes the gallery call getView again so the views load the resized URLs.
		this.notifyDataSetChanged();
	}
}
