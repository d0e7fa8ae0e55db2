/*
 * Runs the branded splash screen shown at launch. On create it deletes three stored files, hands
 * the application context to the config, editorial, Twitter, analytics and preference singletons,
 * and then starts the config work. That work either activates a new UID or reuses the stored one,
 * schedules an analytics broadcast alarm, loads root sections into PMSectionCache, and requests
 * the sitemap and then the ad network. Every callback path ends in launchHome, which opens
 * PMHomeActivity only while _appIsAlive is true, the version check passed and at least one root
 * section is cached. onDestroy cancels running config tasks and clears _appIsAlive, so late
 * callbacks do nothing.
 */
package com.velvotro.android.phoenix.core.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;

import com.velvotro.android.phoenix.analytics.PMAnalyticsEngine;
import com.velvotro.android.phoenix.analytics.PMAnalyticsEvents;
import com.velvotro.android.phoenix.configuration.PMAppConfig;
import com.velvotro.android.phoenix.models.PMSection;
import com.velvotro.android.phoenix.models.PMSectionCache;
import com.velvotro.android.phoenix.twitter.PMTwitterDatabase;
import com.velvotro.android.phoenix.utility.constants.PMConstants;
import com.velvotro.android.phoenix.utility.database.PMDatabaseAdapter;
import com.velvotro.android.phoenix.utility.tools.PMAppInfo;
import com.velvotro.android.phoenix.utility.tools.PMLog;
import com.velvotro.android.phoenix.utility.tools.PMSharedPreferences;
import com.melrerio.config.R;
import com.melrerio.config.api.PolarConfigEngine;
import com.melrerio.config.configuration.PMConfigConstants;
import com.melrerio.config.interfaces.ConfigCallback;
import com.melrerio.editorial.api.PolarEditorialEngine;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * PMSplashActivity provides a branded splash screen. This activity is meant ONLY
 * to override the default splash that appears immediately after user clicks to
 * launch application. While this screen is displayed, the appropriate listeners are
 * invoked to ensure that the configuration file is downloaded completely and a
 * home screen is launched
 */
public class PMSplashActivity extends PMActivity {

    private Context _appContext = null;
    /**
     * Shared between onDestroy and the config callbacks. Once it is set to false, a callback that
     * arrives after the splash is gone does not start the home screen. AtomicBoolean makes the
     * write visible to whichever thread runs the callback.
     */
    private AtomicBoolean _appIsAlive = new AtomicBoolean(true);

    /**
     * Deletes the universal and editorial SQLite files and a config preferences XML under the
     * app's data directory, each only if it exists; the results of delete are ignored. It runs on
     * every onCreate, before any engine is initialized.
     */
    public void clearOldFiles(){
        File universalDatabase = new File("/data/data/" + PMAppConfig.APP_PACKAGE_NAME + "/databases/universal_db.sqlite");
        if (universalDatabase.exists()){
            universalDatabase.delete();
        }

        File configPrefs = new File("/data/data/" + PMAppConfig.APP_PACKAGE_NAME + "/sharedPreferences/configPrefs.xml");
        if (configPrefs.exists()){
            configPrefs.delete();
        }

        File editorialDatabase = new File("/data/data/" + PMAppConfig.APP_PACKAGE_NAME + "/databases/editorial_db.sqlite");
        if(editorialDatabase.exists()){
            editorialDatabase.delete();
        }

    }

    /* (non-Javadoc)
    * @see android.app.Activity#onCreate(android.os.Bundle)
    */
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);

        /*
         * Store application context
         */
        _appContext = getApplicationContext();

        clearOldFiles();

        /*
         * Application context
         */
        PMAppConfig.context = _appContext;

        // Initialize app info
        PMAppInfo.initialize(_appContext, PMAppConfig.APP_PACKAGE_NAME);

        // Initialize analytics engine
        PMAnalyticsEngine.initialize(_appContext);
        PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeAppOpenEvent());

        PMAppInfo.getInstance().setAppOpenTime(System.currentTimeMillis());

        /*
         * Set the layout defined in res/layout/splash_screen.xml
         */
        setContentView(R.layout.splash_screen);

        // Set logging environment
        PMLog.LOGGING_ENABLED = true;
        PMLog.DEVICE_LOGGING_ENABLED = true;

        // Initialize databases
        PolarConfigEngine.initialize(_appContext);
        PolarEditorialEngine.initialize(_appContext);
        PMTwitterDatabase.initialize(_appContext);
        PMSharedPreferences.initialize(_appContext);
        
        // Set config info for logging
        PMLog.CONFIG_ENVIRONMENT = PMConfigConstants.HOSTNAME;
        PMLog.CONFIG_VERSION = PMConfigConstants.CONFIG_VERSION;
        PolarConfigEngine.getInstance().runtimeSwap(_appContext);
        // runtimeSwap runs before the short name is read. The short name comes from the
        // "runtimeStore" key "appShortname", which PMDebugActivity's shortname dialog writes; with
        // no stored value the current APP_SHORT_NAME is kept.
        PMAppConfig.APP_SHORT_NAME = getSharedPreferences("runtimeStore", 0).getString("appShortname", PMAppConfig.APP_SHORT_NAME);
        

        /*
         * Check that UID has not been created. If not, create one
         */
        if (PolarConfigEngine.getInstance().getUID().equals("")){
            // An empty UID leads to activate with the short name. This callback only logs the
            // outcome and, on success, sends the activation packet stamped with the current time.
            ConfigCallback activationCallback = new ConfigCallback(){

                @Override
                public void onSuccessfulDownload(String resourceUrl) {
                    String UID = PolarConfigEngine.getInstance().getUID();

                    PMLog.v("PMSplashActivity/ActivationCallback: Activation successful! -> UID : " + UID);
                    PMAnalyticsEngine.getInstance().activationPacket(System.currentTimeMillis());
                }

                @Override
                public void onFailedDownload(String resourceUrl) {
                    PMLog.e("PMSplashActivity/ActivationCallback: Activation unsuccessful!");
                }
            };

            PolarConfigEngine.getInstance().activate(PMAppConfig.APP_SHORT_NAME, activationCallback);
        }
        else{
            PMLog.SUB_HASH = PolarConfigEngine.getInstance().getUID();
        }

        /*
         * Set up alarm for analytics
         */
        setupAlarm(String.valueOf(PMConstants.times.THIRTY_SECONDS), PMAppConfig.APP_PACKAGE_NAME + ".sendAnalytics", _appContext);

        // Loads root sections from the config database already on disk before the sitemap request,
        // so the cache can be filled even when the sitemap fails and launchHome runs at once.
        fetchRootSections();

        /*
         * Make a retrieveSiteMap call to the Config API
         */
        PolarConfigEngine.getInstance().getSiteMap(PMAppConfig.APP_SHORT_NAME, new ConfigCallback(){

            @Override
            public void onSuccessfulDownload(String resourceUrl) {
                // The version result is carried into both ad-network callbacks. False means an
                // update dialog was shown or the version strings failed to parse, and launchHome
                // then stays on the splash.
                boolean versionResult = checkClientVersion();
                PMLog.v("PMSplashActivity/OnSitemapDownloaded: Sitemap downloaded successful!");

                //Get Ad Network
                PolarConfigEngine.getInstance().getAdNetwork(PMAppConfig.APP_SHORT_NAME, "mocean", new ConfigCallback(){

                    @Override
                    public void onSuccessfulDownload(String resourceUrl) {
                        PMLog.v("PMSplashActivity/getAdNetwork: Ad network downloaded successful!");
                        fetchRootSections();
                        launchHome(versionResult);
                    }

                    @Override
                    public void onFailedDownload(String resourceUrl) {
                        PMLog.e("PMSplashActivity/getAdNetwork: Ad network download failed -> " + resourceUrl);
                        fetchRootSections();
                        launchHome(versionResult);
                    }

                });
            }

            @Override
            public void onFailedDownload(String resourceUrl) {
                PMLog.e("PMSplashActivity/OnSitemapDownloaded: Sitemap download failed! -> " + resourceUrl);
                // A failed sitemap skips the version check and passes true, so home opens if the
                // sections loaded earlier are not empty.
                launchHome(true);
            }

            public void launchHome(boolean versionResult){
                /*
                 * Launch the next activity only if we have not yet backed out of
                 * the splash screen and version is up-to-date
                 */
                if (_appIsAlive.get() && versionResult){
                    // An empty root-section cache leaves the user on the splash; nothing here
                    // retries.
                    if (PMSectionCache.getInstance().getRootSections().isEmpty()){
                        // Do nothing
                    } else{
                        // Intent to switch views, and transition to next activity
                        Intent homeActivity = new Intent(PMSplashActivity.this, PMHomeActivity.class);
                        startActivity(homeActivity);
                        finish();
                    }
                }
            }
        });


    }


    /**
     * Empties PMSectionCache and refills it from the config query bound to the single argument
     * "0", storing each section by id and in the root list. Because it clears first, a second call
     * replaces sections rather than duplicating them. A null cursor leaves the cache empty.
     */
    public void fetchRootSections(){
        PMDatabaseAdapter configDB = PolarConfigEngine.getInstance().getDBAdapter();
        PMSectionCache.getInstance().clear();
        String query = getString(R.sqlquery.ConfigSelectChildSections);

        Cursor queryResults = configDB.query(query, new String[]{"0"});

        if (queryResults != null){

            for(int i = 0; i < queryResults.getCount(); i++){
                PMSection rootSection = new PMSection(this, queryResults);
                PMSectionCache.getInstance().put(rootSection.getId(), rootSection);
                PMSectionCache.getInstance().addRootSection(rootSection);
                queryResults.moveToNext();
            }

            queryResults.close();
        }
    }

    /**
     * Schedules a one-shot broadcast of the given intent action after
     * the given delay in milliseconds
     */
    private void setupAlarm(String waitTime,String eventFilter, Context con) {
        AlarmManager mgr=(AlarmManager)con.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(eventFilter);
        // With request code 0 and the same action, the same PendingIntent is matched, so a later
        // call replaces the pending alarm rather than adding one.
        PendingIntent pi=PendingIntent.getBroadcast(con, 0, i, 0);

        // The delay string must hold a decimal number of milliseconds for Long.valueOf. The alarm
        // counts time since boot and wakes the device.
        mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() +  Long.valueOf(waitTime), pi);
    }

    /**
     * Checks the version of the client against the minimum allowed
     * version for the client. If an update is needed, user will be
     * prompted to update application
     */
    public boolean checkClientVersion() {
        // Returns true unless the update URL and both versions are present and the minimum is
        // higher. Each version drops its first character and splits on dots, and parts are
        // compared left to right up to the shorter length. Example: current "v1.2.3" against
        // minimum "v1.3.0" gives [1,2,3] and [1,3,0]; index 0 ties, and at index 1 3 > 2, so
        // showUpdateDialog gets the URL and false is returned. With current "v1.4.0", index 1 has
        // 3 < 4 and the loop breaks to true.
        final SharedPreferences configPrefs = PolarConfigEngine.getInstance().getPreferences();

        final String marketUrl = configPrefs.getString("upgradeClientUrl", null);
        final String clientVersionString = PMConfigConstants.CONFIG_VERSION;
        final String requiredClientVersionString = configPrefs.getString("minClientVersion", null);

        if (clientVersionString != null && requiredClientVersionString != null && marketUrl != null) {
            try {
                String[] clientVersion = clientVersionString.substring(1).split("\\.");
                String[] requiredClientVersion = requiredClientVersionString.substring(1).split("\\.");

                if (clientVersion.length > 3) {
                    throw new IllegalArgumentException("Current version length it greater than 3!");
                }
                if (requiredClientVersion.length > 3) {
                    throw new IllegalArgumentException("Server version length it greater than 3!");
                }

                for (int i = 0; i < requiredClientVersion.length && i < clientVersion.length; i++) {
                    // A non-numeric part throws NumberFormatException, which is an
                    // IllegalArgumentException, so it is caught below and returns false without a
                    // dialog.
                    int requiredClientVersionInt = Integer.parseInt(requiredClientVersion[i]);
                    int clientVersionInt = Integer.parseInt(clientVersion[i]);
                    if (requiredClientVersionInt > clientVersionInt) {
                        showUpdateDialog(marketUrl);
                        return false;
                    } else if (requiredClientVersionInt < clientVersionInt) {
                        break;
                    }
                }
            }
            catch (IllegalArgumentException e) {
                PMLog.e(e.toString());
                return false;
            }
        }

        // Missing preferences or equal versions reach here. "v1.2" against "v1.2.5" also passes,
        // because only two parts are compared.
        return true;
    }

    /**
     * Parses the same way as checkClientVersion, so "v2.10.1" becomes {2, 10, 1}. An empty string
     * makes substring throw, and a non-numeric part throws NumberFormatException.
     */
    public Integer[] parseVersion(String version) {
        String[] str = version.substring(1).split("\\.");
        Integer[] versions = new Integer[str.length];

        for (int i = 0; i < str.length; i++) {
            versions[i] = new Integer(str[i]);
        }

        return versions;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    public void onDestroy(){
        super.onDestroy();
        // Pending config requests are cancelled, and clearing _appIsAlive covers any callback that
        // still fires.
        PolarConfigEngine.getInstance().cancelRunningTasks();
        _appIsAlive.set(false);
    }

}
