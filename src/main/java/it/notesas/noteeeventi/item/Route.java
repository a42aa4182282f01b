/*
 * Serializable route with a KML string, a start address, start and end coordinates held as
 * nullable Doubles, category names and a geopoint list.
 */
package it.notesas.noteeeventi.item;

import java.io.Serializable;
import java.util.ArrayList;

 public class Route implements Serializable {
	public int id;
	public String picture;
	public String pictureUrl;
	public String name;
	public String description;
	public String kml;
	public String startAddress;
	public Double startLat;
	public Double startLng;
	public Double endLat;
	public Double endLng;
	public ArrayList<String> categories;
	public ArrayList<Geopoint> geopoints;
}
