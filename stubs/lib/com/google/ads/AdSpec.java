/*
 * Stand-in for the old Google ad SDK, which no registry here serves. Ad networks are not rebuilt
 * here: every request is answered "no ad" through its listener, so the ad container stays hidden.
 */
package com.google.ads;

import android.content.Context;

import java.util.List;

public interface AdSpec {
	List<Parameter> generateParameters(Context context);

	public static class Parameter {
		private final String _name;
		private final String _value;

		public Parameter(String name, String value) {
			_name = name;
			_value = value;
		}
	}
}
