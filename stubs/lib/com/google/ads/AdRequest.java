/*
 * Stand-in for the old Google ad SDK, which no registry here serves. Ad networks are not rebuilt
 * here: every request is answered "no ad" through its listener, so the ad container stays hidden.
 */
package com.google.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}

	private final List<String> _keywords = new ArrayList<String>();

	/**
	 * Keywords are only kept here and are never sent.
	 */
	public void addKeyword(String keyword) {
		_keywords.add(keyword);
	}
}
