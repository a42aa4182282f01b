package it.notesas.noteeeventi.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
 * Use the {@link ChooseHotelCatFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChooseHotelCatFragment extends Fragment {
    // the fragment initialization parameters
    public static final String ARG_SECTION_NUMBER = "section_number";
    public static final String ARG_LOCATION = "location";

    private Location location;

    private int section;

    private ListView categoryList;

    private CategoryAdapter adapter;

    private ArrayList<Category> categoryItems;
    /**
     * Static and shared by all instances. The constructor fills it, and only while it is empty,
     * so the ids are never added twice.
     */
    private static ArrayList<Integer> mycategories = new ArrayList<>();
    private static int MYSELECTION =  8;

    private HomeActivity context;


    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ChooseHotelCatFragment.
     */
    public static ChooseHotelCatFragment newInstance(int sectionNumber) {
        ChooseHotelCatFragment fragment = new ChooseHotelCatFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public static ChooseHotelCatFragment newInstance(int sectionNumber, Location location) {
        ChooseHotelCatFragment fragment = new ChooseHotelCatFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putParcelable(ARG_LOCATION, location);
        fragment.setArguments(args);

        return fragment;
    }

    public ChooseHotelCatFragment() {
        // Required empty public constructor
        this.location = null;

        // Order 4, 8, 2, 1, 3 is the order shown in the list. Filled here, so a fragment the
        // system rebuilds through this constructor lists them too.
        if ( mycategories.size() == 0 ) {
            mycategories.add(CoffeeTypesProperties.ACC_HOTEL);
            mycategories.add(CoffeeTypesProperties.ACC_RESORT);
            mycategories.add(CoffeeTypesProperties.ACC_BB);
            mycategories.add(CoffeeTypesProperties.ACC_AGRITURISMO);
            mycategories.add(CoffeeTypesProperties.ACC_CASA_VACANZE);
        }
    }

    @Override
    public void onViewStateRestored (Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This runs after onCreateView, but before any item can be clicked, so the click handler
        // sees the section.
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
            // Ids 5 and 7 and any unknown id get the generic "all" label. Every case uses the same
            // background.
            switch (c.id) {
                case CoffeeTypesProperties.ACC_AGRITURISMO:
                    c.label= res.getString(R.string.cat_acc_agriturismo);
                    c.background= res.getDrawable(R.drawable.noname_hotel);
                    break;
                case CoffeeTypesProperties.ACC_BB:
                    c.label= res.getString(R.string.cat_acc_bb);
                    c.background= res.getDrawable(R.drawable.noname_hotel);
                    break;
                case CoffeeTypesProperties.ACC_CASA_VACANZE:
                    c.label= res.getString(R.string.cat_acc_casa_vacanza);
                    c.background= res.getDrawable(R.drawable.noname_hotel);
                    break;
                case CoffeeTypesProperties.ACC_HOTEL:
                    c.label= res.getString(R.string.cat_acc_hotel);
                    c.background= res.getDrawable(R.drawable.noname_hotel);
                    break;
                case CoffeeTypesProperties.ACC_RIFUGIO:
                    c.label= res.getString(R.string.cat_acc_all);
                    c.background= res.getDrawable(R.drawable.noname_hotel);
                    break;
                case CoffeeTypesProperties.ACC_OSTELLO:
                    c.label= res.getString(R.string.cat_acc_ostelli);
                    c.background= res.getDrawable(R.drawable.noname_hotel);
                    break;
                case CoffeeTypesProperties.ACC_CAMPEGGIO:
                    c.label= res.getString(R.string.cat_acc_all);
                    c.background= res.getDrawable(R.drawable.noname_hotel);
                    break;
                case CoffeeTypesProperties.ACC_RESORT:
                    c.label= res.getString(R.string.cat_acc_resort);
                    c.background= res.getDrawable(R.drawable.noname_hotel);
                    break;
                default:
                    c.label= res.getString(R.string.cat_acc_all);
                    c.background= res.getDrawable(R.drawable.noname_hotel);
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
                // Category type 1 is passed here, while the restaurant list passes 2, along with
                // the id of the clicked category.
                mygroupfragment = GenericGeopointListFragment.newInstance(section, location,
                        CoffeeTypesProperties.TYPE_ACCOMODATION, ((Category) adapter.getItem(position)).id);

                // delay transaction for 300 ms
                final Fragment shared=mygroupfragment;
                // A Handler made on the main thread posts to its looper, so the replace and commit
                // run on the main thread 300 ms later.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // A transaction can be committed only once, so each click begins its own.
                        // The user may have left the app within the delay: the state is saved by
                        // then, and the commit may not be kept with it.
                        final FragmentTransaction mFragmentTransaction =   context.getFragmentManager().beginTransaction();
                        mFragmentTransaction.replace(R.id.container, shared);
                        mFragmentTransaction.addToBackStack(null);
                        mFragmentTransaction.commitAllowingStateLoss();
                    }
                }, 300);
            }
        });

        // helps to toggle the display of the navigation bar icon on and off
        context.invalidateOptionsMenu();

        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        // Nothing happens when no listener is set; onDetach clears it.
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
