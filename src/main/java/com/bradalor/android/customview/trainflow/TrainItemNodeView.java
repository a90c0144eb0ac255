/*
 * Renders a trip node in a train item as a type icon, name, comment, optional star rating and an
 * optional price-and-time line. The base constructor inflates the layout and caches its child
 * views. setNode then fills them from a Node and its current Memo, choosing a price phrase by
 * entry and attraction type and looking up the time unit's display text.
 */
package com.bradalor.android.customview.trainflow;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.model.Memo;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.utils.CurrencyUtils;

import java.util.Arrays;

public class TrainItemNodeView extends TrainItemMaskedView {

	ImageView mTypeView;
	TextView mNameView;
	RatingBar mRateView;
	TextView mDescView;
	TextView mTicketTimeView;

	public TrainItemNodeView(Context context) {
		this(context, null);
	}

	public TrainItemNodeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TrainItemNodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected View onCreateContentView() {
		LinearLayout contentView = (LinearLayout) mInflater.inflate(
				R.layout.train_item_node, null);
		// These fields are assigned during the base constructor's hook, so they carry no
		// initializers.
		mTypeView = (ImageView) contentView
				.findViewById(R.id.train_item_node_type_icon);
		mRateView = (RatingBar) contentView.findViewById(R.id.train_item_node_rate);
		mDescView = (TextView) contentView.findViewById(R.id.train_item_node_desc);
		mTicketTimeView = (TextView) contentView.findViewById(R.id.train_item_node_ticket_time);
		mNameView = (TextView) contentView
				.findViewById(R.id.train_item_node_name);
		return contentView;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setContent(String text) {
		mDescView.setText(text);
	}

	public void setDescViewTextAppearance(int resId) {
		mDescView.setTextAppearance(getContext(), resId);
	}

	public void setNameViewTextAppearance(int resId) {
		mNameView.setTextAppearance(getContext(), resId);
	}

	public void setNode(Node node) {
		mTypeView.setImageResource(TripHelper.getNodeTypeIconRes96(
				node.getEntryType(), node.getAttractionType(),
				(node.getUserEntry() == null ? false : node.getUserEntry())));

		mNameView.setText(node.getEntryName());
		mDescView.setText(node.getComment());
		// The score is truncated to an int; a null, zero or negative score hides the rating bar
		// instead of showing empty stars.
		if(node.getScore() != null && node.getScore().intValue() > 0) {
			mRateView.setRating(node.getScore().intValue());
			mRateView.setVisibility(View.VISIBLE);
		} else {
			mRateView.setVisibility(View.GONE);
		}
		
		Memo memo = node.getCurrentMemo();
		// With no memo, the ticket/time view keeps whatever text and visibility it had before.
		if (memo != null) {
			StringBuilder sb = new StringBuilder();
			// Each part needs both of its fields non-empty; an amount with no currency, for
			// example, drops the price entirely.
			boolean hasPrice = !TextUtils.isEmpty(memo.getPriceAmount()) && !TextUtils.isEmpty(memo.getPriceCurrency());
			boolean hasTime = !TextUtils.isEmpty(memo.getTime()) && !TextUtils.isEmpty(memo.getTimeUnit());
			
			if(hasPrice) {
				String formatPrice = getResources().getString(R.string.read_trip_item_ticket);
				// Matching is case-insensitive. Restaurant and activity share the per-cost phrase,
				// a Hotel entry type gets the hotel phrase, and every other type keeps the ticket
				// phrase.
				if(("Restaurant".equalsIgnoreCase(node.getEntryType())) || ("restaurant".equalsIgnoreCase(node.getAttractionType()))) {
					formatPrice = getResources().getString(R.string.read_trip_item_per_cose);
				} else if(("Activity".equalsIgnoreCase(node.getEntryType())) || ("activity".equalsIgnoreCase(node.getAttractionType()))) {
					formatPrice = getResources().getString(R.string.read_trip_item_per_cose);
				} else if("Hotel".equalsIgnoreCase(node.getEntryType())) {
					formatPrice = getResources().getString(R.string.read_trip_item_hotel_cost);
				} 
				// The amount and the currency short name are joined with no space and substituted
				// into the chosen phrase.
				formatPrice = String.format(formatPrice, memo.getPriceAmount() + CurrencyUtils.getCurrencyShortname(getContext(), memo.getPriceCurrency()));
				sb.append(formatPrice);
			}
			
			if(hasPrice && hasTime) {
				sb.append(" ");
			}
			
			if (hasTime) {
				String[] timeValueTexts = getResources().getStringArray(R.array.time_unit_text);
				// time_unit_value and time_unit_text are parallel arrays: the unit's position in
				// the first picks its label in the second. A unit not in the value array gives
				// index -1, and the array access throws.
				String time = timeValueTexts[Arrays.asList(getResources().getStringArray(R.array.time_unit_value)).indexOf(memo.getTimeUnit())];
				String timeFormat = getResources().getString(R.string.read_trip_item_time);
				timeFormat = String.format(timeFormat, memo.getTime() + time);
				sb.append(timeFormat);
			}

			String timeAndFee = sb.toString();
			// With neither part present the builder is empty and the view is hidden.
			if (!"".equals(timeAndFee.trim())) {
				mTicketTimeView.setText(timeAndFee);
				mTicketTimeView.setVisibility(View.VISIBLE);
			} else {
				mTicketTimeView.setVisibility(View.GONE);
			}
		}
	}

	public void setTicketTimeViewTextAppearance(int resId) {
		mTicketTimeView.setTextAppearance(getContext(), resId);
	}

}
