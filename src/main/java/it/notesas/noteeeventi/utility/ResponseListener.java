/*
 * Callback that hands a list of Post objects to its implementer.
 */
package it.notesas.noteeeventi.utility;

import it.notesas.noteeeventi.item.Post;

import java.util.ArrayList;

public interface ResponseListener {
	public void onResponse(ArrayList<Post> posts);
}
