package com.velvotro.android.phoenix.views;

public class PMViewConfig
{
	/**
	 * Layout resources of the secondary and tertiary tab bars.
	 */
	public static final int[] TAB_LAYOUTS = {2130903068, 2130903069};

	/**
	 * Layout resources of the tab bar widgets.
	 * The array indices correspond to those found in TAB_LAYOUTS.
	 */
	public static final int[] TAB_WIDGETS = {2130903070, 2130903071};
}
