package it.notesas.noteeeventi.fragment;

import android.app.Fragment;

/**
 * Navigation drawer. HomeActivity only keeps a field of this type (mNavigationDrawerFragment)
 * and never creates it; isNavigationDrawerOpened() is always false.
 */
public class NavigationDrawerFragment extends Fragment {
}
