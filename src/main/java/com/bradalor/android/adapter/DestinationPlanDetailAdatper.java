/*
 * Feeds a pinned-header list with a plan's content, one section per
 * DestinationPlanDetailCellObject: the cell's header item becomes the sticky section header and
 * its children become the rows. Each row's layout is picked by the item's nodeType (0 day, 1 note,
 * 2 memo, 3 tips, 4 candidate), which is why the view type count is fixed at 5. getItemView builds
 * or reuses a per-type view holder, turns on link detection for the text fields, then fills in
 * text, icons and divider visibility, using whether the row is the very last one in the list. Note
 * and candidate rows for a POI get a shared click listener that opens POIDetailActivity for the
 * item stored in the clicked view's tag.
 */
package com.bradalor.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.HeightFollowWidthImageView;
import com.bradalor.android.destination.POIDetailActivity;
import com.bradalor.android.model.DestinationPOIItem;
import com.bradalor.android.model.DestinationPlan;
import com.bradalor.android.model.DestinationPlanDetailCellObject;
import com.bradalor.android.model.DestinationPlanListItem;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.bradalor.android.utils.StringUtils;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class DestinationPlanDetailAdatper extends SectionedBaseAdapter {

	Context context;
	/**
	 * One entry per section, indexed by section number. The constructor stores the caller's list
	 * itself, so later changes to that list are seen here. A null entry is treated as an empty
	 * section.
	 */
	ArrayList<DestinationPlanDetailCellObject> contenItemList;
	ListView mListView;
	DestinationPlan mPlan;
	LayoutInflater mInflater;
	

	public DestinationPlanDetailAdatper(Context context, DestinationPlan plan, ListView listView, ArrayList<DestinationPlanDetailCellObject> items){
		this.context = context;
		this.contenItemList = items;
		mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mListView = listView;
	}
	
	@Override
	public int getCountForSection(int section) {
		if(section < contenItemList.size()){
			DestinationPlanDetailCellObject sectionItem = contenItemList.get(section);
			if(sectionItem != null){
				return sectionItem.getChildCount();
			}
		}
		return 0;
	}

	@Override
	public DestinationPlanListItem getItem(int section, int position) {
		if(section < contenItemList.size()){
			DestinationPlanDetailCellObject sectionItem = contenItemList.get(section);
			if(sectionItem != null){
				return sectionItem.getChildItem(position);
			}
		}
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	/**
	 * Used both for day rows in getItemView and for the section header in getSectionHeaderView,
	 * which inflate the same layout.
	 */
	public static class DayViewHolder {
		TextView daysTilte;
		TextView desName;
		View dayLayout;
	}
	
	public static class NoteViewHolder {
		TextView	mTitle;
		TextView	mTipText;
		HeightFollowWidthImageView mImageView;
		View		bottomline;
		View		rightLayout;
	}
	
	public static class MenoViewHolder {
		TextView	title;
		TextView	memoText;
		View		bottomLine;
	}
	
	public static class TipsViewHolder {
		TextView	mText;
		View		bottomLine;
	}
	
	public static class CandidateViewHolder {
		TextView	mTitle;
		TextView	mTipText;
		View		rightLayout;
		View		paddingview;
		View		topline;
		View		bottomLine;
		View		bottompaddingview;
	}

	@SuppressLint({ "CutPasteId", "NewApi" })
	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		DayViewHolder dayHolder = null;
		NoteViewHolder noteHolder = null;
		MenoViewHolder memoHolder = null;
		TipsViewHolder tipsHolder = null;
		CandidateViewHolder candidateHolder = null;
		// Computed first because it decides which layout to inflate and which holder type the
		// recycled tag is cast to.
		int itemViewType = getItemViewType(section, position);
		final DestinationPlanListItem item = getItem(section, position);
		if(convertView == null){
			switch (itemViewType) {
				case 0: // day
					convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_plan_day_item,null);
					dayHolder = new DayViewHolder();
					dayHolder.dayLayout 	= convertView.findViewById(R.id.day_layout);
					dayHolder.daysTilte 	= (TextView) convertView.findViewById(R.id.day_index);
					dayHolder.desName		= (TextView) convertView.findViewById(R.id.destination);
					convertView.setTag(dayHolder);
					
					// The section header sets the same tag on its day layout.
					dayHolder.dayLayout.setTag("sticky-items");
					
					break;
				case 1: // note
					convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_plan_note_item,null);
					noteHolder = new NoteViewHolder();
					noteHolder.rightLayout	= convertView.findViewById(R.id.right_layout);
					noteHolder.mTipText 	= (TextView) convertView.findViewById(R.id.text);
					noteHolder.mTitle		= (TextView) convertView.findViewById(R.id.title);
					noteHolder.mImageView   = (HeightFollowWidthImageView) convertView.findViewById(R.id.image);
					noteHolder.bottomline   = convertView.findViewById(R.id.bottomline);
					convertView.setTag(noteHolder);
					break;
				case 2: // memo
					convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_plan_memo_item,null);
					memoHolder = new MenoViewHolder();
					memoHolder.title 	  = (TextView) convertView.findViewById(R.id.title);
					memoHolder.memoText     = (TextView) convertView.findViewById(R.id.memo);
					memoHolder.bottomLine   = convertView.findViewById(R.id.bottomline);
					convertView.setTag(memoHolder);
					break;
				case 3: // tips
					convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_plan_tips_item,null);
					tipsHolder 			   = new TipsViewHolder();
					tipsHolder.mText 	   = (TextView) convertView.findViewById(R.id.tips);
					tipsHolder.bottomLine  = convertView.findViewById(R.id.bottomline);
					convertView.setTag(tipsHolder);
					break;
				case 4: // candidate
					convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_plan_candidate_item,null);
					candidateHolder = new CandidateViewHolder();
					candidateHolder.rightLayout	    = convertView.findViewById(R.id.candidte_right_layout);
					candidateHolder.mTitle		    = (TextView) convertView.findViewById(R.id.title);
					candidateHolder.mTipText 	    = (TextView) convertView.findViewById(R.id.memo);
					candidateHolder.paddingview 	= convertView.findViewById(R.id.paddingview);
					candidateHolder.topline 		= convertView.findViewById(R.id.top_line);
					candidateHolder.bottomLine		= convertView.findViewById(R.id.bottom_line);
					candidateHolder.bottompaddingview = convertView.findViewById(R.id.bottompaddingview);
					convertView.setTag(candidateHolder);
					break;
			}
			
		}else {
			switch (itemViewType) {
				case 0:
					dayHolder = (DayViewHolder) convertView.getTag();
					break;
				case 1:
					noteHolder = (NoteViewHolder) convertView.getTag();
					break;
				case 2:
					memoHolder = (MenoViewHolder) convertView.getTag();
					break;
				case 3:
					tipsHolder = (TipsViewHolder) convertView.getTag();
					break;
				case 4:
					candidateHolder = (CandidateViewHolder) convertView.getTag();
					break;
			}
		}
		
		// Applied on every bind, to new and recycled views alike, so URLs and email addresses in
		// these fields become tappable links.
		if(dayHolder != null){
			dayHolder.desName.setMovementMethod(LinkMovementMethod.getInstance());
			dayHolder.desName.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		}
		
		if(memoHolder != null){
			memoHolder.memoText.setMovementMethod(LinkMovementMethod.getInstance());
			memoHolder.memoText.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		}
		
		if(noteHolder != null){
			noteHolder.mTipText.setMovementMethod(LinkMovementMethod.getInstance());
			noteHolder.mTipText.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		}
		
		if(tipsHolder != null){
			tipsHolder.mText.setMovementMethod(LinkMovementMethod.getInstance());
			tipsHolder.mText.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		}
		
		if(candidateHolder != null){
			candidateHolder.mTipText.setMovementMethod(LinkMovementMethod.getInstance());
			candidateHolder.mTipText.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		}
		
		//最后一个节点
		boolean lastRow = false;
		// True only for the last child of the last section; e.g. with 3 sections whose last has 4
		// children, only section 2, position 3 qualifies. Several row types hide their divider or
		// show extra bottom padding on that row.
		if (section == (contenItemList.size() - 1)) {
			if (position == (contenItemList.get(section).getChildCount() - 1)) {
				lastRow = true;
			}	
		}
		
		switch (itemViewType) {
			case 0:
				// A dayIndex of -1 marks the tips day: the title reads "Tips" with no destination;
				// otherwise dayIndex 2 gives "DAY2" plus the item's text.
				if(item.dayIndex == -1){
					dayHolder.daysTilte.setText("Tips");
					dayHolder.desName.setText("");
				}else {
					dayHolder.daysTilte.setText("DAY"+item.dayIndex);
					dayHolder.desName.setText(item.text);
				}
				break;
			case 1:
				Resources res = context.getResources();
				
				int icon_id = 0;
				int arrow_icon_id = 0;
				// User-made entries, hotels and entries without an image URL get no arrow and a
				// disabled click area; icon_id is set again by the type switch below, so only the
				// arrow depends on this choice.
				if(item.userEntry || item.noteEntryType == DestinationPOIItem.DestinationPOIType.Hotel || StringUtils.isEmpty(item.noteImageUrl)){
					icon_id = 0;
					arrow_icon_id = 0;
					noteHolder.rightLayout.setEnabled(false);
				}else {
					arrow_icon_id = R.drawable.arrow_right;
					noteHolder.rightLayout.setEnabled(true);
				}
				
				String str_format   = res.getString(R.string.plan_note_title);
				// notePosition is zero-based and shown one-based: notePosition 0 with name "X"
				// fills the format with 1 and "X".
				String mTitleString = String.format(str_format, 1+item.notePosition, item.noteEntryName);
				noteHolder.mTitle.setText(mTitleString);
				
				// Attractions are refined by attractionType, compared without case; any other
				// attraction type falls back to the attraction icon. Types not listed keep icon_id
				// 0, meaning no left icon.
				switch (item.noteEntryType) {
					case Activity:
						icon_id = R.drawable.ic_trips_timeline_activity;
						break;
					case Restaurant:
						icon_id = R.drawable.ic_trips_timeline_restaurant;
						break;
					case Hotel:
						icon_id = R.drawable.ic_trips_timeline_hotel;
						break;
					case Attraction:
						if ("activity".equalsIgnoreCase(item.attractionType)) {
							icon_id = R.drawable.ic_trips_timeline_activity;
						} else if ("restaurant".equalsIgnoreCase(item.attractionType)) {
							icon_id = R.drawable.ic_trips_timeline_restaurant;
						} else if ("shopping".equalsIgnoreCase(item.attractionType)) {
							icon_id = R.drawable.ic_trips_timeline_shopping;
						} else if ("transport".equalsIgnoreCase(item.attractionType)) {
							icon_id = R.drawable.ic_trips_timeline_transport;
						}else{
							icon_id = R.drawable.ic_trips_timeline_attraction;
						}
						break;
				
				}
				
				// An empty URL hides the image so a recycled row does not keep a previous picture.
				if(StringUtils.isEmpty(item.noteImageUrl)){
					noteHolder.mImageView.setVisibility(View.GONE);
				}else {
					noteHolder.mImageView.setVisibility(View.VISIBLE);
					ImageLoaderUtils.displayPic(item.noteImageUrl, noteHolder.mImageView, true, true, null, true);
				}
				
				if ( item.nextNodeType == 4) {
					noteHolder.bottomline.setVisibility(View.GONE);
				} else {
					noteHolder.bottomline.setVisibility(View.VISIBLE);
				}
				
				
				// A resource id of 0 means no drawable, so rows without an arrow show only the
				// type icon.
				noteHolder.mTitle.setCompoundDrawablesWithIntrinsicBounds(icon_id, 0, arrow_icon_id, 0); //设置左图标
				
				// The last row hides its divider too, as does a row followed by a candidate.
				noteHolder.bottomline.setVisibility((lastRow || item.nextNodeType == 4) ? View.GONE : View.VISIBLE);
				
				// Must stay after the divider rule above: the last line of a day always hides the
				// divider, whatever that rule chose.
				if(item.oneDayEnd){
					noteHolder.bottomline.setVisibility(View.GONE);
				}
				noteHolder.mTipText.setText(item.text);
				// The listener reads this tag to find which item was tapped.
				noteHolder.rightLayout.setTag(item);
				noteHolder.rightLayout.setOnClickListener(listener);
				break;
			case 2:
				// dayIndex and id both -1 mark the budget memo: the title is formatted with the
				// budget, and the memo text is hidden when empty.
				if(item.dayIndex == -1 && item.id == -1){
					res = context.getResources();
					String  leftStr = res.getString(R.string.destination_plan_budget2);
					String mTitleStr = String.format(leftStr, item.budget);
					memoHolder.title.setText(mTitleStr);
					memoHolder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trips_timeline_budget, 0, 0, 0); //设置左图标
					
					if(item.text == null || item.text.length() == 0){
						memoHolder.memoText.setVisibility(View.GONE);
					}else {
						memoHolder.memoText.setVisibility(View.VISIBLE);
						memoHolder.memoText.setText(item.text);
					}
				}else {
					// Forced visible because a recycled budget row may have left it hidden.
					memoHolder.memoText.setVisibility(View.VISIBLE);
					memoHolder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.plan_note_travel, 0, 0, 0); //设置左图标
					memoHolder.title.setText(R.string.plan_days_memo);
					memoHolder.memoText.setText(item.text);
				}
				
				// oneDayEnd below overrides this, so a day's last row never shows a divider.
				memoHolder.bottomLine.setVisibility(lastRow ? View.GONE : View.VISIBLE);
				
				if(item.oneDayEnd){
					memoHolder.bottomLine.setVisibility(View.GONE);
				}
				break;
			case 3:
				// Tips rows only carry text and a divider that is hidden on the final row.
				tipsHolder.mText.setText(item.text);
				tipsHolder.bottomLine.setVisibility(lastRow ? View.GONE : View.VISIBLE);
				break;
			case 4:
				// Same rule as note rows minus the image check: user entries and hotels get no
				// arrow and a disabled click area, and only the others get the tag and listener.
				if(item.userEntry || item.noteEntryType == DestinationPOIItem.DestinationPOIType.Hotel ){
					candidateHolder.mTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0 , 0);
					candidateHolder.rightLayout.setEnabled(false);
				}else {
					candidateHolder.mTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.arrow_right , 0);
					candidateHolder.rightLayout.setEnabled(true);
					candidateHolder.rightLayout.setTag(item);
					candidateHolder.rightLayout.setOnClickListener(listener);
				}
				
				// The candidate string resource is a format filled with the entry name.
				String title = context.getString(R.string.destination_plan_candidate);
				title = String.format(title, item.noteEntryName);
				candidateHolder.mTitle.setText(title);
				candidateHolder.mTipText.setText(item.text);

				int id = 0;
				// positionType picks the background piece and lines: 0 full background with top
				// padding and a divider unless last row; 1 top piece with no lines; 2 middle piece
				// with a top line; 3 bottom piece with top line, padding and a divider unless last
				// row.
				switch (item.positionType) {
					case 0:
						id = R.drawable.plan_candidte_backup_bg;
						candidateHolder.paddingview.setVisibility(View.VISIBLE);
						candidateHolder.topline.setVisibility(View.GONE);
						candidateHolder.bottomLine.setVisibility(lastRow ? View.GONE : View.VISIBLE);
						break;
					case 1:
						id = R.drawable.plan_candidte_backup_bg_top;
						candidateHolder.paddingview.setVisibility(View.GONE);
						candidateHolder.topline.setVisibility(View.GONE);
						candidateHolder.bottomLine.setVisibility(View.GONE);
						break;
					case 2:
						id = R.drawable.plan_candidte_backup_bg_middle;
						candidateHolder.paddingview.setVisibility(View.GONE);
						candidateHolder.topline.setVisibility(View.VISIBLE);
						candidateHolder.bottomLine.setVisibility(View.GONE);
						break;
					case 3:
						id = R.drawable.plan_candidte_backup_bg_bottom;
						candidateHolder.paddingview.setVisibility(View.VISIBLE);
						candidateHolder.topline.setVisibility(View.VISIBLE);
						candidateHolder.bottomLine.setVisibility(lastRow ? View.GONE : View.VISIBLE);
						break;
				}
				
				// Extra bottom padding appears only on the last row, or at a day's end as set
				// next.
				candidateHolder.bottompaddingview.setVisibility(lastRow ? View.VISIBLE : View.GONE);
				
				if(item.oneDayEnd){
					candidateHolder.bottomLine.setVisibility(View.GONE);
					candidateHolder.bottompaddingview.setVisibility(View.VISIBLE);
				}
				
				// Set after the switch because the background resource depends on positionType.
				candidateHolder.rightLayout.setBackgroundDrawable(context.getResources().getDrawable(id));
				break;
		}

		return convertView;
	}
	
	
	/**
	 * Shared by note and candidate rows; both branches read the item from the view's tag and pass
	 * its id, name and type (as its enum name) to POIDetailActivity. FLAG_ACTIVITY_NEW_TASK lets
	 * the start work when context is not an Activity.
	 */
	private OnClickListener  listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.right_layout:{
					DestinationPlanListItem item = (DestinationPlanListItem)v.getTag();
					Intent intent = new Intent(context, POIDetailActivity.class);
					intent.putExtra("id", item.noteEntryId);
					intent.putExtra("name", item.noteEntryName);
					intent.putExtra("type", item.noteEntryType.toString());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					break;
				}
				case R.id.candidte_right_layout:{
					DestinationPlanListItem item = (DestinationPlanListItem)v.getTag();
					Intent intent = new Intent(context, POIDetailActivity.class);
					intent.putExtra("id", item.noteEntryId);
					intent.putExtra("name", item.noteEntryName);
					intent.putExtra("type", item.noteEntryType.toString());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
					break;

			}	
		}
	};
	
	
	@Override
	public int getItemViewType(int section, int position) {
		DestinationPlanListItem item = getItem(section, position);
		Log.d("DestinationPlanDetailAdatper", "getItemViewType");
		return item != null ? item.nodeType : 0;
	}
	
	
	@Override
	public int getItemViewTypeCount() {
		Log.d("DestinationPlanDetailAdatper", "getItemViewTypeCount");
		return 5;
	}

	@Override
	public int getSectionCount() {
			return contenItemList.size();
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		DayViewHolder dayHolder = null;
		DestinationPlanListItem sectionItem = getSectionItem(section);
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_plan_day_item,null);
			dayHolder = new DayViewHolder();
			dayHolder.dayLayout 	= convertView.findViewById(R.id.day_layout);
			dayHolder.daysTilte 	= (TextView) convertView.findViewById(R.id.day_index);
			dayHolder.desName		= (TextView) convertView.findViewById(R.id.destination);
			convertView.setTag(dayHolder);
			dayHolder.dayLayout.setTag("sticky-items");
		}else{
			dayHolder = (DayViewHolder) convertView.getTag();
		}
		
		if(dayHolder != null){
			dayHolder.desName.setMovementMethod(LinkMovementMethod.getInstance());
			dayHolder.desName.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		}
		
		
		// Same rule as day rows: -1 means the tips section. A missing header item leaves it empty.
		if(sectionItem == null){
			dayHolder.daysTilte.setText("");
			dayHolder.desName.setText("");
		}else if(sectionItem.dayIndex == -1){
			dayHolder.daysTilte.setText("Tips");
			dayHolder.desName.setText("");
		}else {
			dayHolder.daysTilte.setText("DAY"+sectionItem.dayIndex);
			dayHolder.desName.setText(sectionItem.text);
		}
		
		return convertView;
	}

	
	
	/**
	 * Returns the cell's header item, or null when the section is out of range or its cell is
	 * null; the header view shows blank text in that case.
	 */
	public DestinationPlanListItem getSectionItem(int section) {
		if(section < contenItemList.size()){
			DestinationPlanDetailCellObject sectionItem = contenItemList.get(section);
			if(sectionItem != null){
				return sectionItem.getheaderItem();
			}
		}
		return null;
	}
	
}
