/*
 * Static tables of layout resource ids for tab bars, kept as constants so a tab bar can pick its
 * layouts by index.
 */
package com.velvotro.android.phoenix.views;

import com.melrerio.config.R;

public class PMViewConfig
{
	/**
	 * Layout resources of the secondary and tertiary tab bars.
	 */
	public static final int[] TAB_LAYOUTS = {R.layout.tab_layout_0, R.layout.tab_layout_1};

	/**
	 * Layout resources of the tab bar widgets.
	 * The array indices correspond to those found in TAB_LAYOUTS.
	 */
	public static final int[] TAB_WIDGETS = {R.layout.tab_widget_0, R.layout.tab_widget_1};
}
