/*
 * Binds a mixed list of trip-plan rows to an Android list, choosing one of five layouts from each
 * item's nodeType: 0 day header, 1 note, 2 memo, 3 tips, 4 candidate. getView inflates a layout
 * and caches its child views in the matching static holder, or reuses the holder tagged on a
 * recycled view. It then fills the row from the item and from flags describing its place in the
 * plan, such as nextNodeType, oneDayEnd, positionType and whether it is the last row. Note and
 * candidate rows that can be opened carry their item as the tag of their right-hand layout, and
 * the shared click listener reads that tag to open the place-detail screen.
 */
package com.bradalor.android.destination.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.HeightFollowWidthImageView;
import com.bradalor.android.destination.POIDetailActivity;
import com.bradalor.android.model.DestinationPOIItem.DestinationPOIType;
import com.bradalor.android.model.DestinationPlanListItem;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.bradalor.android.utils.StringUtils;

import java.util.List;

public class DestinationPlanNotesAdaper  extends BaseAdapter {

	/**
	 * Held as passed in; the adapter makes no copy of it.
	 */
	List<DestinationPlanListItem> list;
	Context context;
	int topMatgin;
	int margin;
	
	public DestinationPlanNotesAdaper(Context context,List<DestinationPlanListItem> data) {
		this.context = context;
		this.list = data;
		// A quarter of 70dp in pixels, truncated to int; at density 2.0 this is 140 / 4 = 35 px.
		topMatgin =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, context.getResources().getDisplayMetrics())  / 4;
		margin = context.getResources().getDimensionPixelSize(R.dimen.default_padding_small);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DestinationPlanListItem getItem(int position) {
		// Returns null for positions outside 0..size-1 instead of throwing, unlike getItemViewType
		// and getView, which index the list directly.
		if(position >= 0 && position < list.size()){
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, which is why hasStableIds reports false.
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// ListView keeps one recycle pool per type, and getItemViewType returns nodeType
		// unchanged, so every nodeType must lie in 0..4 for this count to hold.
		return 5;
	}
	
	@Override
	public int getItemViewType(int position) {
		return list.get(position).nodeType;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the holder matching nodeType ends up non-null; both the link setup and the bind
		// switch below depend on that.
		DayViewHolder dayViewHoldler = null;
		NoteViewHolder noteViewHolder = null;
		MenoViewHolder memoViewHholder = null;
		TipsViewHolder tipsViewHolder = null;
		CandidateViewHolder candidateViewHolder = null;
		
		
		// node types: 0 day, 1 note, 2 memo, 3 tips, 4 candidate
		int nodeType = getItemViewType(position);
		
		// A fresh view is inflated with no parent, and its children are looked up once and stored
		// in a holder set as the view's tag.
		if(convertView == null){
			switch (nodeType) {
			case 0:
				convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_plan_day_item, null);
				dayViewHoldler = new DayViewHolder();
				dayViewHoldler.dayLayout = convertView.findViewById(R.id.day_layout);
				dayViewHoldler.daysTilte  = (TextView) convertView.findViewById(R.id.day_index);
				dayViewHoldler.desName  = (TextView) convertView.findViewById(R.id.destination);
				convertView.setTag(dayViewHoldler);
				// The day header's inner layout gets the string tag "sticky-items", separate from
				// the holder tag on the row view itself.
				dayViewHoldler.dayLayout.setTag("sticky-items");
			
				break;
			case 1:
				convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_plan_note_item, null);
				noteViewHolder = new NoteViewHolder();
				noteViewHolder.rightLayout  = convertView.findViewById(R.id.right_layout);
				noteViewHolder.mTipText  = (TextView) convertView.findViewById(R.id.text);
				noteViewHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
				noteViewHolder.mImageView = (HeightFollowWidthImageView) convertView.findViewById(R.id.image);
				noteViewHolder.bottomline = convertView.findViewById(R.id.bottomline);
				convertView.setTag(noteViewHolder);
				break;
			case 2:
				convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_plan_memo_item, null);
				memoViewHholder = new MenoViewHolder();
				memoViewHholder.title  = (TextView) convertView.findViewById(R.id.title);
				memoViewHholder.memoText  = (TextView) convertView.findViewById(R.id.memo);
				memoViewHholder.bottomLine = convertView.findViewById(R.id.bottomline);
				convertView.setTag(memoViewHholder);
				break;
			case 3:
				convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_plan_tips_item, null);
				tipsViewHolder = new TipsViewHolder();
				tipsViewHolder.mText  = (TextView) convertView.findViewById(R.id.tips);
				tipsViewHolder.bottomLine = convertView.findViewById(R.id.bottomline);
				convertView.setTag(tipsViewHolder);
				break;
				
			case 4:
				convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_plan_candidate_item, null);
				candidateViewHolder  = new CandidateViewHolder();
				candidateViewHolder.rightLayout = convertView.findViewById(R.id.candidte_right_layout);
				candidateViewHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
				candidateViewHolder.mTipText  = (TextView) convertView.findViewById(R.id.memo);
				candidateViewHolder.paddingview = convertView.findViewById(R.id.paddingview);
				candidateViewHolder.topline = convertView.findViewById(R.id.top_line);
				candidateViewHolder.bottomLine = convertView.findViewById(R.id.bottom_line);
				candidateViewHolder.bottompaddingview = convertView.findViewById(R.id.bottompaddingview);
				convertView.setTag(candidateViewHolder);
				break;
			default:
				break;
			}
		}else{
			// A recycled view always comes from this type's own pool, so its tag can be cast to
			// the holder for this nodeType.
			switch (nodeType) {
			case 0:
				dayViewHoldler = (DayViewHolder) convertView.getTag();
				break;
			case 1:
				noteViewHolder = (NoteViewHolder) convertView.getTag();
				break;
			case 2:
				memoViewHholder = (MenoViewHolder) convertView.getTag();
				break;
			case 3:
				tipsViewHolder = (TipsViewHolder) convertView.getTag();
				break;
			case 4:
				candidateViewHolder = (CandidateViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}

		// Link handling is reapplied on every bind. The auto-link mask only affects text set
		// afterwards, so these calls must stay ahead of the setText calls in the switch below.
		if(dayViewHoldler != null){
			dayViewHoldler.desName.setMovementMethod(LinkMovementMethod.getInstance());
			dayViewHoldler.desName.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		}
		
		if(memoViewHholder != null){
			memoViewHholder.memoText.setMovementMethod(LinkMovementMethod.getInstance());
			memoViewHholder.memoText.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		}
		
		if(noteViewHolder != null){
			noteViewHolder.mTipText.setMovementMethod(LinkMovementMethod.getInstance());
			noteViewHolder.mTipText.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		}
		
		if(tipsViewHolder != null){
			tipsViewHolder.mText.setMovementMethod(LinkMovementMethod.getInstance());
			tipsViewHolder.mText.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		}
		
		if(candidateViewHolder != null){
			candidateViewHolder.mTipText.setMovementMethod(LinkMovementMethod.getInstance());
			candidateViewHolder.mTipText.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		}
		
		DestinationPlanListItem item = list.get(position);
		// Used to drop the bottom separator on the final row.
		boolean isLastItem = position == getCount() - 1;
		switch (nodeType) {
		case 0:
			// A dayIndex of -1 turns the header into a "Tips" header with no destination.
			// Otherwise, for example, dayIndex 3 shows "DAY3" with the item text.
			if(item.dayIndex == -1){
				dayViewHoldler.daysTilte.setText("Tips");
				dayViewHoldler.desName.setText("");
			}else{
				dayViewHoldler.daysTilte.setText("DAY" + item.dayIndex);
				dayViewHoldler.desName.setText(item.text);
			}
			break;
		case 1:
			boolean noImgUrl = StringUtils.isEmpty(item.noteImageUrl);
			// The arrow and the click are both dropped for user-entered places, hotels and notes
			// without an image URL. For example, an attraction with an image gets arrow_right and
			// an enabled layout.
			int arrowId = (item.userEntry || (item.noteEntryType == DestinationPOIType.Hotel) || noImgUrl ) ? 0 : R.drawable.arrow_right ;
			if(item.userEntry || (item.noteEntryType == DestinationPOIType.Hotel) || noImgUrl ){
				noteViewHolder.rightLayout.setEnabled(false);
			}else{
				noteViewHolder.rightLayout.setEnabled(true);
			}
			String label = context.getResources().getString(R.string.plan_note_title);
			// notePosition is zero-based, so the first note is numbered 1 in the plan_note_title
			// format, followed by the place name.
			String title = String.format(label, item.notePosition + 1, item.noteEntryName);
			noteViewHolder.mTitle.setText(title);
			int pdRes = 0;
			// Picks the left icon. Attractions are refined by attractionType, compared
			// case-insensitively, and unknown subtypes fall back to the attraction icon. Types
			// with no case leave pdRes at 0, which shows no icon.
			switch (item.noteEntryType) {
				case Attraction:
					if("activity".equalsIgnoreCase(item.attractionType)){
						pdRes = R.drawable.ic_trips_timeline_activity;
					}else if("restaurant".equalsIgnoreCase(item.attractionType)){
						pdRes = R.drawable.ic_trips_timeline_restaurant;
					}else if("shopping".equalsIgnoreCase(item.attractionType)){
						pdRes = R.drawable.ic_trips_timeline_shopping;
					}else if("transport".equalsIgnoreCase(item.attractionType)){
						pdRes = R.drawable.ic_trips_timeline_transport;
					}else{
						pdRes = R.drawable.ic_trips_timeline_attraction;
					}
					break;
				case Restaurant:
					pdRes = R.drawable.ic_trips_timeline_restaurant;
					break;
				case Activity:
					pdRes = R.drawable.ic_trips_timeline_activity;
					break;
				case Hotel:
					pdRes = R.drawable.ic_trips_timeline_hotel;
					break;
	
				default:
					break;
			}
			// Without an image URL the image view is removed from layout entirely rather than left
			// blank.
			if(noImgUrl){
				noteViewHolder.mImageView.setVisibility(View.GONE);
			}else{
				noteViewHolder.mImageView.setVisibility(View.VISIBLE);
				ImageLoaderUtils.displayPic(item.noteImageUrl, noteViewHolder.mImageView, true, true, null, true);
			}
			if(item.nextNodeType == 4){
				noteViewHolder.bottomline.setVisibility(View.GONE);
			}else{
				noteViewHolder.bottomline.setVisibility(View.VISIBLE);
			}

			noteViewHolder.mTitle.setCompoundDrawablesWithIntrinsicBounds(pdRes, 0, arrowId, 0);
			// Final separator rule: it is hidden on the last row or when a candidate row follows,
			// and oneDayEnd below hides it as well. This overrides the visibility set a few lines
			// above.
			noteViewHolder.bottomline.setVisibility((isLastItem || item.nextNodeType == 4) ? View.GONE : View.VISIBLE);
			if(item.oneDayEnd){
				noteViewHolder.bottomline.setVisibility(View.GONE);
			}
			noteViewHolder.mTipText.setText(item.text);
			// The item travels on the layout's tag so the shared listener can build its intent
			// without a position lookup; while the layout is disabled, the listener does not fire.
			noteViewHolder.rightLayout.setTag(item);
			noteViewHolder.rightLayout.setOnClickListener(listener);
			break;
		case 2:
			// An item with both dayIndex and id of -1 is a budget row: its title formats
			// item.budget, and its memo text is hidden when empty. Any other memo row shows the
			// travel-memo title and always shows its text.
			if(item.dayIndex == -1 &&  item.id == -1){
				String label2 = context.getString(R.string.destination_plan_budget2);
				String budegt = String.format(label2, item.budget);
				memoViewHholder.title.setText(budegt);
				memoViewHholder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trips_timeline_budget, 0, 0, 0);
				if(item.text != null &&  item.text.length() != 0){
					memoViewHholder.memoText.setVisibility(View.VISIBLE);
					memoViewHholder.memoText.setText(item.text);
				}else{
					memoViewHholder.memoText.setVisibility(View.GONE);
				}
			}else{
				memoViewHholder.memoText.setVisibility(View.VISIBLE);
				memoViewHholder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.plan_note_travel, 0, 0, 0);
				memoViewHholder.title.setText(R.string.plan_days_memo);
				memoViewHholder.memoText.setText(item.text);
			}
			// The separator is dropped on the last row and again at the end of a day.
			memoViewHholder.bottomLine.setVisibility(isLastItem ? View.GONE : View.VISIBLE);
			if(item.oneDayEnd){
				memoViewHholder.bottomLine.setVisibility(View.GONE);
			}
			break;
		case 3:
			tipsViewHolder.mText.setText(item.text);
			// Tips rows consult only the last-row check, not oneDayEnd.
			tipsViewHolder.bottomLine.setVisibility(isLastItem ? View.GONE : View.VISIBLE);
			break;
		case 4:
			
			// User-entered places and hotels get no arrow and a disabled layout, and no tag or
			// listener is assigned here. The disabled state is what blocks clicks on such rows.
			if(item.userEntry || (item.noteEntryType == DestinationPOIType.Hotel) ){
				candidateViewHolder.mTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
				candidateViewHolder.rightLayout.setEnabled(false);
			}else{
				candidateViewHolder.mTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
				candidateViewHolder.rightLayout.setEnabled(true);
				candidateViewHolder.rightLayout.setTag(item);
				candidateViewHolder.rightLayout.setOnClickListener(listener);
			}
			
			
			String label2 = context.getString(R.string.destination_plan_candidate);
			String _title = String.format(label2, item.noteEntryName);
			candidateViewHolder.mTitle.setText(_title);
			candidateViewHolder.mTipText.setText(item.text);
			int bgId = 0;
			// positionType picks one of four background drawables, named backup_bg, _top, _middle
			// and _bottom, and sets the padding and lines to match. Types 0 and 3 show the top
			// padding and keep the bottom line unless this is the last row, types 1 and 2 hide the
			// bottom line, and types 2 and 3 show the top line.
			switch (item.positionType) {
			case 0:
				bgId = R.drawable.plan_candidte_backup_bg;
				candidateViewHolder.paddingview.setVisibility(View.VISIBLE);
				candidateViewHolder.topline.setVisibility(View.GONE);
				candidateViewHolder.bottomLine.setVisibility(isLastItem ? View.GONE : View.VISIBLE);
				break;
			case 1:
				bgId = R.drawable.plan_candidte_backup_bg_top;
				candidateViewHolder.paddingview.setVisibility(View.GONE);
				candidateViewHolder.topline.setVisibility(View.GONE);
				candidateViewHolder.bottomLine.setVisibility(View.GONE);
				break;
			case 2:
				bgId = R.drawable.plan_candidte_backup_bg_middle;
				candidateViewHolder.paddingview.setVisibility(View.GONE);
				candidateViewHolder.topline.setVisibility(View.VISIBLE);
				candidateViewHolder.bottomLine.setVisibility(View.GONE);
				break;
			case 3:
				bgId = R.drawable.plan_candidte_backup_bg_bottom;
				candidateViewHolder.paddingview.setVisibility(View.VISIBLE);
				candidateViewHolder.topline.setVisibility(View.VISIBLE);
				candidateViewHolder.bottomLine.setVisibility(isLastItem ? View.GONE : View.VISIBLE);
				break;
			default:
				break;
			}
			// Bottom padding appears on the last row, and at the end of a day, where the bottom
			// line is also hidden.
			candidateViewHolder.bottompaddingview.setVisibility(isLastItem ? View.VISIBLE : View.GONE);
			if(item.oneDayEnd){
				candidateViewHolder.bottomLine.setVisibility(View.GONE);
				candidateViewHolder.bottompaddingview.setVisibility(View.VISIBLE);
			}
			// The background is applied after the switch, so bgId must have been set by one of its
			// cases.
			candidateViewHolder.rightLayout.setBackgroundDrawable(context.getResources().getDrawable(bgId));
			break;
		default:
			break;
		}
		
		return convertView;
	}

	
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	
	private OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Both clickable layouts share this listener. The view id decides what happens, so any
			// other id does nothing.
			switch (v.getId()) {
			case R.id.candidte_right_layout:
			case R.id.right_layout:
				DestinationPlanListItem item = (DestinationPlanListItem) v.getTag();
				Intent intent = new Intent(context,POIDetailActivity.class);
				// The type extra is the enum's toString text, so the detail screen receives the
				// POI type as a string.
				intent.putExtra("id", item.noteEntryId);
				intent.putExtra("name", item.noteEntryName);
				intent.putExtra("type", item.noteEntryType.toString());
				// Needed because context may not be an Activity, and starting an activity from a
				// non-Activity context requires the new-task flag.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				break;

			default:
				break;
			}
		}
	};
	
	
	/**
	 * Each holder caches one layout's child views so rows are rebound without repeating
	 * findViewById.
	 */
	public static class DayViewHolder{
		View dayLayout;
		TextView daysTilte;
		TextView desName;
	}
	
	public static class NoteViewHolder{
		View rightLayout;
		HeightFollowWidthImageView mImageView;
		TextView mTitle;
		TextView mTipText;
		View bottomline;
	}
	
	public static class MenoViewHolder{
		TextView title;
		TextView memoText;
		View bottomLine;
	}
	
	public static class TipsViewHolder{
		TextView mText;
		View bottomLine;
	}
	
	public static class CandidateViewHolder{
		View rightLayout;
		TextView mTitle;
		TextView mTipText;
		View paddingview;
		View topline;
		View bottomLine;
		View bottompaddingview;
	}
}
