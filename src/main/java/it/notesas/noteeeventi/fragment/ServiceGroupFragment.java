package it.notesas.noteeeventi.fragment;

import android.app.Fragment;

/**
 * Service groups screen. HomeActivity only keeps a field of this type (serviceFrag) and never
 * creates it; the carousel's services tile opens PoiGroupFragment instead.
 */
public class ServiceGroupFragment extends Fragment {
}
