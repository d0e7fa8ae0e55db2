/*
 * Holds the host prefix that buildImageURL puts before each resource URL.
 */
package com.melrerio.image.configuration;

public class PMImageConstants
{
	/**
	 * The resource URL is appended directly after this, with no separator added.
	 */
	public static final String HOSTNAME = "http://images.vendor.example";
}
