/*
 * Downloads one article as JSON on a background thread, maps it with Jackson onto an article
 * model, and has that model save itself to the local database. Callers start it through the
 * three-argument execute, which must store the URL, context and callback before the worker thread
 * reads them. The result comes back on the UI thread as a success or failure callback carrying the
 * same URL.
 */
package com.melrerio.editorial.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.velvotro.android.phoenix.utility.tools.PMLog;
import com.melrerio.config.network.PMNetworkUtils;
import com.melrerio.editorial.interfaces.EditorialCallback;
import com.melrerio.editorial.models.PMEditorialArticleItem;

import java.io.IOException;
import java.io.InputStream;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * \class PMEditorialArticleTask
 * Retrieves article content from the editorial API and inserts it into the SQL DB
 */
public class PMEditorialArticleTask extends AsyncTask<Void, Void, Boolean>
{
	private String 				_resourceUrl;
	private Context 			_context;
	private EditorialCallback 	_callback;
	
	/**
	 * Use this overload rather than the bare execute(), because doInBackground takes no parameters
	 * and relies on these fields being set first.
	 */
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
			InputStream response = PMNetworkUtils.networkGetJSON(_resourceUrl);
			
			PMEditorialArticleItem article = parseArticle(response);
			
			article.save(_context);
			
			return Boolean.valueOf(true);
		}
		catch(Exception ex)
		{
			// Any failure in fetching, parsing or saving lands here, so the callback only ever
			// sees a boolean outcome.
			PMLog.e("PMEditorialArticleTask/doInBackground: Error retrieving editorial article -> " +
					_resourceUrl, ex);
			
			return Boolean.valueOf(false);
		}
	}
	
	@Override
	protected void onPostExecute(Boolean res)
	{
		if (res.booleanValue())
			_callback.onSuccessfulDownload(_resourceUrl); 
		else
			_callback.onFailedDownload(_resourceUrl);
	}
	
	public PMEditorialArticleItem parseArticle(InputStream json) throws JsonParseException, JsonMappingException, IOException
	{
		ObjectMapper mapper = new ObjectMapper();
		
		return mapper.readValue(json, PMEditorialArticleItem.class);
	}
}
