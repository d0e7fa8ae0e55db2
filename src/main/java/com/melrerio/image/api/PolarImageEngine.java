package com.melrerio.image.api;

import com.github.droidfu.widgets.WebImageView;
import com.velvotro.android.phoenix.utility.tools.PMLog;
import com.melrerio.image.configuration.PMImageConstants;

import java.net.URI;
import java.net.URISyntaxException;

public class PolarImageEngine 
{
	private static PolarImageEngine _instance = null;
	
	public static PolarImageEngine getInstance()
	{
		// Lazy initialization
		if ( _instance == null )
			_instance = new PolarImageEngine();
		
		return _instance; 
	}
	
	public String buildImageURL( String resourceURL, int width, int height )
	{
		StringBuffer urlBuffer = new StringBuffer( PMImageConstants.HOSTNAME );

		// Test the inbound string to see if it match the RFC 2396 syntax for URLs
		URI resourceURI;
		try
		{
			resourceURI = new URI( resourceURL );
		}
		catch ( URISyntaxException e )
		{
			PMLog.e("PolarImageEngine/buildImageURL: Malformed image resource URL. Should match RFC 2396 standard -> " + resourceURL );
			e.printStackTrace();
			// A malformed URL yields null, and getImage passes that null on to the view unchanged.
			return null;
		}
		
		urlBuffer.append( resourceURI.toString() );
	    
		// If there is already a query string on the URL, use "&param=value", otherwise use "?param=value"
	    if ( resourceURI.getQuery() != null )
	    	urlBuffer.append( "&w=" + Integer.toString(width) );
	    else
	    	urlBuffer.append( "?w=" + Integer.toString(width) );
	    	
    	// Width is always appended first, so height always takes "&".
    	urlBuffer.append( "&h=" + Integer.toString(height) );
	    
		return urlBuffer.toString();
	}
	
	public void getImage( String resourceURL, WebImageView imageView, int width, int height )
	{
		// Tell the view where to get the image from
		imageView.setImageUrl( buildImageURL( resourceURL, width, height ) );
		// Load the image and set the view
		imageView.loadImage();
	}

}
