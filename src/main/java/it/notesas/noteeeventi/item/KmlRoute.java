/*
 * Pairs a list of map coordinates with a color string; the no-argument constructor leaves both
 * fields null.
 */
package it.notesas.noteeeventi.item;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class KmlRoute {
	public ArrayList<LatLng> points;
	public String color;

	public KmlRoute() {
	}

	public KmlRoute(ArrayList<LatLng> points, String color) {
		this.points = points;
		this.color = color;
	}
}
