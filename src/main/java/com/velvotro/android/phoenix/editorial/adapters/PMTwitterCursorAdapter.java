package com.velvotro.android.phoenix.editorial.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.droidfu.widgets.WebImageView;
import com.velvotro.android.phoenix.core.activities.PMActivity;
import com.velvotro.android.phoenix.models.PMDriver;
import com.velvotro.android.phoenix.models.PMSection;
import com.velvotro.android.phoenix.twitter.PMTwitterDatabase;
import com.velvotro.android.phoenix.utility.constants.PMConstants;
import com.melrerio.config.R;

import java.util.Date;
import java.util.Hashtable;

/**
 * List adapter for one section's tweets, read from PMTwitterDatabase. A refresh reruns the stored
 * query, and showMore and hideMore swap its parameters to change how many rows are shown.
 */
public class PMTwitterCursorAdapter extends EditorialCursorAdapter
{
 // Instance variables
 private int _layout = 0;
 private String _query = null;
 private String[] _queryParams = null;
 private PMSection _sectionModel = null;
 /**
  * Total tweets for the section. It is counted once in the constructor, and showMore and hideMore
  * never update it.
  */
 private int _totalNumOfContent = 0;
 private PMActivity _activity = null;

 // Super Constructor
 // @param activity Context. The context for activity where the cursor will be used
 // @param c Cursor. The first selected query
 // @param cursorQuery String. The query that will be used later to fetch different cursors of data
 // @param cursorParams String[]. The additional parameters that were used to get that cursor
 // @param model PMSection. The section whose tweets are listed
 public PMTwitterCursorAdapter(PMActivity activity, Cursor c, String cursorQuery, String[] cursorParams, PMSection model)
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
  this._layout = R.layout.tweet_stub_view;

  // Grab the all available content size
  String query = activity.getString(R.sqlquery.TwitterSelectAllTweetsForSectionNoLimit);
  String[] queryParams = {_sectionModel.getHref()};  
  // This cursor is used only for its count and is closed straight away. The rows shown come from
  // the cursor passed to super.
  Cursor cursor = PMTwitterDatabase.getInstance().readModels(query, queryParams);
  if (cursor != null)
   {
        this._totalNumOfContent = cursor.getCount();
    cursor.deactivate();
   cursor.close();
  }
  else
   this._totalNumOfContent = 0;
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
  int CREATED_AT_INDEX = cursor.getColumnIndex("created_at");
  int TWEET_TEXT_INDEX = cursor.getColumnIndex("text");
  int TWEET_USER_INDEX = cursor.getColumnIndex("name");
  int TWEET_SCREEN_NAME_INDEX = cursor.getColumnIndex("screen_name");
  int TWEET_THUMB_INDEX = cursor.getColumnIndex("profile_image_url");  
  int TWEET_ID_INDEX = cursor.getColumnIndex("_id");

  // Get the data
  String tweetText = cursor.getString(TWEET_TEXT_INDEX);

  // Get the TEXT view and set it's data
  TextView text_text = (TextView)view.findViewById(R.id.tweet_text);
  if (tweetText != null)
   text_text.setText(tweetText);

  // Get the second text INFORMATION
  String tweetNameScreenName = cursor.getString(TWEET_SCREEN_NAME_INDEX);
  String tweetName = cursor.getString(TWEET_USER_INDEX);

  // Add that information to the TextView
  TextView name_text = (TextView)view.findViewById(R.id.tweet_user);
  if (tweetNameScreenName != null)
   name_text.setText(tweetNameScreenName);

  // Get the THUMB information
  String tweetThumb = cursor.getString(TWEET_THUMB_INDEX);

  WebImageView thumb = (WebImageView)view.findViewById(R.id.tweet_thumb);
  if (thumb != null)
  {
   if (tweetThumb != null)
	{
	 thumb.setVisibility(View.VISIBLE);
	 thumb.setImageUrl(tweetThumb);
	 thumb.loadImage();
	}
   else
	 thumb.setVisibility(View.GONE);
  }

  // Get the DATE information
  String tweetDate = cursor.getString(CREATED_AT_INDEX);

  // Get the prettified date, for a row that has one
  String prettyDate = null;

  // Add that information to the TextView
  TextView created_at_text = (TextView)view.findViewById(R.id.tweet_created_at);
  if (tweetDate != null)
  {
   prettyDate = this.prettifyDate(tweetDate);
   created_at_text.setText(prettyDate);
  }

  // Get the id
  String tweetId = cursor.getString(TWEET_ID_INDEX);

  // We need to preserve all data. Need a Container. Just a Tag would not be enough
  Hashtable<String, String> tweetProperties = new Hashtable<String,String>();
  // Stub type 4 marks a tweet stub
  tweetProperties.put("stubType", Integer.toString(PMConstants.viewObj.TWEET_STUB));  
  // Hashtable throws NullPointerException on a null value, so each column that may be null is
  // stored only when present.
  if (tweetText != null)
   tweetProperties.put("text", tweetText);
  if (tweetName != null)
   tweetProperties.put("name", tweetName);
  if (tweetNameScreenName != null)
   tweetProperties.put("screen_name", tweetNameScreenName);    
  // The tag keeps the formatted date text, not the raw milliseconds.
  if (prettyDate != null)
   tweetProperties.put("created_at", prettyDate);
  if (tweetThumb != null)
   tweetProperties.put("profile_image_url", tweetThumb);  
  tweetProperties.put("_id", tweetId);
  tweetProperties.put("sectionId", Integer.toString(this._sectionModel.getId()));
  tweetProperties.put("sectionHref", this._sectionModel.getHref());   
  
  // Set the tag - that is where the row data will be preserved
  view.setFocusable(true);
  view.setTag(tweetProperties);

  // Set the on click listener
  view.setOnClickListener(new View.OnClickListener()
  {
   @Override
   public void onClick(View v)
   {
    // The tag is read from the clicked view when the click happens. A view without a tag does
    // nothing.
    if (v.getTag() != null)
    {
     @SuppressWarnings("unchecked")
     Hashtable<String,String> tag = (Hashtable<String,String>)v.getTag();
    
     _activity.openFromStub(tag);
    }
   }
  });
 }

 // Runs the stored query again to provide a fresh cursor
 @Override
 public Cursor runQueryOnBackgroundThread(CharSequence constraint)
 {
  // Uses whatever parameters showMore or hideMore last stored, so a refresh keeps the current item
  // count.
  Cursor cursor = PMTwitterDatabase.getInstance().readModels(this._query, this._queryParams);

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
   this._queryParams = new String[]{ this._sectionModel.getHref(), Integer.toString(driver.getItemsOnMore()) };

   Cursor cursor = PMTwitterDatabase.getInstance().readModels(this._query, this._queryParams);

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
   this._queryParams = new String[]{ this._sectionModel.getHref(), Integer.toString(driver.getItemsOnCover()) };

   Cursor cursor = PMTwitterDatabase.getInstance().readModels(this._query, this._queryParams);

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
 
  //Method that serves to prettify the date
  //@param date String. The creation time in milliseconds
  private String prettifyDate(String date)
  {
   // date must be a decimal millisecond string. Null or non-numeric text makes new Long throw
   // NumberFormatException.
   String prettyString = null;
  
   //Get current date
   Date today = new Date();
  
   //Incoming date in long
   Long date_in_long = new Long(date);
  
   //Calculate the difference
   Long difference = (today.getTime() - date_in_long);
  
   //Set the needed values
   long one_second = 1000;
   long one_minute = one_second*60;
   long one_hour = one_minute*60;
   long one_day = one_hour*24;
  
   // Differences under 7 seconds read as a few seconds ago. This includes negative ones from
   // timestamps ahead of the device clock.
   if (difference < (one_second*7)) //Less than 7 seconds ago
    prettyString = _activity.getString(R.string.few_seconds_ago);
   else if (difference < one_minute)
   {
    // Long division already truncates. For example, 45,500 ms gives 45 seconds.
    int times = (int)Math.floor(difference/one_second);
    prettyString = times + " " + _activity.getString(R.string.seconds_ago);
   }
   else if (difference < (one_minute*2))
    prettyString = _activity.getString(R.string.one_minute_ago);
   else if (difference < one_hour)
   {
    // For example, 150,000 ms is past the two-minute mark and gives 2 minutes.
    int times = (int)Math.floor(difference/one_minute);
    prettyString = times + " " + _activity.getString(R.string.minutes_ago);
   }
   else if (difference < (one_hour*2))
    prettyString = _activity.getString(R.string.one_hour_ago);
   else if (difference < one_day) //Less than 24 hours ago
   {
    // For example, 12,000,000 ms (3 h 20 min) gives 3 hours.
    int times = (int)Math.floor(difference/one_hour);
    prettyString = times + " " + _activity.getString(R.string.hours_ago);
   }
   else if (difference > one_day && difference < (one_day*2))
    prettyString = _activity.getString(R.string.yesterday);
   else if (difference < (one_day*365))
   {
    // For example, 5 days and a few hours gives 5. From 365 days on, the over-a-year text is used
    // instead.
    int times = (int)Math.floor(difference/one_day);
    prettyString = times + " " + _activity.getString(R.string.days_ago);
   }
   else
    prettyString = _activity.getString(R.string.over_year_ago);
  
   return prettyString;
 }
}
