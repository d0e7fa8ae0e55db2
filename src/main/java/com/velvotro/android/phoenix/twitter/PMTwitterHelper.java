package com.velvotro.android.phoenix.twitter;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvotro.android.phoenix.utility.tools.PMSharedPreferences;

import java.util.Hashtable;

/**
 *
 * A convenience class for handling recurring Twitter-related
 * operation such as tokens and strings.
 *
 */
public class PMTwitterHelper {

	/**
	 * Keys in the "twitterPrefs" file. The three entries are always written and removed together.
	 */
	private static final String USER_NAME_KEY = "TWITTER_USER_NAME_KEY";
	private static final String ACCESS_TOKEN_KEY = "TWITTER_ACCESS_TOKEN_KEY";
	private static final String ACCESS_TOKEN_SECRET_KEY = "TWITTER_ACCESS_TOKEN_SECRET_KEY";

	public static void deleteUserTokens() {
		SharedPreferences sp = PMSharedPreferences.getInstance().getSharedPreferences("twitterPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(USER_NAME_KEY);
		editor.remove(ACCESS_TOKEN_KEY);
		editor.remove(ACCESS_TOKEN_SECRET_KEY);
		// commit writes synchronously before returning.
		editor.commit();
	}

	/**
	 * Null when nothing is saved. The dialog uses this to decide whether to prefill the login.
	 */
	public static String getUserName() {
		SharedPreferences sp = PMSharedPreferences.getInstance().getSharedPreferences("twitterPrefs", Context.MODE_PRIVATE);
		return sp.getString(USER_NAME_KEY, null);
	}

	/**
	 * Get your Twitter user's tokens, if they exist 
	 * @param userName A user name
	 * @return A hashtable with the user's tokens (if any) 
	 */
	public static Hashtable<String, String> getUserTokens(String userName) {
		SharedPreferences sp = PMSharedPreferences.getInstance().getSharedPreferences("twitterPrefs", Context.MODE_PRIVATE);
		String storedUserName = sp.getString(USER_NAME_KEY, null);
		Hashtable<String, String> result = new Hashtable<String, String>();
		// Tokens are returned only for the saved user. Any other name, including null, yields an
		// empty table, never null.
		if ((storedUserName != null) && (storedUserName.equals(userName))) {
			String accessToken = sp.getString(ACCESS_TOKEN_KEY, null);
			String accessTokenSecret = sp.getString(ACCESS_TOKEN_SECRET_KEY, null);
			result.put(ACCESS_TOKEN_KEY, accessToken);
			result.put(ACCESS_TOKEN_SECRET_KEY, accessTokenSecret);
		}
		return result;
	}
	
	/**
	 * Saves a negotiated Twitter user's credentials
	 * @param userName The user name
	 * @param accessToken The access token received from Twitter
	 * @param accessTokenSecret The access token secret received from Twitter
	 */
	public static void saveUserTokens(String userName, String accessToken, String accessTokenSecret) {
		SharedPreferences sp = PMSharedPreferences.getInstance().getSharedPreferences("twitterPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(USER_NAME_KEY, userName);
		editor.putString(ACCESS_TOKEN_KEY, accessToken);
		editor.putString(ACCESS_TOKEN_SECRET_KEY, accessTokenSecret);
		editor.commit();
	}
	
	/**
	 * Build a status update (tweet) of roughly 140 characters, depending on the parameters
	 * @param title The article title to include (optional)
	 * @param summary A snippet of the article text, or something else (optional) 
	 * @param url A URL (optional)
	 * @return The status text
	 */
	public static String buildStatus(String title, String summary, String url) {
		
		// Budget example: 140 minus the 4-char delimiter leaves 136. A 20-char url leaves 116. A
		// title "News" adds "News: " (6 chars), leaving 110 for the summary. The total is at most
		// 6 + 110 + 4 + 20 = 140.
		String delim = "... ";
		int charsAllowed = 140 - delim.length();
		StringBuilder sb = new StringBuilder(140);
		
		if (url != null) {
			// Reserve chars for the URL
			charsAllowed = charsAllowed - url.length();
		}
		
		// Add the title of the article, unless a long URL leaves no room for it
		if ((title != null) && (title.length() > 0) && (charsAllowed > 0)) {
			String s = title + ": ";
			sb.append(s.substring(0, (s.length() > charsAllowed ? charsAllowed : s.length())));
			charsAllowed = charsAllowed - sb.length();
		}
		
		// Add the article summary or whatever else you want to send 
		if ((summary != null) && (charsAllowed > 1)) {
			sb.append(summary.substring(0, (summary.length() > charsAllowed ? charsAllowed : summary.length())));
		}
		
		// Finally add a possible URL
		if ((url != null) && (url.length() > 0)) {
			sb.append(delim).append(url);
		}
		
		return sb.toString();
	}

}
