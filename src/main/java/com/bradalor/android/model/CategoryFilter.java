package com.bradalor.android.model;

/**
 * An entry of the destination category list (destinations/list.json). No field is read
 * anywhere yet, so none is mapped; add @Expose fields when a screen needs them.
 */
public class CategoryFilter {

	public CategoryFilter() {
	}
}
