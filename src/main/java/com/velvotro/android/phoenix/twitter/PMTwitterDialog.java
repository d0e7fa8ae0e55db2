/*
 * Builds one dialog used for three Twitter actions: tweeting, retweeting and replying. Each public
 * builder wraps a PMTwitterClient call in a TwitterCommand and passes both to
 * buildTwitterDialogWindow. That method inflates the layout and prefills any stored login. Its
 * send button initializes the client, pushes the edited text into the command, runs it and reports
 * the result in an alert. Closing the dialog deletes the stored tokens unless the save box is
 * checked.
 */
package com.velvotro.android.phoenix.twitter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velvotro.android.phoenix.utility.tools.PMLog;
import com.melrerio.config.R;

/**
 *
 * Shows a dialog and lets the user tweet a status to Twitter
 *
 */
public class PMTwitterDialog {
	
	/**
	 * Lets the shared window code run any of the three actions; the click handler calls setStatus
	 * before execute, so the edited text is what gets sent.
	 */
	private interface TwitterCommand {
		boolean execute(Context context, boolean saveCredentials);
		String getResultMessage();
		void setStatus(String status);
	}
	
	public static Dialog buildTweetDialog(Context context, String status) { 
		final PMTwitterClient twClient = new PMTwitterClient();

		TwitterCommand twCmd = new TwitterCommand() {
			// Starts as the text passed in and is replaced by the comment field's contents on each
			// click.
			String _status = status;
			public void setStatus(String status) {
				_status = status;
			}
			public String getResultMessage() {
				return twClient.getResultMessage();
			}
			public boolean execute(Context context, boolean saveCredentials) {
				return twClient.updateStatus(context, _status, saveCredentials);
			}
		};

		CharSequence btnText = context.getText(R.string.twitter_tweet_text); 
		return buildTwitterDialogWindow(context, status, true, btnText, twClient, twCmd);
	}

	public static Dialog buildRetweetDialog(Context context, final long statusId, String status) {
		final PMTwitterClient twClient = new PMTwitterClient();
		
		TwitterCommand twCmd = new TwitterCommand() {
			// Left empty because retweetStatus needs only statusId, and the comment field is
			// disabled for retweets.
			public void setStatus(String status) {
			}
			public String getResultMessage() {
				return twClient.getResultMessage();
			}
			public boolean execute(Context context, boolean saveCredentials) {
				return twClient.retweetStatus(context, statusId, saveCredentials);
			}
		};

		CharSequence btnText = context.getText(R.string.retweet); 
		return buildTwitterDialogWindow(context, status, false, btnText, twClient, twCmd);
	}

	public static Dialog buildReplyDialog(Context context, String replyText, final long inReplyToId) {
		final PMTwitterClient twClient = new PMTwitterClient();
		TwitterCommand twCmd = new TwitterCommand() {
			String _status = replyText;
			public void setStatus(String status) {
				_status = status;
			}
			public String getResultMessage() {
				return twClient.getResultMessage();
			}
			public boolean execute(Context context, boolean saveCredentials) {
				return twClient.replyToId(context, _status, inReplyToId, saveCredentials);
			}
		};

		CharSequence btnText = context.getText(R.string.reply); 
		return buildTwitterDialogWindow(context, replyText, true, btnText, twClient, twCmd);
	}

	private static Dialog buildTwitterDialogWindow(
			final Context context, 
			String statusText,
			boolean editEnabled,
			CharSequence btnText,
			final PMTwitterClient twClient,
			final TwitterCommand twCmd) {
		
		final Dialog diag = new Dialog(context);

		LinearLayout popupLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.twitter_popup, null, false);
		final EditText username = (EditText)popupLayout.findViewById(R.id.etxtUserNameShare);
		final EditText password = (EditText)popupLayout.findViewById(R.id.etxtPasswordShare);
		final CheckBox saveLogin = (CheckBox)popupLayout.findViewById(R.id.chxSaveShare);
		
		final EditText comment = (EditText)popupLayout.findViewById(R.id.etxtComment);
		comment.setText(statusText);
		comment.setEnabled(editEnabled);
		
		final String storedUsr;
		final String storedPwd;
		String prefilledPassword = null;
		String prefilledUser = null;
		String twUser = PMTwitterHelper.getUserName();
		// A stored user name means tokens may exist, so the fields are prefilled and the save box
		// is checked so those tokens survive dismissal by default.
		if (twUser != null) {
			prefilledUser = twUser;
			// Dummy password: if left unchanged, the stored tokens are used instead
			prefilledPassword = String.valueOf(System.currentTimeMillis());
			
			username.setText(prefilledUser);
			password.setText(prefilledPassword);
			saveLogin.setChecked(true);
		}
		storedUsr = prefilledUser;
		// Copied into finals so the click listener can compare against the prefilled values.
		storedPwd = prefilledPassword;
		
		Button sendBtn = (Button)popupLayout.findViewById(R.id.btnPostShare);
		sendBtn.setText(btnText);
		// Handle button clicks..
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String usrName = username.getText().toString();
				String pwd = password.getText().toString();
				// Both fields still match the prefill, so init gets a null password and the stored
				// tokens are used. With no stored user, storedUsr is null and equals returns
				// false, so the typed password is always passed.
				if ((usrName.equals(storedUsr)) && (pwd.equals(storedPwd))) {
					twClient.init(usrName, null);
				} else {
					twClient.init(usrName, pwd);
				}
				
				String editedStatus = comment.getText().toString();
				PMLog.v("PMTwitterDialog: Sending status: " + editedStatus + "; size: " + editedStatus.length());
				twCmd.setStatus(editedStatus);
				
				boolean saveTokens = saveLogin.isChecked();
				// The save box decides whether a successful login's tokens are kept; the boolean
				// result selects the alert text below.
				boolean resultIsOK = twCmd.execute(context, saveTokens);

				String resultMessage;
				if (resultIsOK) {
					resultMessage = context.getString(R.string.twitter_post_successful);
				} else {
					// On failure the client's own message is shown instead of the generic success
					// text.
					resultMessage = twCmd.getResultMessage();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(resultMessage)
				       .setCancelable(false)
				       .setPositiveButton(context.getText(R.string.okay), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   // Only success closes the main dialog, so after a failure the user
				        	   // can correct the login and retry. cancel also fires the dismiss
				        	   // listener below.
				        	   if (resultIsOK) {
				        		   diag.cancel();
				        	   }
				           }
				       });
				AlertDialog alert = builder.create();				
				alert.show();
			}
		});

		diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dia) {
				// Runs on every dismissal, including back presses, so unchecking the box clears
				// the stored user name and tokens even when nothing was sent.
				boolean deleteTokens = !saveLogin.isChecked();
				if (deleteTokens) {
					PMTwitterHelper.deleteUserTokens();
				}
			}
		});

		// Android requires window features to be requested before setContentView.
		diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
		diag.setContentView(popupLayout);
		
		return diag;
	}

}
