/*
 * List adapter that inflates one choose_list_item row per Category, shows its label and applies
 * its colour unless that colour is -1.
 */
package it.notesas.noteeeventi.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.notesas.noteeeventi.R;
import it.notesas.noteeeventi.item.Category;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

	private ArrayList<Category> categories;

	private Typeface myTypeface;
	private Typeface myTypefaceTitle;
	private Typeface myTypefaceSubTitle;

	private Activity context;
	private LayoutInflater mInflater;

	public CategoryAdapter(ArrayList<Category> categories, Activity context) {
		this.context = context;

		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		myTypeface = Typeface.createFromAsset(context.getAssets(),
				"Got720Bt.ttf");
		myTypefaceTitle = Typeface.createFromAsset(context.getAssets(),
				"Goth725k.ttf");
		myTypefaceSubTitle = Typeface.createFromAsset(context.getAssets(),
				"Got725Bd.ttf");

		this.categories = categories;

	}

	public int getCount() {
		// A null list is treated as empty, so the list shows no rows instead of failing.
		return (this.categories == null) ? 0 : this.categories.size();
	}

	/**
	 * Unlike getCount, this reads the list without a null check.
	 */
	public Object getItem(int position) {
		return this.categories.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, because rows carry no id of their own.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored, so no state from a
		// recycled row carries over.
		View v = mInflater.inflate(R.layout.choose_list_item, parent, false);

		Category item = categories.get(position);
		if (item != null) {
			TextView cat = (TextView) v.findViewById(R.id.itemTitle);

			cat.setText(item.label.toString());

			// -1 marks "no colour", which keeps the layout's default text colour.
			if (item.color != -1) {

				cat.setTextColor(item.color);
			} 

		}
		return v;

	}

}
