package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One tip topic of a destination, with its HTML text and the users who contributed to it.
 */
public class DestinationTipItem {

	@Expose
	@SerializedName("id")
	private Long id;

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("description_html")
	private String descriptionHtml;

	@Expose
	@SerializedName("users")
	private ArrayList<User> users;

	public DestinationTipItem() {
	}

	/**
	 * A missing id reads as 0.
	 */
	public long getId() {
		return id == null ? 0 : id;
	}

	public String getName() {
		return name;
	}

	public String getDescriptionHtml() {
		return descriptionHtml;
	}

	public ArrayList<User> getUsers() {
		return users;
	}
}
