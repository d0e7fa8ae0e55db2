/*
 * Formats Unix timestamps as readable dates, reads input streams into strings, builds a lowercase
 * hex SHA digest and turns cursor rows into a JSON array. The string form of getDate treats its
 * input as seconds, multiplies it by 1000 and hands the milliseconds to the long form. The long
 * form picks one of two shared date patterns. Both stream readers close the stream they are given.
 */
package com.velvotro.android.phoenix.utility.tools;

import android.database.Cursor;

import com.velvotro.android.phoenix.utility.constants.PMConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides string helper methods.
 */
public class PMStringHelper {
	/**
	 * Every getDate call shares these static formatters; the stock pattern drops the year and uses
	 * short month names.
	 */
	private static SimpleDateFormat SDF =	new SimpleDateFormat("MMMM dd, yyyy h:mm a");
	private static SimpleDateFormat SDFStock =	new SimpleDateFormat("MMM dd, h:mm a");
	
	public static String getDate(String linuxTimeString, boolean stock) {
		String date						= "";
		
		// An empty string gives an empty result, and any other input must parse as a long, e.g.
		// "60" becomes 60000 ms.
		if (!"".equals(linuxTimeString)) {
			long timestamp 							= 1000 * Long.valueOf(linuxTimeString); 
			date 									= getDate(timestamp, stock);
		}
		
		return date;
	}
	
	public static String getDate(long timeStamp, boolean stock) {
		String date						= "";
		
		if (stock) {
			date						= SDFStock.format(new Date(timeStamp));
		} else {
			date						= SDF.format(new Date(timeStamp));
		}

		return date;
	}

	public static String inputStreamToString(InputStream is) throws IOException {
		java.io.BufferedInputStream bufInput =
			new java.io.BufferedInputStream(is,
					PMConstants.sizes.EIGHT_K);
	
		byte[] buffer = new byte[PMConstants.sizes.ONE_K];
		// The bytes are decoded once at the end, so a character split between two reads stays whole
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
	
		try {
			while (true) {
				int bytesRead = bufInput.read(buffer);
		
				if (bytesRead == -1)
					break;
		
				body.write(buffer, 0, bytesRead);
			}
		} finally {
			bufInput.close();
		}
		// The collected bytes are decoded with the platform default charset.
		return body.toString();
	}
	
	/**
	 * Reads all lines from the stream, each followed by "::".  Returns an empty string if reading fails.
	 */
	public static String GetText(InputStream in) {       
        
	     //instanciate string    
	     String text = "";        

	     //instanciate BufferedReader    
	     BufferedReader reader = new BufferedReader(new InputStreamReader(in));  

	     //StringBuilder    
	     StringBuilder sb = new StringBuilder(); 

	     try {
			   while (true) {
			    String line = reader.readLine();
			    // readLine strips line terminators, and each line gets "::" in their place, so
			    // "a\nb" yields "a::b::".
			    if (line != null) {
			     sb.append(line + "::"); 
			    }
			    else {
			     break;
			    }
			   }     
			   text = sb.toString();
	     } 
	     catch (Exception e) {

	     }
		 
	     finally {
	           try {
	             
	            in.close();
	        
	           } catch (Exception e) {     
	          }
	     }
        
	     return text;   
	}

	public static String generateHashFromString(String input) {
		String hash = "";
		MessageDigest md = null;
		
		try {
		 // The input is encoded as ISO-8859-1 and then fed to the "SHA" digest.
		 byte[] theTextToDigestAsBytes= input.getBytes("8859_1");
	
		 md = MessageDigest.getInstance("SHA");
		 md.update( theTextToDigestAsBytes );
		} catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	
		byte[] digest =  md.digest();
		
		for( byte b : digest ) {
			// Each byte is masked into 0..255 and written as two uppercase hex digits, e.g. -1
			// becomes "FF"; the whole string is lowercased on return.
			String stringPiece = String.format("%02X", (int) b & 0xFF );
			hash = hash + stringPiece;
		}

		return hash.toLowerCase();
	}
	
	public static JSONArray cursorToJSON(Cursor models) {
		JSONArray modelsJSON					= new JSONArray();

	    // Reading starts at the cursor's current position, so the caller must position it on the
	    // first row first; the cursor is closed once all rows are read.
	    while (!models.isAfterLast())
	    {
	    	int columnCount						= models.getColumnCount();
	    	JSONObject model					= new JSONObject();
	    	
	    	for (int count = 0; count < columnCount; count++) {
	    		try {
					// Each column is read with getString and stored under its column name.
					model.put(models.getColumnName(count), models.getString(count));
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    	}
	    	modelsJSON.put(model);
	        models.moveToNext();
	    }
	    models.close();	
		
		return modelsJSON;
	}
}
