/*
 * Builds a list row showing a section's name, centered on the section header background;
 * PMViewBuilder adds one above each subsection's rows when stacking a container's sections into a
 * single list.
 */
package com.velvotro.android.phoenix.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvotro.android.phoenix.models.PMSection;
import com.melrerio.config.R;

public class PMSectionHeader extends LinearLayout
{
	public PMSectionHeader(Context context, PMSection section)
	{
		super(context);
		Drawable headerBackground = context.getResources().getDrawable(R.drawable.section_header_bg);
		setBackgroundDrawable(headerBackground);
		TextView sectionHeaderTitle = new TextView(context);
		sectionHeaderTitle.setGravity(Gravity.CENTER);
		// Padding is in raw pixels, not density-independent units, so the spacing around the title
		// varies with screen density.
		sectionHeaderTitle.setPadding(10, 10, 10, 10);
		sectionHeaderTitle.setText(section.getName());
		addView(sectionHeaderTitle);
	}
}
