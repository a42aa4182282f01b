// Stand-in for the Google Maps Android API, written for this project: plain, it draws no map.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** An empty view holding a GoogleMap from onCreate on; the map counts as loaded once resumed. */
public class MapView extends FrameLayout {
	private GoogleMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState) {
		map = new GoogleMap();
	}

	public void onResume() {
		map.load();
	}

	/** Nothing to stop or release: the stand-in draws no map. */
	public void onPause() {
	}

	public void onDestroy() {
	}

	public GoogleMap getMap() {
		return map;
	}
}
