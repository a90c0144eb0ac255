/*
 * Backs a sectioned list with pinned headers, where each destination category is one section and
 * each row shows up to two destinations side by side. The header title comes from the category
 * key. setData replaces the category list, turning null into an empty list, and invalidates the
 * list. The section count and rows per section are derived from that list, and getItemView maps
 * row position p to destination indexes 2p and 2p+1. Each item container carries its Destination
 * as a tag, and one shared click listener forwards it to the registered
 * OnDestinationClickListener.
 */
package com.bradalor.android.destination.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.HeightFollowWidthImageView;
import com.bradalor.android.model.Destination;
import com.bradalor.android.model.DestinationCategory;
import com.bradalor.android.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class DestinationCategoryAdapter extends SectionedBaseAdapter {

	private Context context;
	private List<DestinationCategory> destinationCategorys;

	private final String imageSize = "-o";
	int rowPaddingVertical ;
	int rowPaddingHorizontal ;

	public DestinationCategoryAdapter(Context context) {
		super();
		this.context = context;
		// Starts with an empty list so the section count is 0 and nothing is drawn before setData
		// supplies categories.
		if (destinationCategorys == null) {
			destinationCategorys = new ArrayList<DestinationCategory>();
		}
		rowPaddingVertical =rowPaddingHorizontal = context.getResources().getDimensionPixelSize(R.dimen.default_padding_small);
	}

	@Override
	public Object getItem(int section, int position) {
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		return position;
	}

	@Override
	public int getSectionCount() {
		return destinationCategorys.size();
	}

	// Two destinations are shown per row.
	@Override
	public int getCountForSection(int section) {
		// Rounding up leaves a final half row for an odd count: 5 destinations give (5+1)/2 = 3
		// rows, and row 2 holds only index 4.
		return (destinationCategorys.get(section).getDestinations().size() + 1) / 2;
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		ViewHolder itemHolder;
		if (convertView == null) {
			// The views are looked up once here and kept in the holder stored as the view's tag,
			// so recycled rows skip findViewById.
			convertView = LayoutInflater.from(context).inflate(R.layout.destination_main_grid_row, null);
			itemHolder = new ViewHolder();
			itemHolder.contentView = convertView.findViewById(R.id.content_view);
			itemHolder.item1Container = convertView.findViewById(R.id.destination_main_grid_row_item1);
			itemHolder.item2Container = convertView.findViewById(R.id.destination_main_grid_row_item2);
			itemHolder.name1 = (TextView) itemHolder.item1Container.findViewById(R.id.destination_main_grid_item_poi_name);
			itemHolder.name_en1 = (TextView) itemHolder.item1Container.findViewById(R.id.destination_main_grid_item_poi_name_en);
			itemHolder.number1 = (TextView) itemHolder.item1Container.findViewById(R.id.destination_main_grid_item_poi_number);
			itemHolder.photo1 = (HeightFollowWidthImageView) itemHolder.item1Container.findViewById(R.id.destination_main_grid_item_p);
			itemHolder.newIcon = itemHolder.item1Container.findViewById(R.id.new_icon);
			
			itemHolder.name2 = (TextView) itemHolder.item2Container.findViewById(R.id.destination_main_grid_item_poi_name);
			itemHolder.name_en2 = (TextView) itemHolder.item2Container.findViewById(R.id.destination_main_grid_item_poi_name_en);
			itemHolder.number2 = (TextView) itemHolder.item2Container.findViewById(R.id.destination_main_grid_item_poi_number);
			itemHolder.photo2 = (HeightFollowWidthImageView) itemHolder.item2Container.findViewById(R.id.destination_main_grid_item_p);
			itemHolder.newIcon2 = itemHolder.item2Container.findViewById(R.id.new_icon);
			// The image views' progress bars are hidden once at inflation and never shown again in
			// this adapter.
			itemHolder.photo1.getProgressBar().setVisibility(View.GONE);
			itemHolder.photo2.getProgressBar().setVisibility(View.GONE);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ViewHolder) convertView.getTag();
		}
		List<Destination> destinations = destinationCategorys.get(section).getDestinations();
		
		// The left slot always exists because getCountForSection rounds up: row 1 uses index 2,
		// and index 3 if it exists.
		Destination dest = destinations.get(position*2);
		// Both branches set visibility because a recycled row may still show the icon from the
		// destination it held before.
		if(dest.isNewDestination()){
			itemHolder.newIcon.setVisibility(View.VISIBLE);
		}else{
			itemHolder.newIcon.setVisibility(View.GONE);
		}
		
		itemHolder.name1.setText(dest.getNameZhCn());
		itemHolder.name_en1.setText(dest.getNameEn().toUpperCase());
		itemHolder.number1.setText(String.format(context.getString(R.string.travel_destination_place), dest.getPoiCount()));
		itemHolder.item1Container.setOnClickListener(destinationClickListener);
		// The "-o" suffix is appended to every image URL before loading.
		ImageLoaderUtils.displayPic(dest.getImageUrl() + imageSize, itemHolder.photo1.getImageView(), true, true, null, true);
		// The click listener reads this tag to know which destination was tapped, so it must be
		// refreshed on every bind.
		itemHolder.item1Container.setTag(dest);
		
		// The right slot is filled only when index 2p+1 exists; otherwise it is hidden.
		if(1+position*2 < destinations.size()){
			dest = destinations.get(1+position*2);
			if(dest.isNewDestination()){
				itemHolder.newIcon2.setVisibility(View.VISIBLE);
			}else{
				itemHolder.newIcon2.setVisibility(View.GONE);
			}
			itemHolder.name2.setText(dest.getNameZhCn());
			itemHolder.name_en2.setText(dest.getNameEn().toUpperCase());
			itemHolder.number2.setText(String.format(context.getString(R.string.travel_destination_place), dest.getPoiCount()));
			itemHolder.item2Container.setOnClickListener(destinationClickListener);
			ImageLoaderUtils.displayPic(dest.getImageUrl() + imageSize, itemHolder.photo2.getImageView(), true, true, null, true);
			itemHolder.item2Container.setTag(dest);
			itemHolder.item2Container.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the slot's space in the layout, unlike GONE, so a lone left item
			// keeps its position.
			itemHolder.item2Container.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		HeaderViewHolder headerViewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.destination_main_section, null);
			headerViewHolder = new HeaderViewHolder();
			headerViewHolder.destCategoryName = (TextView) convertView.findViewById(R.id.destination_main_grid_section_text);
			convertView.setTag(headerViewHolder);
		} else {
			headerViewHolder = (HeaderViewHolder) convertView.getTag();
		}
		// A section with an unknown or empty key gets a blank header rather than failing.
		headerViewHolder.destCategoryName.setText(getCategoryTileByType(destinationCategorys.get(section).getCategory()));
		return convertView;
	}

	public void setData(List<DestinationCategory> datas) {
		this.destinationCategorys = datas;
		if (destinationCategorys == null) {
			destinationCategorys = new ArrayList<DestinationCategory>();
		}
		// Invalidating rather than only notifying a change makes the list drop its current views,
		// which may refer to the old list's sections.
		notifyDataSetInvalidated();
	}

	static class HeaderViewHolder {
		TextView destCategoryName;
	}
	
	class ViewHolder {

		View contentView;
		
		View item1Container, item2Container;
		TextView name1, name_en1, number1;
		TextView name2, name_en2, number2;
		HeightFollowWidthImageView photo1, photo2;
		View newIcon , newIcon2;

	}

	/**
	 * Compares the key with fixed codes and returns the matching string resource. A null, empty or
	 * unmatched key yields an empty string.
	 */
	private String getCategoryTileByType(String key) {
		String result = "";
		if (key == null || key.length() == 0) {
			return result;
		} else if ("999".equals(key)) {
			result = context.getResources().getString(R.string.destination_china);
		} else if ("99".equals(key)) {
			result = context.getResources().getString(R.string.destination_hk);
		} else if ("1".equals(key)) {
			result = context.getResources().getString(R.string.destination_asia);
		} else if ("2".equals(key)) {
			result = context.getResources().getString(R.string.destination_europe);
		} else if ("3".equals(key)) {
			result = context.getResources().getString(R.string.destination_others);
		} else {
			result = "";
		}
		return result;
	}
	
	 OnDestinationClickListener onDestinationClickListener;
	/**
	 * One listener instance is shared by every item container. Clicks do nothing until a listener
	 * is registered, and views whose tag is not a Destination are ignored.
	 */
	private View.OnClickListener destinationClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if (onDestinationClickListener != null) {
				if(view.getTag() instanceof Destination)
					onDestinationClickListener.onDestinationClick((Destination) view.getTag());
			}
			
		}
	};

	public void setOnDestinationClickListener(OnDestinationClickListener listener) {
		onDestinationClickListener =  listener;
	}
	
	public interface OnDestinationClickListener {
		void onDestinationClick(Destination destination);
	}

}
