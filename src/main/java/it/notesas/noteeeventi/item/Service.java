/*
 * Serializable service entry with an id, a name and an icon string.
 */
package it.notesas.noteeeventi.item;

import java.io.Serializable;

public class Service implements Serializable {
	public int id;
	public String name;
	public String icon;
}
