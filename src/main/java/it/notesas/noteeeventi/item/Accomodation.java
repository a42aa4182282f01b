/*
 * Extends Geopoint with lodging details. It converts ranking, services and hospitalities to and
 * from JSON strings with Gson. Each toJson method serializes the current field, where a null field
 * gives the text "null". Each set method replaces the field with the parsed value; null input
 * leaves the field null and malformed JSON throws.
 */
package it.notesas.noteeeventi.item;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class Accomodation extends Geopoint {
	public ArrayList<Service> services;
	public String typology;
	public Ranking ranking;
	public ArrayList<Hospitality> hospitalities;
	public int weight;
	public int disabilityLevel;
	public String disabilityLevelDetail;

	public String rankingToJson() {
		Gson gson = new Gson();
		return gson.toJson(this.ranking);
	}

	public String servicesToJson() {
		Gson gson = new Gson();
		return gson.toJson(this.services);
	}

	public String hospitalitiesToJson() {
		Gson gson = new Gson();
		return gson.toJson(this.hospitalities);
	}

	public void setRankings(String jsonString) {
		Gson gson = new Gson();
		// Parses a single Ranking object, not a list; a JSON array here fails to parse.
		this.ranking = gson.fromJson(jsonString, new TypeToken<Ranking>() {
		}.getType());
	}

	public void setServices(String jsonString) {
		Gson gson = new Gson();
		this.services = gson.fromJson(jsonString, new TypeToken<ArrayList<Service>>() {
		}.getType());
	}

	public void setHospitalities(String jsonString) {
		Gson gson = new Gson();
		this.hospitalities = gson.fromJson(jsonString, new TypeToken<ArrayList<Hospitality>>() {
		}.getType());
	}
}
