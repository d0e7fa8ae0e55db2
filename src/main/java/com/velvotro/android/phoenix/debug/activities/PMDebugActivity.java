/*
 * Shows a list of debug actions. onCreate turns the string resources in DEBUG_OPTIONS into list
 * labels, and onListItemClick finds the clicked action by comparing its text with each label. A
 * click either starts a viewer activity, opens a dialog, sends an analytics broadcast, or starts a
 * settings change. Dialog and EditText fields are set when a dialog is built and read later by
 * that dialog's button listener, so each listener works on the most recent dialog of its kind. The
 * email listeners send logs or a database dump in an AsyncTask and report the result in an alert,
 * while the shortname and server listeners write the "runtimeStore" preferences and then call
 * resetAll to wipe stored data.
 */
package com.velvotro.android.phoenix.debug.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.velvotro.android.phoenix.configuration.PMAppConfig;
import com.velvotro.android.phoenix.twitter.PMTwitterDatabase;
import com.velvotro.android.phoenix.utility.database.PMDatabaseAdapter;
import com.velvotro.android.phoenix.utility.tools.PMLog;
import com.velvotro.android.phoenix.views.utility.PMHtmlGenerator;
import com.melrerio.config.R;
import com.melrerio.config.api.PolarConfigEngine;
import com.melrerio.config.network.PMNetworkUtils;
import com.melrerio.editorial.api.PolarEditorialEngine;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import org.json.JSONObject;

public class PMDebugActivity extends ListActivity{

    /**
     * onListItemClick refers to these entries by index 0 to 6, so inserting or reordering labels
     * changes which action a row triggers.
     */
    static final int[] DEBUG_OPTIONS = new int[] {
            R.string.view_logs,
            R.string.search_databases,
            R.string.email_database,
            R.string.email_logs,
            R.string.change_shortname,
            R.string.force_analytics,
		    R.string.change_url
    };

    /**
     * Selectors passed to displayEmailDialog; each chooses a dialog title and a send listener.
     */
    private final int EMAIL_DATABASE = 1;
    private final int EMAIL_LOGS = 2;

    private EditText _emailAddressView;

    private Dialog _emailDialogRef;
    private Dialog _changeShortname;
    private Dialog _changeServer;
    private EditText _shortname;
    private EditText _serverUrl;

    /**
     * The engines and their database adapters are captured once in onCreate; resetAll and the dump
     * task use these adapters.
     */
    private PolarEditorialEngine editorial = null;
    private PolarConfigEngine config = null;
    private PMDatabaseAdapter _editorialDB;
    private PMDatabaseAdapter _configDB;

    private LayoutInflater _inflater = null;
    private Context _context = null;

    /* (non-Javadoc)
     * @see android.app.ListActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity itself, used by the inner listeners and tasks to build alert dialogs.
        _context = this;

        _inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        editorial = PolarEditorialEngine.getInstance();
        config = PolarConfigEngine.getInstance();
        _editorialDB = editorial.getDBAdapter();
        _configDB = config.getDBAdapter();

        int numOptions = DEBUG_OPTIONS.length;
        String [] optionStrings = new String[numOptions];
        for(int i=0; i<numOptions; ++i){
            optionStrings[i] = getString(DEBUG_OPTIONS[i]);
        }
        
        setListAdapter(new ArrayAdapter<String>(this, R.layout.debug_list_item, optionStrings));
    }

    /* (non-Javadoc)
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent i = null;
        // Matching is by displayed text, not by position, so if two labels resolve to the same
        // string the first branch wins. Only the log viewer and the database search set an intent;
        // the other actions run in place and leave i null.
        String optionSelected = this.getListAdapter().getItem(position).toString();

        if(optionSelected.equals(_context.getString(DEBUG_OPTIONS[0]))){
            i = new Intent(this, PMViewLogsActivity.class);
        }else if(optionSelected.equals(_context.getString(DEBUG_OPTIONS[1]))){
            i = new Intent(this, PMSearchDatabasesActivity.class);
        }else if (optionSelected.equals(_context.getString(DEBUG_OPTIONS[2]))) {
            displayEmailDialog(EMAIL_DATABASE);
        }else if (optionSelected.equals(_context.getString(DEBUG_OPTIONS[3]))) {
            displayEmailDialog(EMAIL_LOGS);
        }else if (optionSelected.equals(_context.getString(DEBUG_OPTIONS[4]))){
            displayChangeShortnameDialog();
        }else if (optionSelected.equals(_context.getString(DEBUG_OPTIONS[5]))){
            uploadAnalytics();
        }else if (optionSelected.equals(_context.getString(DEBUG_OPTIONS[6]))) {
            changeServerUrl();
        }

        if(i != null){
            startActivity(i);
        }
    }

    /**
     * create shortname dialog
     */
    private void displayChangeShortnameDialog(){
        // Each call builds a new dialog and replaces _changeShortname and _shortname, which
        // ShortnameChangeListener reads when OK is pressed.
        _changeShortname = new Dialog(this);
        View shortnameLayout = _inflater.inflate(R.layout.shortname_dialog, null);

        Button okayButton = (Button)shortnameLayout.findViewById(R.id.okay_button);
        okayButton.setOnClickListener(new ShortnameChangeListener());
        _shortname = (EditText)shortnameLayout.findViewById(R.id.shortname);

        _changeShortname.setContentView(shortnameLayout);
        _changeShortname.setTitle("Change Shortname");
        _changeShortname.show();

    }
    
    /**
     * create change server dialog
     */
    private void changeServerUrl(){
        // Follows the same pattern: ServerChangeListener reads _serverUrl and dismisses
        // _changeServer.
        _changeServer = new Dialog(this);
        View serverLayout = _inflater.inflate(R.layout.change_url_dialog, null);
        
        Button okayButton = (Button)serverLayout.findViewById(R.id.okay_button);
        okayButton.setOnClickListener(new ServerChangeListener());
        _serverUrl = (EditText)serverLayout.findViewById(R.id.serverUrl);
        
        _changeServer.setContentView(serverLayout);
        _changeServer.setTitle("Change Server Url");
        _changeServer.show();
        
    }

    /**
     * create email dialog
     * @param option - which option was selected
     */
    private void displayEmailDialog(int option){
        // Both email tasks share _emailAddressView and _emailDialogRef: the task reads the address
        // at send time and dismisses this dialog when it finishes. An option other than the two
        // constants leaves the send button with no listener and the dialog with no title.
        _emailDialogRef = new Dialog(this);
        View emailLayout = _inflater.inflate(R.layout.email_dialog, null);

        Button sendButton = (Button)emailLayout.findViewById(R.id.sendButton);
        _emailAddressView = (EditText)emailLayout.findViewById(R.id.emailAddress);

        _emailDialogRef.setContentView(emailLayout);

        switch(option){
            case EMAIL_DATABASE:
                _emailDialogRef.setTitle("Email Database Dump");
                sendButton.setOnClickListener(new DatabaseEmailOnClickListener());
                break;
            case EMAIL_LOGS:
                _emailDialogRef.setTitle("Email Debug Logs");
                sendButton.setOnClickListener(new EmailOnClickListener());
                break;
            default:
                break;
        }

        _emailDialogRef.show();
    }

    /**
     * Clears Twitter database, destroys editorial and config databases
     */

    public void resetAll(){
        //clear twitter db completely
        PMTwitterDatabase.getInstance().clearTweets();
        PMTwitterDatabase.getInstance().closeDatabase();

        //delete editorial db completely
        _editorialDB.destroyDatabase();
        _editorialDB.closeDatabase();

        //delete config db completely
        _configDB.destroyDatabase();
        _configDB.closeDatabase();

        //reset shared prefs
        SharedPreferences prefs = PolarConfigEngine.getInstance().getPreferences();
        // The config engine's preferences are emptied last, after tweets are cleared and both
        // databases are destroyed and closed. commit writes synchronously, so the cleared
        // preferences are on disk before the caller dismisses its dialog.
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    public void uploadAnalytics(){
        PMLog.v("PMDebugActivity: Forcing analytics upload...");
        // Sends the same action that PMSplashActivity's alarm broadcasts after launch, so whatever
        // handles that action runs now rather than waiting for the alarm.
        sendBroadcast(new Intent(PMAppConfig.APP_PACKAGE_NAME + ".sendAnalytics"));
    }

    /**
     * Click listener that sends the debug logs over email asynchronously
     */
    public class EmailOnClickListener implements View.OnClickListener{

        public class EmailLogsTask extends AsyncTask<Void, Void, Boolean> {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Lines are appended from the last vector element back to the first, which
                // reverses the stored order.
                Vector<String> logVec = PMLog.getEventLog();
                StringBuilder logs = new StringBuilder();

                for(int i = (logVec.size() - 1); i >= 0; --i){
                    logs.append(logVec.get(i) + "\n");
                }

                // The log lines follow the app information inside the wrapper div. The CSS
                // resource is wrapped in an HTML comment, and PMHtmlGenerator injects it into the
                // page.
                String html = "<html><head></head><body><div class=\"wrapper\">"+PMLog.getAppInformation()+logs.toString()+"</wrapper></body></html>";
                CharSequence css = "<!-- " + getText(R.string.debug_css) + " -->";
                StringBuffer sbCSS = new StringBuffer(css);
                html = PMHtmlGenerator.injectCSStoHtml(html, sbCSS);

                // The task's result is whatever sendDebugEmail reports. The attachment name and
                // subject use the current APP_SHORT_NAME.
                return PMNetworkUtils.sendDebugEmail(_emailAddressView.getText().toString(), 
                        html, 
                        PMAppConfig.APP_SHORT_NAME + "_debugLog.html", 
                        "Android - " + PMAppConfig.APP_SHORT_NAME + " - Debug Logs");
            }

            @Override
            protected void onPostExecute(Boolean result) {

                // Close the dialog window
                _emailDialogRef.dismiss();

                // Determine result and display correct message

                String emailResultMsg;
                // The email dialog is already dismissed whatever the outcome. The result alert
                // cannot be cancelled, so only its OK button closes it.
                if( result == true)
                    emailResultMsg = "Email was sent successfully!";
                else
                    emailResultMsg = "Email was unsuccessful.";

                // Display result dialog

                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setMessage(emailResultMsg)
                       .setCancelable(false)
                       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                           }
                       });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        @Override
        public void onClick(View v) {
            new EmailLogsTask().execute();
        }
    }

    /**
     * Click listener that sends a database dump over email asynchronously
     */
    public class DatabaseEmailOnClickListener implements View.OnClickListener{

        public class DatabaseDumpTask extends AsyncTask<Void, Void, Boolean> {

            @Override

            protected Boolean doInBackground(Void... arg0) {
                // Both database dumps go into one JSON object under "config_db" and
                // "editorial_db". Any exception from toJSON, put or the send itself is logged and
                // reported as a failed send.
                JSONObject root = new JSONObject();
                Boolean b;

                try{
                    root.put("config_db", _configDB.toJSON());
                    root.put("editorial_db", _editorialDB.toJSON());

                    b = PMNetworkUtils.sendDebugEmail(_emailAddressView.getText().toString(), root.toString(),
                            PMAppConfig.APP_SHORT_NAME + "_db_dump.json",
                            "Android - " + PMAppConfig.APP_SHORT_NAME + " - Database Dump");
                }
                catch(Exception e){
                    PMLog.e("PMDebugActivity: Unable to JSON-ify databases!", e);
                    b = false; // failed to send email
                }

                return b;
            }

            @Override
            protected void onPostExecute(Boolean result) {

                // Close the dialog window
                _emailDialogRef.dismiss();

                // Determine result and display correct message

                String emailResultMsg;
                // Handles the result the same way as the log task: dismisses the dialog and shows
                // a non-cancelable alert.
                if( result == true)
                    emailResultMsg = "Email was sent successfully!";
                else
                    emailResultMsg = "Email was unsuccessful.";

                // Display result dialog

                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setMessage(emailResultMsg)
                       .setCancelable(false)
                       .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                           public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                           }

                       });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        @Override
        public void onClick(View v) {
            new DatabaseDumpTask().execute();
        }
    }

    /**
     * click listener for change shortname diaog
     */
    public class ShortnameChangeListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Mode 0 is Context.MODE_PRIVATE. This store and key are what PMSplashActivity reads
            // for APP_SHORT_NAME on its next onCreate.
            SharedPreferences runtimeStore = PMDebugActivity.this.getSharedPreferences("runtimeStore", 0);
            SharedPreferences.Editor editor = runtimeStore.edit();

            String newShortname = _shortname.getText().toString();
            // An empty field changes nothing: no shortname is stored, nothing is reset, and the
            // dialog stays open.
            if(newShortname.length() > 0){
                editor.putString("appShortname", newShortname);
                editor.commit();
            } else {
                return;
            }

            // The new shortname is committed before resetAll wipes the Twitter, editorial and
            // config data and the config preferences. The confirmation alert appears only after
            // that reset.
            resetAll();
            _changeShortname.dismiss();

            AlertDialog.Builder builder = new AlertDialog.Builder(_context);
            builder.setMessage(_context.getString(R.string.shortname_changed))
                   .setCancelable(false)
                   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                       }
                   });
            AlertDialog alert = builder.create();
            alert.show();
        }

    }
    
    /**
     * click listener for changig the server url
     */
    public class ServerChangeListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // One builder makes both alerts. create captures the success message in successAlert,
            // and only then is the builder reconfigured for failAlert, so reordering these calls
            // would change which message each dialog shows.
            AlertDialog.Builder builder = new AlertDialog.Builder(_context);
            builder.setMessage(_context.getString(R.string.change_url_change))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                         dialog.cancel();
                    }
                });
            final AlertDialog successAlert = builder.create();

            builder.setMessage(_context.getString(R.string.change_url_fail))
            .setCancelable(false)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                      dialog.cancel();
                 }
            });
            final AlertDialog failAlert = builder.create();
            String newUrl = _serverUrl.getText().toString();

            if(newUrl != null){
                try {
                    // java.net.URL decides whether the input is valid. Text with no recognized
                    // protocol, such as a bare host name, throws MalformedURLException and shows
                    // the failure alert; the dialog stays open and nothing is stored or reset. A
                    // parsed URL is stored under "configHostname" in its toString form, then all
                    // data is reset and the success alert is shown.
                    URL urlParse = new URL(newUrl);
                    SharedPreferences runtimeStore = PMDebugActivity.this.getSharedPreferences("runtimeStore", 0);
                    SharedPreferences.Editor editor = runtimeStore.edit();
                    editor.putString("configHostname", urlParse.toString());
                    editor.commit();
                    
                    resetAll();
                    _changeServer.dismiss();
                    successAlert.show();
                } catch (MalformedURLException e) {
                   failAlert.show();
                }
            } else{
                failAlert.show();
            }

        }
    }
}
