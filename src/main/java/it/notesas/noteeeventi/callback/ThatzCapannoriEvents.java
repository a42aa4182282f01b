/*
 * Callbacks that a host implements to learn that the navigation drawer's options menu was created,
 * and to be told about clicks on hotels, restaurants, shops, event groups, routes and
 * point-of-interest groups, each call passing the clicked item.
 */
package it.notesas.noteeeventi.callback;

import android.util.Pair;
import android.view.Menu;

import it.notesas.noteeeventi.item.EventCategory;
import it.notesas.noteeeventi.item.Geopoint;
import it.notesas.noteeeventi.item.GeopointGroup;
import it.notesas.noteeeventi.item.Route;

public interface ThatzCapannoriEvents {
	
	public void onOptionsNavigationDrawerCreated(Menu menu);
	public void onHotelItemClicked(Geopoint geopoint);
	public void onRestaurantItemClicked(Geopoint geopoint);
	public void onShopsItemClicked(Geopoint geopoint);
	public void onEventGroupsItemClicked(int group, Pair<Integer, EventCategory> item);
	public void onRouteItemClicked(Route route);
	public void onPoiGroupItemClicked(GeopointGroup geopointGroup);
}
