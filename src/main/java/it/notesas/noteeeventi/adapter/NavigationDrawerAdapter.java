/*
 * Feeds a navigation drawer list with MenuItemNavigationDrawer entries, inflating or reusing one
 * item layout per row. Each row becomes either the top image header or an icon-plus-label entry,
 * chosen by comparing its label to string resources, and the mail entry also shows a count view.
 * Three typefaces are loaded from assets once in the constructor.
 */
package it.notesas.noteeeventi.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.notesas.noteeeventi.R;
import it.notesas.noteeeventi.item.MenuItemNavigationDrawer;

import java.util.ArrayList;

public class NavigationDrawerAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Untyped list whose entries must be MenuItemNavigationDrawer, since getView casts them; a
	 * null list from the caller becomes an empty one, so getCount returns 0.
	 */
	private ArrayList menuItems;
	private Context context;
	private Typeface myTypeface;
	private Typeface myTypefaceTitle;
	private Typeface myTypefaceSubTitle;

	public NavigationDrawerAdapter(ArrayList mItems, Context context) {
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		myTypeface = Typeface.createFromAsset(context.getAssets(),
				"Got720Bt.ttf");
		myTypefaceTitle = Typeface.createFromAsset(context.getAssets(),
				"Goth725k.ttf");
		myTypefaceSubTitle = Typeface.createFromAsset(context.getAssets(),
				"Got725Bd.ttf");
		if (mItems == null) {
			menuItems = new ArrayList();
		} else {
			menuItems = mItems;
		}
	}

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Reuses convertView when given, so every visibility below is set explicitly on each call
		// to clear state from the row's previous use.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.fragment_navigation_drawer_item,
					parent, false);
		} else {
			view = convertView;
		}
		final MenuItemNavigationDrawer menuItemNavDrawer = (MenuItemNavigationDrawer) getItem(position);

		String menuTitle = menuItemNavDrawer.label;
		Drawable menuIcon = menuItemNavDrawer.icon;

		LinearLayout topMenu = (LinearLayout) view.findViewById(R.id.menuTop);
		LinearLayout menuItem = (LinearLayout) view
				.findViewById(R.id.menuItemOuter);
		TextView mailNumber = (TextView) view.findViewById(R.id.menuMailNumber);

		// The header row is picked by label equality with the menuTopImage string, and it hides
		// the normal icon-and-title layout.
		if (menuTitle.equals(context.getString(R.string.menuTopImage))) {
			topMenu.setVisibility(View.VISIBLE);
			menuItem.setVisibility(View.GONE);
		} else {
			topMenu.setVisibility(View.GONE);
			menuItem.setVisibility(View.VISIBLE);
			TextView title = (TextView) view.findViewById(R.id.menuTitle);
			title.setText(menuTitle);
			ImageView menuImage = (ImageView) view.findViewById(R.id.menuImage);
			menuImage.setBackgroundDrawable(menuIcon);
		}

		// The mail count shows only for the title_mail label and is reset to GONE otherwise, since
		// a reused row may have had it visible.
		if (menuTitle.equals(context.getString(R.string.title_mail)))
			mailNumber.setVisibility(View.VISIBLE);
		else
			mailNumber.setVisibility(View.GONE);
		return view;

	}

}
