/*
 * Checks under Robolectric that the app's resources fit what its code expects. Each layout must
 * inflate and hold views of the types the code casts to, and each menu must hold the items the
 * screens look up. Each SQL statement kept in R.sqlquery must compile against the database it
 * belongs to. The database triggers must cascade deletes. The database tests set up the config and
 * editorial engines and the Twitter database first, and only then open each file again by path.
 */
package com.velvotro.android.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.github.droidfu.widgets.WebImageView;
import com.melrerio.config.R;
import com.melrerio.config.api.PolarConfigEngine;
import com.melrerio.editorial.api.PolarEditorialEngine;
import com.velvotro.android.phoenix.twitter.PMTwitterDatabase;
import com.velvotro.android.phoenix.utility.database.PMDatabaseAdapter;
import com.velvotro.android.phoenix.views.PMGallery;
import com.velvotro.android.phoenix.views.PMTabButton;
import com.velvotro.android.phoenix.views.PMViewConfig;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/**
	 * JUnit makes a new instance for each test method, so every test gets its own activity,
	 * already taken through create, start and resume by setup().
	 */
	private final Activity _activity = Robolectric.buildActivity(Activity.class).setup().get();

	private View inflate(int layout) {
		// A parent with attachToRoot false lets the root read its layout_ attributes without being
		// added. The view returned is the layout's own root, which the instanceof checks below
		// rely on.
		return LayoutInflater.from(_activity).inflate(layout, new LinearLayout(_activity), false);
	}

	@Test
	public void everyLayoutInflatesWithTheViewsTheCodeCasts() {
		// These layouts need only inflate; a view class that is missing or misspelt makes inflate
		// throw, which fails the test before the assert.
		int[] plain = { R.layout.about_layout, R.layout.change_url_dialog, R.layout.content_not_available,
				R.layout.database_dump_layout, R.layout.debug_log_view, R.layout.email_dialog,
				R.layout.home_activity_layout, R.layout.loading_home_layout, R.layout.shortname_dialog,
				R.layout.splash_screen, R.layout.twitter_popup, R.layout.twitter_view };
		for (int layout : plain) {
			assertNotNull(inflate(layout));
		}
		assertTrue(inflate(R.layout.debug_list_item) instanceof TextView);
		assertTrue(inflate(R.layout.loading_layout) instanceof LinearLayout);
		assertTrue(inflate(R.layout.gallery_grid_image) instanceof WebImageView);

		// The id imagebar names a LinearLayout in the article and player layouts but a
		// RelativeLayout in both gallery layouts, so each layout is held to its own type.
		View article = inflate(R.layout.article_view);
		assertTrue(article.findViewById(R.id.article_flipper) instanceof ViewFlipper);
		assertTrue(article.findViewById(R.id.imagebar) instanceof LinearLayout);
		View video = inflate(R.layout.media_player);
		assertTrue(video.findViewById(R.id.video_player) instanceof VideoView);
		assertTrue(video.findViewById(R.id.imagebar) instanceof LinearLayout);
		View grid = inflate(R.layout.gallery_grid);
		assertTrue(grid.findViewById(R.id.gridview) instanceof GridView);
		assertTrue(grid.findViewById(R.id.imagebar) instanceof RelativeLayout);
		View slider = inflate(R.layout.gallery_view);
		assertTrue(slider.findViewById(R.id.gallery_view) instanceof PMGallery);
		assertTrue(slider.findViewById(R.id.imagebar) instanceof RelativeLayout);
		assertTrue(slider.findViewById(R.id.caption_container) instanceof LinearLayout);

		assertTrue(inflate(R.layout.article_stub_view).findViewById(R.id.article_thumb) instanceof WebImageView);
		assertTrue(inflate(R.layout.video_stub_view).findViewById(R.id.video_thumb) instanceof WebImageView);
		assertTrue(inflate(R.layout.gallery_stub_view).findViewById(R.id.gallery_thumb) instanceof WebImageView);
		assertTrue(inflate(R.layout.tweet_stub_view).findViewById(R.id.tweet_thumb) instanceof WebImageView);

		// Levels 0 and 1 pick matching entries of PMViewConfig.TAB_LAYOUTS and TAB_WIDGETS. The
		// two-argument inflate attaches the layout to bar, so the ids are found through bar
		// whatever the layout's root is, a merge root included.
		for (int level = 0; level < 2; level++) {
			LinearLayout bar = new LinearLayout(_activity);
			LayoutInflater.from(_activity).inflate(PMViewConfig.TAB_LAYOUTS[level], bar);
			assertNotNull(bar.findViewById(R.id.tabbuttonholder));
			assertNotNull(bar.findViewById(R.id.tabcontent));
			assertTrue(inflate(PMViewConfig.TAB_WIDGETS[level]) instanceof PMTabButton);
		}
	}

	@Test
	public void menusHoldTheItemsTheScreensLookUp() {
		// Menu.findItem gives null for an id the menu lacks, so a missing item fails here with a
		// NullPointerException, and an item without a title fails the assert.
		Menu main = menu(R.menu.main_menu);
		for (int id : new int[] { R.id.menuitem_refresh, R.id.menuitem_share_app, R.id.menuitem_send_feedback, R.id.menuitem_about }) {
			assertNotNull(main.findItem(id).getTitle());
		}
		Menu article = menu(R.menu.article_menu);
		for (int id : new int[] { R.id.menuitem_nextArticle, R.id.menuitem_prevArticle, R.id.menuitem_share }) {
			assertNotNull(article.findItem(id).getTitle());
		}
		Menu twitter = menu(R.menu.twitter_menu);
		for (int id : new int[] { R.id.twittermenu_retweet, R.id.twittermenu_retweetedit, R.id.twittermenu_reply }) {
			assertNotNull(twitter.findItem(id).getTitle());
		}
	}

	private Menu menu(int resource) {
		// The PopupMenu is used only for its Menu and MenuInflater; it is never shown, so the
		// anchor view needs no parent.
		PopupMenu popup = new PopupMenu(_activity, new View(_activity));
		popup.getMenuInflater().inflate(resource, popup.getMenu());
		return popup.getMenu();
	}

	@Test
	public void everyStatementTheCodeReadsPreparesAgainstItsDatabase() throws Exception {
		PolarConfigEngine.initialize(RuntimeEnvironment.getApplication());
		PolarEditorialEngine.initialize(RuntimeEnvironment.getApplication());
		SQLiteDatabase config = open(PolarConfigEngine.getInstance().getDBAdapter());
		SQLiteDatabase editorial = open(PolarEditorialEngine.getInstance().getDBAdapter());
		PMTwitterDatabase.initialize(RuntimeEnvironment.getApplication());
		PMTwitterDatabase.getInstance().readModels("SELECT 1", null);
		SQLiteDatabase twitter = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("twitter.db").getPath(), null, 0);

		Map<String, String> statements = statements();
		// 36 is the number of statements the resources hold; adding or dropping one changes the
		// count and fails here until this number changes with it.
		assertEquals(36, statements.size());
		for (Map.Entry<String, String> statement : statements.entrySet()) {
			String name = statement.getKey();
			// The name's prefix picks the database: a name starting with Config goes to config,
			// one starting with Editorial to editorial, and any other name to twitter.db.
			SQLiteDatabase db = name.startsWith("Config") ? config : name.startsWith("Editorial") ? editorial : twitter;
			// A name containing Cascade is checked as a trigger, not compiled: exactly one trigger
			// with that very name must be in sqlite_master.
			if (name.contains("Cascade")) {
				Cursor trigger = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'trigger' AND name = ?", new String[] { name });
				assertEquals(name, 1, trigger.getCount());
				trigger.close();
			} else {
				// compileStatement prepares the SQL without running it, so a syntax error or an
				// unknown table or column throws, and no row changes.
				db.compileStatement(statement.getValue()).close();
			}
		}
	}

	@Test
	public void triggersKeepTheTablesConsistent() {
		PolarConfigEngine.initialize(RuntimeEnvironment.getApplication());
		PMDatabaseAdapter config = PolarConfigEngine.getInstance().getDBAdapter();
		// Section 7 and its driver share _id 7. Deleting the section must take the driver with it.
		// The assert expects the adapter's query to give null, not an empty cursor, when no row
		// matches.
		config.insert("config::section", values("_id", "7", "name", "News", "_parent", "0"));
		config.insert("config::driver", values("_id", "7", "type", "ArticleFeedDriver"));
		config.delete("config::section", "_id = ?", new String[] { "7" });
		assertNull(config.query(_activity.getString(R.sqlquery.ConfigDriverAllByID), new String[] { "7" }));

		PolarEditorialEngine.initialize(RuntimeEnvironment.getApplication());
		PMDatabaseAdapter editorial = PolarEditorialEngine.getInstance().getDBAdapter();
		// Article a1 is linked from two sections, /s/news and /s/top, and owns content object
		// /i/1, which has an imageMeta row.
		editorial.insert("editorial::article", values("_id", "a1", "type", "article", "href", "/a/1"));
		editorial.insert("editorial::section", values("sectionHref", "/s/news", "resourceHref", "/a/1"));
		editorial.insert("editorial::section", values("sectionHref", "/s/top", "resourceHref", "/a/1"));
		editorial.insert("editorial::contentObject", values("itemId", "a1", "ordinal", "1", "type", "image", "href", "/i/1"));
		editorial.insert("editorial::imageMeta", values("href", "/i/1", "caption", "A bridge"));

		// The article stays while a section still links it, and goes with its content when none does.
		editorial.delete("editorial::section", "sectionHref = ?", new String[] { "/s/news" });
		assertNotNull(editorial.query(_activity.getString(R.sqlquery.EditorialSelectArticleByHref), new String[] { "/a/1" }));
		editorial.delete("editorial::section", "sectionHref = ?", new String[] { "/s/top" });
		assertNull(editorial.query(_activity.getString(R.sqlquery.EditorialSelectArticleByHref), new String[] { "/a/1" }));
		// The whole contentObject table is read, so any row left behind fails the check, not just
		// a row of a1.
		assertNull(editorial.query("SELECT * FROM 'editorial::contentObject'", null));
		assertNull(editorial.query(_activity.getString(R.sqlquery.EditorialSelectImageByImageHref), new String[] { "/i/1" }));
	}

	/**
	 * Arguments alternate column and value; for example, values("_id", "7") gives {_id=7}. Every
	 * value is stored as a String, and an odd count throws ArrayIndexOutOfBoundsException at the
	 * last key.
	 */
	private static ContentValues values(String... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
		}
		return values;
	}

	/**
	 * The flags value 0 is OPEN_READWRITE without CREATE_IF_NECESSARY, so the open throws if the
	 * file is not there yet. That is why the query through the adapter comes first. The file is
	 * found by the name the adapter's config gives.
	 */
	private static SQLiteDatabase open(PMDatabaseAdapter adapter) {
		adapter.query("SELECT 1", null);
		return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath(adapter.getConfig().getName()).getPath(), null, 0);
	}

	// The statements of R.sqlquery that the resources hold, by name.
	static Map<String, String> statements() throws IllegalAccessException {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		Map<String, String> statements = new TreeMap<String, String>();
		// getFields lists the public static ids of R.sqlquery, and getInt(null) reads each one
		// without an instance. The TreeMap keeps the names sorted, so the statements are checked
		// in a fixed order.
		for (Field field : R.sqlquery.class.getFields()) {
			try {
				statements.put(field.getName(), res.getString(field.getInt(null)));
			} catch (Resources.NotFoundException notWritten) {
				// R names statements that no code reads; those are not written.
			}
		}
		return statements;
	}
}
