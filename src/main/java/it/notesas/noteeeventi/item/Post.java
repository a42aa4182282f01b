/*
 * Holds a post with non-null defaults for every string, list and the author, so only date and
 * modified start null. type starts as "post".
 */
package it.notesas.noteeeventi.item;

import java.util.ArrayList;
import java.util.Date;

public class Post {
	public int id = 0;
	public String type = "post";
	public String slug = "";
	public String url = "";
	public String title = "";
	public String title_plain = "";
	public String content = "";
	public String excerpt = "";
	public Date date = null;
	public Date modified = null;
	public ArrayList<String> categories = new ArrayList<>();
	public ArrayList<String> tags = new ArrayList<>();
	public Author author = new Author();
	public ArrayList<String> imagesUrl = new ArrayList<>();
}
