/*
 * Reads Twitter feeds and posts on a user's behalf over HTTP with Apache's client. getDataFromFeed
 * is static and keeps no state: it downloads a search or a user timeline, flattens each status
 * into a string table and prunes the caller's set of known ids. Posting needs init first.
 * updateStatus, retweetStatus and replyToId all go through post, which gets access tokens from
 * signIn, sends the form and records in getResultMessage why a post failed.
 */
package com.velvotro.android.phoenix.twitter;

import android.content.Context;

import com.velvotro.android.phoenix.utility.constants.PMConstants;
import com.velvotro.android.phoenix.utility.tools.PMLog;
import com.velvotro.android.phoenix.utility.tools.PMStringHelper;
import com.melrerio.config.R;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Talks to the Twitter API: downloads the feed of a Twitter section, and signs a user in to post
 * a status, a retweet or a reply.
 */
public class PMTwitterClient {

	private static final String API_HOSTNAME = "http://api.twitter.com";
	private static final String SEARCH_HOSTNAME = "http://search.twitter.com";

	/** Search results carry RFC 1123 dates, timelines Twitter's own date format. */
	private static final String SEARCH_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";
	private static final String TIMELINE_DATE_FORMAT = "EEE MMM dd HH:mm:ss Z yyyy";

	private static final String ACCESS_TOKEN_KEY = PMConstants.twitterPrefs.TWITTER_ACCESS_TOKEN_KEY;
	private static final String ACCESS_TOKEN_SECRET_KEY = PMConstants.twitterPrefs.TWITTER_ACCESS_TOKEN_SECRET_KEY;

	private String _user;
	private String _password;
	/**
	 * Null after a successful post, else the text of a string resource to show the user.
	 */
	private String _resultMessage;

	/**
	 * Downloads the tweets of a feed: a search for sourceParam when sourceType is "search", else the
	 * timeline of the user sourceParam. Each tweet becomes a table with the keys the tweet database
	 * stores, created_at in milliseconds. Ids of previousTweets that are in the feed again are
	 * removed from it, so that the caller's delete of the rest keeps them.
	 */
	public static ArrayList<Hashtable<String, String>> getDataFromFeed(Set<String> previousTweets, String sourceType, String sourceParam) throws Exception {
		ArrayList<Hashtable<String, String>> tweets = new ArrayList<Hashtable<String, String>>();
		// Encoded as a form value so that characters such as # or a space survive in the query
		// string: "#lancs" becomes "%23lancs".
		String query = URLEncoder.encode(sourceParam, "UTF-8");
		JSONArray statuses;
		String dateFormat;
		// Any sourceType other than "search" is treated as a screen name.
		if ("search".equals(sourceType)) {
			// A search answers with an object whose results array holds the statuses. A timeline
			// answers with the array itself.
			statuses = new JSONObject(get(SEARCH_HOSTNAME + "/search.json?q=" + query)).getJSONArray(PMConstants.twitterKeys.RESULTS);
			dateFormat = SEARCH_DATE_FORMAT;
		} else {
			statuses = new JSONArray(get(API_HOSTNAME + "/1/statuses/user_timeline.json?screen_name=" + query));
			dateFormat = TIMELINE_DATE_FORMAT;
		}

		for (int i = 0; i < statuses.length(); i++) {
			JSONObject status = statuses.getJSONObject(i);
			Hashtable<String, String> tweet = new Hashtable<String, String>();
			String id = status.getString(PMConstants.twitterKeys.ID);
			tweet.put(PMConstants.twitterKeys._ID, id);
			// Parsed with the chosen source's format and stored as a decimal string of
			// milliseconds, matching the INTEGER created_at column.
			tweet.put(PMConstants.twitterKeys.CREATED_AT, Long.toString(parseDate(status.getString(PMConstants.twitterKeys.CREATED_AT), dateFormat)));
			tweet.put(PMConstants.twitterKeys.TEXT, status.getString(PMConstants.twitterKeys.TEXT));
			// Search results name their author in from_user; timeline statuses carry a user.
			JSONObject user = status.optJSONObject(PMConstants.twitterKeys.USER);
			if (user == null) {
				user = status;
				// Search results carry no display name, so NAME is absent from these tables.
				tweet.put(PMConstants.twitterKeys.SCREEN_NAME, status.getString(PMConstants.twitterKeys.FROM_USER));
			} else {
				tweet.put(PMConstants.twitterKeys.SCREEN_NAME, user.getString(PMConstants.twitterKeys.SCREEN_NAME));
				tweet.put(PMConstants.twitterKeys.NAME, user.getString(PMConstants.twitterKeys.NAME));
			}
			// For search results this looks on the status itself, which holds the author's image
			// URL there.
			if (user.has(PMConstants.twitterKeys.PROFILE_IMAGE_URL)) {
				tweet.put(PMConstants.twitterKeys.PROFILE_IMAGE_URL, user.getString(PMConstants.twitterKeys.PROFILE_IMAGE_URL));
			}
			tweets.add(tweet);
			// Mutates the caller's set. If previousTweets held 1, 2 and 3 and the feed has 2, 3
			// and 4, only 1 is left: the id that dropped out of the feed.
			previousTweets.remove(id);
		}
		return tweets;
	}

	/**
	 * Sets who posts. A null password signs in with the tokens saved for the user.
	 */
	public void init(String user, String password) {
		_user = user;
		_password = password;
	}

	public boolean updateStatus(Context context, String status, boolean saveCredentials) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("status", status));
		return post(context, "/1/statuses/update.json", params, saveCredentials);
	}

	public boolean retweetStatus(Context context, long statusId, boolean saveCredentials) {
		return post(context, "/1/statuses/retweet/" + statusId + ".json", new ArrayList<NameValuePair>(), saveCredentials);
	}

	public boolean replyToId(Context context, String text, long inReplyToId, boolean saveCredentials) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("status", text));
		params.add(new BasicNameValuePair("in_reply_to_status_id", Long.toString(inReplyToId)));
		return post(context, "/1/statuses/update.json", params, saveCredentials);
	}

	/**
	 * Why the last post failed, for the user.
	 */
	public String getResultMessage() {
		return _resultMessage;
	}

	// Signs in, posts, and keeps the tokens when asked; on failure leaves a message.
	private boolean post(Context context, String path, List<NameValuePair> params, boolean saveCredentials) {
		// Set before any step so that every failure path returns with this generic text. A refused
		// duplicate overrides it, and success clears it.
		_resultMessage = context.getString(R.string.error_twitter);
		try {
			Hashtable<String, String> tokens = signIn();
			// No tokens means the sign-in was refused or none were saved, so the generic message
			// stands.
			if (tokens == null) {
				return false;
			}
			HttpPost request = new HttpPost(API_HOSTNAME + path);
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			request.addHeader("Authorization", "OAuth oauth_token=\"" + tokens.get(ACCESS_TOKEN_KEY) + "\"");
			HttpResponse response = new DefaultHttpClient().execute(request);
			String body = PMStringHelper.inputStreamToString(response.getEntity().getContent());
			// The body is read before the status check so that a refusal can be logged and
			// searched for the duplicate marker.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				PMLog.e("PMTwitterClient/post: Twitter refused the post -> " + body);
				if (body.contains("duplicate")) {
					_resultMessage = context.getString(R.string.error_duplicate_tweet);
				}
				return false;
			}
			// Tokens are saved only after a post succeeds, so tokens from a sign-in whose post
			// failed are not kept.
			if (saveCredentials) {
				PMTwitterHelper.saveUserTokens(_user, tokens.get(ACCESS_TOKEN_KEY), tokens.get(ACCESS_TOKEN_SECRET_KEY));
			}
			_resultMessage = null;
			return true;
		} catch (Exception e) {
			PMLog.e("PMTwitterClient/post: Unable to post to Twitter", e);
			return false;
		}
	}

	// The user's access tokens: exchanged for the name and password, or the saved ones.
	private Hashtable<String, String> signIn() throws Exception {
		if (_password == null) {
			Hashtable<String, String> saved = PMTwitterHelper.getUserTokens(_user);
			// An empty table means nothing is saved for this user. It is reported as null, like a
			// refused sign-in.
			return saved.isEmpty() ? null : saved;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("x_auth_username", _user));
		params.add(new BasicNameValuePair("x_auth_password", _password));
		params.add(new BasicNameValuePair("x_auth_mode", "client_auth"));
		HttpPost request = new HttpPost(API_HOSTNAME + "/oauth/access_token");
		request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		HttpResponse response = new DefaultHttpClient().execute(request);
		String body = PMStringHelper.inputStreamToString(response.getEntity().getContent());
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			PMLog.e("PMTwitterClient/signIn: Twitter refused the sign-in of " + _user);
			return null;
		}
		// The answer is a form: oauth_token=...&oauth_token_secret=...
		Hashtable<String, String> tokens = new Hashtable<String, String>();
		for (String pair : body.split("&")) {
			// The limit of 2 keeps any '=' inside a value: "a=b=c" gives key "a" and value "b=c".
			// Pairs with other keys are ignored.
			String[] field = pair.split("=", 2);
			if (field[0].equals("oauth_token")) {
				tokens.put(ACCESS_TOKEN_KEY, field[1]);
			} else if (field[0].equals("oauth_token_secret")) {
				tokens.put(ACCESS_TOKEN_SECRET_KEY, field[1]);
			}
		}
		// A 200 answer that lacks either field yields a table without that key.
		return tokens;
	}

	private static String get(String url) throws Exception {
		HttpRequestBase request = new HttpGet(url);
		HttpResponse response = new DefaultHttpClient().execute(request);
		String body = PMStringHelper.inputStreamToString(response.getEntity().getContent());
		// Any non-200 status throws with the URL, so the caller's whole download fails.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new Exception("PMTwitterClient: Unable to download " + url);
		}
		return body;
	}

	private static long parseDate(String date, String format) throws ParseException {
		// Locale.US lets the English day and month names parse whatever the device's language. A
		// new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
		return new SimpleDateFormat(format, Locale.US).parse(date).getTime();
	}
}
