/*
 * A clickable list footer that switches a section's editorial adapter between its cover-sized list
 * and its full list. The constructor works out how many rows lie beyond the cover count. Each
 * click flips _viewState, relabels the footer through changeText, and then calls showMore or
 * hideMore on the adapter. PMViewBuilder adds it only when rows exist beyond the cover.
 */
package com.velvotro.android.phoenix.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvotro.android.phoenix.editorial.adapters.EditorialCursorAdapter;
import com.velvotro.android.phoenix.models.PMDriver;
import com.velvotro.android.phoenix.models.PMSection;
import com.melrerio.config.R;

public class PMViewMoreFooter extends LinearLayout
{
	/**
	 * False while collapsed, when the label shows the hidden count. True while expanded, when the
	 * label offers to collapse.
	 */
	private boolean						_viewState	= false;
	private final EditorialCursorAdapter	_adapter;
	private final PMSection					_section;
	private Context							_context;
	private TextView						_viewMoreText;
	private int								_remaining;

	public PMViewMoreFooter(Context context, final EditorialCursorAdapter adapter, final PMSection section)
	{
		super(context);
		_adapter = adapter;
		_section = section;
		_context = context;
		Drawable viewMoreBg = context.getResources().getDrawable(R.drawable.view_more_bg);
		setBackgroundDrawable(viewMoreBg);
		setOrientation(LinearLayout.HORIZONTAL);
		setFocusable(true);

		_viewMoreText = new TextView(context);
		_viewMoreText.setGravity(Gravity.CENTER);
		_viewMoreText.setPadding(10, 10, 10, 10);
		addView(_viewMoreText);

		PMDriver driver = section.getDriver();
		// Computed once. For example, 12 rows in all with 5 on the cover gives 7. The label does
		// not follow later changes to the adapter's count.
		_remaining = adapter.getAllCount() - driver.getItemsOnCover();
		changeText();
		setOnClickListener(new OnClickListener() {
			public void onClick(View view)
			{
				PMDriver driver = _section.getDriver();
				// Clicks do nothing when the section has no driver, and the label is left
				// unchanged.
				if (driver != null)
				{
					if (_viewState)
					{
						_viewState = false;
						changeText();
						_adapter.hideMore();
					} else
					{
						_viewState = true;
						changeText();
						_adapter.showMore();
					}
				}
			}
		});
	}

	public void changeText()
	{
		if (_viewState)
		{
			String viewMoreString = _context.getString(R.string.view_more_collapse);
			_viewMoreText.setText(viewMoreString);
		} else
		{
			// Exactly one hidden row gets singular wording; any other count is put in front of the
			// plural text, as in "7 " plus the string.
			if (_remaining == 1)
			{
				String viewMoreString = _context.getString(R.string.view_one_more);
				_viewMoreText.setText(viewMoreString);
			} else
			{
				String viewMoreString = _context.getString(R.string.view_more_text);
				_viewMoreText.setText(_remaining + " " + viewMoreString);
			}
		}
	}
}
