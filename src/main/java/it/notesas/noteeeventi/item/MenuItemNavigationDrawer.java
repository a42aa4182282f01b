/*
 * Pairs a navigation drawer label with its icon, both set through the single constructor.
 */
package it.notesas.noteeeventi.item;

import android.graphics.drawable.Drawable;

public class MenuItemNavigationDrawer {
    public String label;
    public Drawable icon;

    public MenuItemNavigationDrawer(String label, Drawable icon) {
        this.label = label;
        this.icon = icon;
    }
}
