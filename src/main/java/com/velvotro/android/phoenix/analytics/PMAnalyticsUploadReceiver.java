package com.velvotro.android.phoenix.analytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.velvotro.android.phoenix.configuration.PMAppConfig;
import com.velvotro.android.phoenix.utility.constants.PMConstants;
import com.velvotro.android.phoenix.utility.tools.PMLog;

public class PMAnalyticsUploadReceiver extends BroadcastReceiver {

	static final long ANALYTICS_THREAD_WAIT = PMConstants.times.THIRTY_SECONDS;
	private AlarmManager mgr;
	
	public PMAnalyticsUploadReceiver() {
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		
		// onReceive returns at once. The upload and the rescheduling both happen on this worker
		// thread, and the broadcast is kept pending until they are done.
		final PendingResult pendingResult = goAsync();
		Thread uploadThread = new Thread() {
			@Override
			public void run() {
				try{
					PMAnalyticsEngine analyticsEngine = PMAnalyticsEngine.getInstance();
					// Saving runs first. If it throws, sending is skipped, but the reschedule
					// below still runs.
					analyticsEngine.saveAnalytics();
					analyticsEngine.sendAnalytics();
					PMLog.v("PMAnalyticsUploadReceiver/uploadThread: Analytics sent! ");					
				} catch(Exception e){
					PMLog.e("PMAnalyticsUploadReceiver/uploadThread: Analytics send failed ", e);			
				} finally {
					// Schedule the next upload regardless of whether this one succeeded
					mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
					PendingIntent pi;
					Intent i = new Intent(PMAppConfig.APP_PACKAGE_NAME+".sendAnalytics");
					// The same action, request code 0 and flags give a matching PendingIntent, so
					// set() replaces any pending alarm instead of adding another. It fires 30 s
					// later and wakes the device if needed.
					pi = PendingIntent.getBroadcast(context, 0, i, 0);
					mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ANALYTICS_THREAD_WAIT, pi);	
					pendingResult.finish();
				}
			}
		};		
		uploadThread.start();		
	}
}
