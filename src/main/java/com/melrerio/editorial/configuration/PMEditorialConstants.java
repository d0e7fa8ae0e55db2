package com.melrerio.editorial.configuration;

import java.util.Hashtable;

/**
 * 
 * @category PM
 * <p><h3>PMEditorialConstants</h3></p>
 * The PMEditorialConstants class is a data store of the constants necessary
 * for the Editorial Module.
 * 
 *
 */

public class PMEditorialConstants {
	/* PU */
	public static final String HOSTNAME = "http://editorial.example";
	
	/* PU */
	public static final Hashtable<String,Integer> contentTypes = new Hashtable<String,Integer>();
	
	static {
		// These codes must stay equal to the typesRef constants, so looking up a types string here
		// gives the same number as the matching typesRef field.
		contentTypes.put("article", 1);
		// Hashtable.get returns null for a type string not put here, so callers must handle an
		// unknown type.
		contentTypes.put("video", 2);
		// Adding a content type means adding it here, in types and in typesRef together.
		contentTypes.put("gallery", 3);
	}
	
	/* PU */
	public static final class types {
		/* PU */
		public static final String ARTICLE = "article";
		
		/* PU */
		public static final String VIDEO = "video";
		
		/* PU */
		public static final String GALLERY = "gallery";
	}
	
	/* PU */
	public static final class typesRef {
		/* PU */
		public static final int ARTICLE = 1;
		
		/* PU */
		public static final int VIDEO = 2;
		
		/* PU */
		public static final int GALLERY = 3;
	}
	
	/**
	 * The value "video" appears both here and in types, so a bare "video" string alone does not
	 * tell which set it came from.
	 */
	public static final class contentItemTypes {
		/* PU */
		public static final String IMAGE = "image";
		
		/* PU */
		public static final String PLAIN = "plain";
		
		/* PU */
		public static final String VIDEO = "video";
		
		/* PU */
		public static final String HTML = "html";
	}
	
	/* PU */
	public static final class modelAttributes {
		/* PU */
		public static final String _ID = "_id";
		
		/* PU */
		public static final String ID = "id";
		
		/* PU */
		public static final String UPDATE_TIME = "ut";
		/* PU */
		public static final String TYPE  = "type";
		
		/* PU */
		public static final String SECTION_HREF = "sectionHref";
		
		/* PU */
		public static final String RESOURCE_HREF = "resourceHref";
		
		/* PU */
		public static final String HREF = "href";
		
		/* PU */
		public static final String TITLE = "title";
		
		/* PU */
		public static final String SUMMARY = "summary";
		
		/* PU */
		public static final String PUBDATE = "pubDate";
		
		/* PU */
		public static final String AUTHOR = "author";
		
		/* PU */
		public static final String LINK = "link";
		
		/* PU */
		public static final String THUMB = "thumb";
		
		/* PU */
		public static final String PRIMARY_IMAGE = "primaryImage";
		
		/* PU */
		public static final String READ = "read";
		
		/* PU */
		public static final String ORDINAL = "ordinal";
		
		/* PU */
		public static final String META = "meta";
		
		/* PU */
		public static final String DATA = "data";
		
		/* PU */
		public static final String PROCESSED_HREF = "processedHref";
		
		/* PU */
		public static final String MEDIA_HREF = "mediaHref";
		
		/* PU */
		public static final String CAPTION = "caption";
		/* PU */
		public static final String ATTRIBUTION = "attribution";
		
		/* PU */
		public static final String LENGTH = "length";
		
		/* PU */
		public static final String ITEM_ID = "itemId";
		
		/* PU */
		public static final String NAME = "name";
		
		/* PU */
		public static final String EMBED = "embed";
		
		/* PU */
		public static final String POSITION = "position";
		
		/* PU */
		public static final String EMBED_ID = "embedId";
		
		/* PU */
		public static final String VIDEO_RIGHT = "videoRight";
		
		/* PU */
		public static final String COMMENT = "comment";
	}
}
