package it.notesas.noteeeventi.fragment;

import android.app.Fragment;

/**
 * Town description screen. HomeActivity only keeps a field of this type (cityFrag) and never
 * creates it; the carousel's "qui comune" item shows a dialog instead.
 */
public class CityDescriptionFragment extends Fragment {
}
