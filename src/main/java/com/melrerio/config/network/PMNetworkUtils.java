/*
 * Wraps Apache HttpClient calls that fetch JSON or images, or post JSON, for the rest of the app,
 * each returning the response body as a stream. Each request gets device and app headers from
 * addPolarHeaders. Any non-200 status goes to handleNetworkError, which either returns a Location
 * to follow or logs the status and returns null. Redirects are followed in a loop up to
 * PMConstants.network.HTTP_REDIRECTS hops. The body stream is wrapped in a GZIPInputStream when
 * the server reports gzip encoding. The caller must read and close the returned stream.
 */
package com.melrerio.config.network;

import com.velvotro.android.phoenix.utility.constants.PMConstants;
import com.velvotro.android.phoenix.utility.tools.PMAppInfo;
import com.velvotro.android.phoenix.utility.tools.PMLog;
import com.melrerio.config.api.PolarConfigEngine;
import com.melrerio.config.configuration.PMConfigConstants;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class PMNetworkUtils {

	/**
	 * Returns the 200 response body, or null when a non-redirect error status comes back or the
	 * redirect limit is hit; network and I/O errors are thrown to the caller.
	 */
	public static InputStream networkPost(String url, JSONObject postBody) throws Exception {
		InputStream in = null;
		HttpEntity entity = null;
		boolean redirect = true;
		int numOfRedirects = 0;
		HttpResponse res = null;
		HttpClient httpclient = null;
		HttpPost httppost = null;
		StringEntity se = null;

		String currentHTTPreq = url;

		// The loop runs only while the last response was a redirect and the limit is not reached;
		// a 200 clears redirect and ends it with res holding the good response.
		while (redirect && numOfRedirects < PMConstants.network.HTTP_REDIRECTS) {
			PMLog.v("PMNetworkUtils/networkPost: HTTP POST -> " + currentHTTPreq);
			redirect = false;

			// A new client, request and body entity are built for each hop, so headers are added
			// fresh each time and the same JSON body is resent to the redirect target.
			httpclient = new DefaultHttpClient();
			httppost = new HttpPost(currentHTTPreq);

			// Let POST body content be JSON.
			se = new StringEntity(postBody.toString());

			// Set HttpPost entity and headers
			httppost.setEntity(se);
			httppost.addHeader("Accept", "application/json");
			httppost.addHeader("Accept-Encoding", "gzip");
			httppost.addHeader("Content-type", "application/json");
			addPolarHeaders(httppost);

			// Execute HTTP POST Request
			res = httpclient.execute(httppost);

			StatusLine statLine = res.getStatusLine();
			int statusCode = statLine.getStatusCode();

			// A null from handleNetworkError means give up; any other value is the next URL to
			// post to.
			if (statusCode != HttpStatus.SC_OK) {
				currentHTTPreq = handleNetworkError(statusCode, res);

				if (currentHTTPreq == null) {
					return null;
				} else {
					numOfRedirects++;
					redirect = true;
				}
			} else {
				PMLog.v("PMNetworkUtils/status: HTTP 200 OK -> " + url);
			}
		}

		// The count equals the limit only when the loop stopped on a redirect it would not follow.
		// With a limit of 3, the code sends three requests, gets three redirects and returns null
		// without trying the third Location.
		if (numOfRedirects == PMConstants.network.HTTP_REDIRECTS) {
			PMLog.e("PMNetworkUtils: EXCEED NUMBER OF REDIRECTS!");
			return null;
		}

		entity = res.getEntity();
		in = entity.getContent();

		Header h = null;
		// Only a gzip Content-Encoding, in any letter case, is unwrapped; any other encoding is
		// returned as raw bytes.
		if ((h = res.getFirstHeader("Content-Encoding")) != null) {
			String encoding = h.getValue();

			if (encoding.equalsIgnoreCase("gzip")) {
				in = new GZIPInputStream(in);
			}
		}

		return in;
	}

	/**
	 * Sets image Accept headers, then hands off to networkGet, which adds the app headers and
	 * follows redirects.
	 */
	public static InputStream networkGetImage(String url) throws Exception {
		HttpGet httpget = new HttpGet(new URI(url));

		// Set HttpGet headers
		httpget.addHeader("Accept", "image/*");
		httpget.addHeader("Accept-Encoding", "gzip");
		httpget.addHeader("Content-type", "image/*");

		return networkGet(url, httpget);
	}

	/**
	 * Same as networkGetImage but asks for JSON; the URI constructor throws on a malformed url
	 * before any request is sent.
	 */
	public static InputStream networkGetJSON(String url) throws Exception {
		HttpGet httpget = new HttpGet(new URI(url));

		// Set HttpGet headers
		httpget.addHeader("Accept", "application/json");
		httpget.addHeader("Accept-Encoding", "gzip");
		httpget.addHeader("Content-type", "application/json");

		return networkGet(url, httpget);
	}

	/**
	 * Unlike networkPost, this throws instead of returning null when a status is not handled or
	 * the redirect limit is reached, so a successful return always carries a stream.
	 */
	private static InputStream networkGet(String url, HttpGet httpget) throws Exception {
		InputStream in = null;
		HttpEntity entity = null;
		boolean redirect = true;
		int numOfRedirects = 0;
		HttpResponse res = null;
		HttpClient httpclient = null;

		String currentHTTPreq = url;

		// Added once: the same request object goes out again on each redirect.
		addPolarHeaders(httpget);

		// The log line always shows the first url, not the redirect target being fetched.
		while (redirect && numOfRedirects < PMConstants.network.HTTP_REDIRECTS) {
			PMLog.v("PMNetworkUtils/networkGet: HTTP GET -> " + url);
			redirect = false;

			httpclient = new DefaultHttpClient();

			// Execute HTTP GET Request
			res = httpclient.execute(httpget);

			StatusLine statLine = res.getStatusLine();
			int statusCode = statLine.getStatusCode();

			if (statusCode != HttpStatus.SC_OK) {
				currentHTTPreq = handleNetworkError(statusCode, res);

				if (currentHTTPreq == null) {
					throw new Exception("Failed to download content @ " + url);
				} else {
					// The same request object is reused, so the headers set by the caller stay on
					// it. Only the URI changes. The old client and its connection are let go.
					httpclient.getConnectionManager().shutdown();
					httpget.setURI(new URI(currentHTTPreq));
					numOfRedirects++;
					redirect = true;
				}
			} else {
				PMLog.v("PMNetworkUtils/status: HTTP 200 OK -> " + url);
			}
		}

		// The redirect limit is checked the same way as in networkPost, but here it fails with an
		// exception naming the original url.
		if (numOfRedirects == PMConstants.network.HTTP_REDIRECTS) {
			PMLog.e("PMNetworkUtils: EXCEED NUMBER OF REDIRECTS!");
			throw new Exception("Failure to download content due to exceeded number of redirects @ " + url);
		}

		entity = res.getEntity();
		in = entity.getContent();

		Header h = null;
		if ((h = res.getFirstHeader("Content-Encoding")) != null) {
			String encoding = h.getValue();

			if (encoding.equalsIgnoreCase("gzip")) {
				in = new GZIPInputStream(in);
			}
		}

		return in;
	}

	// Returns the redirect location for 301/302/307; otherwise logs the status and returns null.
	private static String handleNetworkError(int statusCode, HttpResponse res) throws IllegalStateException, IOException {
		// For 301, 302 and 307, the first Location header is read from the response; a redirect
		// reply with no Location makes the array index throw.
		Header hArr[] = null;
		String nextHTTPreq = null;

		ObjectMapper objMapper = new ObjectMapper();

		NetworkError errJSON = null;

		switch (statusCode) {
			// The cases for 204 and 304 break out and return null, so the callers treat them as
			// failures, not as an empty or unchanged result.
			case HttpStatus.SC_NO_CONTENT:
				PMLog.v("PMNetworkUtils/status: HTTP 204 NO CONTENT");
				break;
			case HttpStatus.SC_MOVED_PERMANENTLY:
				hArr = res.getHeaders("Location");
				nextHTTPreq = hArr[0].getValue();
				PMLog.v("PMNetworkUtils/status: HTTP 301 MOVED PERMANENTLY TO -> " + nextHTTPreq);
				return nextHTTPreq;
			case HttpStatus.SC_MOVED_TEMPORARILY:
				hArr = res.getHeaders("Location");
				nextHTTPreq = hArr[0].getValue();
				PMLog.v("PMNetworkUtils/status: HTTP 302 FOUND -> " + nextHTTPreq);
				return nextHTTPreq;
			case HttpStatus.SC_NOT_MODIFIED:
				PMLog.v("PMNetworkUtils/status: HTTP 304 NOT MODIFED");
				break;
			case HttpStatus.SC_TEMPORARY_REDIRECT:
				hArr = res.getHeaders("Location");
				nextHTTPreq = hArr[0].getValue();
				PMLog.v("PMNetworkUtils/status: HTTP 307 TEMPORARY REDIRECT -> " + nextHTTPreq);
				return nextHTTPreq;
			// For 400 and 500 only, the body is parsed by Jackson into NetworkError just to be
			// logged. A body that is not matching JSON throws an IOException, which reaches the
			// caller in place of the null.
			case HttpStatus.SC_BAD_REQUEST:
				PMLog.e("PMNetworkUtils/status: HTTP 400 BAD REQUEST");
				HttpEntity entity = res.getEntity();
				InputStream in = entity.getContent();
				errJSON = objMapper.readValue(in, NetworkError.class);
				PMLog.e("NetworkError: " + errJSON.toString());
				break;
			case HttpStatus.SC_FORBIDDEN:
				PMLog.e("PMNetworkUtils/status: HTTP 403 FORBIDDEN");
				break;
			case HttpStatus.SC_NOT_FOUND:
				PMLog.e("PMNetworkUtils/status: HTTP 404 NOT FOUND");
				break;
			case HttpStatus.SC_NOT_ACCEPTABLE:
				PMLog.e("PMNetworkUtils/status: HTTP 406 NOT ACCEPTABLE");
				break;
			case HttpStatus.SC_REQUEST_TIMEOUT:
				PMLog.e("PMNetworkUtils/status: HTTP 408 REQUEST TIMEOUT");
				break;
			case HttpStatus.SC_GONE:
				PMLog.e("PMNetworkUtils/status: HTTP 410 GONE");
				break;
			case HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE:
				PMLog.e("PMNetworkUtils/status: HTTP 415 UNSUPPORTED MEDIA TYPE");
				break;
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				PMLog.e("PMNetworkUtils/status: HTTP 500 INTERNAL SERVER ERROR");
				entity = res.getEntity();
				in = entity.getContent();
				errJSON = objMapper.readValue(in, NetworkError.class);
				PMLog.e("NetworkError: " + errJSON.toString());
				break;
			case HttpStatus.SC_NOT_IMPLEMENTED:
				PMLog.e("PMNetworkUtils/status: HTTP 501 NOT IMPLEMENTED");
				break;
			case HttpStatus.SC_BAD_GATEWAY:
				PMLog.e("PMNetworkUtils/status: HTTP 502 BAD GATEWAY");
				break;
			case HttpStatus.SC_SERVICE_UNAVAILABLE:
				PMLog.e("PMNetworkUtils/status: HTTP 503 SERVICE UNAVAILABLE");
				break;
			case HttpStatus.SC_GATEWAY_TIMEOUT:
				PMLog.e("PMNetworkUtils/status: HTTP 504 GATEWAY TIMEOUT");
				break;
			// Any status not listed, such as 401 or 303, is neither logged nor followed and yields
			// null.
			default:

				break;
		}

		return null;
	}

	/**
	 * A null request is skipped silently. Screen sizes are sent as decimal strings, and the user
	 * header comes from PolarConfigEngine's UID. Because addHeader appends, calling this twice on
	 * one request would send each header twice, which is why networkGet calls it once before its
	 * loop.
	 */
	private static void addPolarHeaders(HttpRequestBase httpReq) {
		if (httpReq != null) {
			httpReq.addHeader("X-Polar-App-Version", PMConfigConstants.CONFIG_VERSION);
			httpReq.addHeader("X-Polar-Device-Manufacturer", PMAppInfo.getInstance().getManufacturer());
			httpReq.addHeader("X-Polar-Device-OS-Version", PMAppInfo.getInstance().getOSVersion());
			httpReq.addHeader("X-Polar-Device-Model", PMAppInfo.getInstance().getDevice());
			httpReq.addHeader("X-Polar-Screen-Width", Integer.toString(PMAppInfo.getInstance().getDisplayWidth()));
			httpReq.addHeader("X-Polar-Screen-Height", Integer.toString(PMAppInfo.getInstance().getDisplayHeight()));
			httpReq.addHeader("X-Polar-User", PolarConfigEngine.getInstance().getUID());
			httpReq.addHeader("X-Polar-Carrier", PMAppInfo.getInstance().getCarrier());
		}
	}

	/**
	 * Posts a log as a UTF-8 form with five fields. It returns true only on HTTP 200; any
	 * exception, including a network failure, is caught and leaves the result false.
	 */
	public static boolean sendDebugEmail(String emailAddress, String log, String fileName, String subject) {
		boolean status = false;

		try {
			HttpClient httpclient = new DefaultHttpClient();

			String postURLString = "http://mail-relay.example/dev/maillog/post.php";

			List<NameValuePair> nameValuePostBody = new ArrayList<NameValuePair>();
			nameValuePostBody.add(new BasicNameValuePair("subject", subject));
			nameValuePostBody.add(new BasicNameValuePair("attachment_file_name", fileName));
			nameValuePostBody.add(new BasicNameValuePair("body_text", "See file attached."));
			nameValuePostBody.add(new BasicNameValuePair("address", emailAddress));
			nameValuePostBody.add(new BasicNameValuePair("log", log));

			HttpPost httpPost = new HttpPost(postURLString);
			// UTF-8 form encoding percent-escapes the log text, so logs with newlines or non-ASCII
			// characters survive the post.
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePostBody, HTTP.UTF_8);
			httpPost.setEntity(formEntity);

			HttpResponse response = httpclient.execute(httpPost);

			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				status = true;
			}
		} catch (Exception ex) {
		}

		return status;
	}

	/**
	 * Jackson fills this holder through its setters for the JSON fields code, id, message and
	 * resource. A JSON field without a matching setter would make readValue fail.
	 */
	private static class NetworkError {
		String _code;
		String _id;
		String _message;
		String _resource;

		public void setId(String id) {
			_id = id;
		}

		public void setCode(String code) {
			_code = code;
		}

		public void setMessage(String message) {
			_message = message;
		}

		public void setResource(String resource) {
			_resource = resource;
		}
	}
}
