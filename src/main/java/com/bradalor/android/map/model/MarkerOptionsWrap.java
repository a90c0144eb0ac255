package com.bradalor.android.map.model;

import com.google.android.gms.maps.model.MarkerOptions;

/**
 * What a marker is made from: the options (position, title, and the icon of a native map) and the
 * icon path a web map shows instead.
 */
public class MarkerOptionsWrap {
	private MarkerOptions options;
	private String webIconPath;

	public MarkerOptions getOptions() {
		return options;
	}

	public void setOptions(MarkerOptions options) {
		this.options = options;
	}

	public String getWebIconPath() {
		return webIconPath;
	}

	public void setWebIconPath(String webIconPath) {
		this.webIconPath = webIconPath;
	}
}
