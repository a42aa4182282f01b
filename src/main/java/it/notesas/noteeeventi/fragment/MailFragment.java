package it.notesas.noteeeventi.fragment;

import android.app.Fragment;

/**
 * Mail screen. HomeActivity only keeps a field of this type (mailFrag) and never creates it.
 */
public class MailFragment extends Fragment {
}
