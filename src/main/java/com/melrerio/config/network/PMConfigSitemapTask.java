/*
 * Downloads the sitemap JSON, maps it with Jackson onto a PMConfigSitemapTree, and saves it.
 * Sections that the save leaves in the set of previous ids are then deleted. The stored section
 * ids are read before parsing, and the same set is passed to save. Whatever ids that set still
 * holds afterwards are culled: a content href is collected for each one, the section rows are
 * deleted, and the hrefs are broadcast. Any exception ends the task with false, and onPostExecute
 * reports the URL to the callback either way.
 */
package com.melrerio.config.network;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.velvotro.android.phoenix.utility.constants.PMConstants;
import com.velvotro.android.phoenix.utility.database.PMDatabaseAdapter;
import com.velvotro.android.phoenix.utility.tools.PMLog;
import com.melrerio.config.R;
import com.melrerio.config.api.PolarConfigEngine;
import com.melrerio.config.interfaces.ConfigCallback;
import com.melrerio.config.models.PMConfigSitemapTree;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * This task fetches the sitemap that is passed in along with the Config payload and
 * deserializes the incoming JSON into sitemap models, which are then saved. Afterwards the
 * remaining previously stored sections are deleted and a cull broadcast is sent to Editorial.
 * 
 */
public class PMConfigSitemapTask extends AsyncTask<Void, Void, Boolean> {
	private Context _context;
	private PMDatabaseAdapter _db;
	private String  _sitemapUrl;
	private ConfigCallback _callback;
	
	public void execute(Context context, String sitemapUrl, ConfigCallback callback) {
		_context   = context;
		_sitemapUrl = sitemapUrl;
		_callback = callback;
		// The database adapter is fetched on the calling thread, before the task starts, and
		// shared by all later steps.
		_db = PolarConfigEngine.getInstance().getDBAdapter();
		this.execute();
	}
	
	
	@Override
	protected Boolean doInBackground(Void... voids) {
		try {
			InputStream response = PMNetworkUtils.networkGetJSON(_sitemapUrl);
			
			// The snapshot is taken before parsing. If parsing or saving throws, nothing is
			// culled.
			Set<Integer> currentSections = getCurrentSectionIds();
			PMConfigSitemapTree sitemapTree = parseSitemap(response);
			sitemapTree.save(_context, currentSections);
			// An empty set skips the cull completely, so no broadcast is sent. This happens, for
			// example, on a first sync with no stored sections.
			if (currentSections.size() != 0) {
				cullSections(currentSections);
			}
		} catch (Exception e) {
			PMLog.e("PMConfigSitemapTask/doInBackground: Unable to fetch sitemap!", e);
			return false;
		}
		
		return true;
	}

	@Override
	protected void onPostExecute(Boolean res) {
		if (res) {
			_callback.onSuccessfulDownload(_sitemapUrl);
		} else {
			_callback.onFailedDownload(_sitemapUrl);
		}
	}
	
	
	/**
	 * Maps the whole stream onto the tree. Malformed JSON surfaces as an IOException subtype from
	 * Jackson.
	 */
	private PMConfigSitemapTree parseSitemap(InputStream json) throws IOException {
		ObjectMapper mapper = new ObjectMapper();
		return mapper.readValue(json, PMConfigSitemapTree.class);
	}
	
	/**
	 * A LinkedHashSet keeps the query order and drops duplicate ids. Only column 0 is read as the
	 * id.
	 */
	private Set<Integer> getCurrentSectionIds() {
		Set<Integer> currentIDList = new LinkedHashSet<Integer>();

		Cursor currentSections = _db.query(_context.getString(R.sqlquery.ConfigSelectAllSections), null);
		// Save the sections that are stored locally for comparison later on
		if (currentSections != null) {
			for (int i = 0; i < currentSections.getCount(); i++) {
				int id = currentSections.getInt(0);
				currentIDList.add(id);
				currentSections.moveToNext();
			}
			currentSections.close();
		}
		
		return currentIDList;
	}

	/**
	 * For each id, the first column of the href query is kept when it is non-null. The section row
	 * is deleted whether or not an href was found. If an exception occurs partway through, the ids
	 * already handled stay deleted and no broadcast goes out.
	 */
	private void cullSections(Set<Integer> sectionsToBeCulled) throws Exception {
		ArrayList<String> contentHrefs = new ArrayList<String>();
		// Remove all remaining sections
		for (Integer sectionId : sectionsToBeCulled) {
			Cursor driver = _db.query(_context.getString(R.sqlquery.ConfigDriverContentHrefForSection), new String[] { Integer.toString(sectionId) });
			if (driver != null) {
				if (driver.getString(0) != null) {
					contentHrefs.add(driver.getString(0));
				}
				driver.close();
			}
			_db.delete("config::section", "_id = ?", new String[] { Integer.toString(sectionId) });
		}
		Intent sitemapCulled = new Intent(PMConstants.eventFilters.CONFIG_TO_EDITORIAL_SECTION_CULL);

		String[] contentHrefArray = contentHrefs.toArray(new String[]{});
		// The array may be empty when no culled section had an href, but the broadcast is still
		// sent.
		sitemapCulled.putExtra("sectionHrefs", contentHrefArray);
		_context.sendBroadcast(sitemapCulled);
	}
}
