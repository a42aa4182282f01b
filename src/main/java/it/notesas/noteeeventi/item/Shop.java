package it.notesas.noteeeventi.item;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * <p>Class that represents a Shop in Android.</p>
 * <p></p>
 * <p>This class extends the Geopoint in order to obtain geographical
 * informations necessary for associating the shop to other geographical positions.</p>
 */
public class Shop extends Geopoint {

    public String startOpen;
    public String endOpen;
    public String extraOpen;
    public int weight;
    public int disabilityLevel;
    public String disabilityLevelDetail;
    public ArrayList<GeopointGroup> gruppi;
    public ArrayList<Category> categories;
    public Boolean closedDays[];

    {
        // Starts with seven entries, all open, so the array is never null for a new Shop.
        // setClosedDays replaces it with whatever length the JSON holds.
        closedDays=new Boolean[]{false,false,false,false,false,false,false};
    }

    /**
     *
     * This method returns the closedDay Array in a JSON format
     * @return JSON format of the closedDays Array.
     */
    public String closedDaysToJson() {
        Gson gson = new Gson();
        return gson.toJson(closedDays);
    }

    /**
     *
     * This method sets the closedDays array with a JSON.
     * @param jsonString It represents the closedDays array in JSON format.
     *
     */
    public void setClosedDays(String jsonString) {
        Gson gson = new Gson();
        // Replaces the whole array rather than merging. The TypeToken makes Gson build a Boolean[]
        // instead of a generic list.
        closedDays = gson.fromJson(jsonString, new TypeToken<Boolean[]>() {}.getType());
    }

    /**
     *
     * This method returns the categories array list in a JSON format
     * @return JSON format of the categories array list
     *
     */
    public String categoriesToJson() {
        Gson gson = new Gson();
        return gson.toJson(categories);
    }

    /**
     *
     * This method sets the categories array with a JSON.
     * @param jsonString It represents the categories array in JSON format.
     *
     */
    public void setCategories(String jsonString){
        Gson gson=new Gson();
        // The TypeToken keeps the element type, so Gson builds Category objects and not untyped
        // maps.
        categories=gson.fromJson(jsonString, new TypeToken<ArrayList<Category>>() {}.getType());
    }

    /**
     *
     * This method returns the groups array list in a JSON format
     * @return JSON format of the groups array list
     *
     */
    public String groupsToJson(){
        Gson gson=new Gson();
        return gson.toJson(gruppi);
    }

    /**
     *
     * This method sets the groups array with a JSON.
     * @param jsonString It represents the groups array in JSON format.
     *
     */
    public void setGroups(String jsonString){
        Gson gson=new Gson();
        // Fills the field named gruppi, which groupsToJson serialises back.
        gruppi=gson.fromJson(jsonString, new TypeToken<ArrayList<GeopointGroup>>() {}.getType());
    }
}
