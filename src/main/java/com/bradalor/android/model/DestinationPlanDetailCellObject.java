package com.bradalor.android.model;

import java.util.ArrayList;

/**
 * One section of the plan detail list: a day's header row and the rows under it. The rows are the
 * list passed in, not a copy.
 */
public class DestinationPlanDetailCellObject {

	private DestinationPlanListItem headerItem;

	private ArrayList<DestinationPlanListItem> childItems;

	public DestinationPlanDetailCellObject(DestinationPlanListItem headerItem, ArrayList<DestinationPlanListItem> childItems) {
		this.headerItem = headerItem;
		this.childItems = childItems;
	}

	public DestinationPlanListItem getheaderItem() {
		return headerItem;
	}

	/**
	 * 0 when there are no rows.
	 */
	public int getChildCount() {
		return childItems == null ? 0 : childItems.size();
	}

	public DestinationPlanListItem getChildItem(int position) {
		return childItems.get(position);
	}
}
