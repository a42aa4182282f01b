/*
 * Serializable program entry with one flag per weekday. The flags are Boolean objects, so each may
 * be null and needs checking before unboxing.
 */
package it.notesas.noteeeventi.item;

import java.io.Serializable;
import java.util.ArrayList;

public class EventProgram implements Serializable{
	public int id;
	public String name;
	public String description;
	public String pictureUrl;
	public String startDate;
	public String endDate;
	public Boolean mon;
	public Boolean tue;
	public Boolean wed;
	public Boolean thu;
	public Boolean fri;
	public Boolean sat;
	public Boolean sun;
	public ArrayList<Event> eventList;
}
