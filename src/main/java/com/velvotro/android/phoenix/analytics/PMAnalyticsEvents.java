/*
 * Builds the JSON analytics events the app records, one static factory method per event kind, with
 * no shared state, so the methods can be called in any order and from any thread. Each method
 * reads the wall clock once and stores it as a "timestamp" in whole seconds. It then sets an
 * "event" name, usually a "type", and a "component" of "core", "ads" or "editorial", then copies
 * in the caller's identifiers. Methods that take a start time also add "timeSpent", the whole
 * seconds elapsed up to that same clock reading. A JSONException is logged rather than thrown, so
 * every method returns an object, though it may be only partly filled.
 */
package com.velvotro.android.phoenix.analytics;

import com.velvotro.android.phoenix.utility.tools.PMLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PMAnalyticsEvents {
	
	/**
	 * Closes a root-section page view. The int sectionID is stored as a JSON number, while the
	 * other page-view methods take sectionID as a String and store it as text.
	 */
	public static JSONObject makeRootNavEndEvent(long startTime, int sectionID){
		long endTime = System.currentTimeMillis();
		
		JSONObject navEndJSON = new JSONObject();		
		
		try {
			// Dividing by 1000.0 before rounding gives the nearest second rather than truncating.
			// For example, 1700000000499 ms rounds to "1700000000" and 1700000000500 ms rounds to
			// "1700000001". The value is stored as a String, not a number.
			navEndJSON.put("timestamp", String.valueOf(Math.round(endTime/1000.0)));
			navEndJSON.put("event", "pageView");
			// This is integer division of milliseconds, so the fraction is dropped. A 2999 ms
			// visit reports "2", and anything under a second reports "0". startTime must come from
			// System.currentTimeMillis for the difference to mean anything.
			navEndJSON.put("timeSpent", String.valueOf((endTime-startTime)/1000));
			navEndJSON.put("type", "root");
			navEndJSON.put("sectionID", sectionID);			
			navEndJSON.put("component", "core");
		} catch (JSONException jsonEx) {
			// Keys put before the failing call stay in the returned object. The caller gets no
			// error signal beyond this log line.
			PMLog.e("PMAnalyticsEvents/makeRootNavEndEvent: JSON Error ->", jsonEx);
		}		
		return navEndJSON;
	}
	
	/**
	 * A point-in-time event with no duration, so it takes no start time.
	 */
	public static JSONObject makeAppOpenEvent(){
		long timestamp = System.currentTimeMillis();
		
		JSONObject appOpenJSON = new JSONObject();		
		
		try {
			appOpenJSON.put("timestamp", String.valueOf(Math.round(timestamp/1000.0)));
			appOpenJSON.put("event", "appOpen");
			appOpenJSON.put("component", "core");
		} catch (JSONException jsonEx) {
			PMLog.e("PMAnalyticsEvents/makeAppOpenEvent: JSON Error ->", jsonEx);
		}		
		return appOpenJSON;
	}
	
	/**
	 * Pairs with an earlier open time that the caller keeps. Here startTime is the moment the app
	 * was opened, and timeSpent is the session length in whole seconds.
	 */
	public static JSONObject makeAppCloseEvent(long startTime){
		long endTime = System.currentTimeMillis();
		
		JSONObject appCloseJSON = new JSONObject();		
		
		try {
			appCloseJSON.put("timestamp", String.valueOf(Math.round(endTime/1000.0)));
			appCloseJSON.put("event", "appClose");
			appCloseJSON.put("timeSpent", String.valueOf((endTime-startTime)/1000));
			appCloseJSON.put("component", "core");
		} catch (JSONException jsonEx) {
			PMLog.e("PMAnalyticsEvents/makeAppCloseEvent: JSON Error ->", jsonEx);
		}		
		return appCloseJSON;
	}
	
	/**
	 * Every field except timestamp is fixed, so "method" is always "email" whatever channel the
	 * user actually picked.
	 */
	public static JSONObject makeSendAppToFriendEvent(){
		long timestamp = System.currentTimeMillis();
		
		JSONObject sendAppToFriendJSON = new JSONObject();		
		
		try {
			sendAppToFriendJSON.put("timestamp", String.valueOf(Math.round(timestamp/1000.0)));
			sendAppToFriendJSON.put("event", "appInteraction");
			sendAppToFriendJSON.put("type", "sendAppToFriend");
			sendAppToFriendJSON.put("action", "click");
			sendAppToFriendJSON.put("method", "email");
			sendAppToFriendJSON.put("component", "core");
		} catch (JSONException jsonEx) {
			PMLog.e("PMAnalyticsEvents/makeSendAppToFriendEvent: JSON Error ->", jsonEx);
		}		
		return sendAppToFriendJSON;
	}
	
	/**
	 * Same shape as the send-to-friend event, with only "type" changed to "sendAppFeedback".
	 */
	public static JSONObject makeSendAppFeedbackEvent(){
		long timestamp = System.currentTimeMillis();
		
		JSONObject sendAppFeedbackJSON = new JSONObject();		
		
		try {
			sendAppFeedbackJSON.put("timestamp", String.valueOf(Math.round(timestamp/1000.0)));
			sendAppFeedbackJSON.put("event", "appInteraction");
			sendAppFeedbackJSON.put("type", "sendAppFeedback");
			sendAppFeedbackJSON.put("action", "click");
			sendAppFeedbackJSON.put("method", "email");
			sendAppFeedbackJSON.put("component", "core");
		} catch (JSONException jsonEx) {
			PMLog.e("PMAnalyticsEvents/makeSendAppFeedbackEvent: JSON Error ->", jsonEx);
		}		
		return sendAppFeedbackJSON;
	}
	
	/**
	 * Opening half of a foreground/background pair. The caller keeps its own start time, because
	 * this method stores no duration.
	 */
	public static JSONObject makeAppForegroundEvent(){
		long timestamp = System.currentTimeMillis();
		
		JSONObject appForegroundJSON = new JSONObject();		
		
		try {
			appForegroundJSON.put("timestamp", String.valueOf(Math.round(timestamp/1000.0)));
			appForegroundJSON.put("event", "appForeground");
			appForegroundJSON.put("component", "core");
		} catch (JSONException jsonEx) {
			PMLog.e("PMAnalyticsEvents/makeAppForegroundEvent: JSON Error ->", jsonEx);
		}		
		return appForegroundJSON;
	}
	
	/**
	 * The caller passes the time the app came to the foreground. timeSpent is then the foreground
	 * stretch, truncated to whole seconds.
	 */
	public static JSONObject makeAppBackgroundEvent(long startTime){
		long endTime = System.currentTimeMillis();
		
		JSONObject appBackgroundJSON = new JSONObject();		
		
		try {
			appBackgroundJSON.put("timestamp", String.valueOf(Math.round(endTime/1000.0)));
			appBackgroundJSON.put("event", "appBackground");
			appBackgroundJSON.put("timeSpent", String.valueOf((endTime-startTime)/1000));
			appBackgroundJSON.put("component", "core");
		} catch (JSONException jsonEx) {
			PMLog.e("PMAnalyticsEvents/makeAppBackgroundEvent: JSON Error ->", jsonEx);
		}		
		return appBackgroundJSON;
	}
	
	/**
	 * Records an ad click. "type" is hard-coded to "click", and unlike the other events,
	 * "component" is "ads".
	 */
	public static JSONObject makeAdInteractionEvent(String adLocation, String adId, String adType){
		long timestamp = System.currentTimeMillis();
		
		JSONObject adInteractionJSON = new JSONObject();		
		
		try {
			adInteractionJSON.put("timestamp", String.valueOf(Math.round(timestamp/1000.0)));
			adInteractionJSON.put("event", "adInteraction");
			adInteractionJSON.put("type", "click");
			// With Android's org.json, putting a null value removes the key. So a null adId,
			// adType or adLocation leaves that key out of the event rather than storing null.
			adInteractionJSON.put("adID", adId);
			adInteractionJSON.put("adType", adType);
			adInteractionJSON.put("adLocation", adLocation);
			adInteractionJSON.put("component", "ads");
		} catch (JSONException jsonEx) {
			PMLog.e("PMAnalyticsEvents/makeAdInteractionEvent: JSON Error ->", jsonEx);
		}		
		return adInteractionJSON;
	}
	
	/**
	 * Has the same fields as makeAdInteractionEvent without "type", and the event is
	 * "adImpression".
	 */
	public static JSONObject makeAdImpressionEvent(String adLocation, String adId, String adType){
		// The timestamp is taken when the event object is built, so it reflects when this method
		// runs, not when the ad actually appeared.
		long timestamp = System.currentTimeMillis();
		
		JSONObject adImpressionJSON = new JSONObject();		
		
		try {
			adImpressionJSON.put("timestamp", String.valueOf(Math.round(timestamp/1000.0)));
			adImpressionJSON.put("event", "adImpression");
			adImpressionJSON.put("adID", adId);
			adImpressionJSON.put("adType", adType);
			adImpressionJSON.put("adLocation", adLocation);
			adImpressionJSON.put("component", "ads");
		} catch (JSONException jsonEx) {
			PMLog.e("PMAnalyticsEvents/makeAdImpressionEvent: JSON Error ->", jsonEx);
		}		
		return adImpressionJSON;
	}
	
	/**
	 * Closes an article page view. endTime drives both timestamp and timeSpent, so the two always
	 * agree.
	 */
	public static JSONObject makeArticleViewEvent(long startTime, String sectionID, String articleStubID, int pageNumber, int totalPages){
		long endTime = System.currentTimeMillis();
		
		JSONObject articleViewEventJSON = new JSONObject();		
		
		try {
			articleViewEventJSON.put("timestamp", String.valueOf(Math.round(endTime/1000.0)));
			articleViewEventJSON.put("event", "pageView");
			articleViewEventJSON.put("timeSpent", String.valueOf((endTime-startTime)/1000));
			articleViewEventJSON.put("type", "article");
			articleViewEventJSON.put("component", "editorial");
			articleViewEventJSON.put("sectionID", sectionID);			
			articleViewEventJSON.put("articleStubID", articleStubID);
			// Page counts are stored as decimal strings with no range check. For example, page 3
			// of 10 becomes "3" and "10", and a page number above the total passes through
			// unchanged.
			articleViewEventJSON.put("pageNumber", Integer.toString(pageNumber));
			articleViewEventJSON.put("totalPages", Integer.toString(totalPages));

		} catch (JSONException jsonEx) {
			PMLog.e("PMAnalyticsEvents/makeArticleViewEvent: JSON Error ->", jsonEx);
		}		
		return articleViewEventJSON;
	}
	
	/**
	 * A point event with no duration. The URL is stored exactly as given, and a null URL drops the
	 * "url" key.
	 */
	public static JSONObject makeVisitUrlEvent(String articleStubID, String visitUrl){
		long timestamp = System.currentTimeMillis();
		
		JSONObject visitUrlEventJSON = new JSONObject();		
		
		try {
			visitUrlEventJSON.put("timestamp", String.valueOf(Math.round(timestamp/1000.0)));
			visitUrlEventJSON.put("event", "articleInteraction");
			visitUrlEventJSON.put("type", "visitURL");
			visitUrlEventJSON.put("articleStubID", articleStubID);
			visitUrlEventJSON.put("url", visitUrl);
			visitUrlEventJSON.put("component", "editorial");
		} catch (JSONException jsonEx) {
			PMLog.e("PMAnalyticsEvents/makeVisitUrlEvent: JSON Error ->", jsonEx);
		}		
		return visitUrlEventJSON;
	}
	
	/**
	 * Closes a view of a gallery's index. Its type "galleryIndex" separates it from single-image
	 * views, which share the "pageView" event name.
	 */
	public static JSONObject makeGalleryViewEvent(long startTime, String sectionID, String galleryID){
		long endTime = System.currentTimeMillis();
		
		JSONObject galleryViewEventJSON = new JSONObject();		
		
		try {
			galleryViewEventJSON.put("timestamp", String.valueOf(Math.round(endTime/1000.0)));
			galleryViewEventJSON.put("event", "pageView");
			galleryViewEventJSON.put("timeSpent", String.valueOf((endTime-startTime)/1000));
			galleryViewEventJSON.put("type", "galleryIndex");
			galleryViewEventJSON.put("galleryID", galleryID);
			galleryViewEventJSON.put("sectionID", sectionID);
			galleryViewEventJSON.put("component", "editorial");
		} catch (JSONException jsonEx) {
			PMLog.e("PMAnalyticsEvents/makeGalleryViewEvent: JSON Error ->", jsonEx);
		}		
		return galleryViewEventJSON;
	}

	/**
	 * Like the gallery index view, but the type is "galleryImage" and "imageID" is added, so one
	 * gallery can yield many of these, one per image shown.
	 */
	public static JSONObject makeGalleryImageViewEvent(long startTime, String sectionID, String galleryID, String imageID){
		long endTime = System.currentTimeMillis();
		
		JSONObject galleryViewEventJSON = new JSONObject();		
		
		try {
			galleryViewEventJSON.put("timestamp", String.valueOf(Math.round(endTime/1000.0)));
			galleryViewEventJSON.put("event", "pageView");
			galleryViewEventJSON.put("timeSpent", String.valueOf((endTime-startTime)/1000));
			galleryViewEventJSON.put("type", "galleryImage");
			galleryViewEventJSON.put("galleryID", galleryID);
			galleryViewEventJSON.put("imageID", imageID);
			galleryViewEventJSON.put("sectionID", sectionID);
			galleryViewEventJSON.put("component", "editorial");
		} catch (JSONException jsonEx) {
			PMLog.e("PMAnalyticsEvents/makeGalleryImageViewEvent: JSON Error ->", jsonEx);
		}		
		return galleryViewEventJSON;
	}
	
	/**
	 * Unlike the other page views, the duration is not computed here. The caller supplies
	 * videoTime already measured, and no startTime is read.
	 */
	public static JSONObject makeVideoViewTrackingEvent(long videoTime, String videoStubID, String sectionID){
		long endTime = System.currentTimeMillis();
		
		JSONObject videoViewEventJSON = new JSONObject();		
		
		try {
			videoViewEventJSON.put("timestamp", String.valueOf(Math.round(endTime/1000.0)));
			videoViewEventJSON.put("event", "pageView");
			// videoTime is stored as a JSON number exactly as passed, with no division by 1000.
			// Every other "timeSpent" is a string of whole seconds, so the caller's units pass
			// straight through.
			videoViewEventJSON.put("timeSpent", videoTime);
			videoViewEventJSON.put("type", "video");
			videoViewEventJSON.put("videoStubID", videoStubID);
			videoViewEventJSON.put("sectionID", sectionID);
			videoViewEventJSON.put("component", "editorial");
		} catch (JSONException jsonEx) {
			PMLog.e("PMAnalyticsEvents/makeVideoViewTrackingEvent: JSON Error ->", jsonEx);
		}		
		return videoViewEventJSON;
	}
	
	/**
	 * The tweetStubID argument is written under the key "tweetID", not "tweetStubID".
	 */
	public static JSONObject makeTweetViewEndEvent(long startTime, String tweetStubID, String sectionID){
		long endTime = System.currentTimeMillis();
		
		JSONObject tweetViewEventJSON = new JSONObject();		
		
		try {
			tweetViewEventJSON.put("timestamp", String.valueOf(Math.round(endTime/1000.0)));
			tweetViewEventJSON.put("event", "pageView");
			tweetViewEventJSON.put("timeSpent", String.valueOf((endTime-startTime)/1000));
			tweetViewEventJSON.put("type", "tweet");
			tweetViewEventJSON.put("tweetID", tweetStubID);
			tweetViewEventJSON.put("sectionID", sectionID);
			tweetViewEventJSON.put("component", "editorial");
		} catch (JSONException jsonEx) {
			PMLog.e("PMAnalyticsEvents/makeTweetViewEndEvent: JSON Error ->", jsonEx);
		}		
		return tweetViewEventJSON;
	}
	
	/**
	 * Although it measures time on a screen, this is sent as an "appInteraction" event, not a
	 * "pageView". startTime is when the about screen opened.
	 */
	public static JSONObject makeAboutEndEvent(long startTime){
		
		long endTime = System.currentTimeMillis();
		
		JSONObject aboutEndJSON = new JSONObject();		
		
		try {
			aboutEndJSON.put("timestamp", String.valueOf(Math.round(endTime/1000.0)));
			aboutEndJSON.put("event", "appInteraction");
			aboutEndJSON.put("timeSpent", String.valueOf((endTime-startTime)/1000));
			aboutEndJSON.put("type", "about");			
			aboutEndJSON.put("component", "core");
		} catch (JSONException jsonEx) {
			PMLog.e("PMAnalyticsEvents/makeAboutEndEvent: JSON Error ->", jsonEx);
		}		
		return aboutEndJSON;
	}
	
	/**
	 * The caller's action string is stored as given, with no check against a fixed set of values.
	 */
	public static JSONObject makeRateAppEvent(String action){
		
		long endTime = System.currentTimeMillis();
		
		JSONObject rateAppJSON = new JSONObject();		
		
		try {
			rateAppJSON.put("timestamp", String.valueOf(Math.round(endTime/1000.0)));
			rateAppJSON.put("event", "appInteraction");
			rateAppJSON.put("action", action);
			rateAppJSON.put("type", "rateApp");
			rateAppJSON.put("component", "core");
		} catch (JSONException jsonEx) {
			PMLog.e("PMAnalyticsEvents/makeRateAppEvent: JSON Error ->", jsonEx);
		}		
		return rateAppJSON;
	}
	    
    /**
     * The new orientation goes into the "action" field. The event is an "articleInteraction" tied
     * to the article by articleStubID.
     */
    public static JSONObject makeChangeOrientationArticle(String articleStubID, String newOrientation){
        
        long endTime = System.currentTimeMillis();
        
        JSONObject changeOrientationJSON = new JSONObject();     
        
        try {
            changeOrientationJSON.put("timestamp", String.valueOf(Math.round(endTime/1000.0)));
            changeOrientationJSON.put("event", "articleInteraction");
            changeOrientationJSON.put("action", newOrientation);
            changeOrientationJSON.put("type", "changeOrientation");
            changeOrientationJSON.put("articleStubID", articleStubID);
            changeOrientationJSON.put("component", "editorial");
        } catch (JSONException jsonEx) {
            PMLog.e("PMAnalyticsEvents/makeChangeOrientationArticle: JSON Error ->", jsonEx);
        }       
        return changeOrientationJSON;
    }
    
    /**
     * The gallery counterpart of the article orientation event. It stores the gallery's id under
     * "galleryID" and uses the "galleryInteraction" event name.
     */
    public static JSONObject makeChangeOrientationGallery(String galleryStubID, String newOrientation){
        
        long endTime = System.currentTimeMillis();
        
        JSONObject changeOrientationJSON = new JSONObject();     
        
        try {
            changeOrientationJSON.put("timestamp", String.valueOf(Math.round(endTime/1000.0)));
            changeOrientationJSON.put("event", "galleryInteraction");
            changeOrientationJSON.put("action", newOrientation);
            changeOrientationJSON.put("type", "changeOrientation");
            changeOrientationJSON.put("galleryID", galleryStubID);
            changeOrientationJSON.put("component", "editorial");
        } catch (JSONException jsonEx) {
            PMLog.e("PMAnalyticsEvents/makeChangeOrientationGallery: JSON Error ->", jsonEx);
        }       
        return changeOrientationJSON;
    }

    /**
     * For the same arguments and clock reading, this yields exactly the same keys and values as
     * makeGalleryViewEvent. Receivers cannot tell which of the two built an event.
     */
    public static JSONObject makeGalleryIndexOverviewEvent(long startTime, String sectionID, String galleryID){

        long endTime = System.currentTimeMillis();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("timestamp", String.valueOf(Math.round(endTime/1000.0)));
            jsonObject.put("event", "pageView");
            jsonObject.put("timeSpent", String.valueOf((endTime-startTime)/1000));
            jsonObject.put("type", "galleryIndex");
            jsonObject.put("galleryID", galleryID);
            jsonObject.put("sectionID", sectionID);
            jsonObject.put("component", "editorial");
        } catch (JSONException e) {
            PMLog.e("PMAnalyticsEvents/makeGalleryIndexOverviewEvent: JSON Error ->", e);
        }

        return jsonObject;
    }

    /**
     * "type" is fixed to "navigate", and the caller's action string says which way the user moved.
     * No start time is taken, so this is a point event with no duration.
     */
    public static JSONObject makeGalleryInteractionEvent(String galleryStubID, String action) {
        long timestamp = System.currentTimeMillis();

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("timestamp", String.valueOf(Math.round(timestamp/1000.0)));
            jsonObject.put("event", "galleryInteraction");
            jsonObject.put("action", action);
            jsonObject.put("type", "navigate");
            jsonObject.put("galleryID", galleryStubID);
            jsonObject.put("component", "editorial");
        } catch (JSONException e) {
            PMLog.e("PMAnalyticsEvents/makeGalleryInteractionEvent: JSON Error ->", e);
        }

        return jsonObject;
    }
	
}
