/*
 * Holds the app's shared literal values as static final fields, grouped into nested classes by
 * concern: preference and JSON keys, analytics and network parameter names, intent extras, timing
 * and size numbers, view identifiers and broadcast action strings. None of it has state or
 * behaviour; callers read the fields directly. The eventFilters strings build on
 * PMAppConfig.APP_PACKAGE_NAME. Several groups reuse a field name for different strings, so the
 * enclosing class decides which value a reference gets.
 */
package com.velvotro.android.phoenix.utility.constants;

import com.velvotro.android.phoenix.configuration.PMAppConfig;

/**
 * Defines constants used by various classes.
 */
public class PMConstants {

	/**
	 * Constants used to define twitter preferences.
	 */
	public static final class twitterPrefs {
		/**
		 * TWITTER_PREFS names the preference store itself, while the three _KEY strings below are
		 * entries within it; each key's value is spelled the same as its constant name.
		 */
		public static final String TWITTER_PREFS = "twitterPrefs";
		public static final String TWITTER_ACCESS_TOKEN_KEY = "TWITTER_ACCESS_TOKEN_KEY";
		public static final String TWITTER_ACCESS_TOKEN_SECRET_KEY = "TWITTER_ACCESS_TOKEN_SECRET_KEY";
		public static final String TWITTER_USER_NAME_KEY = "TWITTER_USER_NAME_KEY";
	}
	
	/**
	 * Constants representing times in milliseconds.
	 */
	public static final class times {

		public static final int THIRTY_SECONDS = 30000;
		/**
		 * Derived values chain from THIRTY_SECONDS: ONE_MINUTE is 30000 * 2 = 60000 ms and
		 * FIFTEEN_MINUTES is 60000 * 15 = 900000 ms, well inside int range.
		 */
		public static final int ONE_MINUTE = THIRTY_SECONDS * 2;
		public static final int FIFTEEN_MINUTES = ONE_MINUTE * 15;
	}
	
	/**
	 * Constants representing various file sizes.
	 */
	public static final class sizes {
		public static final int ONE_K = 1024;
		/**
		 * 1024 * 8 = 8192 bytes.
		 */
		public static final int EIGHT_K = ONE_K * 8;
	}

	/**
	 * Constants representing the viewTypes of a section.
	 */
	public static final class viewTypes {
		/**
		 * These are string identifiers; viewObj.TABS below is a separate int code and is not
		 * interchangeable with TABS here.
		 */
		public static final String LINEAR = "linear";
		public static final String VLINEAR = "vlinear";
		public static final String TABS = "tabs";
		public static final String VLIST = "vlist";
	}
	
	/**
	 * Constants used to define analytics data elements.
	 */
	public static final class analytics {
		public static final String EVENTS = "events";
		public static final String ONLINE = "online";
		/**
		 * The value is "analyticsJSON", not "jsonKey", so code must use the constant rather than
		 * retyping a guess from its name.
		 */
		public static final String JSON_KEY = "analyticsJSON";
		/**
		 * EVENT and EVENTS above are distinct keys differing only by the trailing s.
		 */
		public static final String EVENT = "event";
		public static final String TYPE = "type";
		public static final String COMPONENT = "component";
		public static final String ACTION = "action";
		public static final String PAGE_NUMBER = "pageNumber";
		public static final String TOTAL_PAGES = "totalPages";
		public static final String METHOD = "method";
		public static final String ORDINAL = "ordinal";
		public static final String IMAGE_ID = "imageID";
		public static final String TWEET_ID = "tweetID";
		public static final String VIDEO_STUB_ID = "videoStubID";
		public static final String ARTICLE_STUB_ID = "articleStubID";
		/**
		 * Spelled "galleryID" with capital ID, unlike extras.GALLERY_ID ("galleryId"); the two
		 * keys never match each other.
		 */
		public static final String GALLERY_ID = "galleryID";
		public static final String AD_ID = "adID";
		public static final String AD_TYPE = "adType";
		public static final String AD_LOCATION = "adLocation";
		public static final String SECTION_ID = "sectionID";
		public static final String TIME_SPENT = "timeSpent";
		public static final String PROVIDER_NAME = "providerName";
		public static final String TIMESTAMP = "timestamp";
		public static final String PUBLICATION = "publication";
		public static final String USERHASH = "userhash";
		public static final String DEVICE_IP_ADDRESS = "deviceIPAddress";
		/**
		 * This is the key "deviceType"; the top-level DEVICE_TYPE field holds the value "android".
		 */
		public static final String DEVICE_TYPE = "deviceType";
		public static final String DEVICE_MODEL = "deviceModel";
		public static final String CARRIER = "carrier";
		public static final String MNC = "mnc";
		public static final String MCC = "mcc";
		public static final String URL = "url";
		public static final String EMAIL = "email";
		public static final String UUID = "uuid";
	}

	/**
	 * Constant values used to determine a model attribute is true/false.
	 */
	public static final class modelValues {
		/**
		 * Booleans are carried as the strings "0" and "1", so comparisons must be string equality
		 * against these, not parsing to boolean.
		 */
		public static final String FALSE = "0";
		public static final String TRUE = "1";
	}
	
	/**
	 * Constant values used by the network layer.
	 */
	public static final class network {
		public static final String APP_SHORTNAME = "appShortname";
		public static final String APP_VERSION = "appVersion";
		public static final String BRAND = "brand";
		public static final String DISPLAY_WIDTH = "deviceWidth";
		public static final String DISPLAY_HEIGHT = "deviceHeight";
		public static final String LANGUAGE = "language";
		public static final String MANUFACTURER = "manufacturer";
		public static final String MODEL = "model";
		public static final String OS_VERSION = "osVersion";
		public static final String SDK_VERSION = "sdkVersion";
		public static final String UID = "uid";
		/**
		 * The only int in this group; it is a count, while every other entry is a parameter name.
		 */
		public static final int HTTP_REDIRECTS = 3;
	}
	
	/**
	 * Constant values used to handle common model attributes.
	 */
	public static final class commonModelAttributes {
		/**
		 * "_id" with underscore and "id" without are different columns; advertising.ID and
		 * twitterKeys._ID share the "_id" string.
		 */
		public static final String _ID = "_id";
		public static final String ID = "id";
	}

	/**
	 * Constant values used to define common extras.
	 */
	public static final class extras {
		// Stubs
		public static final String STUB_TYPE = "stubType";
		// Videos
		public static final String VIDEO_ID = "videoId";
		// Galleries
		public static final String GALLERY_ID = "galleryId";
		/**
		 * Gallery extras use lowercase "Id", matching none of the analytics "ID" keys.
		 */
		public static final String GALLERY_POSITION = "galleryPosition";
		// Sections
		public static final String SECTION_ID = "sectionId";
		public static final String SECTION_HREF = "sectionHref";
		/**
		 * SECTION_HREFS differs from SECTION_HREF only by the final s, so a typo silently reads
		 * the other extra.
		 */
		public static final String SECTION_HREFS = "sectionHrefs";
		public static final String ROOT_SECTIONS = "rootSections";
		// General
		public static final String RESOURCE_URL = "resourceUrl";
		public static final String SHARE = "share";
		/**
		 * Same "sectionHref" string as twitterKeys.SECTION_HREF, though defined separately.
		 */
		public static final String VIEW_TAG = "viewTag";
	}
	
	/**
	 * Constant values used to define debug info heading elements.
	 */
	public static final class debugInfo {
		/**
		 * Values are display headings with spaces and capitals rather than camelCase keys.
		 */
		public static final String DEBUG_LOG_TITLE 			= "Phoenix - Android";
		public static final String VERSION 					= "PLATFORM VERSION";
		public static final String APP_SHORT_NAME 			= "SHORTNAME";
		public static final String DEVICE					= "DEVICE";
		public static final String OS_VERSION				= "OS VERSION";
		public static final String ENVIRONMENT				= "ENVIRONMENT";
		public static final String SUB_HASH					= "SUBSCRIPTION HASH";
		public static final String PASSWORD					= "###polar";
	}
	
	/**
	 * Constant values used to define ad banner attributes
	 */
	public static final class advertising {
		/**
		 * TOP and BOTTOM are int positions, 0 and 1, while the remaining fields in this group are
		 * string keys.
		 */
		public static final int TOP = 0;
		public static final int BOTTOM = 1;
		public static final String ID = "_id";
		/**
		 * The value is "asHash", which is what any reader or writer of this key must use.
		 */
		public static final String ADS_HASH = "asHash";
		public static final String WEBSITE = "website";
		public static final String IMAGE_URL = "imageURL";
		public static final String BITMAP = "adBitmap";
		public static final String LINK_TAG = "ADLT";
	}
	
	/**
	 * Constant valued used to identify a viewObj
	 */
	public static final class viewObj {
		/**
		 * Stub codes run 1 to 4; ARTICLE_VIEW and TABS start at 11, leaving the gap between the
		 * two ranges.
		 */
		public static final int ARTICLE_STUB = 1;
		public static final int VIDEO_STUB = 2;
		public static final int GALLERY_STUB = 3;
		public static final int TWEET_STUB = 4;
		public static final int ARTICLE_VIEW = 11;
		public static final int TABS = 12;
	}

	/**
	 * Constant valued used to define event filters
	 */
	public static final class eventFilters {
		/**
		 * Each action is the app package name plus a dotted suffix, so every filter string changes
		 * together if that package name changes.
		 */
		public static final String CONFIG_TO_EDITORIAL_SECTION_CULL = PMAppConfig.APP_PACKAGE_NAME + ".configToEditorialSitemapSectionCull";
		public static final String SITEMAP_RECEIVED					= PMAppConfig.APP_PACKAGE_NAME + ".sitemapReceived";
		public static final String ACTIVATION_RECEIVED				= PMAppConfig.APP_PACKAGE_NAME + ".activationRecieved";
		public static final String ANALYTICS_SENT					= PMAppConfig.APP_PACKAGE_NAME + ".analyticsSent";
		public static final String TWITTER_DOWNLOAD					= PMAppConfig.APP_PACKAGE_NAME + ".twitterDownload";
		public static final String AD_CALLBACK						= PMAppConfig.APP_PACKAGE_NAME + ".adCallback";
		public static final String REFRESH_AD_CALLBACK				= PMAppConfig.APP_PACKAGE_NAME + ".refreshAdCallback";
	}
	

	/**
	 * Constant valued used to define static values used throughout the app
	 */

	public static final String SNAPSHOT_LOG_FILE					= "snapshot_file";
	/**
	 * The trailing dot means a name appended to it yields a dotted tag.
	 */
	public static final String BASE_LOG_TAG							= "com.melrerio.";
	/**
	 * Same name as analytics.DEVICE_TYPE but a different string: that one is the key, this is the
	 * literal "android".
	 */
	public static final String DEVICE_TYPE 							= "android";

	
	/**
	 * Constants used to define twitter object keys.
	 */
	public static final class twitterKeys {
		/**
		 * ID and _ID differ only by the underscore and name separate fields.
		 */
		public static final String ID = "id";
		public static final String _ID = "_id";
		public static final String CREATED_AT = "created_at";
		public static final String FROM_USER = "from_user";
		public static final String PROFILE_IMAGE_URL = "profile_image_url";
		public static final String TEXT = "text";
		public static final String SECTION_HREF = "sectionHref";
		public static final String USER = "user";
		public static final String NAME = "name";
		public static final String SCREEN_NAME = "screen_name";
		// TODO: need to confirm these strings and confirm they aren't used anywhere else
		public static final String RESULTS = "results";
		/**
		 * camelCase, unlike the snake_case keys above, so the spelling is not derivable from the
		 * others.
		 */
		public static final String TWEET_MODEL = "tweetModel";
	}

}
