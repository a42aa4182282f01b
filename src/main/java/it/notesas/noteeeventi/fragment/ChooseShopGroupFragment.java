/*
 * Lists the shop categories of one group and, on a tap, replaces itself with a ShopGroupFragment
 * for the chosen category. The groups are static lists built once by the first constructor call,
 * and the section number minus MYSELECTION picks one: section 8 gives index 0, the club list, then
 * 9 smart, 10 wellness and 11 lifestyle. onCreateView turns the group's ids into labelled Category
 * rows. onViewStateRestored runs after it and loads the section and location that the click
 * handler later passes on. Instances need the arguments set by newInstance, because onAttach and
 * onCreateView read them.
 */
package it.notesas.noteeeventi.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import it.notesas.noteeeventi.HomeActivity;
import it.notesas.noteeeventi.R;
import it.notesas.noteeeventi.adapter.CategoryAdapter;
import it.notesas.noteeeventi.item.Category;
import it.notesas.noteeeventi.utility.CoffeeTypesProperties;

import java.util.ArrayList;

public class ChooseShopGroupFragment extends Fragment {
    /**
     * The fragment argument representing the section number for this
     * fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Key of an optional Location. The one-argument newInstance leaves it out, so the restored
     * location is then null.
     */
    public static final String ARG_LOCATION = "location";

    private CategoryAdapter adapter;
    private ListView categoryList;

    // Gruppi di categorie
    private static ArrayList<Integer> clubcat = new ArrayList<Integer>();
    private static ArrayList<Integer> lifestylecat = new ArrayList<Integer>();
    private static ArrayList<Integer> wellnesscat = new ArrayList<Integer>();
    private static ArrayList<Integer> smartcat = new ArrayList<Integer>();
    private static ArrayList<Integer> mycategories = new ArrayList<Integer>();
    /**
     * Shared by every instance and filled only once. Its order, club, smart, wellness, lifestyle,
     * fixes which section number opens which group.
     */
    private static ArrayList<ArrayList<Integer>> Groups = new ArrayList<ArrayList<Integer>>();
    /**
     * Subtracted from the section number to index Groups. A section below 8 or above 11 gives an
     * index outside 0 to 3, and Groups.get then throws IndexOutOfBoundsException.
     */
    private static int MYSELECTION = 8;

    /**
     * Rows built in onCreateView, one per id of the group, in the group's order.
     */
    private ArrayList<Category> categoryItems;
    private OnFragmentInteractionListener mListener;
    private HomeActivity context;
    /**
     * Set in onViewStateRestored and read by the click handler.
     */
    private int section;
    private Location location;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param sectionNumber
     * @return A new instance of fragment ChooseShopGroupFragment.
     */
    public static ChooseShopGroupFragment newInstance(int sectionNumber) {
        ChooseShopGroupFragment fragment = new ChooseShopGroupFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        // Groups is filled by the constructor called above, so it must be built before this
        // lookup. mycategories is static, so it holds the group of the last fragment created;
        // onCreateView looks up the group of its own section again.
        mycategories = Groups.get(sectionNumber-MYSELECTION);
        return fragment;
    }

    /**
     * Same as the one-argument form, but also stores a Location, which onViewStateRestored reads
     * and each click passes on to ShopGroupFragment.
     */
    public static ChooseShopGroupFragment newInstance(int sectionNumber, Location location) {
        ChooseShopGroupFragment fragment = new ChooseShopGroupFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putParcelable(ARG_LOCATION, location);
        fragment.setArguments(args);
        mycategories = Groups.get(sectionNumber - MYSELECTION);
        return fragment;
    }

    /**
     * Builds the static groups on first use. The system also calls this no-argument constructor
     * when it recreates the fragment, so Groups is ready before onCreateView indexes it.
     */
    public ChooseShopGroupFragment() {
        setShopsGroups();
    }

    /**
     * The empty check keeps the lists from being appended to each time a fragment is constructed.
     * Without it, every new instance would add duplicate ids and more groups.
     */
    private static void setShopsGroups(){
        if(Groups.size()==0){
            clubcat.add(CoffeeTypesProperties.DISCO_SHP);
            clubcat.add(CoffeeTypesProperties.DISCO_PUB_SHP);
            clubcat.add(CoffeeTypesProperties.NIGHTLIFE_SHP);
            clubcat.add(CoffeeTypesProperties.LIVEMUSIC_SHP);
            lifestylecat.add(CoffeeTypesProperties.SHOPPING_SHP);
            lifestylecat.add(CoffeeTypesProperties.LUXURY_SHP);
            lifestylecat.add(CoffeeTypesProperties.MOTO_SHP);
            lifestylecat.add(CoffeeTypesProperties.PET_SHP);
            wellnesscat.add(CoffeeTypesProperties.TERME_SHP);
            wellnesscat.add(CoffeeTypesProperties.WELLNESS_SHP);
            wellnesscat.add(CoffeeTypesProperties.SPA_SHP);
            wellnesscat.add(CoffeeTypesProperties.ESTETICA_SHP);
            wellnesscat.add(CoffeeTypesProperties.SPORT_SHP);

            smartcat.add(CoffeeTypesProperties.HITECH_SHP);
            smartcat.add(CoffeeTypesProperties.PHONE_SHP);
            smartcat.add(CoffeeTypesProperties.DIGITAL_COMPANIES_SHP);

            Groups.add(clubcat);
            Groups.add(smartcat);
            Groups.add(wellnesscat);
            Groups.add(lifestylecat);
        }
    }
    /**
     * Legge il numero di sezione dagli argomenti
     *
     * @param savedInstanceState
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onCreateView, so section and location are set before any list row can be
        // clicked. getParcelable returns null when no location was stored.
        section = getArguments().getInt(ARG_SECTION_NUMBER);
        location = getArguments().getParcelable(ARG_LOCATION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_choose_list, container, false);
        context = (HomeActivity) getActivity();

        categoryList = (ListView)rootView.findViewById(R.id.chooseListView);

        // The group of this fragment's own section, also when another group was opened since or
        // the system has rebuilt the fragment.
        mycategories = Groups.get(getArguments().getInt(ARG_SECTION_NUMBER) - MYSELECTION);
        categoryItems = new ArrayList<Category>();
        Resources res = getResources();
        // Each id keeps its place in the group, so the rows appear in the order setShopsGroups
        // added them.
        for(int i=0; i<mycategories.size(); i++) {
            Category c = new Category();
            c.id = mycategories.get(i);

            // Every id placed in a group has its own case. Only an id outside those reaches
            // default, which is also the only case that sets a background.
            switch(c.id) {
                case CoffeeTypesProperties.DISCO_SHP:
                    c.label = res.getString(R.string.cat_shp_disco);
                    break;
                case CoffeeTypesProperties.DISCO_PUB_SHP:
                    c.label = res.getString(R.string.cat_shp_disco_pub);
                    break;
                case CoffeeTypesProperties.NIGHTLIFE_SHP:
                    c.label = res.getString(R.string.cat_shp_nightclub);
                    break;
                case CoffeeTypesProperties.LIVEMUSIC_SHP:
                    c.label = res.getString(R.string.cat_shp_livemusic);
                    break;
                case CoffeeTypesProperties.ESTETICA_SHP:
                    c.label = res.getString(R.string.cat_shp_estetica);
                    break;
                case CoffeeTypesProperties.WELLNESS_SHP:
                    c.label = res.getString(R.string.cat_shp_wellness);
                    break;
                case CoffeeTypesProperties.PET_SHP:
                    c.label = res.getString(R.string.cat_shp_petshop);
                    break;
                case CoffeeTypesProperties.SPORT_SHP:
                    c.label = res.getString(R.string.cat_shp_centrisport);
                    break;
                case CoffeeTypesProperties.TERME_SHP:
                    c.label = res.getString(R.string.cat_shp_terme);
                    break;
                case CoffeeTypesProperties.LUXURY_SHP:
                    c.label = res.getString(R.string.cat_shp_luxury);
                    break;
                case CoffeeTypesProperties.SHOPPING_SHP:
                    c.label = res.getString(R.string.cat_shp_shopping);
                    break;
                case CoffeeTypesProperties.MOTO_SHP:
                    c.label = res.getString(R.string.cat_shp_moto);
                    break;
                case CoffeeTypesProperties.SPA_SHP:
                    c.label = res.getString(R.string.cat_shp_spa);
                    break;
                case CoffeeTypesProperties.PHONE_SHP:
                    c.label = res.getString(R.string.cat_shp_phone);
                    break;
                case CoffeeTypesProperties.HITECH_SHP:
                    c.label = res.getString(R.string.cat_shp_hitech);
                    break;
                case CoffeeTypesProperties.DIGITAL_COMPANIES_SHP:
                    c.label = res.getString(R.string.cat_shp_azdigit);
                    break;
                default:
                    c.label = "Categoria??";
                    c.background = res.getDrawable(R.drawable.cat_shop_generic);
                    break;
            }

            categoryItems.add(c);
        }

        adapter = new CategoryAdapter(categoryItems, context);
        categoryList.setAdapter(adapter);

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //Passo alla lista dei negozi della categoria scelta
                Fragment myGroupFragment = new ShopGroupFragment();
                // The category id comes from the tapped row's Category, together with the section
                // and location loaded in onViewStateRestored.
                ShopGroupFragment mygroupfragment = ShopGroupFragment.newInstance(section, location, ((Category) adapter.getItem(position)).id);

                // A transaction can be committed only once, so each click begins its own.
                final FragmentTransaction mFragmentTransaction = context.getFragmentManager().beginTransaction();
                mFragmentTransaction.replace(R.id.container, mygroupfragment);
                // The back stack entry lets Back return to this category list.
                mFragmentTransaction.addToBackStack(null);
                mFragmentTransaction.commit();
            }
        });

        // Asks the activity to rebuild its options menu for the screen now shown.
        context.invalidateOptionsMenu();
        return rootView;
    }

    /**
     * Forwards the Uri to the listener only when one is set; otherwise nothing happens.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Reports the section number to the activity as soon as the fragment is attached. The activity
     * must be a HomeActivity and the arguments must be set, or the cast or the getInt call fails.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((HomeActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri forwarded by onButtonPressed.
         */
        public void onFragmentInteraction(Uri uri);
    }

}
