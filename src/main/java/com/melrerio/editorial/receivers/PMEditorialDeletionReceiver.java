/*
 * Handles a broadcast that names sections to drop. For each href in the intent's "sectionHrefs"
 * string array, it deletes that section's rows from the editorial::section junction table through
 * the engine's shared database adapter.
 */
package com.melrerio.editorial.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvotro.android.phoenix.utility.database.PMDatabaseAdapter;
import com.melrerio.editorial.api.PolarEditorialEngine;

public class PMEditorialDeletionReceiver extends BroadcastReceiver {

	private String sectionHref;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String[] sectionHrefs = intent.getExtras().getStringArray("sectionHrefs");
		
		PMDatabaseAdapter db = PolarEditorialEngine.getInstance().getDBAdapter();
		
		// An empty array leaves the table untouched.
		for (int i=0; i<sectionHrefs.length; i++)
		{
			sectionHref = sectionHrefs[i];
			
			// Clear junction meta data about content objects included in this section
			db.delete("editorial::section", "sectionHref = ?",
					new String[] {sectionHref});
		}
	}
}
