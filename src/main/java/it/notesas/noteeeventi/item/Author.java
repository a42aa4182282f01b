/*
 * Holds author fields that all default to 0 or to empty strings, so none starts null.
 */
package it.notesas.noteeeventi.item;

public class Author {
	public int idAuthor=0;
	public String slugAuthor="";
	public String name="";
	public String first_name="";
	public String last_name="";
	public String nickname="";
	public String urlAuthor="";
	public String description="";
}
