/*
 * Subclasses Gallery only to take the two-argument constructor that layout inflation calls, and
 * adds no behaviour.
 */
package com.velvotro.android.phoenix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The photo slider of the gallery screen (gallery_view in the gallery_view layout).
 */
public class PMGallery extends Gallery
{
	public PMGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
