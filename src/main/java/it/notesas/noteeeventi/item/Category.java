/*
 * Serializable category whose id and color default to -1. background is transient, so it is
 * dropped by serialization and comes back null.
 */
package it.notesas.noteeeventi.item;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class Category implements Serializable{
	public int id = -1;
	public String label = null;
	public int color = -1;
	public transient Drawable background = null;
}
