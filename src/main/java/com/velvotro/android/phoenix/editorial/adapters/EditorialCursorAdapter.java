/*
 * Base CursorAdapter for editorial lists whose showMore and hideMore do nothing and whose
 * getAllCount returns zero unless a subclass overrides them.
 */
package com.velvotro.android.phoenix.editorial.adapters;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;

public abstract class EditorialCursorAdapter extends CursorAdapter {
	public EditorialCursorAdapter(Context context, Cursor c)
	{
		super(context, c);
	}
	public void showMore()
	{
		return;
	}
	public void hideMore()
	{
		return;
	}
	public int getAllCount()
	{
		return 0;
	}
}
