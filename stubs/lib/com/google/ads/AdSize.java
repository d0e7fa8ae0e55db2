/*
 * Stand-in for the old Google ad SDK, which no registry here serves. Ad networks are not rebuilt
 * here: every request is answered "no ad" through its listener, so the ad container stays hidden.
 */
package com.google.ads;

/**
 * Unlike the SDK's BANNER, this one carries no 320x50 size.
 */
public class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
