/*
 * Shows an about page from a bundled HTML asset in a WebView and watches swipes over it for a
 * hidden gesture. Every touch goes to the normal view hierarchy and also to a GestureDetector. Its
 * fling callback turns each swipe into a direction digit and appends it to konamiCode. When the
 * whole string equals a preset sequence, the debug activity opens. The time of onCreate is kept so
 * that onDestroy can log how long the page was open.
 */
package com.velvotro.android.phoenix.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.velvotro.android.phoenix.analytics.PMAnalyticsEngine;
import com.velvotro.android.phoenix.analytics.PMAnalyticsEvents;
import com.velvotro.android.phoenix.debug.activities.PMDebugActivity;
import com.melrerio.config.R;

public class PMAboutActivity
    extends PMActivity
    implements GestureDetector.OnGestureListener
{
    /**
     * Direction codes that onFling appends to konamiCode as digits. A fling that meets no
     * threshold appends 0 instead.
     */
    public static final int UP = 1;
    public static final int DOWN = 2;
    public static final int LEFT = 3;
    public static final int RIGHT = 4;
    
    /**
     * Compared against pixel differences of the two events' coordinates, and against fling
     * velocity in pixels per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    
    private WebView _aboutWebView;
    private long _startTime;
    /**
     * Holds one digit for each fling since onCreate, in order.
     */
    private String konamiCode = "";
    private GestureDetector _gestureDetector;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        _startTime = System.currentTimeMillis();
        
        setContentView(R.layout.about_layout);
        
        // Routes the touch stream fed in by dispatchTouchEvent to this activity's
        // OnGestureListener methods.
        _gestureDetector = new GestureDetector(this);
        
        _aboutWebView = (WebView) findViewById(R.id.about_webview);
        _aboutWebView.loadUrl("file:///android_asset/about.html");
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent e)
    {
        // The super call comes first so the WebView still scrolls and takes taps. The detector's
        // result is what gets returned.
        super.dispatchTouchEvent(e);
        return _gestureDetector.onTouchEvent(e);
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        int direction = 0;
        
        // Horizontal tests come first, so a diagonal swipe that passes on both axes counts as LEFT
        // or RIGHT. Example: x goes from 300 to 150 with velocityX -400; 150 > 120 and 400 > 200,
        // so the result is LEFT.
        if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE &&  
           Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
        {
            direction = LEFT;
        }
        else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && 
                Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
        {
            direction = RIGHT;
        }
        else if(e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE &&
                Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
        {
            direction = DOWN;
        }
        else if(e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE &&
                Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
        {
            direction = UP;
        }
        
        konamiCode += direction;
        // With UP=1, DOWN=2, LEFT=3 and RIGHT=4, this means up, up, down, down, left, right, left,
        // right. equals compares the whole string, so it matches only when exactly these eight
        // flings have been recorded.
        if(konamiCode.equals("11223434"))
        {
            Intent pmIntent = new Intent(this, PMDebugActivity.class);
            startActivity(pmIntent);
        }
        
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {}

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {}

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }
    
    @Override
    public void onDestroy()
    {
        // Logged before super.onDestroy, using the start time stored in onCreate.
        PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeAboutEndEvent(_startTime));
        
        super.onDestroy();
    }
}
