// Stand-in for the Google Maps Android API, written for this project: plain, it draws no map.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * An empty view; getMapAsync hands the map to the callback on the main looper once the view
 * exists. The map counts as loaded once the fragment is resumed.
 */
public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();
	private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		postMapReady();
	}

	@Override
	public void onResume() {
		super.onResume();
		map.load();
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		pending.add(callback);
		if (getView() != null) {
			postMapReady();
		}
	}

	private void postMapReady() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				while (!pending.isEmpty()) {
					pending.remove(0).onMapReady(map);
				}
			}
		});
	}
}
