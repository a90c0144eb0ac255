package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The signed-in user as the tokens, users and trips endpoints return it. The whole object,
 * token included, goes through the same Gson when it is stored, so every field is exposed.
 */
public class CurrentUser {

	/**
	 * Primitive because callers compare ids with == and !=, which on Long would compare
	 * references.
	 */
	@Expose
	@SerializedName("id")
	private long id;

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("token")
	private String token;

	@Expose
	@SerializedName("email")
	private String email;

	@Expose
	@SerializedName("image")
	private String image;

	/**
	 * 1 male, 0 female, -1 not given (as updateUserInfo and UserActivity read it).
	 */
	@Expose
	@SerializedName("gender")
	private int gender = -1;

	@Expose
	@SerializedName("state")
	private String state;

	@Expose
	@SerializedName("friends_count")
	private int friendsCount;

	@Expose
	@SerializedName("poi_favorites_count")
	private int poiFavoritesCount;

	@Expose
	@SerializedName("trips")
	private List<Trip> trips;

	@Expose
	@SerializedName("authorizations")
	private List<Authorization> authorizations;

	public CurrentUser() {
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getToken() {
		return token;
	}

	public String getImage() {
		return image;
	}

	public String getEmail() {
		return email;
	}

	public int getGender() {
		return gender;
	}

	/**
	 * "active" once the account may sync trips.
	 */
	public String getState() {
		return state;
	}

	public int getFriendsCount() {
		return friendsCount;
	}

	public void setFriendsCount(int friendsCount) {
		this.friendsCount = friendsCount;
	}

	public int getPoiFavoritesCount() {
		return poiFavoritesCount;
	}

	public void setPoiFavoritesCount(int poiFavoritesCount) {
		this.poiFavoritesCount = poiFavoritesCount;
	}

	public List<Trip> getTrips() {
		return trips;
	}

	public List<Authorization> getAuthorizations() {
		return authorizations;
	}

	/**
	 * A social account linked to the user. An id of 0 means not linked yet.
	 */
	public static class Authorization implements Parcelable {

		public static final Parcelable.Creator<Authorization> CREATOR = new Parcelable.Creator<Authorization>() {

			@Override
			public Authorization createFromParcel(Parcel source) {
				Authorization a = new Authorization();
				a.id = source.readLong();
				a.providerName = source.readString();
				a.providerUid = source.readString();
				a.credentialToken = source.readString();
				a.expiresAt = source.readLong();
				a.name = source.readString();
				a.image = source.readString();
				a.represent = source.readInt() != 0;
				return a;
			}

			@Override
			public Authorization[] newArray(int size) {
				return new Authorization[size];
			}
		};

		/**
		 * Primitive so a placeholder made with new Authorization() reads as 0.
		 */
		@Expose
		@SerializedName("id")
		private long id;

		@Expose
		@SerializedName("provider_name")
		private String providerName;

		@Expose
		@SerializedName("provider_uid")
		private String providerUid;

		@Expose
		@SerializedName("credential_token")
		private String credentialToken;

		/**
		 * Epoch seconds, as sent to loginWithSSO.
		 */
		@Expose
		@SerializedName("expires_at")
		private long expiresAt;

		@Expose
		@SerializedName("name")
		private String name;

		@Expose
		@SerializedName("image")
		private String image;

		@Expose
		@SerializedName("represent")
		private boolean represent;

		public Authorization() {
		}

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getProviderName() {
			return providerName;
		}

		public void setProviderName(String providerName) {
			this.providerName = providerName;
		}

		public String getProviderUid() {
			return providerUid;
		}

		public String getCredentialToken() {
			return credentialToken;
		}

		public long getExpiresAt() {
			return expiresAt;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public boolean isRepresent() {
			return represent;
		}

		public void setRepresent(boolean represent) {
			this.represent = represent;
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
			dest.writeLong(id);
			dest.writeString(providerName);
			dest.writeString(providerUid);
			dest.writeString(credentialToken);
			dest.writeLong(expiresAt);
			dest.writeString(name);
			dest.writeString(image);
			dest.writeInt(represent ? 1 : 0);
		}
	}
}
