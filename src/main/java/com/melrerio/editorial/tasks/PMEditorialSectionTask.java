/*
 * Synchronises one section with the editorial API. It downloads the section's JSON list of content
 * items, saves each recognised article, video or gallery with its position, and records
 * section-to-item links in the editorial::section table. Before the loop it gathers the hrefs of
 * every item the database currently holds for the section; each item seen in the response is
 * struck from that set, and whatever remains afterwards is deleted from the article, gallery and
 * video tables. Any exception aborts the run, and the callback hears of the failure on the UI
 * thread.
 */
package com.melrerio.editorial.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.velvotro.android.phoenix.utility.database.PMDatabaseAdapter;
import com.velvotro.android.phoenix.utility.tools.PMLog;
import com.melrerio.config.network.PMNetworkUtils;
import com.melrerio.editorial.R;
import com.melrerio.editorial.api.PolarEditorialEngine;
import com.melrerio.editorial.configuration.PMEditorialConstants;
import com.melrerio.editorial.interfaces.EditorialCallback;
import com.melrerio.editorial.models.EditorialItem;
import com.melrerio.editorial.models.PMEditorialArticleItem;
import com.melrerio.editorial.models.PMEditorialGalleryItem;
import com.melrerio.editorial.models.PMEditorialVideoItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * \class PMEditorialSectionTask
 * Retrieves section content from the editorial API and inserts it into the SQL DB
 */
public class PMEditorialSectionTask extends AsyncTask<Void, Void, Boolean> 
{
	private String 				_resourceUrl;
	private Context 			_context;
	private EditorialCallback 	_callback;
	
	public void execute(Context context, String resourceURL, EditorialCallback callback)
	{
		_resourceUrl = resourceURL;
		_context = context;
		_callback = callback;
		
		execute();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) 
	{
		try
		{
			// Retrieve/parse the response
			InputStream response = PMNetworkUtils.networkGetJSON("http://api.example" + _resourceUrl);
			
			ArrayList<LinkedHashMap<String, ?>> contentItems = parseSection(response);
			
			// Insert the content item metadata into the editorial:section junction table
			PMDatabaseAdapter db = PolarEditorialEngine.getInstance().getDBAdapter();
			// This must run before any item is saved, so the set reflects what the section held
			// before this download rather than what is being written now.
			HashSet<String> currentContentItems = getCurrentContentItems(db);
			int contentOrdinal = 0;
			
			for (LinkedHashMap<String, ?> contentObjectTable : contentItems)
			{
				// A missing type aborts the whole section: the exception skips the stale-item
				// cleanup and the method returns false, while items saved earlier in the loop stay
				// saved.
				String contentType = (String) contentObjectTable.get("type");
				
				if (contentType == null)
					throw new IllegalArgumentException("Content object not given a type!");
				
				EditorialItem contentObject = null;
				
				// Map the content type name to its type code; an unknown name takes the default branch
				switch (PMEditorialConstants.contentTypes.containsKey(contentType) ? PMEditorialConstants.contentTypes.get(contentType) : 0)
				{
					case PMEditorialConstants.typesRef.ARTICLE:
						contentObject = new PMEditorialArticleItem();
						break;
					case PMEditorialConstants.typesRef.VIDEO:
						contentObject = new PMEditorialVideoItem();
						break;
					case PMEditorialConstants.typesRef.GALLERY:
						contentObject = new PMEditorialGalleryItem();
						break;
					default:
						PMLog.v("PMEditorialSectionTask/doInBackground: Unrecognized content object type!");
				}
				
				if (contentObject != null)
				{
					// Get this content object's metadata
					contentObject.buildFromTable(contentObjectTable);
					// The ordinal is the item's index in the response, counted for every entry
					// including skipped ones; for [article, unknown, video] the article gets 0 and
					// the video 2.
					contentObject.setOrdinal(contentOrdinal);
					contentObject.save(_context);
					
					// Insert the content object metadata into the editorial::section table
					ContentValues sectionValues = new ContentValues();
					
					String resourceHref = (String)contentObjectTable.get("href");
					
					sectionValues.put("sectionHref", _resourceUrl);
					sectionValues.put("resourceHref", resourceHref);
			
					long rowId = db.insert("editorial::section", sectionValues);
					
					// A negative row id is taken to mean the pair already exists; the update
					// writes the same two values, so the row keeps its key.
					if (rowId < 0)
					{
						// UPDATE if an item with this unique key already existed
						db.update("editorial::section", sectionValues, "sectionHref = ? AND resourceHref = ?",
								new String[] {_resourceUrl, resourceHref});
					}
					
					// Remove the ID of this content object from the list of current content objects
					// - then any items remaining in the hashtable are to be removed
					currentContentItems.remove(contentObject.getHref());
				}
				
				contentOrdinal++;
			}
			
			// Hrefs left in the set belonged to the section but are absent from the response. Each
			// is deleted from all three content tables, because the set does not record which
			// table it came from.
			for (String href : currentContentItems)
			{
				db.delete("editorial::article", "href = ?",
						new String[] {href});
				
				db.delete("editorial::gallery", "href = ?",
						new String[] {href});
				
				db.delete("editorial::video", "href = ?",
						new String[] {href});
			}
			
			return Boolean.valueOf(true);
		}
		catch(Exception ex)
		{
			PMLog.e("PMEditorialSectionTask/doInBackground: Unable to retrieve editorial section! " + 
					_resourceUrl, ex);
		}
		
		return Boolean.valueOf(false);
	}
	
	// Retrieves all of the content item IDs currently part of this section
	private HashSet<String> getCurrentContentItems(PMDatabaseAdapter db)
	{
		HashSet<String> currentContentItems = new HashSet<String>();
		Cursor articleObjects, videoObjects, galleryObjects;
		int idIndex;
		
		// Each query is the named SQL resource with the section path as its single argument; a
		// null cursor is skipped, and every cursor is closed after its hrefs are read.
		articleObjects = db.query(_context.getString(R.sqlquery.EditorialSelectAllArticlesBySectionNoLimit), new String[] { _resourceUrl });
		
		if (articleObjects != null)
		{
			idIndex = articleObjects.getColumnIndex("href");
			
			for (int i = 0; i < articleObjects.getCount(); i++)
			{
				currentContentItems.add(articleObjects.getString(idIndex));
				articleObjects.moveToNext();
			}
			
			articleObjects.close();
		}
		
		videoObjects = db.query(_context.getString(R.sqlquery.EditorialSelectAllVideosBySectionNoLimit), new String[] { _resourceUrl });
		
		if (videoObjects != null)
		{
			idIndex = videoObjects.getColumnIndex("href");
			
			for (int i = 0; i < videoObjects.getCount(); i++)
			{
				currentContentItems.add(videoObjects.getString(idIndex));
				videoObjects.moveToNext();
			}
			
			videoObjects.close();
		}
		
		galleryObjects = db.query(_context.getString(R.sqlquery.EditorialSelectAllGalleriesBySectionNoLimit), new String[] { _resourceUrl });
		
		if (galleryObjects != null)
		{
			idIndex = galleryObjects.getColumnIndex("href");
			
			for (int i = 0; i < galleryObjects.getCount(); i++)
			{
				currentContentItems.add(galleryObjects.getString(idIndex));
				galleryObjects.moveToNext();
			}
			
			galleryObjects.close();
		}
		
		return currentContentItems;
	}
	
	@Override
	protected void onPostExecute(Boolean res)
	{
		// Runs on the UI thread after doInBackground, reporting the section path either way.
		if (res.booleanValue())
			_callback.onSuccessfulDownload(_resourceUrl); 
		else
			_callback.onFailedDownload(_resourceUrl);
	}
	
	public ArrayList<LinkedHashMap<String, ?>> parseSection(InputStream json) throws JsonParseException, JsonMappingException, IOException
	{
		ObjectMapper mapper = new ObjectMapper();
			
		// Binding to a raw ArrayList makes Jackson map each JSON object in the top-level array to
		// a LinkedHashMap, which is why the loop reads "type" and "href" by key.
		return mapper.readValue(json, ArrayList.class);
	}
}
