package com.melrerio.config.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.velvotro.android.phoenix.utility.database.PMDatabaseAdapter;
import com.melrerio.config.configuration.PMConfigConstants;
import com.melrerio.config.database.PMConfigDBConfig;
import com.melrerio.config.interfaces.ConfigCallback;
import com.melrerio.config.network.PMConfigActivateTask;
import com.melrerio.config.network.PMConfigAdNetworkTask;
import com.melrerio.config.network.PMConfigSitemapTask;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * This is the main instance class for interfacing with the config engine. It allows calls for the config api
 * including all of the various tasks necessary
 */
public class PolarConfigEngine {

    //Class Variables
    private static PolarConfigEngine _instance = null;

    //Instance Variables
    private Context _context = null;
    private PMDatabaseAdapter _configDB = null;
    /**
     * Tasks are keyed by request URL, except ad network tasks, which are keyed by network name. A
     * second request with the same key replaces the entry, so cancelRunningTasks() can no longer
     * reach the earlier task. Nothing removes entries, so finished tasks stay in the map.
     */
    private Hashtable<String, AsyncTask<Void, Void, Boolean>> _runningTasks = new Hashtable<String, AsyncTask<Void, Void, Boolean>>();

    /**
     * Constructor
     *
     * @param  context  Reference to application Context
     */
    PolarConfigEngine(Context context){
        // The context is kept for the life of the instance and used for preferences and for every
        // task started.
        _context = context;
        _configDB = new PMDatabaseAdapter(_context, new PMConfigDBConfig());

    }

    /**
     * Initialize the config engine
     *
     * @param  context Reference to application Context
     */
    public static void initialize(Context context){
    	// Each call replaces the instance, with a new database adapter and an empty task map, so
    	// tasks started through the previous instance are no longer tracked.
    	_instance = new PolarConfigEngine(context);
    }

    /**
     * Get the instance of the config engine
     */
    public static PolarConfigEngine getInstance(){
        // Null until initialize() has been called.
        return _instance;
    }

    /**
     * Get a reference to the database
     */
    public PMDatabaseAdapter getDBAdapter(){
        return _configDB;
    }

    /**
     * Get the UID from the SharedPreferences
     */
    public String getUID(){
        SharedPreferences prefs = _context.getSharedPreferences(PMConfigConstants.CONFIG_PREFS,0);

        // Returns an empty string when no uid has been stored.
        return prefs.getString("uid","");
    }

    /**
     * Perform an activation with the server.
     *
     * @param  shortname The app's specific config file shortname
     * @param  cb        The callback provided to give the results of the db action
     */
    public void activate(String shortname, ConfigCallback cb){

        //Set up activate task
        PMConfigActivateTask activateTask = new PMConfigActivateTask();

        //Build activate uri
        StringBuffer activateUrl = new StringBuffer();
        
        activateUrl.append(PMConfigConstants.HOSTNAME);
        activateUrl.append("/config/");
        activateUrl.append(PMConfigConstants.CONFIG_VERSION);
        activateUrl.append("/");
        activateUrl.append(PMConfigConstants.CONFIG_FORMAT);
        activateUrl.append("/");
        activateUrl.append(shortname);
        activateUrl.append("/");
        activateUrl.append("android");
        activateUrl.append("/activate");

        //Run activate Task
        activateTask.execute(_context,activateUrl.toString(), cb);

        //Add the activate task to our hash so that we can refer to it later
        _runningTasks.put(activateUrl.toString(), activateTask);

    }

    /**
     * Request a new sitemap.
     *
     * @param  shortname The app's specific config file shortname
     * @param  cb        The callback provided to give the results of the db action
     */
    public void getSiteMap(String shortname, ConfigCallback cb){

        //Set up sitemap downloading task
        PMConfigSitemapTask sitemapTask = new PMConfigSitemapTask();

        //Build uri
        StringBuffer sitemapUrl = new StringBuffer();
        
        //Build base Url
        sitemapUrl.append(PMConfigConstants.HOSTNAME);
        // Unlike activate, the sitemap path adds the language segment, e.g.
        // ".../json/myapp/android/en/sitemap".
        sitemapUrl.append("/config/");
        sitemapUrl.append(PMConfigConstants.CONFIG_VERSION);
        sitemapUrl.append("/");
        sitemapUrl.append(PMConfigConstants.CONFIG_FORMAT);
        sitemapUrl.append("/");
        sitemapUrl.append(shortname);
        sitemapUrl.append("/");
        sitemapUrl.append("android");
        sitemapUrl.append("/");
        sitemapUrl.append(PMConfigConstants.CONFIG_LANGUAGE);
        sitemapUrl.append("/sitemap");
        

        //Run sitemap task
        sitemapTask.execute(_context, sitemapUrl.toString(), cb);

        //Add the sitemap task to our hash so that we can refer to it later
        _runningTasks.put(sitemapUrl.toString(), sitemapTask);
    }

    /**
     * Get the ad network information
     *
     * @param  shortname The app's specific config file shortname
     * @param  adNetwork The ad network to request
     * @param  cb        The callback provided to give the results of the db action
     */
    public void getAdNetwork(String shortname, String adNetwork, ConfigCallback cb){

        //Set up ad network task
        PMConfigAdNetworkTask adNetworkTask = new PMConfigAdNetworkTask();

        //Build uri
        StringBuffer adNetworkUrl = new StringBuffer();
        
        //Build url
        adNetworkUrl.append(PMConfigConstants.HOSTNAME);
        adNetworkUrl.append("/config/");
        adNetworkUrl.append(PMConfigConstants.CONFIG_VERSION);
        adNetworkUrl.append("/");
        adNetworkUrl.append(PMConfigConstants.CONFIG_FORMAT);
        adNetworkUrl.append("/");
        adNetworkUrl.append(shortname);
        adNetworkUrl.append("/android/");
        adNetworkUrl.append(PMConfigConstants.CONFIG_LANGUAGE);
        adNetworkUrl.append("/ads/");
        // For example ".../json/myapp/android/en/ads/<adNetwork>". The task is stored under
        // adNetwork, not under this URL.
        adNetworkUrl.append(adNetwork);

        //run adNetwork task
        adNetworkTask.execute(_context, adNetworkUrl.toString(), cb);

        //Add the ad network task to our hash, keyed by the network name
        _runningTasks.put(adNetwork, adNetworkTask);

    }

    /**
     * This is the same preferences file that getUID() reads.
     */
    public SharedPreferences getPreferences(){
    	return _context.getSharedPreferences(PMConfigConstants.CONFIG_PREFS,0);
    }


    /**
     * Only tasks in the RUNNING state are cancelled. PENDING and FINISHED tasks are left as they
     * are. cancel(true) allows the worker thread to be interrupted.
     */
    public void cancelRunningTasks(){
        //get all the running tasks
        Set<String> allTasks = _runningTasks.keySet();
        Iterator<String> it = allTasks.iterator();

        //iterate over the tasks and cancel them
        while(it.hasNext()){
            AsyncTask<Void, Void, Boolean> task = _runningTasks.get(it.next());
            if (task.getStatus() == AsyncTask.Status.RUNNING){
                task.cancel(true);
            }
        }
    }

	/**
	 * This overwrites the global HOSTNAME for every later request. It reads the "runtimeStore"
	 * file through the given context and keeps the current host when "configHostname" is absent.
	 */
	public void runtimeSwap(Context context){
		SharedPreferences settings = context.getSharedPreferences("runtimeStore", 0);
		
		PMConfigConstants.HOSTNAME = settings.getString("configHostname", PMConfigConstants.HOSTNAME);
	}
	
	public void incrementAppRatingOpens(){
		// This goes through getInstance(), so it writes to whichever instance was initialized
		// last, not necessarily this one.
		SharedPreferences prefs = getInstance().getPreferences();
		Integer opens = prefs.getInt(PMConfigConstants.modelAttributes.CURRENT_OPENS, 0);
		// An absent count is read as 0, so the first call stores 1. The read and write are
		// separate steps, so concurrent calls can lose an increment.
		opens = opens + 1;
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PMConfigConstants.modelAttributes.CURRENT_OPENS, opens);
		// commit() writes synchronously on the calling thread.
		editor.commit();
	}
	
}
