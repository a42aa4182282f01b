/*
 * Serializable summary of an event category; programNumber stays -1 until a value is set.
 */
package it.notesas.noteeeventi.item;

import java.io.Serializable;

 public class EventCategory implements Serializable {
	public String title;
	public String pictureUrl;
	public String firstEventName;
	public String firstEventDate;
	public int programNumber=-1;
}
