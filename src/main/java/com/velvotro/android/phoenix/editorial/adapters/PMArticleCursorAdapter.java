/*
 * Binds article rows from the editorial database into stub views with title, date and thumbnail,
 * and tags each view with the data needed to open the article. A click marks the article as read,
 * rebinds the list and asks the owning activity to open it. showMore and hideMore rerun the stored
 * query with a larger or smaller item count from the section's driver, then swap cursors. The
 * activity manages the cursor's lifecycle throughout. The total article count for the section is
 * taken once at construction by a separate query with no limit.
 */
package com.velvotro.android.phoenix.editorial.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.droidfu.widgets.WebImageView;
import com.velvotro.android.phoenix.core.activities.PMActivity;
import com.velvotro.android.phoenix.models.PMDriver;
import com.velvotro.android.phoenix.models.PMSection;
import com.velvotro.android.phoenix.utility.constants.PMConstants;
import com.velvotro.android.phoenix.utility.database.PMDatabaseAdapter;
import com.melrerio.config.R;
import com.melrerio.editorial.api.PolarEditorialEngine;
import com.melrerio.image.api.PolarImageEngine;

import java.util.Hashtable;

import org.restlet.engine.util.InternetDateFormat;

public class PMArticleCursorAdapter extends EditorialCursorAdapter {
	private int _layout = 0;
	private String _query = null;
	/**
	 * Replaced by showMore and hideMore, then reused by runQueryOnBackgroundThread, so a later
	 * requery keeps the last chosen item count.
	 */
	private String[] _queryParams = null;
	private PMSection _sectionModel = null;
	/**
	 * Not refreshed by showMore, hideMore or requery; it stays the count seen at construction.
	 */
	private int _totalNumOfContent = 0;
	private PMActivity _activity = null;
	private ColorStateList COLOR_ART_STUB_TITLE;
	private ColorStateList COLOR_ART_STUB_SUMMARY;
	
	public PMArticleCursorAdapter(PMActivity activity, Cursor cursor, String cursorQuery, String[] cursorParams, PMSection sectionModel)
	{
		super(activity, cursor);
		this._activity = activity;
		this._sectionModel = sectionModel;
		this._query = cursorQuery;
		this._queryParams = cursorParams;
		this._layout = R.layout.article_stub_view;
		
		String noLimitQuery = activity.getString(R.sqlquery.EditorialSelectAllArticlesBySectionNoLimit);
		// Unlike showMore and hideMore, this does not check the driver for null, so a section
		// without a driver fails here.
		Cursor numOfContent = PolarEditorialEngine.getInstance().getDBAdapter().query(noLimitQuery, new String[]{sectionModel.getDriver().getContentHref()});
		
		if (numOfContent != null)
		{
			this._totalNumOfContent = numOfContent.getCount();
			// Only the row count is needed, so the counting cursor is released at once.
			numOfContent.deactivate();
			numOfContent.close();
		}
		else
			this._totalNumOfContent = 0;
		
		COLOR_ART_STUB_TITLE = this._activity.getResources().getColorStateList(R.drawable.article_stub_title);
		COLOR_ART_STUB_SUMMARY = this._activity.getResources().getColorStateList(R.drawable.article_stub_summary);
	}
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		LayoutInflater inflater = LayoutInflater.from(this._activity);
		return inflater.inflate(this._layout, parent, false);
	}
	
	@Override
	public void bindView(View v, Context context, Cursor c)
	{
		// The cursor must supply all seven columns, since the indices are used without checking
		// for -1.
		int hrefIndex = c.getColumnIndex("href");
		int titleIndex = c.getColumnIndex("title");
		int thumbIndex = c.getColumnIndex("thumb");
		int pubDateIndex = c.getColumnIndex("pubDate");
		int summaryIndex = c.getColumnIndex("summary");
		int authorIndex = c.getColumnIndex("author");
		int readIndex = c.getColumnIndex("read");
		
		String summaryStr = c.getString(summaryIndex);
		String titleStr = c.getString(titleIndex);
		String thumbHref = c.getString(thumbIndex);
		String pubDate = c.getString(pubDateIndex);
		String hrefStr = c.getString(hrefIndex);
		String authorStr = c.getString(authorIndex);
		int readInt = c.getInt(readIndex);
		// pubDate is parsed in internet date format, and the date line shows it as full weekday,
		// full month name with a period, two-digit day and four-digit year.
		InternetDateFormat pubDateObj = new InternetDateFormat(pubDate);
		
		TextView title_text = (TextView)v.findViewById(R.id.article_title);
			if (title_text != null)
			{
				title_text.setText(titleStr);
				// Any positive read flag switches the title to the fixed read color; zero keeps
				// the pressed/normal state list.
				if (readInt > 0)
					title_text.setTextColor(this._activity.getResources().getColor(R.color.read_stub_color));
				else
					title_text.setTextColor(this.COLOR_ART_STUB_TITLE);
			}
			
		TextView date_text = (TextView)v.findViewById(R.id.article_date);
			if (date_text != null)
				date_text.setText(DateFormat.format("EEEE, MMMM. dd, yyyy", pubDateObj.getDate()));
			
		TextView summary_text = (TextView)v.findViewById(R.id.article_summary);
			// The summary is always hidden in article stubs, although it is still passed on in the
			// tag.
			if (summary_text != null)
				summary_text.setVisibility(TextView.GONE);
		
		WebImageView thumb = (WebImageView)v.findViewById(R.id.article_thumb);
			if (thumb != null)
			{
				// The thumbnail is requested at 200 by 200. A row without one hides the image so a
				// recycled view does not keep a previous row's picture.
				if (thumbHref != null)
				{
					thumb.setVisibility(WebImageView.VISIBLE);
					PolarImageEngine.getInstance().getImage(thumbHref, thumb, 200, 200);
				}
				else
				{
					thumb.setVisibility(WebImageView.GONE);
				}
			}
		
		// This map is what openFromStub receives. All values are strings, e.g. share becomes
		// "true" or "false".
		Hashtable<String, String> tag = new Hashtable<String, String>();
			tag.put("stubType", Integer.toString(PMConstants.viewObj.ARTICLE_STUB));
			tag.put("resourceUrl", hrefStr);
			tag.put("sectionHref", this._sectionModel.getDriver().getContentHref());
			tag.put("sectionId", Integer.toString(this._sectionModel.getId()));
			tag.put("share", Boolean.toString(this._sectionModel.getDriver().share()));
			tag.put("author", authorStr);
			tag.put("title", titleStr);
			tag.put("pubDate", pubDate);
			tag.put("summary", summaryStr);
			
		v.setFocusable(true);
		v.setTag(tag);

		v.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				// The row data is read from the clicked view's tag rather than captured locals, so
				// a recycled view opens the row it was last bound to.
				if (v.getTag() != null)
				{
					Hashtable<String, String> tag = (Hashtable<String, String>)v.getTag();
					String href = tag.get("resourceUrl");
								
					ContentValues updateValues = new ContentValues();
						updateValues.put("read", 1);
						
					PMDatabaseAdapter db = PolarEditorialEngine.getInstance().getDBAdapter();
					// An insert is tried first. A negative result means it failed, and the
					// existing row with this href is updated to read = 1 instead.
					long result = db.insert("editorial::article", updateValues);
					if (result < 0)
						db.update("editorial::article", updateValues, "href = ?", new String[]{href});
											
					// Rebinding here repaints the clicked title in the read color before the
					// article opens.
					PMArticleCursorAdapter.this.notifyDataSetChanged();
					PMArticleCursorAdapter.this._activity.openFromStub(tag);
				}
			}
		});
	}
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint)
	{
		// The filter constraint is ignored; the stored query is rerun with the current parameters.
		return PolarEditorialEngine.getInstance().getDBAdapter().query(this._query, this._queryParams);
	}
	
	@Override
	public void showMore()
	{
		PMDriver driver = this._sectionModel.getDriver();
		if (driver != null)
		{
			// The second parameter becomes the driver's items-on-more count, e.g. 20 gives the
			// parameters {contentHref, "20"}.
			this._queryParams = new String[] {driver.getContentHref(), Integer.toString(driver.getItemsOnMore())};
			Cursor newCursor = PolarEditorialEngine.getInstance().getDBAdapter().query(this._query, this._queryParams);
			if (newCursor != null)
			{
				// The activity now manages the new cursor's lifecycle instead of the previous one,
				// which changeCursor closes.
				this._activity.startManagingCursor(newCursor);
				this._activity.stopManagingCursor(this.getCursor());
				this.changeCursor(newCursor);
				this.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void hideMore()
	{
		PMDriver driver = this._sectionModel.getDriver();
		if (driver != null)
		{
			// Same cursor swap as showMore, but with the driver's items-on-cover count, which
			// returns the list to its cover size.
			this._queryParams = new String[] {driver.getContentHref(), Integer.toString(driver.getItemsOnCover())};
			Cursor newCursor = PolarEditorialEngine.getInstance().getDBAdapter().query(this._query, this._queryParams);
			if (newCursor != null)
			{
				this._activity.startManagingCursor(newCursor);
				this._activity.stopManagingCursor(this.getCursor());
				this.changeCursor(newCursor);
				this.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public int getAllCount()
	{
		// Lets callers compare the section's full article count with the rows currently shown.
		return this._totalNumOfContent;
	}
}
