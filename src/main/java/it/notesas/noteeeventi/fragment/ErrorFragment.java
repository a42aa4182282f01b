package it.notesas.noteeeventi.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.notesas.noteeeventi.HomeActivity;
import it.notesas.noteeeventi.R;

/**
 * Offline screen, shown by HomeActivity in place of the carousel when there is no connection.
 * The image and the message are in the layout itself.
 */
public class ErrorFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    public static ErrorFragment newInstance(int sectionNumber) {
        ErrorFragment fragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public ErrorFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_error, container, false);
    }

    /**
     * The host must be HomeActivity, and the arguments must come from newInstance.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((HomeActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }
}
