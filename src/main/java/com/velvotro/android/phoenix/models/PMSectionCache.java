package com.velvotro.android.phoenix.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cache manager for PMSection instances
 * <p>
 * To ease lookups for PMSection instances by their identifier, this class caches 
 * PMSection instances that are put into it.
 * </p>
 * @see PMSection
 */
public class PMSectionCache {
	
	/**
	 * Created on the first getInstance call. getInstance does no locking.
	 */
	private static PMSectionCache _instance = null;
	/**
	 * Keyed by section ID, and putting the same ID again replaces the entry. PMSection puts each
	 * section here as it is built.
	 */
	private Map<Integer, PMSection> _sectionCache = new HashMap<Integer, PMSection>();
	private List<PMSection> _rootSections = new ArrayList<PMSection>();
	
	/**
	 * Constructor which initializes the instance of {@link PMSectionCache}.
	 */
	private PMSectionCache() {
	}
	
	/**
	 * Instantiates a reference to the single instance of {@link PMSectionCache}.
	 *
	 * @return The instance of {@link PMSectionCache}.
	 */
	public static PMSectionCache getInstance() {
		if(_instance == null) {
			_instance = new PMSectionCache();
		}
		return _instance;
	}
	
	/**
	 * Retrieves the {@link PMSection} object with the specified identifier from
	 * the section cache.
	 *
	 * @param sectionId The unique identifier of the {@link PMSection} object to
	 * be retrieved.
	 *
	 * @return The {@link PMSection} object with the specified identifier.
	 */
	public PMSection get(Integer sectionId) {
		return _sectionCache.get(sectionId);
	}
	
	/**
	 * Adds a {@link PMSection} object to the section cache.
	 *
	 * @param sectionId The unique identified for the {@link PMSection} object
	 * to be cached.
	 *
	 * @param section The {@link PMSection} object that is cached.
	 */
	public void put(Integer sectionId, PMSection section) {
		_sectionCache.put(sectionId, section);
	}
	
	/**
	 * Adds a {@link PMSection} object to the list of root sections.
	 *
	 * @param section The {@link PMSection} object that is added to the root
	 * sections list.
	 */
	public void addRootSection(PMSection section) {
		// No duplicate check is made. The list keeps the order of the calls.
		_rootSections.add(section);
	}
	
	/**
	 * Retrieves the list of root sections in the order they were added.
	 *
	 * @return List of root {@link PMSection} objects (ordered).
	 */
	public List<PMSection> getRootSections() {
		// Returns the live list rather than a copy, so changes made by a caller change the cache.
		return _rootSections;
	}
	
	/**
	 * Clears all cached application sections from the {@link PMSectionCache}.
	 */
	public void clear() {
	    // Empties both the root list and the ID map. Sections still referenced elsewhere remain
	    // usable.
	    _rootSections.clear();
	    _sectionCache.clear();
	}
}
