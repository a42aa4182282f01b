/*
 * Shows the credits screen, where two logo images and one text view each open the same web address
 * through a browser chooser. An options-menu contact item opens an email chooser with a fixed
 * recipient and subject. The contact item is added only while the navigation drawer is closed, and
 * a toast replaces the chooser when no mail app can take the intent. onAttach reports the section
 * number stored by newInstance to the activity.
 */
package it.notesas.noteeeventi.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import it.notesas.noteeeventi.HomeActivity;
import it.notesas.noteeeventi.R;

public class CreditsContactFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private HomeActivity context;

    /**
     * Stores the section number that onAttach reports. Instances must be made here so that the
     * arguments exist.
     */
    public static CreditsContactFragment newInstance(int sectionNumber) {
        CreditsContactFragment fragment = new CreditsContactFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_credits, container, false);
        context = (HomeActivity)getActivity();

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Got720Bt.ttf");
        Typeface ft = Typeface.createFromAsset(context.getAssets(), "Goth725k.ttf");

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);

        TextView creditsTextUp = (TextView) rootView.findViewById(R.id.credits_text_up);

        // Read once here while the fragment is attached, then captured as final by the three click
        // listeners below.
        final String chooseBrowserText = getString(R.string.choose_browser);

        ImageView credits_NoteUp = (ImageView) rootView.findViewById(R.id.credits_logoNote);
        credits_NoteUp.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                String url = "http://www.company-site.example";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                // The chooser lets the user pick, on every click, the app that opens the address.
                startActivity(Intent.createChooser(i, chooseBrowserText));
            }
        });


        ImageView credits_NoteMiddle = (ImageView) rootView.findViewById(R.id.credits_logoNoteNew);
        credits_NoteMiddle.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                String url = "http://www.company-site.example";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(Intent.createChooser(i, chooseBrowserText));
            }
        });

        TextView credits_sviluppoNoteWebView = (TextView) rootView.findViewById(R.id.credits_sviluppoNoteWeb);
        final String creditsSviluppoNoteWeb = credits_sviluppoNoteWebView.getText().toString();
        credits_sviluppoNoteWebView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                String url = "http://www.company-site.example";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(Intent.createChooser(i, chooseBrowserText));
            }
        });

        TextView creditsTextDown = (TextView) rootView.findViewById(R.id.credits_text_down);

        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // With the drawer open nothing is added, so the contact item is hidden.
        if (!context.isNavigationDrawerOpened()) {
            inflater.inflate(R.menu.contact_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the contact item is handled here. The super result is returned for every item,
        // including this one.
        if (id == R.id.action_contact) {
            String[] TO = {"info@company-mail.example"};
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "NOTE Eventi");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");

            // ActivityNotFoundException means no activity could take the intent, and the toast
            // reports that to the user.
            try {
                startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.label_sendMail)));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, context.getResources().getString(R.string.no_mail_client),
                        Toast.LENGTH_SHORT).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Tells the activity which section is shown. The activity must be a HomeActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ((HomeActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }
}
