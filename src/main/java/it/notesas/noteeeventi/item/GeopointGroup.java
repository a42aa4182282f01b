/*
 * Serializable named group that holds a list of geopoints, with both a picture URL and a separate
 * picture string.
 */
package it.notesas.noteeeventi.item;

import java.io.Serializable;
import java.util.ArrayList;

 public class GeopointGroup implements Serializable {

    public int id;
    public String name;
    public String description;
    public String pictureUrl;
    public String picture;
    public ArrayList<Geopoint> geopoints;
}
