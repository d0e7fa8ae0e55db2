/*
 * Holds the config engine's shared constants: the preferences file name, the server and path
 * settings that PolarConfigEngine joins into request URLs, content driver names and their integer
 * codes, ad driver and ad location names, and the keys used for JSON fields, database columns and
 * preference entries. The static block fills driverTypesRefs when the class is first loaded, so
 * the table is ready before any lookup.
 */
package com.melrerio.config.configuration;

import java.util.Hashtable;

public class PMConfigConstants {
    //Strings
    public static final String CONFIG_PREFS = "configPrefs";
	
	/**
	 * These four fields are not final. PolarConfigEngine.runtimeSwap replaces HOSTNAME with the
	 * "configHostname" entry from the "runtimeStore" preferences when that entry exists. Because
	 * the field is static, the new host applies to every URL built afterwards but not to requests
	 * already started.
	 */
	public static String HOSTNAME = "https://config-server.example";
	/**
	 * Version, format and language go into the request paths. With these defaults and shortname
	 * "news", getSiteMap builds HOSTNAME + "/config/v1.0.2/json/news/android/en/sitemap", while
	 * activate leaves the language segment out.
	 */
	public static String CONFIG_VERSION = "v1.0.2";
	public static String CONFIG_LANGUAGE = "en";
	public static String CONFIG_FORMAT = "json";
    
    //Driver Type References
    public static Hashtable<String,Integer> driverTypesRefs = new Hashtable<String, Integer>();
    
    static {
        // Each entry pairs a driver name with its code; for example, "CMSDriver" maps to 4.
        // Hashtable.get returns null for a name that is not in the table, so unboxing the result
        // straight to int would throw.
        driverTypesRefs.put(driverTypes.ARTICLE_FEED_DRIVER, driverTypesInt.ARTICLE_FEED_DRIVER);
        driverTypesRefs.put(driverTypes.CMS_FEED_DRIVER, driverTypesInt.CMS_FEED_DRIVER);
        driverTypesRefs.put(driverTypes.CONTAINER_DRIVER, driverTypesInt.CONTAINER_DRIVER);
        driverTypesRefs.put(driverTypes.GALLERY_FEED_DRIVER, driverTypesInt.GALLERY_FEED_DRIVER);
        driverTypesRefs.put(driverTypes.VIDEO_FEED_DRIVER, driverTypesInt.VIDEO_FEED_DRIVER);
        driverTypesRefs.put(driverTypes.TWITTER_DRIVER, driverTypesInt.TWITTER_DRIVER);
        driverTypesRefs.put(driverTypes.LINK_DRIVER, driverTypesInt.LINK_DRIVER);
    }

    
    /**
     * Each driver has one code from 1 to 7, and these are the values stored in driverTypesRefs.
     * Adding a driver needs a code here, a name in driverTypes and a put in the static block.
     */
    public static final class driverTypesInt{
    	public static final int ARTICLE_FEED_DRIVER = 1;
        public static final int CONTAINER_DRIVER = 2;
        public static final int TWITTER_DRIVER = 3;
        public static final int CMS_FEED_DRIVER = 4;
        public static final int VIDEO_FEED_DRIVER = 5;
        public static final int GALLERY_FEED_DRIVER = 6;
        public static final int LINK_DRIVER = 7;
    	
    }

    /**
     * These strings are the keys of driverTypesRefs. CMS_FEED_DRIVER holds "CMSDriver", whose form
     * differs from its constant name, so match on the string value.
     */
    public static final class driverTypes{
        //Driver Types
        public static final String ARTICLE_FEED_DRIVER = "ArticleFeedDriver";
        public static final String CONTAINER_DRIVER = "ContainerDriver";
        public static final String TWITTER_DRIVER = "TwitterDriver";
        public static final String CMS_FEED_DRIVER = "CMSDriver";
        public static final String VIDEO_FEED_DRIVER = "VideoFeedDriver";
        public static final String GALLERY_FEED_DRIVER = "GalleryFeedDriver";
        public static final String LINK_DRIVER = "LinkDriver";

    }

    /**
     * Ad driver names are kept apart from driverTypes and have no integer codes in
     * driverTypesRefs.
     */
    public static final class adDriver{
        //Ad Drivers
        public static final String DART_DRIVER = "DartAdDriver";
        public static final String GOOGLE_DRIVER = "GoogleAdDriver";
        public static final String MOCEAN_DRIVER = "MOceanAdDriver";
    }

    /**
     * These hold the same strings as modelAttributes.TOP and BOTTOM. That suits the location
     * column, which together with sectionId keys the section placement table in PMConfigDBConfig.
     */
    public static final class adLocations{
        //Ad Locations
        public static final String TOP = "top";
        public static final String BOTTOM = "bottom";
    }
    /**
     * Model Attributes
     */
    public static final class modelAttributes{
        //Model Attributes
        public static final String APP = "app";
        public static final String INBOX = "inbox";
        public static final String MORE = "more";
        public static final String SHARE = "share";
        /**
         * _id, name, href, driver_type, _parent and _ordinal match the column names of the section
         * table created in PMConfigDBConfig, so the same constants can name both fields and
         * columns.
         */
        public static final String _ID = "_id";
        public static final String NAME = "name";
        public static final String HREF = "href";
        public static final String DRIVER_TYPE = "driver_type";
        public static final String PARENT = "_parent";
        public static final String ORDINAL = "_ordinal";
        public static final String ID = "id";
        public static final String TOP = "top";
        public static final String BOTTOM = "bottom";
        public static final String USER = "user";
        public static final String SECTIONS = "sections";
        public static final String SECTION = "section";
        public static final String SECTION_ID = "sectionId";
        public static final String LOCATION = "location";
        public static final String DISCOVERY = "discovery";
        public static final String HAS_KEYWORDS = "hasKeywords";
        public static final String KEYWORD = "keyword";
        public static final String KEYWORDS = "keywords";
        public static final String TYPE = "type";
        public static final String KEY = "key";
        public static final String AD_UNIT_ID = "adUnitId";
        public static final String SITE = "site";
        public static final String ZONE = "zone";
        public static final String DRIVER_ID = "driverId";
        public static final String DEVICETYPE = "deviceType";
        public static final String SECTION_PLACEMENTS = "sectionPlacements";
        public static final String SPECIAL_PLACEMENTS = "specialPlacements";
        public static final String UID = "uid";
        public static final String SID = "sid";
        /**
         * This shares the value "hasKeywords" with HAS_KEYWORDS, so both constants address the
         * same key.
         */
        public static final String KEYWORDS_ID = "hasKeywords";
        public static final String PHONE_NUMBER = "phone_number";
        public static final String DEVICE = "device";
        public static final String MANUFACTURER = "manufacturer";
        public static final String MODEL = "model";
        public static final String MNC = "mnc";
        public static final String MCC = "mcc";
        public static final String OS_VERSION = "os_version";
        public static final String CARRIER = "carrier";
        public static final String CONTENT_HREF = "contentHref";
        public static final String LAYOUT = "layout";
        public static final String URL = "url";
        public static final String SHOW_DATE = "showDate";
        public static final String DRIVER = "driver";
        public static final String VIEW = "view";
        public static final String ICON = "icon";
        public static final String ITEMS_ON_MORE = "itemsOnMore";
        public static final String ITEMS_ON_COVER = "itemsOnCover";
        public static final String APP_STORE_KEY = "appStoreKey";
        public static final String VERSION = "version";
        public static final String MIN_CLIENT_VERSION = "minClientVersion";
        public static final String LATEST_CLIENT_VERSION = "latestClientVersion";
        public static final String UPGRADE_CLIENT_URL = "upgradeClientUrl";
        public static final String INITIAL_OPENS = "initialOpens";
        public static final String INITIAL_PHRASE = "initialPhrase";
        public static final String LATER_OPENS = "laterOpens";
        public static final String LATER_PHRASE = "laterPhrase";
        public static final String HAS_SHOWN = "hasShown";
        /**
         * This is the preference key for the open count that incrementAppRatingOpens reads with a
         * default of 0 and writes back one higher, so the first call stores 1.
         */
        public static final String CURRENT_OPENS = "currentOpens";
        public static final String HIDE_APP_RATING = "hideAppRating";
        public static final String SOURCE = "source";
        public static final String SOURCE_PARAM = "source_param";
        public static final String SOURCE_TYPE = "source_type";
        public static final String FIRST_OPEN = "first_open";

    }
}
