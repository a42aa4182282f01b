package it.notesas.noteeeventi.item;

/**
 * Declares picture and distance again, hiding Geopoint's fields of the same names; reading through
 * a Geopoint reference sees the parent's values.
 */
public class MapGeopoint extends Geopoint {
	public String picture;
	public Double distance;
}
