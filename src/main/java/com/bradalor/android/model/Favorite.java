package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * Something the user saved: an attraction, trip, plan or article.
 */
public class Favorite implements Parcelable {

	public static final Parcelable.Creator<Favorite> CREATOR = new Parcelable.Creator<Favorite>() {

		@Override
		public Favorite createFromParcel(Parcel source) {
			Favorite f = new Favorite();
			f.favorableId = source.readLong();
			f.favorableType = source.readString();
			f.imageUrl = source.readString();
			f.name = source.readString();
			return f;
		}

		@Override
		public Favorite[] newArray(int size) {
			return new Favorite[size];
		}
	};

	/**
	 * Primitive because it goes into extras read with getLongExtra.
	 */
	@Expose
	@SerializedName("favorable_id")
	private long favorableId;

	/**
	 * "Attraction", "Trip", "Plan" or "Article".
	 */
	@Expose
	@SerializedName("favorable_type")
	private String favorableType;

	@Expose
	@SerializedName("image_url")
	private String imageUrl;

	@Expose
	@SerializedName("name")
	private String name;

	public Favorite() {
	}

	public long getFavorableId() {
		return favorableId;
	}

	public void setFavorableId(long favorableId) {
		this.favorableId = favorableId;
	}

	public String getFavorableType() {
		return favorableType;
	}

	public void setFavorableType(String favorableType) {
		this.favorableType = favorableType;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Two favorites are the same when they point at the same object: equal favorableId and a
	 * favorableType equal ignoring case. A freshly built favorite thus finds its copy in a list
	 * parsed from the cache or the server.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Favorite)) {
			return false;
		}
		Favorite other = (Favorite) o;
		if (favorableId != other.favorableId) {
			return false;
		}
		return favorableType == null ? other.favorableType == null
				: favorableType.equalsIgnoreCase(other.favorableType);
	}

	@Override
	public int hashCode() {
		int result = (int) (favorableId ^ (favorableId >>> 32));
		return 31 * result + (favorableType == null ? 0 : favorableType.toLowerCase(Locale.US).hashCode());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here is the one CREATOR reads.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(favorableId);
		dest.writeString(favorableType);
		dest.writeString(imageUrl);
		dest.writeString(name);
	}
}
