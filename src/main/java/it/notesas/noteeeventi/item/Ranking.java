/*
 * Serializable pair of two int values, rank and tipology.
 */
package it.notesas.noteeeventi.item;

import java.io.Serializable;

public class Ranking implements Serializable {
	public int rank;
	public int tipology;
}
