/*
 * Extends Geopoint with dining details. It converts closedDays, rankings, services and categories
 * to and from JSON strings with Gson. Unlike Accomodation, rankings here is a list of Ranking.
 */
package it.notesas.noteeeventi.item;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class Restoration extends Geopoint {

	/**
	 * Seven flags, all false by default; the meaning of each index is not set by this class.
	 */
	public Boolean[] closedDays = {false, false, false, false, false, false, false};
	public int disabilityLevel;
	public String disabilityLevelDetail;
	public ArrayList<Category> categories;
	public ArrayList<Ranking> rankings;
	public ArrayList<Service> services;
	public int weight;

	public String closedDaysToJson() {
		Gson gson = new Gson();
		return gson.toJson(closedDays);
	}

	public String rankingsToJson() {
		Gson gson = new Gson();
		return gson.toJson(rankings);
	}

	public String servicesToJson() {
		Gson gson = new Gson();
		return gson.toJson(services);
	}

	public String categoriesToJson() {
		Gson gson = new Gson();
		return gson.toJson(categories);
	}

	public void setRankings(String jsonString) {
		Gson gson = new Gson();
		rankings = gson.fromJson(jsonString, new TypeToken<ArrayList<Ranking>>() {
		}.getType());
	}

	public void setServices(String jsonString) {
		Gson gson = new Gson();
		services = gson.fromJson(jsonString, new TypeToken<ArrayList<Service>>() {
		}.getType());
	}

	public void setCategories(String jsonString) {
		Gson gson = new Gson();
		categories = gson.fromJson(jsonString, new TypeToken<ArrayList<Category>>() {
		}.getType());
	}

	/**
	 * Replaces the whole array, so after parsing its length follows the JSON rather than staying
	 * at seven, and null input leaves it null.
	 */
	public void setClosedDays(String jsonString) {
		Gson gson = new Gson();
		closedDays = gson.fromJson(jsonString, new TypeToken<Boolean[]>() {
		}.getType());
	}
}
