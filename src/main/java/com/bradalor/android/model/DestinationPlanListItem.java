package com.bradalor.android.model;

import android.text.Spanned;

import com.bradalor.android.model.DestinationPOIItem.DestinationPOIType;

/**
 * One row of the flattened plan list, filled field by field by the plan screen. nodeType is 0 for
 * a day header, 1 for a place, 2 for a memo, 3 for the plan tips and 4 for a candidate place.
 */
public class DestinationPlanListItem {

	public int nodeType;

	/**
	 * One-based day; -1 marks the plan tips row.
	 */
	public int dayIndex;

	public Spanned text;

	public boolean showTopMargin;

	/**
	 * Where a candidate sits in its group of candidates: 0 alone, 1 first, 2 middle, 3 last.
	 */
	public int positionType;

	public int notePosition;

	public String noteImageUrl;

	public long noteEntryId;

	public DestinationPOIType noteEntryType;

	public String attractionType;

	public String noteEntryName;

	public double distance;

	public boolean userEntry;

	/**
	 * On place rows: 4 when the next place of the day is a candidate, otherwise -1.
	 */
	public int nextNodeType;

	/**
	 * Set on the last row of every day but the last.
	 */
	public boolean oneDayEnd;

	public long id;

	public int budget;

	public DestinationPlanListItem() {
	}
}
