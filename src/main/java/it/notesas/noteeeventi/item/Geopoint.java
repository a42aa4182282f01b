/*
 * Serializable map point that Accomodation, Restoration and MapGeopoint extend. lat, lng and
 * distance are Double objects and may be null; marker_icon defaults to -1 and isFavourite to
 * false.
 */
package it.notesas.noteeeventi.item;

import java.io.Serializable;
import java.util.Date;

public class Geopoint implements Serializable {
    public int id;
    public Double lat;
    public Double lng;
    public String name;
    public String description;
    public String website;
    public String email;
    public String phoneNumber;
    public String mobileNumber;
    public String address;
    public int marker_icon = -1;
    public int group_id;
    public Date creation_date;
    public String city;
    public String cap;
    public String pictureUrl;
    public String picture;
    public Double distance;

    public Boolean isFavourite = false;
}
