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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ChooseRestaurantCatFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChooseRestaurantCatFragment extends Fragment {
    // the fragment initialization parameters
    public static final String ARG_SECTION_NUMBER = "section_number";
    public static final String ARG_LOCATION = "location";
    private Location location;

    private int section;

    private ListView categoryList;
    private CategoryAdapter adapter;
    private ArrayList<Category> categoryItems;
    /**
     * Shared by all instances and filled once by the constructor, which every factory and the
     * system's rebuild of the fragment go through.
     */
    private static ArrayList<Integer> mycategories = new ArrayList<>();
    private static int MYSELECTION =  8;

    private HomeActivity context;


    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ChooseRestaurantCatFragment.
     */
    public static ChooseRestaurantCatFragment newInstance(int sectionNumber) {
        ChooseRestaurantCatFragment fragment = new ChooseRestaurantCatFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public static ChooseRestaurantCatFragment newInstance(int sectionNumber, Location location) {
        ChooseRestaurantCatFragment fragment = new ChooseRestaurantCatFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putParcelable(ARG_LOCATION, location);
        fragment.setArguments(args);

        return fragment;
    }

    public ChooseRestaurantCatFragment() {
        // Required empty public constructor

        // Order 2, 1, 4, 5 is the order shown in the list. The size check keeps repeated
        // constructor calls from adding duplicates.
        if ( mycategories.size() == 0 ) {
            mycategories.add(CoffeeTypesProperties.RST_RISTORANTE);
            mycategories.add(CoffeeTypesProperties.RST_PIZZERIA);
            mycategories.add(CoffeeTypesProperties.RST_PUB);
            mycategories.add(CoffeeTypesProperties.RST_BAR_PASTICCERIE);

        }
    }

    @Override
    public void onViewStateRestored (Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Read here rather than in onCreateView. It is still set before the first click can
        // happen.
        section= getArguments().getInt(ARG_SECTION_NUMBER);
        location= getArguments().getParcelable(ARG_LOCATION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_choose_list, container, false);


        context = (HomeActivity) this.getActivity();


        categoryList = (ListView) rootView.findViewById(R.id.chooseListView);

        categoryItems = new ArrayList<Category>();

        Resources res= getResources();

        for (int i=0; i < mycategories.size(); i++) {
            Category c= new Category();
            c.id= mycategories.get(i);
            // Only labels are set; unlike the hotel list, no background is assigned. Unknown ids
            // fall back to the generic "all" label.
            switch (c.id) {
                case CoffeeTypesProperties.RST_RISTORANTE:
                    c.label= res.getString(R.string.cat_rst_ristorante);
                    break;
                case CoffeeTypesProperties.RST_PIZZERIA:
                    c.label= res.getString(R.string.cat_rst_pizzeria);
                    break;
                case CoffeeTypesProperties.RST_PUB:
                    c.label= res.getString(R.string.cat_rst_pub);
                    break;
                case CoffeeTypesProperties.RST_BAR_PASTICCERIE:
                    c.label= res.getString(R.string.cat_rst_bar);
                    break;
                default:
                    c.label= res.getString(R.string.cat_rst_all);
                    break;
            }
            categoryItems.add(c);
        }

        adapter = new CategoryAdapter(categoryItems, context);

        categoryList.setAdapter(adapter);

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // creating the new list fragment
                // and propagating the current selected item
                Fragment mygroupfragment;
                mygroupfragment= new GenericGeopointListFragment();
                // Category type 2 is passed with the clicked id. Here the transaction is committed
                // at once, with no delay.
                mygroupfragment = GenericGeopointListFragment.newInstance(
                        section, location, CoffeeTypesProperties.TYPE_RESTAURANT, ((Category) adapter.getItem(position)).id);

                // A transaction can be committed only once, so each click begins its own.
                final FragmentTransaction mFragmentTransaction =   context.getFragmentManager().beginTransaction();
                mFragmentTransaction.replace(R.id.container, mygroupfragment);
                mFragmentTransaction.addToBackStack(null);
                mFragmentTransaction.commit();
            }
        });

        // helps to toggle the display of the navigation bar icon on and off
        context.invalidateOptionsMenu();

        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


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
     * Interface for communicating interactions from this fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
