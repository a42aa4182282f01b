/*
 * Callback for a click on a list item, passing the view and its position.
 */
package it.notesas.noteeeventi.utility;

import android.view.View;

public interface CustomItemClickListener {
    public void onItemClick(View v, int position);
}
