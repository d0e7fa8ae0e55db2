/*
 * A plain Button subclass whose context-and-attributes constructor lets it be inflated from layout
 * XML.
 */
package com.velvotro.android.phoenix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PMTabButton extends Button
{
	public PMTabButton(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	}
}
