/*
 * Serializable hospitality entry with an id, a name, an int number and an icon string.
 */
package it.notesas.noteeeventi.item;

import java.io.Serializable;

public class Hospitality implements Serializable {
	public int id;
	public String name;
	public int number;
	public String icon;
}
