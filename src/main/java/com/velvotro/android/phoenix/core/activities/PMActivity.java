package com.velvotro.android.phoenix.core.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.melrerio.config.R;

import java.util.Hashtable;

/**
 * Defines the base activity class for the app. All activity classes should extend from here.
 * This serves as the initial template.
 */

public class PMActivity
    extends Activity
{
    /**
     * Created in onCreate on the UI thread. Every dialog method posts through it, so they may be
     * called from any thread, but not before onCreate has run.
     */
    protected Handler _handler = null;
    protected BroadcastReceiver _adRefreshReceiver;
    protected BroadcastReceiver _adDownloadReceiver;
    
    /**
     * The progress dialog, if any. It is read and written only inside runnables posted to
     * _handler and in onDestroy, so all access happens on the UI thread.
     */
    private Dialog _dialog = null;
    
    /** Create base activity module objects */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // create the handler that runs on UI thread
        _handler = new Handler();
    }
    
    /** Opens a Phoenix view as configured by the navigation stub object **/
    public void openFromStub(Hashtable<String, String> stubTag) {}
    
    /** Shows a modal popup message to the user, indicating that there was a problem retriving a 
        section from the network. **/
    public void showSectionErrorDialog()
    {
        // Not cancelable, so only the OK button closes it, and nothing else happens on close.
        _handler.post(new Runnable()
        {
            public void run()
            {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PMActivity.this);
                dialogBuilder.setNegativeButton(R.string.okay, 
                                                new DialogInterface.OnClickListener() 
                                                {
                                                    public void onClick(DialogInterface dialog, int which)
                                                    {
                                                        dialog.dismiss();
                                                    }
                                                });
                dialogBuilder.setMessage(R.string.update_error_msg);
                dialogBuilder.setCancelable(false);
                
                dialogBuilder.show();
            }
        });
    }
    
    /** Shows a modal popup message to the user, indicating that there was a problem retirving a
        piece of content form the network. **/
    public void showNetworkErrorDialog()
    {
        _handler.post(new Runnable() 
        {
            public void run()
            {
                // hideLoadingDialog posts another runnable, so the progress dialog is dismissed
                // after this error dialog has been shown, not before.
                if (_dialog != null)
                {
                    hideLoadingDialog();
                }
                
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PMActivity.this);
                dialogBuilder.setNegativeButton(R.string.okay, 
                                                new DialogInterface.OnClickListener()
                                                {
                                                    public void onClick(DialogInterface dialog, int which)
                                                    {
                                                        dialog.dismiss();
                                                    }
                                                });
                dialogBuilder.setTitle(R.string.network_error_title);
                dialogBuilder.setMessage(R.string.network_error_msg);
                dialogBuilder.setCancelable(false);
                
                dialogBuilder.show();
            }
        });
    }
    
    /** Displays a modal progress bar to the user. **/
    public void showLoadingDialog()
    {
        _handler.post(new Runnable()
        {
            public void run()
            {
                // Checked on the UI thread, so repeated calls show a single progress dialog.
                if (_dialog == null)
                {
                    _dialog = ProgressDialog.show(PMActivity.this,
                                                  "",
                                                  getString(R.string.loading_text),
                                                  /*indeterminate*/true);
                            
                }
            }
        });
    }
    
    /** Hides the modal progress bar shown to the user. **/
    public void hideLoadingDialog()
    {
        
        // Always posts, so a hide that follows a show still queued runs after it.
        _handler.post(new Runnable()
        {
            public void run()
            {
                // Checked here because several hides may be queued. Only the first dismisses
                // and clears the field, so a later showLoadingDialog can create a new dialog.
                if (_dialog != null)
                {
                    _dialog.dismiss();
                    _dialog = null;
                }
            }
        });
    }
    
    /** Dismisses the progress dialog, if any, so that its window goes with the activity. **/
    protected void onDestroy()
    {
        super.onDestroy();
        if (_dialog != null)
        {
            _dialog.dismiss();
            _dialog = null;
        }
    }
    
    /** Displays a modal popup message to the user, indicating that he/she should 
        update the client to the latest version. This dialog redirects the user to
        the client's store front. **/
    public void showUpdateDialog(final String marketUrl)
    {
        _handler.post(new Runnable()
        {
            public void run()
            {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PMActivity.this);
                // Both buttons finish this activity and the dialog is not cancelable, so the user
                // cannot stay on this screen past it. Upgrade starts a view intent for marketUrl
                // before finishing.
                dialogBuilder.setPositiveButton(getString(R.string.upgrade_client),
                                                new DialogInterface.OnClickListener()
                                                {
                                                    public void onClick(DialogInterface dialog, int which)
                                                    {
                                                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                                                        startActivity(myIntent);
                                                        
                                                        finish();
                                                    }
                                                });
                dialogBuilder.setNegativeButton(R.string.cancel, 
                                                new DialogInterface.OnClickListener()
                                                {
                                                    public void onClick(DialogInterface dialog, int which)
                                                    {
                                                        dialog.dismiss();
                                                        finish();
                                                    }
                                                });
                dialogBuilder.setTitle(R.string.client_upgrade_available);
                dialogBuilder.setMessage(R.string.client_upgrade_msg);
                dialogBuilder.setCancelable(false);
                
                dialogBuilder.show();
            }
        });
    }
    
}
