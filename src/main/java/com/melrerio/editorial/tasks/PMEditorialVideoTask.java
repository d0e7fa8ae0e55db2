/*
 * Retrieves one video's JSON in the background, deserializes it with Jackson into a video model,
 * and lets the model save itself locally. The public execute overload stores the context, URL and
 * callback in fields and only then starts the task, since the worker reads them without
 * parameters. Once the work ends, onPostExecute hands the URL to the callback's success or failure
 * method on the UI thread.
 */
package com.melrerio.editorial.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.velvotro.android.phoenix.utility.tools.PMLog;
import com.melrerio.config.network.PMNetworkUtils;
import com.melrerio.editorial.interfaces.EditorialCallback;
import com.melrerio.editorial.models.PMEditorialVideoItem;

import java.io.IOException;
import java.io.InputStream;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * \class PMEditorialVideoTask
 * Retrieves video content from the editorial API and inserts it into the SQL DB
 */
public class PMEditorialVideoTask extends AsyncTask<Void, Void, Boolean>
{
	private String				_resourceURL;
	private Context				_context;
	private EditorialCallback	_callback;
	
	public void execute(Context context, String resourceURL, EditorialCallback callback)
	{
		_resourceURL = resourceURL;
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
			InputStream response = PMNetworkUtils.networkGetJSON(_resourceURL);
			
			PMEditorialVideoItem video = parseVideo(response);
			
			// Insert this video into the SQL DB
			video.save(_context);
			
			return Boolean.valueOf(true);
		}
		catch(Exception ex)
		{
			// Every exception from the download, the mapping or the save is logged with the URL
			// and turned into a false result.
			PMLog.e("PMEditorialVideoTask/doInBackground: Unable to retrieve editorial video -> " +
					_resourceURL, ex);
		}
		
		return Boolean.valueOf(false);
	}
	
	@Override
	protected void onPostExecute(Boolean res)
	{
		// Both branches pass the original URL, so the caller can match the outcome to the request
		// it made.
		if (res.booleanValue())
			_callback.onSuccessfulDownload(_resourceURL); 
		else
			_callback.onFailedDownload(_resourceURL);
	}
	
	public PMEditorialVideoItem parseVideo(InputStream json) throws JsonParseException, JsonMappingException, IOException
	{
		ObjectMapper mapper = new ObjectMapper();
		
		return mapper.readValue(json, PMEditorialVideoItem.class);
	}
}
