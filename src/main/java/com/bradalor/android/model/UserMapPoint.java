package com.bradalor.android.model;

/**
 * A point of the user's map (users/map/{id}.json). No field is read anywhere yet, so none is
 * mapped; add @Expose fields when a screen needs them.
 */
public class UserMapPoint {

	public UserMapPoint() {
	}
}
