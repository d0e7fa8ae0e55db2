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

/**
 * List adapter for one section's videos from the editorial database. A refresh reruns the stored
 * query, showMore and hideMore swap the item count, and a click marks the video read before
 * opening it.
 */
public class PMVideoCursorAdapter extends EditorialCursorAdapter
{
 // Instance variables
 private int _layout = 0;
 private String _query = null;
 private String[] _queryParams = null;
 private PMSection _sectionModel = null;
 private int _totalNumOfContent = 0;
 private PMActivity _activity = null;
 
 /**
  * Unread titles use this state list, so their color follows the row state. Read titles get one
  * fixed color.
  */
 private ColorStateList COLOR_VIDEO_STUB_TITLE;

 // Super Constructor
 // @param activity Context. The context for activity where the cursor will be used
 // @param c Cursor. The first selected query
 // @param cursorQuery String. The query that will be used later to fetch different cursors of data
 // @param cursorParams String[]. The additional parameters that were used to get that cursor
 // @param model PMSection. The section whose videos are listed
 public PMVideoCursorAdapter(PMActivity activity, Cursor c, String cursorQuery, String[] cursorParams, PMSection model)
 {
  super(activity, c);

  // Set the activity
  this._activity = activity;
  
  // Set the section model
  this._sectionModel = model;

  // Set the cursor query and params
  this._query = cursorQuery;
  this._queryParams = cursorParams;

  // Set the view of this list item
  this._layout = R.layout.video_stub_view;

  // Grab the all available content size
  PMDatabaseAdapter dbAdapter = PolarEditorialEngine.getInstance().getDBAdapter();
  String query = activity.getString(R.sqlquery.EditorialSelectAllVideosBySectionNoLimit);
  // getDriver() is used here without a check, so the section must have a driver when the adapter
  // is built. Videos are matched by the driver's content href, not the section href.
  String[] queryParams = {_sectionModel.getDriver().getContentHref()};  
  // This cursor is used only for its count and is closed straight away. The rows shown come from
  // the cursor passed to super.
  Cursor cursor = dbAdapter.query(query, queryParams);
  if (cursor != null)
   {
   this._totalNumOfContent = cursor.getCount();
   cursor.deactivate();
   cursor.close();
   }
  else
   this._totalNumOfContent = 0;
  
  COLOR_VIDEO_STUB_TITLE = _activity.getResources().getColorStateList(R.drawable.video_stub_title);
 }

 // Method that serves to create a new view for the list item
 // @see android.widget.CursorAdapter#newView(android.content.Context, android.database.Cursor, android.view.ViewGroup)
 @Override
 public View newView(Context context, Cursor cursor, ViewGroup parent)
 {
  LayoutInflater li = LayoutInflater.from(context);

  // attachToRoot is false because the list attaches the row itself.
  View v = li.inflate(this._layout, parent, false);

  return v;
 }

 // Method that serves to bind data with the views of each rendered list item
 // @see android.widget.CursorAdapter#bindView(android.view.View, android.content.Context, android.database.Cursor)
 @Override
 public void bindView(View view, Context context, Cursor cursor)
 {
  // Get the INDICES FOR ALL NEEDED COLUMNS
  int id_index = cursor.getColumnIndex("_id");  
  int href_index = cursor.getColumnIndex("href");  
  int title_index = cursor.getColumnIndex("title");
  int thumb_index = cursor.getColumnIndex("thumb");
  int pubDate_index = cursor.getColumnIndex("pubDate");
  int mediaHref_index = cursor.getColumnIndex("mediaHref");
  int read_index = cursor.getColumnIndex("read");

  // Get the data (use the indices)
  String videoId = cursor.getString(id_index);  
  String title = cursor.getString(title_index);
  String thumb = cursor.getString(thumb_index);
  String pubDate = cursor.getString(pubDate_index);
  String href = cursor.getString(href_index);
  
  String mediaHref = cursor.getString(mediaHref_index);  

  // Get the read indicator
  int isRead = cursor.getInt(read_index);

  // Create new object out of the pubDate string
  InternetDateFormat pubDateObj = new InternetDateFormat(pubDate);
  
  // Get the TEXT view and set it's data
  TextView title_text = (TextView)view.findViewById(R.id.video_title);
  if (title_text != null)
  {
   title_text.setText(title);

   // Any positive read flag counts as read.
   if (isRead > 0)
    title_text.setTextColor(_activity.getResources().getColor(R.color.read_stub_color));
   else
	title_text.setTextColor(COLOR_VIDEO_STUB_TITLE);
  }
  
  // Get the TEXT view
  TextView date_text = (TextView)view.findViewById(R.id.video_date);
  // Four or more E or M letters give the full day and month names. The period after the month is
  // literal text.
  if (date_text != null)
   date_text.setText(android.text.format.DateFormat.format("EEEE, MMMM. dd, yyyy", pubDateObj.getDate()));

  // Get the image view and set it's data
  WebImageView thumb_image = (WebImageView)view.findViewById(R.id.video_thumb);
  if (thumb_image != null)
  {
   if (thumb != null)
	{
	 thumb_image.setVisibility(View.VISIBLE);
	 PolarImageEngine.getInstance().getImage(thumb, thumb_image, 200, 200);
	}
   else
	thumb_image.setVisibility(View.GONE);
  } 

  // We need to preserve all data. Need a Container. Just a Tag would not be enough
  Hashtable<String, String> cellProperties = new Hashtable<String,String>();
  // Stub type 2 marks a video stub
  cellProperties.put("stubType", Integer.toString(PMConstants.viewObj.VIDEO_STUB));
  // resourceUrl holds the video's href. The click handler uses it to find the row to mark read.
  cellProperties.put("resourceUrl", href);
  // Hashtable takes no null, and a video without a media URL still opens (to an error)
  if (mediaHref != null)
   cellProperties.put("mediaHref", mediaHref);
  cellProperties.put("videoId", videoId);
  cellProperties.put("sectionId", Integer.toString(this._sectionModel.getId()));
  // Uses the driver's content href, the same key as the constructor's count query.
  cellProperties.put("sectionHref", this._sectionModel.getDriver().getContentHref());  
  
  // Set the tag - that is where the row data will be preserved
  view.setTag(cellProperties);
  view.setFocusable(true);

  // Set the on click listener: mark the video as read, then open it
  view.setOnClickListener(new View.OnClickListener()
  {
   @Override
   public void onClick(View v)
   {
    if (v.getTag() != null)
    {
     @SuppressWarnings("unchecked")
	 Hashtable<String,String> data = (Hashtable<String,String>)v.getTag();
      
	 String contentHref = data.get("resourceUrl");

     ContentValues values = new ContentValues();
     values.put("read", 1);
     PMDatabaseAdapter dbAdapter = PolarEditorialEngine.getInstance().getDBAdapter();

     // Insert is tried first. A negative id is treated as failure, and the existing row with this
     // href is updated instead.
     long id = dbAdapter.insert("editorial::video", values);

     if (id < 0)
      dbAdapter.update("editorial::video", values, "href = ?", new String[] {contentHref});
    
     // Asks the list to redraw before the video opens.
     notifyDataSetChanged();
        
     _activity.openFromStub(data);
    }
   }
  });
 }

 // Runs the stored query again to provide a fresh cursor
 @Override
 public Cursor runQueryOnBackgroundThread(CharSequence constraint)
 {
  PMDatabaseAdapter dbAdapter = PolarEditorialEngine.getInstance().getDBAdapter();

  // Uses whatever parameters showMore or hideMore last stored, so a refresh keeps the current item
  // count.
  Cursor cursor = dbAdapter.query(this._query, this._queryParams);

  return cursor;
 }

 // Method that serves to render more items
 // @see com.velvotro.android.phoenix.editorial.adapters.EditorialCursorAdapter#showMore()
 @Override
 public void showMore()
 {
  PMDriver driver = this._sectionModel.getDriver();

  if (driver != null)
  {
   // The second parameter carries the expanded item count. It replaces the stored parameters so
   // later refreshes keep it.
   this._queryParams = new String[]{ driver.getContentHref(), Integer.toString(driver.getItemsOnMore()) };

   PMDatabaseAdapter dbAdapter = PolarEditorialEngine.getInstance().getDBAdapter();

   Cursor cursor = dbAdapter.query(this._query, this._queryParams);

   // If the query returns null, the current rows stay. Otherwise the activity manages the new
   // cursor instead of the previous one, which changeCursor closes.
   if (cursor != null)
   {
	// Start managing it
    this._activity.startManagingCursor(cursor);

    // Set a new cursor - very important
    this._activity.stopManagingCursor(this.getCursor());
    this.changeCursor(cursor);

    // Notify underlying data changed
    this.notifyDataSetChanged();
   }
  }
 }

 // Method that serves to render OnCover items
 // @see com.velvotro.android.phoenix.editorial.adapters.EditorialCursorAdapter#hideMore()
 @Override
 public void hideMore()
 {
  PMDriver driver = this._sectionModel.getDriver();

  if (driver != null)
  {
   // Same as showMore, but with the on-cover item count.
   this._queryParams = new String[]{ driver.getContentHref(), Integer.toString(driver.getItemsOnCover()) };

   PMDatabaseAdapter dbAdapter = PolarEditorialEngine.getInstance().getDBAdapter();

   Cursor cursor = dbAdapter.query(this._query, this._queryParams);

   if (cursor != null)
   {
	// Start managing it
    this._activity.startManagingCursor(cursor);

    // Set a new cursor
    this._activity.stopManagingCursor(this.getCursor());
    this.changeCursor(cursor);

    // Notify underlying data changed
    this.notifyDataSetChanged();
   }
  }
 }

 // Method that serves to return the number of all possible results in the DB
 // @see com.velvotro.android.phoenix.editorial.adapters.EditorialCursorAdapter#getAllCount()
 @Override
 public int getAllCount()
 {
  return this._totalNumOfContent;
 }
}
