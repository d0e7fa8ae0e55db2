package com.melrerio.editorial.api;

import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.velvotro.android.phoenix.utility.constants.PMConstants;
import com.velvotro.android.phoenix.utility.database.PMDatabaseAdapter;
import com.melrerio.editorial.configuration.PMEditorialConstants;
import com.melrerio.editorial.database.PMEditorialDBConfig;
import com.melrerio.editorial.interfaces.EditorialCallback;
import com.melrerio.editorial.receivers.PMEditorialDeletionReceiver;
import com.melrerio.editorial.tasks.PMEditorialArticleTask;
import com.melrerio.editorial.tasks.PMEditorialGalleryTask;
import com.melrerio.editorial.tasks.PMEditorialSectionTask;
import com.melrerio.editorial.tasks.PMEditorialVideoTask;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * 
 * @category PM
 * <p><h3>PolarEditorialEngine</h3></p>
 * The PolarEditorialEngine class is a singleton for the
 * Editorial Module.
 * 
 * It is the public interface for gathering data and controlling
 * access to the endpoints within the module. It also creates the DB 
 * adapter used by the module.
 * 
 *
 */

public class PolarEditorialEngine {
	/* PL */
	private static PolarEditorialEngine _instance = null;
	
	/* PL */
	private Context _context = null;
	
	/* PL */
	private PMDatabaseAdapter _editorialDB = null;
	
	/* PL */
	private Hashtable<AsyncTask<Void, Void, Boolean>,String> _runningTasks = new Hashtable<AsyncTask<Void, Void, Boolean>,String>();
		
	/* PL */
	PolarEditorialEngine(Context context) {
		_context = context;
		
		_editorialDB = new PMDatabaseAdapter(context, new PMEditorialDBConfig());
		
		// The receiver is registered on the context passed in and is not unregistered anywhere in
		// this class.
		_context.registerReceiver(new PMEditorialDeletionReceiver(), 
				new IntentFilter(PMConstants.eventFilters.CONFIG_TO_EDITORIAL_SECTION_CULL));
	}
	
	/* PU */
	public static void initialize(Context context) {
		// Each call replaces the singleton with a new engine, which builds a new database adapter
		// and registers another deletion receiver on the given context.
		_instance = new PolarEditorialEngine(context);
	}
	
	/* PU */
	public static PolarEditorialEngine getInstance() {
		// Returns null until initialize has been called.
		return _instance;
	}
	
	/* PU */
	public PMDatabaseAdapter getDBAdapter() {
		return _editorialDB;
	}
	
	/* PU */
	public void getEditorialSection(String resourceURL, EditorialCallback callback) {
		PMEditorialSectionTask task = new PMEditorialSectionTask();
		task.execute(_context, resourceURL, callback);
		// Each task is kept with its hostname plus resource path, so cancelRunningTasks reaches
		// every request, two for the same path included.
		addRunningTask(task, PMEditorialConstants.HOSTNAME + resourceURL);
	}
	
	/* PU */
	public void getArticle(String resourceURL, EditorialCallback callback) {
		PMEditorialArticleTask task = new PMEditorialArticleTask();
		// The task receives the full URL, PMEditorialConstants.HOSTNAME plus the resource path.
		task.execute(_context, PMEditorialConstants.HOSTNAME + resourceURL, callback);
		addRunningTask(task, PMEditorialConstants.HOSTNAME + resourceURL);
	}
		
	/* PU */
	public void getVideo(String resourceURL, EditorialCallback callback) {
		PMEditorialVideoTask task = new PMEditorialVideoTask();
		task.execute(_context, PMEditorialConstants.HOSTNAME + resourceURL, callback);
		addRunningTask(task, PMEditorialConstants.HOSTNAME + resourceURL);
	}
	
	/* PU */
	public void getGallery(String resourceURL, EditorialCallback callback) {
		PMEditorialGalleryTask task = new PMEditorialGalleryTask();
		task.execute(_context, PMEditorialConstants.HOSTNAME + resourceURL, callback);
		addRunningTask(task, PMEditorialConstants.HOSTNAME + resourceURL);
	}
	
	/* PL */
	private void addRunningTask(AsyncTask<Void, Void, Boolean> task, String url) {
		// Finished tasks are dropped first, so the map keeps only tasks that may still call back.
		Iterator<AsyncTask<Void, Void, Boolean>> it = _runningTasks.keySet().iterator();
		while(it.hasNext()) {
			if(it.next().getStatus() == AsyncTask.Status.FINISHED)
				it.remove();
		}
		_runningTasks.put(task, url);
	}
	
	/* PU */
	public void cancelRunningTasks() {
		// Only tasks whose status is RUNNING are cancelled; pending and finished tasks are
		// skipped. Finished ones leave the map when the next request is added.
		Set<AsyncTask<Void, Void, Boolean>> tasks = _runningTasks.keySet();
		for(AsyncTask<Void,Void,Boolean> task : tasks) {
			if(task.getStatus() == AsyncTask.Status.RUNNING)
				task.cancel(true);
		}
	}
}
