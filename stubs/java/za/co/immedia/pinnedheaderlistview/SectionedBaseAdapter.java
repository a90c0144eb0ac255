/* Stand-in for the PinnedHeaderListView library (za.co.immedia), which no registry serves here: only the members the app calls. */
package za.co.immedia.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Stand-in for SectionedBaseAdapter of the PinnedHeaderListView library (za.co.immedia), which the
 * Maven registry does not serve. A list adapter made of sections: each section is its header row
 * followed by its items. Subclasses give sections, items and views by section and position in
 * section; this class maps them onto the list's flat positions. Item view types come first
 * (0 .. getItemViewTypeCount()-1), the header types after them.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	public int getItemViewType(int section, int position) {
		return 0;
	}

	public int getItemViewTypeCount() {
		return 1;
	}

	public int getSectionHeaderViewType(int section) {
		return 0;
	}

	public int getSectionHeaderViewTypeCount() {
		return 1;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			count += 1 + getCountForSection(section);
		}
		return count;
	}

	/**
	 * The item at a flat position; null for a header.
	 */
	@Override
	public Object getItem(int position) {
		if (isSectionHeader(position)) {
			return null;
		}
		return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public long getItemId(int position) {
		if (isSectionHeader(position)) {
			return 0;
		}
		return getItemId(getSectionForPosition(position),
				getPositionInSectionForPosition(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			return getItemViewTypeCount() + getSectionHeaderViewType(section);
		}
		return getItemViewType(section, getPositionInSectionForPosition(position));
	}

	@Override
	public int getViewTypeCount() {
		return getItemViewTypeCount() + getSectionHeaderViewTypeCount();
	}

	/**
	 * The section a flat position falls in, or -1 past the end.
	 */
	public int getSectionForPosition(int position) {
		int start = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			int end = start + 1 + getCountForSection(section);
			if (position >= start && position < end) {
				return section;
			}
			start = end;
		}
		return -1;
	}

	/**
	 * The index of a flat position's item in its section, or -1 for a header or past the end.
	 */
	public int getPositionInSectionForPosition(int position) {
		int start = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			int end = start + 1 + getCountForSection(section);
			if (position >= start && position < end) {
				return position - start - 1;
			}
			start = end;
		}
		return -1;
	}

	public boolean isSectionHeader(int position) {
		int start = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			if (position == start) {
				return true;
			}
			start += 1 + getCountForSection(section);
		}
		return false;
	}

}
