// Stand-in for the Google Maps Android API, written for this project: plain, it draws no map.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	/** Nothing to load for a map that is never drawn, so it always succeeds. */
	public static int initialize(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
