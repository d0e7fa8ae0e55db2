/*
 * Exercises the editorial screens opened from Home's lists: articles, the video player and photo
 * galleries. Tests reach them by tapping visible text and inspect what each screen loaded through
 * shadows. That covers the article stub, the scripts DeviceWebView records, the intents listed by
 * Host.external, and dialogs. Shared helpers locate the front article's WebView and check that the
 * branding bar hides in landscape.
 */
package com.velvotro.android.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.melrerio.config.R;
import com.velvotro.android.phoenix.editorial.activities.PMArticleActivity;
import com.velvotro.android.phoenix.editorial.activities.PMPhotoGalleryActivity;
import com.velvotro.android.phoenix.editorial.activities.PMPhotoGalleryGridActivity;
import com.velvotro.android.phoenix.editorial.activities.PMVideoPlayerActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.DeviceWebView;
import standin.Host;

public class EditorialTest extends AppTest {

	/**
	 * Takes the first WebView in the front window's view tree, so it follows whichever article is
	 * shown.
	 */
	private static WebView articleView() {
		return (WebView) findAll(Host.current().getWindow().getDecorView(), WebView.class).get(0);
	}

	/** Landscape hides the branding bar of the screen in front, portrait shows it again. */
	private static void assertTheBrandingBarFollowsTheOrientation() {
		// Host.rotate returns the activity after the change, so visibility is read as laid out for
		// that orientation. Ending in portrait leaves later steps where they began.
		assertEquals(View.GONE, Host.rotate(true).findViewById(R.id.imagebar).getVisibility());
		assertEquals(View.VISIBLE, Host.rotate(false).findViewById(R.id.imagebar).getVisibility());
	}

	/**
	 * The WebView's shadow is DeviceWebView, which keeps every URL loaded, including the scripts
	 * that push body and images in after the stub.
	 */
	private static List<String> scriptsSent(WebView view) {
		return ((DeviceWebView) Shadow.extract(view)).getLoadedUrls();
	}

	@Test
	public void anArticleShowsItsStubThenItsBodyAndImagesAndIsMarkedRead() {
		Host.launch();
		Activity article = tap("New footbridge opens over the Lune");

		assertTrue(article instanceof PMArticleActivity);
		// The stub holds only the title, author, date and lead text. The body and images arrive as
		// scripts, so those checks read scriptsSent instead.
		String page = shadowOf(articleView()).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<div class=\"title\">New footbridge opens over the Lune</div><div class=\"author\">Anna Hale</div>"));
		assertTrue(page, page.contains("Tue, December. 15, 2026"));
		assertTrue(page, page.contains("The footbridge links the quay with the riverside park"));
		String scripts = scriptsSent(articleView()).toString();
		assertTrue(scripts, scripts.contains("opened on Monday morning, linking the quay"));
		// The HTML sits inside a JavaScript string, so in these Java literals three backslashes
		// and a quote stand for one backslash and a quote in the script. The image query is left
		// open.
		assertTrue(scripts, scripts.contains("<img class=\\\"phoenix-inline-image\\\" src=\\\"http:\\/\\/images.vendor.example\\/photos\\/river.png?w="));
		assertTrue(scripts, scripts.contains("Reporting by Anna Hale."));
		assertTrue(scripts, scripts.contains("getElementById(\"primaryImage\").innerHTML = \"<div class=\\\"imagefield\\\"><br><img src=\\\"http:\\/\\/images.vendor.example\\/photos\\/bridge.png?w="));

		assertTheBrandingBarFollowsTheOrientation();

		// Back in the list its title has the colour of what was read.
		Host.back();
		// The untouched story in the same list keeps another colour, so the change is tied to
		// opening the article.
		TextView title = (TextView) find(Host.current().getWindow().getDecorView(), "New footbridge opens over the Lune");
		assertEquals(Host.app().getResources().getColor(R.color.read_stub_color), title.getCurrentTextColor());
		TextView unread = (TextView) find(Host.current().getWindow().getDecorView(), "Christmas market draws record crowds");
		assertFalse(Host.app().getResources().getColor(R.color.read_stub_color) == unread.getCurrentTextColor());
	}

	@Test
	public void nextAndPreviousMoveThroughTheSectionsArticlesAndHideAtTheEnds() {
		Host.launch();
		Activity article = tap("New footbridge opens over the Lune");
		// The menu is fetched once and read again after each move, so the checks follow changes
		// the activity makes to that same menu.
		Menu menu = Host.optionsMenu(article);
		assertFalse(menu.findItem(R.id.menuitem_prevArticle).isVisible());
		assertTrue(menu.findItem(R.id.menuitem_nextArticle).isVisible());

		article.onOptionsItemSelected(menu.findItem(R.id.menuitem_nextArticle));
		Host.follow();
		assertTrue(shadowOf(articleView()).getLastLoadDataWithBaseURL().data.contains("Christmas market draws record crowds"));
		assertTrue(menu.findItem(R.id.menuitem_prevArticle).isVisible());

		// A swipe to the left is the next article, to the right the previous one.
		swipe(article, 300, 40);
		swipe(article, 300, 40);
		swipe(article, 300, 40);
		assertTrue(shadowOf(articleView()).getLastLoadDataWithBaseURL().data.contains("Williamson Park lights switched on"));
		assertFalse(menu.findItem(R.id.menuitem_nextArticle).isVisible());
		swipe(article, 300, 40);
		assertTrue(shadowOf(articleView()).getLastLoadDataWithBaseURL().data.contains("Williamson Park lights switched on"));
		swipe(article, 40, 300);
		assertTrue(shadowOf(articleView()).getLastLoadDataWithBaseURL().data.contains("Snow expected on the fells"));
		// The previous article's body also arrives through a script, not in the stub.
		assertTrue(scriptsSent(articleView()).toString().contains("Forecasters expect snow above 300 metres"));
	}

	@Test
	public void shareOffersTheChooserWithTheTitleAndLink() {
		Host.launch();
		Activity article = tap("Council backs longer library hours");
		shadowOf(article).clickMenuItem(R.id.menuitem_share);
		Host.follow();

		// The share is wrapped in a chooser, and the real intent is its EXTRA_INTENT. Its text is
		// the title, an ellipsis and the story link.
		Intent chooser = Host.external().get(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Council backs longer library hours... http://www.lancasternews.example/stories/n3", share.getStringExtra(Intent.EXTRA_TEXT));

		// Scores does not let its pages be shared.
		Host.back();
		tap("Sports");
		tap("Scores");
		assertFalse(Host.optionsMenu(tap("Results round-up")).findItem(R.id.menuitem_share).isVisible());
	}

	@Test
	public void aLinkInTheBodyAsksBeforeLeavingAndAnAdLinkOpensAtOnce() {
		Host.launch();
		tap("New footbridge opens over the Lune");
		WebView page = articleView();

		// Calling shouldOverrideUrlLoading directly acts as a tap on a body link. A plain link
		// only raises the leave dialog, and no intent goes out until its positive button is
		// pressed.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.lancasternews.example/stories/n1");
		Host.follow();
		assertTrue(Host.external().isEmpty());
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Host.app().getString(R.string.nav_away_title), shadowOf(leave).getTitle());
		leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.follow();
		assertEquals("http://www.lancasternews.example/stories/n1", Host.external().get(0).getDataString());

		// An ADLT link carries its target between the two markers. That URL opens at once, and the
		// latest dialog is still the earlier one, so no confirmation was shown.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "ADLT::http://www.lancasterbakery.example/::101");
		Host.follow();
		assertEquals("http://www.lancasterbakery.example/", Host.external().get(0).getDataString());
		assertEquals(leave, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aVideoOpensThePlayerOnItsMediaUrlAndOneWithoutShowsTheNetworkError() {
		Host.launch();
		tap("Video");
		Activity player = tap("The footbridge from the air");

		assertTrue(player instanceof PMVideoPlayerActivity);
		VideoView video = (VideoView) player.findViewById(R.id.video_player);
		assertEquals("http://editorial.example/media/v1.mp4", shadowOf(video).getVideoURIString());
		assertTheBrandingBarFollowsTheOrientation();

		// Leaving before the video is ready takes its loading dialog away too.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		Host.back();
		assertFalse(loading.isShowing());
		// The item revealed by the more footer has no media URL, so the player shows the network
		// error dialog.
		tap("2 more");
		tap("Town hall meeting (coming soon)");
		assertEquals(Host.app().getString(R.string.network_error_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Rotating there and back keeps the player in front.
		Host.rotate(true);
		Host.rotate(false);
		assertTrue(Host.current() instanceof PMVideoPlayerActivity);
	}

	@Test
	public void aGalleryShowsItsGridAndItsSliderWithCaptionsAndCount() {
		Host.launch();
		tap("Photos");
		Activity grid = tap("Christmas market in pictures");

		assertTrue(grid instanceof PMPhotoGalleryGridActivity);
		GridView photos = (GridView) grid.findViewById(R.id.gridview);
		assertEquals(3, photos.getCount());
		assertTheBrandingBarFollowsTheOrientation();

		// Position 1 is the second photo, hence 2 of 3. The counter is three separate texts.
		photos.performItemClick(photos.getChildAt(1), 1, 0);
		Activity slider = Host.follow();
		assertTrue(slider instanceof PMPhotoGalleryActivity);
		assertShows("Christmas market in pictures 2\nPicture 2 of christmas market in pictures.\nPhoto: Lee Grant\n2\nof\n3\n");

		// A swipe ends with the next photo selected (Robolectric's frozen clock never ends a fling).
		Gallery gallery = (Gallery) slider.findViewById(R.id.gallery_view);
		gallery.setSelection(2);
		Host.follow();
		assertShows("Christmas market in pictures 3\nPicture 3 of christmas market in pictures.\nPhoto: Lee Grant\n3\nof\n3\n");

		View caption = slider.findViewById(R.id.caption_container);
		// Tapping the selected photo toggles the caption. The first tap hides it while keeping its
		// space, and the second shows it again.
		gallery.performItemClick(gallery.getSelectedView(), 2, 0);
		assertEquals(View.INVISIBLE, caption.getVisibility());
		gallery.performItemClick(gallery.getSelectedView(), 2, 0);
		assertEquals(View.VISIBLE, caption.getVisibility());

		// This is checked again because the slider is a separate screen with its own bar.
		assertTheBrandingBarFollowsTheOrientation();
	}

	@Test
	public void aGalleryWhoseDownloadFailsShowsTheNetworkError() {
		Host.launch();
		tap("Photos");
		// The more footer under Photos reveals the gallery whose download fails.
		tap("1 more");
		tap("Winter on the Lune");

		assertEquals(Host.app().getString(R.string.network_error_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
