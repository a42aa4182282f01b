package it.notesas.noteeeventi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a base adapter and shows a header row above some of its rows. A Section(n, title) puts
 * its header right above base row n. Base rows get their own base position, not the displayed
 * one, so the base adapter never sees the headers.
 */
public class SimpleSectionedRecyclerViewAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	// Base view types are shifted by one, so they never clash with the header type.
	private static final int SECTION_TYPE = 0;

	private Context mContext;
	private int mSectionResourceId;
	private int mTextResourceId;
	private RecyclerView.Adapter mBaseAdapter;
	private Section[] mSections = new Section[0];

	public SimpleSectionedRecyclerViewAdapter(Context context,
			int sectionResourceId, int textResourceId,
			RecyclerView.Adapter baseAdapter) {
		mContext = context;
		mSectionResourceId = sectionResourceId;
		mTextResourceId = textResourceId;
		mBaseAdapter = baseAdapter;

		// Any change of the base rows moves the headers too, so the whole list is redrawn. The
		// carousel's adapter reports its changes with notifyDataSetChanged.
		mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
	}

	public static class Section {
		int firstPosition;
		int sectionedPosition;
		CharSequence title;

		public Section(int firstPosition, CharSequence title) {
			this.firstPosition = firstPosition;
			this.title = title;
		}
	}

	private static class SectionViewHolder extends RecyclerView.ViewHolder {
		public TextView title;

		public SectionViewHolder(View itemView, int textResourceId) {
			super(itemView);
			title = (TextView) itemView.findViewById(textResourceId);
		}
	}

	/**
	 * Sorts the sections by base row and works out where each header is displayed: its base row
	 * plus the number of headers before it.
	 */
	public void setSections(Section[] sections) {
		Arrays.sort(sections, new Comparator<Section>() {
			@Override
			public int compare(Section o, Section o1) {
				return o.firstPosition - o1.firstPosition;
			}
		});

		int offset = 0;
		for (Section section : sections) {
			section.sectionedPosition = section.firstPosition + offset;
			offset++;
		}
		mSections = sections;
		notifyDataSetChanged();
	}

	/**
	 * Nothing is shown until the base has a row under every header. The carousel starts with its
	 * two category rows only, and the main events and highlights are inserted above them later; a
	 * header placed before that would sit over the wrong row.
	 */
	private boolean isValid() {
		return mSections.length == 0
				|| mBaseAdapter.getItemCount() > mSections[mSections.length - 1].firstPosition;
	}

	private boolean isSectionHeaderPosition(int position) {
		for (Section section : mSections) {
			if (section.sectionedPosition == position)
				return true;
		}
		return false;
	}

	private int sectionedPositionToPosition(int sectionedPosition) {
		int offset = 0;
		for (Section section : mSections) {
			if (section.sectionedPosition > sectionedPosition)
				break;
			offset--;
		}
		return sectionedPosition + offset;
	}

	@Override
	public int getItemCount() {
		// Counted on every call, because the carousel also changes its rows without notifying.
		return isValid() ? mBaseAdapter.getItemCount() + mSections.length : 0;
	}

	@Override
	public int getItemViewType(int position) {
		if (isSectionHeaderPosition(position))
			return SECTION_TYPE;
		return mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == SECTION_TYPE) {
			View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
			return new SectionViewHolder(view, mTextResourceId);
		}
		return mBaseAdapter.onCreateViewHolder(parent, viewType - 1);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (isSectionHeaderPosition(position)) {
			for (Section section : mSections) {
				if (section.sectionedPosition == position)
					((SectionViewHolder) holder).title.setText(section.title);
			}
		} else {
			mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
		}
	}
}
