/*
 * Common contract for editorial items: each is filled from a parsed key-value table, given a list
 * position, saved with a Context and identified by its href.
 */
package com.melrerio.editorial.models;

import android.content.Context;

import java.util.Map;

public interface EditorialItem 
{
	public abstract void setOrdinal( int contentItemOrdinal );
	public abstract void buildFromTable( Map<String, ?> content );
	public abstract void save(Context context) throws Exception;
	public abstract String getHref();
}
