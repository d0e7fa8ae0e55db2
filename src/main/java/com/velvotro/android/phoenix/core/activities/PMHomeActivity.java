/*
 * Builds the home screen from the root sections in PMSectionCache. A single "ContainerDriver" root
 * with a "linear" layout is shown as one container view, loaded or refreshed through loadSection
 * with this activity as its EditorialCallback. Anything else is shown as a tab bar. The static
 * _analyticsStartTime marks the start of the current root-navigation interval: stopJobs and a
 * successful manual refresh log its end and restart it. _pushingActivity separates opening one of
 * the app's own screens from the user leaving the app, so that onStop and onRestart log background
 * and foreground events only for the latter. On each create, an open counter in the config
 * preferences decides whether to show the app rating popup.
 */
package com.velvotro.android.phoenix.core.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.velvotro.android.phoenix.analytics.PMAnalyticsEngine;
import com.velvotro.android.phoenix.analytics.PMAnalyticsEvents;
import com.velvotro.android.phoenix.editorial.activities.PMArticleActivity;
import com.velvotro.android.phoenix.editorial.activities.PMPhotoGalleryGridActivity;
import com.velvotro.android.phoenix.editorial.activities.PMVideoPlayerActivity;
import com.velvotro.android.phoenix.models.PMSection;
import com.velvotro.android.phoenix.models.PMSectionCache;
import com.velvotro.android.phoenix.twitter.PMTwitterActivity;
import com.velvotro.android.phoenix.twitter.PMTwitterDatabase;
import com.velvotro.android.phoenix.utility.constants.PMConstants;
import com.velvotro.android.phoenix.utility.tools.PMAppInfo;
import com.velvotro.android.phoenix.utility.tools.PMLog;
import com.velvotro.android.phoenix.views.PMTabButtonBar;
import com.velvotro.android.phoenix.views.utility.PMViewBuilder;
import com.melrerio.config.R;
import com.melrerio.config.api.PolarConfigEngine;
import com.melrerio.editorial.api.PolarEditorialEngine;
import com.melrerio.editorial.interfaces.EditorialCallback;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * This activity represents the homepage for your application
 */

public class PMHomeActivity
    extends PMActivity
    implements EditorialCallback
{
    /**
     * Static, so it is shared by every instance. It is reset to the current time each time an
     * interval-end event is logged.
     */
    public static long _analyticsStartTime;
    
    /**
     * Parent of whichever view is shown, the tab bar or the linear view. onSuccessfulDownload
     * replaces its children.
     */
    private LinearLayout _mainContainer = null;
    private ProgressBar _loadingIndicator = null;
    /**
     * Non-null only on the linear path. refreshCurrentSection and stopJobs test it to pick the
     * linear branch over the tab branch.
     */
    private View _linear = null;
    private PMSection _linearRoot = null;
    private PMTabButtonBar _tabs = null;
    /**
     * Set by refreshCurrentSection on the linear path and read when the download succeeds. It
     * decides how the view is rebuilt and whether the interval end is logged. Both download
     * callbacks clear it.
     */
    private boolean _manualRefresh = false;
    /**
     * True while this activity is hidden behind a screen it started itself (a stub screen or
     * About). onRestart clears it after checking it.
     */
    private boolean _pushingActivity;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        _pushingActivity = false;
        
        setContentView(R.layout.home_activity_layout);
        
        // initialization
        _analyticsStartTime = System.currentTimeMillis();
        
        // get a handle to the first root section
        PMSection firstSection = PMSectionCache.getInstance().getRootSections().get(0);
        
        // find references to the different views
        _mainContainer = (LinearLayout) findViewById(R.id.home_main_container);
        _loadingIndicator = (ProgressBar) findViewById(R.id.loading_indicator);

        // The linear path needs exactly one root section with a ContainerDriver. Several roots, or
        // any other driver type, lead to the tab bar.
        if (firstSection.getDriver().getType().equals("ContainerDriver") &&
            (PMSectionCache.getInstance().getRootSections().size() == 1))
        {
            if(firstSection.getDriver().getLayout().equals("linear"))
            {
                _linearRoot = firstSection;
                        
                // With cached content, the view is built at once and a background refresh also
                // starts. refreshCurrentSection(false) finds _linear set, so a successful download
                // rebuilds the view without logging an interval end.
                if(_linearRoot.hasContent())
                {
                    _mainContainer.removeAllViews();
                    _linear = PMViewBuilder.buildContainerSectionView(true, this, _linearRoot);
                    _mainContainer.invalidate();

                    _loadingIndicator.setVisibility(ProgressBar.VISIBLE);
                    refreshCurrentSection(false);
                }
                else
                {
                    // Without content, a placeholder layout is shown while the section loads.
                    // onSuccessfulDownload later replaces the container's children with the built
                    // view.
                    _linearRoot.loadSection(this, this);
                    _linear = LayoutInflater.from(this).inflate(R.layout.loading_home_layout, null);
                }
            }
        }
        else
        {
            // only a tab layout is built here
            int activeTabIndex = 0;
            
            // The tab bar gets all root sections, and the first tab is selected.
            _tabs = new PMTabButtonBar(this, 0, PMSectionCache.getInstance().getRootSections());
            _tabs.selectTab(activeTabIndex);
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
                                                                   ViewGroup.LayoutParams.FILL_PARENT);
        
        // At most one of the two views is added, and the tab bar is checked first.
        if (_tabs != null)
        {
            _mainContainer.addView(_tabs, params);
        }
        else if (_linear != null)
        {
            _mainContainer.addView(_linear, params);
        }

        // at this point we check the status of the client + phrase
        checkAppRatingPopupConditions();
    }

    public void checkAppRatingPopupConditions()
    {
        SharedPreferences configPrefs = PolarConfigEngine.getInstance().getPreferences();
        // A default of -1 fails the <= 0 check below, so a missing threshold turns the popup off.
        Integer initialOpens = configPrefs.getInt("initialOpens", -1);
        Integer laterOpens = configPrefs.getInt("laterOpens", -1);
        
        String initialPhrase = configPrefs.getString("initialPhrase", null);
        String laterPhrase = configPrefs.getString("laterPhrase", null);
        String marketUrl = configPrefs.getString("appStoreKey", null);
        
        Integer currentOpens = configPrefs.getInt("currentOpens", 0);
        Boolean hasShown = configPrefs.getBoolean("hasShown", false);
        Boolean doNotShow = configPrefs.getBoolean("hideAppRating", false);
        
        // Counts this open in a local only. It is saved at the end, and never on the early return.
        currentOpens += 1;
        
        // hideAppRating is set by hideAppRatingForever. Once it is true, each call returns here
        // without counting.
        if (doNotShow == true || marketUrl == null || 
            initialOpens <= 0 || laterOpens <= 0 || 
            initialPhrase == null || laterPhrase == null)
        {
            // rating disabled or its settings are missing, so skip the popup
            PMLog.v("No app rating information is found. Ignoring app rating dialog...");
            return;
        }
        
        SharedPreferences.Editor editor = configPrefs.edit();
        String phrase = null;
        // The first popup waits for initialOpens opens and later ones wait for laterOpens.
        // Example: initialOpens 3, stored count 2. The count becomes 3, 3 >= 3, so the popup
        // shows, hasShown is saved as true and the count is reset to 0.
        if (hasShown)
        {
            // user has already seen popup. Hence use the "later" conditions/phrase
            phrase = laterPhrase;
            if (currentOpens >= laterOpens) 
            {
                showAppRatingPopup(phrase, marketUrl);
                hasShown = true;
                currentOpens = 0; // reset it
                editor.putBoolean("hasShown", hasShown);
            }
        }
        else
        {
            // user has never seen popup before. Hence use the "initialPhrase" phrase
            phrase = initialPhrase;
            if (currentOpens >= initialOpens)
            {
                showAppRatingPopup(phrase, marketUrl);
                hasShown = true; 
                currentOpens = 0; // reset it
                editor.putBoolean("hasShown", hasShown); 
            }
        }
        // Saved whether or not the popup was shown, so the count keeps growing until it reaches
        // the threshold.
        editor.putInt("currentOpens", currentOpens);
        editor.commit();
    }
    
    /**
     * The three buttons lead to three outcomes. Rate and "no thanks" both stop all later popups.
     * "Later" only logs, and since the counter was already reset, the popup returns after
     * laterOpens more opens.
     */
    public void showAppRatingPopup(String phraseStr, final String marketUrl)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.rate_app);
        builder.setMessage(phraseStr);
        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener()
        {
               public void onClick(DialogInterface dialog, int id) 
               {
                   dialog.cancel();
                   // need to also mark that user does not want to see this dialog again
                   hideAppRatingForever();
                   // also open up the right app store
                   Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl.trim()));
                   startActivity(i);
                   // update analytics
                   PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeRateAppEvent("rate"));
               }
        });
        builder.setNeutralButton(R.string.later, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int id) 
            {
                // update analytics
                PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeRateAppEvent("later"));
            }
        });
        builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id) 
            {
                // need to make sure they dont see it again
                hideAppRatingForever();
                // update analytics
                PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeRateAppEvent("dismiss"));
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    /**
     * Saved with commit, so the next checkAppRatingPopupConditions call sees it and returns early.
     */
    public void hideAppRatingForever()
    {
        SharedPreferences configPrefs = PolarConfigEngine.getInstance().getPreferences();
        SharedPreferences.Editor editor = configPrefs.edit();
        editor.putBoolean("hideAppRating", true);
        editor.commit();
    }
    
    @Override
    public void openFromStub(Hashtable<String, String> stubTag)
    {
        // A tag without stubType opens nothing and changes no state.
        String stubType = stubTag.get("stubType");
        // The screens read the tag as a HashMap
        HashMap<String, String> viewTag = new HashMap<String, String>(stubTag);
        if (stubType != null)
        {
            // Integer.valueOf throws NumberFormatException for a non-numeric stubType. A number
            // outside 1 to 4 starts nothing and returns before the two steps after the switch.
            switch (Integer.valueOf(stubType))
            {
                case PMConstants.viewObj.ARTICLE_STUB:
                {
                    PMLog.v("PMHomeActivity/openFromStub: Launching article view for " + stubTag.get("resourceUrl"));
                    
                    Intent articleIntent = new Intent(this, PMArticleActivity.class);
                    articleIntent.putExtra("viewTag", viewTag);
                    startActivity(articleIntent);
                    break;
                }
                
                case PMConstants.viewObj.VIDEO_STUB:
                {
                    PMLog.v("PMHomeActivity/openFromStub: Launching video player activity for " + stubTag.get("resourceUrl"));
                    
                    Intent videoIntent = new Intent(this, PMVideoPlayerActivity.class);
                    videoIntent.putExtra("viewTag", viewTag);
                    startActivity(videoIntent);
                    break;
                }
                
                case PMConstants.viewObj.GALLERY_STUB:
                {
                    PMLog.v("PMHomeActivity/openFromStub: Launching photo gallery activity for " + stubTag.get("resourceUrl"));
                    
                    Intent galleryIntent = new Intent(this, PMPhotoGalleryGridActivity.class);
                    galleryIntent.putExtra("viewTag", viewTag);
                    startActivity(galleryIntent);
                    break;
                }
                
                case PMConstants.viewObj.TWEET_STUB:
                {
                    PMLog.v("PMHomeActivity/openFromStub: Launching twitter view...");
                    
                    Intent twitterIntent = new Intent(this, PMTwitterActivity.class);
                    twitterIntent.putExtra("viewTag", viewTag);
                    startActivity(twitterIntent);
                    break;
                }
                
                default:
                {
                    return;
                }
            }
            
            // Reached only after a screen was started. The flag keeps onStop and onRestart from
            // logging this as the app going to the background. stopJobs closes the current
            // navigation interval and hides the indicator.
            _pushingActivity = true;
            this.stopJobs();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        
        // hide the Send Feedback option
        MenuItem feedbackItem = menu.findItem(R.id.menuitem_send_feedback);
        feedbackItem.setVisible(false);
        
        menu.findItem(R.id.menuitem_share_app);
        
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean handled = true;
        
        switch (item.getItemId())
        {
            // Passes true so that a successful linear reload logs the interval end and restarts
            // it.
            case R.id.menuitem_refresh:
            {
                refreshCurrentSection(true);
                break;
            }
            
            case R.id.menuitem_share_app:
            {
                final Intent shareApp = new Intent(android.content.Intent.ACTION_SEND);
                // The message/rfc822 type lets email apps answer the chooser.
                shareApp.setType("message/rfc822");
                shareApp.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.send_app_subject));
                shareApp.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.send_to_friend_link));
                PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeSendAppToFriendEvent());
                startActivity(Intent.createChooser(shareApp, getString(R.string.email_intent_title)));
                break;
            }
            
            case R.id.menuitem_send_feedback:
            {
                final Intent sendFeedback = new Intent(android.content.Intent.ACTION_SEND);
                sendFeedback.setType("message/rfc822");
                sendFeedback.putExtra(android.content.Intent.EXTRA_EMAIL, 
                                      new String[]{getString(R.string.feedback_email_address_to)});
                sendFeedback.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.feedback_email_subject));
                sendFeedback.putExtra(android.content.Intent.EXTRA_TEXT, "");
                PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeSendAppFeedbackEvent());
                startActivity(Intent.createChooser(sendFeedback, getString(R.string.email_intent_title)));
                break;
            }
            
            // Unlike openFromStub, this does not call stopJobs, so the navigation interval stays
            // open while About is shown.
            case R.id.menuitem_about:
            {
                Intent aboutIntent = new Intent(this, PMAboutActivity.class);
                startActivity(aboutIntent);
                
                _pushingActivity = true;

                break;
            }
            
            default: 
            {
                handled = super.onOptionsItemSelected(item);
            }
        }
        
        return handled;
    }
    
    /**
     * On the linear path it reloads the root section and keeps the flag for onSuccessfulDownload.
     * On the tab path it hands the flag to the tab bar. With neither view, it does nothing and the
     * indicator stays as it is.
     */
    public void refreshCurrentSection(boolean manualRefresh)
    {
        if (_linear != null)
        {
            _loadingIndicator.setVisibility(ProgressBar.VISIBLE);
            _linearRoot.loadSection(this, this);
            _manualRefresh = manualRefresh;
        }
        else if (_tabs != null)
        {
            _loadingIndicator.setVisibility(ProgressBar.VISIBLE);
            _tabs.refreshCurrentSection(manualRefresh);
        }
    }
    
    /**
     * Logs the end of the current interval for the linear root, or for the tab bar's current
     * section, then starts a new interval and hides the indicator. Called when a stub screen opens
     * and on destroy.
     */
    public void stopJobs()
    {
        if (_linear != null)
        {
            PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeRootNavEndEvent(_analyticsStartTime, _linearRoot.getId()));
        }
        else if (_tabs !=  null)
        {
            PMSection section = _tabs.getCurrentSection();
            PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeRootNavEndEvent(_analyticsStartTime, section.getId()));
        }
        // The logged interval is closed; the next one starts now.
        _analyticsStartTime = System.currentTimeMillis();
        
        _loadingIndicator.setVisibility(ProgressBar.INVISIBLE);
    }
    
    @Override
    public void onDestroy()
    {
        // Runs its steps in order: the last interval and the app-close event are logged first,
        // then both engines' running tasks are cancelled before their databases and the Twitter
        // database are closed.
        super.onDestroy();
        
        stopJobs();
        PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeAppCloseEvent(PMAppInfo.getInstance().getAppOpenTime()));
        PolarEditorialEngine.getInstance().cancelRunningTasks();
        PolarConfigEngine.getInstance().cancelRunningTasks();
        
        PolarEditorialEngine.getInstance().getDBAdapter().closeDatabase();
        PolarConfigEngine.getInstance().getDBAdapter().closeDatabase();
        PMTwitterDatabase.getInstance().closeDatabase();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        
        // Logs going to the background only when the activity is not finishing and did not start
        // its own screen. Pressing Home is an example.
        if (!isFinishing() && !_pushingActivity)
        {
            PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeAppBackgroundEvent(PMAppInfo.getInstance().getAppForegroundTime()));
        }
    }
    
    @Override
    public void onRestart()
    {
        super.onRestart();
        
        // Returning from the app's own screen skips the foreground event, the rating open count
        // and the foreground time reset. The flag is then cleared in every case, so the next stop
        // is judged on its own.
        if (!_pushingActivity)
        {
            PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeAppForegroundEvent());
            PolarConfigEngine.getInstance().incrementAppRatingOpens();
            PMAppInfo.getInstance().setAppForegroundTime(System.currentTimeMillis());
        }
        
        _pushingActivity = false;
    }

    @Override
    public void onSuccessfulDownload(String resourceUrl)
    {
        // Swaps out everything in the container, whether that is the placeholder or the earlier
        // view, for a fresh build of the linear root.
        _mainContainer.removeAllViews();
        _mainContainer.addView(PMViewBuilder.buildContainerSectionView(_manualRefresh, this, _linearRoot));
        _mainContainer.invalidate();
        _loadingIndicator.setVisibility(ProgressBar.GONE);
        
        // Only a manual refresh closes the interval. The automatic refresh started in onCreate
        // leaves it running.
        if (_manualRefresh)
        {
            PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeRootNavEndEvent(_analyticsStartTime, _linearRoot.getId()));
            _analyticsStartTime = System.currentTimeMillis();
            _manualRefresh = false;
        }
    }

    @Override
    public void onFailedDownload(String resourceUrl)
    {    
        // The linear root did not load: the shown content stays, and so does the interval.
        _loadingIndicator.setVisibility(ProgressBar.GONE);
        // Cleared so that a later automatic refresh is not taken for a manual one.
        _manualRefresh = false;
    }
}
