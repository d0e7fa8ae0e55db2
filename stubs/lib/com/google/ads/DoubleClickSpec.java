/*
 * Stand-in for the old Google ad SDK, which no registry here serves. Ad networks are not rebuilt
 * here: every request is answered "no ad" through its listener, so the ad container stays hidden.
 */
package com.google.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DoubleClickSpec implements AdSpec {
	private final String _keyname;

	public DoubleClickSpec(String keyname) {
		_keyname = keyname;
	}

	public List<Parameter> generateParameters(Context context) {
		List<Parameter> parameters = new ArrayList<Parameter>();
		parameters.add(new Parameter("keyname", _keyname));
		return parameters;
	}
}
