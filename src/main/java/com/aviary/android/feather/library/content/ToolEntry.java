/*
 * Pairs a FilterLoaderFactory.Filters value with two int ids, passed in as icon and label, all
 * held in public mutable fields.
 */
package com.aviary.android.feather.library.content;

import com.aviary.android.feather.library.filters.FilterLoaderFactory;

public final class ToolEntry {
	public FilterLoaderFactory.Filters name;
	public int iconResourceId;
	public int labelResourceId;
	
	public ToolEntry( FilterLoaderFactory.Filters name, int icon, int label ) {
		this.name = name;
		iconResourceId = icon;
		labelResourceId = label;
	}
	
	@Override
	public String toString() {
		// Only the name is printed; the two int ids are left out.
		return "{name: " + name + "}";
	}
}
