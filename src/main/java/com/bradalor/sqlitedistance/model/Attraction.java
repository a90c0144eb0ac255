package com.bradalor.sqlitedistance.model;

/**
 * A place from the local places database (table "attractions", filled by PoiUpdateManager), as
 * PoiManager finds it near a point. distance is in metres from that point.
 */
public class Attraction {

	private long id;
	private long destinationId;
	private String nameZhCn;
	private String nameEn;
	private String namePinyin;
	private String nameAlias;
	private String address;
	private double lat;
	private double lng;
	private boolean region;
	private String attractionType;
	private double distance;

	public Attraction() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getDestinationId() {
		return destinationId;
	}

	public void setDestinationId(long destinationId) {
		this.destinationId = destinationId;
	}

	public String getNameZhCn() {
		return nameZhCn;
	}

	public void setNameZhCn(String nameZhCn) {
		this.nameZhCn = nameZhCn;
	}

	public String getNameEn() {
		return nameEn;
	}

	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}

	public String getNamePinyin() {
		return namePinyin;
	}

	public void setNamePinyin(String namePinyin) {
		this.namePinyin = namePinyin;
	}

	public String getNameAlias() {
		return nameAlias;
	}

	public void setNameAlias(String nameAlias) {
		this.nameAlias = nameAlias;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	/** True for an area (a district, a park) rather than a single spot. */
	public boolean isRegion() {
		return region;
	}

	public void setRegion(boolean region) {
		this.region = region;
	}

	/** "restaurant", "shopping", "transport", "activity", ...; may be null, read as a sight. */
	public String getAttractionType() {
		return attractionType;
	}

	public void setAttractionType(String attractionType) {
		this.attractionType = attractionType;
	}

	/** Metres from the point the query was made around. */
	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
}
