package com.bradalor.android.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.model.TripHelper;
import com.bradalor.sqlitedistance.model.Attraction;

import java.util.List;

/**
 * Places found for the place editor's search, each with its type's icon and its name, the search
 * key marked in it.
 */
public class PoisAdapter<T> extends AbstractListAdapter<T> {

	String mType;
	String mSearchKey;

	public PoisAdapter(Context context, List<T> pois, String type) {
		super(context, pois);
		mType = type;
	}

	public void setPois(List<T> pois) {
		mContent = pois;
	}

	public void setSearchKey(String searchKey) {
		mSearchKey = searchKey;
	}

	/** The place's name as shown. */
	protected String getName(T poi) {
		return ((Attraction) poi).getNameZhCn();
	}

	/** The place's attraction type, for its icon. */
	protected String getAttractionType(T poi) {
		return ((Attraction) poi).getAttractionType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.poi_list_item, parent, false);
		}
		T poi = getItem(position);
		String name = getName(poi);
		SpannableString text = new SpannableString(name == null ? "" : name);
		int start = TextUtils.isEmpty(mSearchKey) ? -1 : text.toString().toLowerCase().indexOf(mSearchKey.toLowerCase());
		if (start >= 0) {
			text.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.font_link)), start, start + mSearchKey.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		((TextView) convertView.findViewById(R.id.poi_item_name)).setText(text);
		((ImageView) convertView.findViewById(R.id.poi_item_icon)).setImageResource(TripHelper.getNodeTypeIconRes64(mType, getAttractionType(poi), false));
		return convertView;
	}
}
