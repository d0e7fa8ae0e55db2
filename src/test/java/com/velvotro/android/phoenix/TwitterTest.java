/*
 * Drives the app's Twitter section end to end under Robolectric against StandInServer: listing and
 * refreshing the search feed, opening a tweet, retweeting, retweeting with an edit, replying,
 * keeping a login and reading a user timeline. One further test checks PMStringHelper's stream
 * decoding on its own. Each test works through Host and the inherited tap and assertShows helpers.
 * It then reads the outcome from the screen and from the statuses StandInServer holds.
 * Host.follow() comes after every click that may start an activity or a background task, so the
 * looper and the tasks settle before anything is asserted.
 */
package com.velvotro.android.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melrerio.config.R;
import com.velvotro.android.phoenix.twitter.PMTwitterActivity;
import com.velvotro.android.phoenix.twitter.PMTwitterClient;
import com.velvotro.android.phoenix.twitter.PMTwitterHelper;
import com.velvotro.android.phoenix.utility.tools.PMStringHelper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;
import standin.StandInServer;

public class TwitterTest extends AppTest {

	@Test
	public void theTwitterSectionListsTheFeedWithRelativeTimesAndARefreshReplacesIt() {
		Activity home = Host.launch();
		tap("Tweets");
		// Each line of the expected text is one view's text: author, then tweet, then age.
		// StandInServer dates its statuses by minutes before its start on the wall clock, which
		// the app's relative times read.
		assertShows("lancnewsdesk\nThe new footbridge over the Lune is open. Lancaster, go and have a look!\n3 minutes ago\n");
		assertShows("lunefan\nWhat a finish at Giant Axe. Lancaster City take the derby!\n50 minutes ago\n");
		assertShows("lancastermayor\nThank you to everyone who came to the Lancaster lantern parade.\n5 hours ago\n");
		assertShows("Snow warning for the fells above Lancaster tonight.\nyesterday\n");
		// One feed item is held behind a "1 more" entry, and the next assert checks that it is the
		// library-hours tweet.
		assertShows("1 more");
		assertNotShown("Library hours are getting longer");

		// The feed now has a new tweet and has lost one.
		String now = new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", java.util.Locale.US).format(new java.util.Date());
		StandInServer.override("search.twitter.com", "/search.json", "{\"results\":["
				+ "{\"id\":\"950\",\"created_at\":\"" + now + "\",\"from_user\":\"lancnewsdesk\",\"text\":\"Breaking: Lancaster footbridge wins design award\"},"
				+ "{\"id\":\"902\",\"created_at\":\"" + now + "\",\"from_user\":\"lunefan\",\"text\":\"What a finish at Giant Axe. Lancaster City take the derby!\"}]}");
		shadowOf(home).clickMenuItem(R.id.menuitem_refresh);
		Host.follow();
		assertShows("lancnewsdesk\nBreaking: Lancaster footbridge wins design award\na few seconds ago\n");
		assertShows("What a finish at Giant Axe");
		assertNotShown("The new footbridge over the Lune is open");
	}

	@Test
	public void aTweetOpensItsScreenAndRetweetsWithAStandInAccount() {
		Host.launch();
		tap("Tweets");
		Activity tweet = tap("The new footbridge over the Lune is open. Lancaster, go and have a look!");

		assertTrue(tweet instanceof PMTwitterActivity);
		// A search result names its author by screen name only.
		assertShows("@lancnewsdesk\nThe new footbridge over the Lune is open. Lancaster, go and have a look!\n3 minutes ago\n");

		Dialog dialog = menu(tweet, R.id.twittermenu_retweet);
		// A plain retweet sends no text of its own; StandInServer builds "RT @author: text" from
		// the original, as the assert after posting shows.
		assertFalse(((EditText) dialog.findViewById(R.id.etxtComment)).isEnabled());
		post(dialog, "lunefan", "giantaxe", false);
		assertEquals(Host.app().getString(R.string.twitter_post_successful), lastMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.follow();
		assertFalse(dialog.isShowing());
		assertEquals("RT @lancnewsdesk: The new footbridge over the Lune is open. Lancaster, go and have a look!", latestPost("lunefan").get("text"));

		// Retweeting it again is a duplicate, and the dialog stays open for another try.
		dialog = menu(tweet, R.id.twittermenu_retweet);
		// The same user retweeting the same status produces the same RT text, which StandInServer
		// refuses with 403 as a duplicate.
		post(dialog, "lunefan", "giantaxe", false);
		assertEquals(Host.app().getString(R.string.error_duplicate_tweet), lastMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.follow();
		assertTrue(dialog.isShowing());
	}

	@Test
	public void retweetWithEditAndReplyPostTheirTextAndAWrongPasswordIsRefused() {
		Host.launch();
		tap("Tweets");
		Activity tweet = tap("What a finish at Giant Axe. Lancaster City take the derby!");

		Dialog edit = menu(tweet, R.id.twittermenu_retweetedit);
		EditText comment = (EditText) edit.findViewById(R.id.etxtComment);
		// The stored text keeps "Brilliant! ", which StandInServer's retweet path would drop, so
		// an edited retweet must go out as an ordinary update of whatever the box holds.
		assertEquals("RT @lunefan: What a finish at Giant Axe. Lancaster City take the derby!", comment.getText().toString());
		comment.setText("Brilliant! " + comment.getText());
		// A wrong password gets a 401 at sign-in and the app shows error_twitter. The same dialog
		// stays open for the retry below.
		post(edit, "lancastermayor", "wrong", false);
		assertEquals(Host.app().getString(R.string.error_twitter), lastMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.follow();
		assertTrue(edit.isShowing());
		post(edit, "lancastermayor", "townhall", false);
		assertEquals(Host.app().getString(R.string.twitter_post_successful), lastMessage());
		assertEquals("Brilliant! RT @lunefan: What a finish at Giant Axe. Lancaster City take the derby!", latestPost("lancastermayor").get("text"));

		Dialog reply = menu(tweet, R.id.twittermenu_reply);
		EditText replyText = (EditText) reply.findViewById(R.id.etxtComment);
		assertEquals("@lunefan ", replyText.getText().toString());
		replyText.append("Well played!");
		post(reply, "lancastermayor", "townhall", false);
		Map<String, Object> posted = latestPost("lancastermayor");
		assertEquals("@lunefan Well played!", posted.get("text"));
		// The reply carries the tapped tweet's id, 902, which StandInServer keeps as given from
		// the in_reply_to_status_id field.
		assertEquals("902", posted.get("in_reply_to_status_id"));
	}

	@Test
	public void aSavedLoginFillsTheNextDialogAndUntickingItForgetsIt() {
		Host.launch();
		tap("Tweets");
		Activity tweet = tap("Thank you to everyone who came to the Lancaster lantern parade.");

		Dialog reply = menu(tweet, R.id.twittermenu_reply);
		((EditText) reply.findViewById(R.id.etxtComment)).append("It was lovely.");
		post(reply, "lunefan", "giantaxe", true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("lunefan", PMTwitterHelper.getUserName());

		// The next dialog is filled in and posts with the saved login.
		Dialog next = menu(tweet, R.id.twittermenu_reply);
		assertEquals("lunefan", ((EditText) next.findViewById(R.id.etxtUserNameShare)).getText().toString());
		CheckBox save = (CheckBox) next.findViewById(R.id.chxSaveShare);
		assertTrue(save.isChecked());
		((EditText) next.findViewById(R.id.etxtComment)).append("And the lanterns!");
		// No password is typed into this dialog, so this post can succeed only on the saved login.
		next.findViewById(R.id.btnPostShare).performClick();
		assertEquals(Host.app().getString(R.string.twitter_post_successful), lastMessage());
		assertEquals("@lancastermayor And the lanterns!", latestPost("lunefan").get("text"));

		// The box is unticked before the dismiss, and the name is gone after it, so the choice
		// takes effect when the dialog closes.
		save.setChecked(false);
		next.dismiss();
		Host.follow();
		assertNull(PMTwitterHelper.getUserName());
		assertEquals("", ((EditText) menu(tweet, R.id.twittermenu_reply).findViewById(R.id.etxtUserNameShare)).getText().toString());
	}

	@Test
	public void aUserTimelineFeedNamesItsAuthorAndKeepsTheStoredTweetsStillInIt() throws Exception {
		Host.launch();
		// 901 is still in the author's timeline and 999 is not; the call removes from this set
		// each id that the feed still has.
		Set<String> stored = new HashSet<String>(Arrays.asList("901", "999"));
		List<Hashtable<String, String>> tweets = PMTwitterClient.getDataFromFeed(stored, "user", "lancnewsdesk");

		assertEquals(2, tweets.size());
		assertEquals("901", tweets.get(0).get("_id"));
		// The display name can only come from the user object that StandInServer's user_timeline
		// answer builds from its accounts.
		assertEquals("Lancaster News", tweets.get(0).get("name"));
		assertEquals("http://images.vendor.example/avatars/reporter.png", tweets.get(0).get("profile_image_url"));
		// created_at comes back as epoch milliseconds in a string. The timeline's date holds only
		// whole seconds, so the age is checked within a window from 24 to 26 hours.
		long age = System.currentTimeMillis() - Long.parseLong(tweets.get(1).get("created_at"));
		assertTrue(age > 24 * 3600000L && age < 26 * 3600000L);
		// Only tweets gone from the feed are left for the caller to delete.
		assertEquals(Collections.singleton("999"), stored);
	}

	@Test
	public void aFeedKeepsACharacterThatItsReadsSplit() throws Exception {
		// Feeds are read 1024 bytes at a time; the 512th "é" here spans the first two reads.
		String text = "a" + "é".repeat(1000);
		// The text is 1 + 2 × 1000 = 2001 bytes, so é number 512 takes bytes 1023 and 1024, one on
		// each side of the first 1024-byte read; decoding each read apart would garble it.
		assertEquals(text, PMStringHelper.inputStreamToString(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
	}

	private static Dialog menu(Activity tweet, int item) {
		shadowOf(tweet).clickMenuItem(item);
		Host.follow();
		// After follow() has settled, the latest dialog is the one the menu item opened.
		return ShadowDialog.getLatestDialog();
	}

	private static void post(Dialog dialog, String user, String password, boolean saveLogin) {
		((EditText) dialog.findViewById(R.id.etxtUserNameShare)).setText(user);
		((EditText) dialog.findViewById(R.id.etxtPasswordShare)).setText(password);
		((CheckBox) dialog.findViewById(R.id.chxSaveShare)).setChecked(saveLogin);
		dialog.findViewById(R.id.btnPostShare).performClick();
		// follow() lets the post's background task finish, so the result alert exists when the
		// caller reads it.
		Host.follow();
	}

	private static String lastMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(alert).getMessage().toString();
	}

	/**
	 * tweets() lists newest first, because StandInServer puts each post at the front, so the first
	 * status by this user is their latest. It gives null when the user has none.
	 */
	private static Map<String, Object> latestPost(String user) {
		for (Map<String, Object> status : StandInServer.tweets()) {
			if (status.get("screen_name").equals(user)) {
				return status;
			}
		}
		return null;
	}
}
