/*
 * Serializable event record with nested geopoints, categories and program entries. Those three
 * lists are converted to and from JSON strings with Gson, so each can be held as a single text
 * value. The set methods replace the whole list with the parsed result.
 */
package it.notesas.noteeeventi.item;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

 public class Event implements Serializable {

	public int id;
	public String picture;
	public String pictureUrl;
	public String name;
	public String description;
	public String email;
	public String organizer;
	public String webSite;
	public String phoneNumber;
	public String mobileNumber;
	public int weight;
	public String startDate;
	public String endDate;
	public int deferred;
	public String ticketPrice;
	public ArrayList<Geopoint> geopoints;
	public ArrayList<Category> categories;
	public ArrayList<EventProgram> programList;
	public String mainPictureUrl;
	public String highligthsPictureUrl;
	public int sharedCounter;

	/* utilità */
	public boolean isFavourite;
	/**
	 * A Boolean object rather than a primitive, so it stays null until set, and unboxing it while
	 * null throws.
	 */
	public Boolean seen;

	public String json;


	public String geopointsToJson(){
		Gson gson=new Gson();
		return gson.toJson(geopoints);
	}

	public String categoriesToJson(){
		Gson gson=new Gson();
		return gson.toJson(categories);
	}

	public String eventProgramToJson(){
		Gson gson=new Gson();
		return gson.toJson(programList);
	}

	public void setGeopoints(String jsonString){
		Gson gson=new Gson();
		geopoints=gson.fromJson(jsonString, new TypeToken<ArrayList<Geopoint>>() {
		}.getType());
	}

	public void setCategories(String jsonString){
		Gson gson=new Gson();
		categories=gson.fromJson(jsonString, new TypeToken<ArrayList<Category>>() {
		}.getType());
	}

	public void setEventProgram(String jsonString){
		Gson gson=new Gson();
		// EventProgram itself holds a list of Event, so Gson parses any events nested in each
		// program as part of this call.
		programList=gson.fromJson(jsonString,new TypeToken<ArrayList<EventProgram>>(){
		}.getType());
	}

}
