/*
 * A ListView whose rows may contain focusable children and whose transparent cache hint lets its
 * background show through while scrolling.
 */
package com.velvotro.android.phoenix.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PMListView extends ListView
{

	int						selectionIndex	= 0;

	public PMListView(Context context)
	{
		super(context);
		setItemsCanFocus(true);
		setCacheColorHint(Color.TRANSPARENT);
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		super.setAdapter(adapter);
	}
}
