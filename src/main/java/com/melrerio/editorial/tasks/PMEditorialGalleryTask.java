/*
 * Fetches a gallery's JSON off the UI thread, turns it into a gallery model with Jackson, and lets
 * the model write itself to the database. Callers go through execute(Context, String,
 * EditorialCallback), which records its arguments in fields before starting the task, since
 * doInBackground has no parameters of its own. onPostExecute, on the UI thread, reports success or
 * failure to the callback along with the URL.
 */
package com.melrerio.editorial.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.velvotro.android.phoenix.utility.tools.PMLog;
import com.melrerio.config.network.PMNetworkUtils;
import com.melrerio.editorial.interfaces.EditorialCallback;
import com.melrerio.editorial.models.PMEditorialGalleryItem;

import java.io.IOException;
import java.io.InputStream;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * \class PMEditorialGalleryTask
 * Retrieves gallery content from the editorial API and inserts it into the SQL DB
 */
public class PMEditorialGalleryTask extends AsyncTask<Void, Void, Boolean>
{
	private String 				_resourceUrl;
	private Context				_context;
	private EditorialCallback	_callback;
	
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
			InputStream response = PMNetworkUtils.networkGetJSON(_resourceUrl);
			
			PMEditorialGalleryItem gallery = parseGallery(response);
			
			// Insert this gallery & its included images into the SQL DB
			gallery.save(_context);
			
			return Boolean.valueOf(true);
		}
		catch(Exception ex)
		{
			// Network, parse and save errors are all logged here and fall through to the false
			// result below.
			PMLog.e("PMEditorialGalleryTask/doInBackground: Failed to retrieve editorial gallery -> " +
					_resourceUrl, ex);
		}
		
		return Boolean.valueOf(false);
	}
	
	@Override
	protected void onPostExecute(Boolean res)
	{
		if (res.booleanValue())
			_callback.onSuccessfulDownload(_resourceUrl); 
		else
			_callback.onFailedDownload(_resourceUrl);
	}
	
	public PMEditorialGalleryItem parseGallery(InputStream json) throws JsonParseException, JsonMappingException, IOException
	{
		ObjectMapper mapper = new ObjectMapper();
		
		// A fresh mapper is made on each call; Jackson throws if the JSON cannot be bound to the
		// gallery model, and doInBackground catches that.
		return mapper.readValue(json, PMEditorialGalleryItem.class);
	}
}
