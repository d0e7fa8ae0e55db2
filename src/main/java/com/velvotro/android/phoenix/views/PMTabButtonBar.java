/*
 * Builds a tab bar from the layout and button widget of its level, with one button per section,
 * and swaps the selected section's view into the content holder. selectTab marks the button, then
 * builds the section's view at once or first loads the section through an EditorialCallback.
 * refreshCurrentSection reloads and rebuilds, passing the call down into a nested bar. At level 0,
 * switching tabs also closes the root-navigation analytics interval kept in PMHomeActivity.
 */
package com.velvotro.android.phoenix.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velvotro.android.phoenix.analytics.PMAnalyticsEngine;
import com.velvotro.android.phoenix.analytics.PMAnalyticsEvents;
import com.velvotro.android.phoenix.core.activities.PMActivity;
import com.velvotro.android.phoenix.core.activities.PMHomeActivity;
import com.velvotro.android.phoenix.models.PMSection;
import com.velvotro.android.phoenix.views.utility.PMViewBuilder;
import com.melrerio.config.R;
import com.melrerio.editorial.interfaces.EditorialCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tab buttons, one per section, above the view of the selected section. Level 0 is the
 * Home screen's bar; level 1 is the bar of a "tabs" container.
 */
public class PMTabButtonBar extends LinearLayout
{
	private final PMActivity _activity;
	private final int _level;
	private final List<PMSection> _sections;
	private final List<PMTabButton> _buttons = new ArrayList<PMTabButton>();
	private final ViewGroup _content;
	/**
	 * Stays -1 until the first selectTab. getCurrentSection must not run before then, since
	 * get(-1) throws.
	 */
	private int _currentIndex = -1;

	public PMTabButtonBar(PMActivity activity, int level, List<PMSection> sections)
	{
		super(activity);
		_activity = activity;
		_level = level;
		_sections = sections;
		setOrientation(LinearLayout.VERTICAL);

		LayoutInflater inflater = LayoutInflater.from(activity);
		inflater.inflate(PMViewConfig.TAB_LAYOUTS[level], this);
		ViewGroup buttonHolder = (ViewGroup) findViewById(R.id.tabbuttonholder);
		_content = (ViewGroup) findViewById(R.id.tabcontent);

		for (int i = 0; i < sections.size(); i++)
		{
			// Copied to a final so that each listener keeps its own index.
			final int index = i;
			PMTabButton button = (PMTabButton) inflater.inflate(PMViewConfig.TAB_WIDGETS[level], buttonHolder, false);
			button.setText(sections.get(i).getName());
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v)
				{
					selectTab(index);
				}
			});
			_buttons.add(button);
			buttonHolder.addView(button);
		}
	}

	/**
	 * Shows the section of the given tab, loading it first when it has no content yet.
	 */
	public void selectTab(int index)
	{
		// Tapping the tab already shown does nothing, not even a reload.
		if (index == _currentIndex)
		{
			return;
		}
		// Checked before _currentIndex changes, so the end event names the section being left. The
		// first selection, from -1, records none.
		if (_level == 0 && _currentIndex >= 0)
		{
			// Leaving a root section ends its analytics interval, as PMHomeActivity.stopJobs does.
			PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeRootNavEndEvent(PMHomeActivity._analyticsStartTime, getCurrentSection().getId()));
			PMHomeActivity._analyticsStartTime = System.currentTimeMillis();
		}
		for (int i = 0; i < _buttons.size(); i++)
		{
			_buttons.get(i).setSelected(i == index);
		}
		_currentIndex = index;

		PMSection section = getCurrentSection();
		// A section with content is rebuilt without a download. Otherwise loadSection fetches it
		// first.
		if (section.hasContent())
		{
			showSection(section, false);
		}
		else
		{
			loadSection(section, false);
		}
	}

	/**
	 * Loads the shown section again and rebuilds its view; a shown bar of sub-tabs refreshes its
	 * own section.
	 */
	public void refreshCurrentSection(boolean manualRefresh)
	{
		View shown = _content.getChildAt(0);
		// Only a tabs container shows a PMTabButtonBar here. It refreshes its own current section,
		// so the request reaches the innermost tab.
		if (shown instanceof PMTabButtonBar)
		{
			((PMTabButtonBar) shown).refreshCurrentSection(manualRefresh);
		}
		else
		{
			loadSection(getCurrentSection(), manualRefresh);
		}
	}

	public PMSection getCurrentSection()
	{
		return _sections.get(_currentIndex);
	}

	private void loadSection(final PMSection section, final boolean manualRefresh)
	{
		// The placeholder replaces only an empty section. On a refresh the old view stays visible
		// until the download ends.
		if (!section.hasContent())
		{
			showView(LayoutInflater.from(_activity).inflate(R.layout.loading_layout, null));
		}
		section.loadSection(_activity, new EditorialCallback() {
			public void onSuccessfulDownload(String resourceUrl)
			{
				section.setHasContent(true);
				// The user may switch tabs during the download. The content flag is set either
				// way, but only the current section's view is built.
				if (section == getCurrentSection())
				{
					showSection(section, manualRefresh);
				}
				hideLoadingIndicator();
			}

			public void onFailedDownload(String resourceUrl)
			{
				// The previous view, or the loading placeholder, stays in place behind the error
				// dialog.
				hideLoadingIndicator();
				_activity.showSectionErrorDialog();
			}
		});
	}

	private void showSection(PMSection section, boolean manualRefresh)
	{
		String type = section.getDriver().getType();
		View view;
		if (type.equals("ContainerDriver"))
		{
			view = PMViewBuilder.buildContainerSectionView(manualRefresh, _activity, section);
		}
		else if (type.equals("TwitterDriver"))
		{
			view = PMViewBuilder.buildTwitterSectionView(manualRefresh, _activity, section);
		}
		else if (type.equals("LinkDriver"))
		{
			view = PMViewBuilder.buildLinkSectionView(_activity, section);
		}
		else
		{
			// Any other driver type falls back to the editorial view.
			view = PMViewBuilder.buildEditorialSectionView(manualRefresh, _activity, section);
		}
		showView(view);
	}

	private void showView(View view)
	{
		// The holder shows one child at a time, which refreshCurrentSection relies on when it
		// reads index 0.
		_content.removeAllViews();
		_content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	// Home's progress indicator shows while a section loads.
	private void hideLoadingIndicator()
	{
		View indicator = _activity.findViewById(R.id.loading_indicator);
		if (indicator != null)
		{
			indicator.setVisibility(View.GONE);
		}
	}
}
