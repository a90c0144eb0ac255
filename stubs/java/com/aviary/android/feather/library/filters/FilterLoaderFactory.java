/* Stand-in for the Aviary SDK's FilterLoaderFactory (not served by any registry here): the type of its filter names only. */
package com.aviary.android.feather.library.filters;

public class FilterLoaderFactory {

	/** The editor's filters; none is held here. */
	public enum Filters {
	}
}
