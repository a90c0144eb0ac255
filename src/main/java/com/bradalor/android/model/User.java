/*
 * Holds a user's local id, server id, name and image. Gson annotations map each field to a JSON
 * key, the Parcelable methods carry the four fields between Android components, and UserDao stores
 * the same four values as columns of table USER.
 */
package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A trip author or other user. JSON "id" is the server id in remoteId, as in Trip.
 */
public class User implements Parcelable {

    /**
     * Local database row id, under JSON key local_id; a response without that key leaves it null,
     * since the no-argument constructor sets nothing.
     */
    @Expose
    @SerializedName("local_id")
    private Long id;
    @Expose
    @SerializedName("id")
    private Long remoteId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("image")
    private String image;

    public User() {
    }

    /**
     * Only the local id is set; the other fields stay null.
     */
    public User(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches UserDao's columns 0 to 3, which its readEntity relies on.
     */
    public User(Long id, Long remoteId, String name, String image) {
        this.id = id;
        this.remoteId = remoteId;
        this.name = name;
        this.image = image;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId;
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ids are written as Serializable rather than with writeLong so that a null id
        // survives the round trip; writeString also accepts null.
        dest.writeSerializable(id);
        dest.writeSerializable(remoteId);
        dest.writeString(name);
        dest.writeString(image);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            // Reads must come in the exact write order: id, remoteId, name, image;
            // SerializableUtils turns each Serializable back into a Long.
            Long id = SerializableUtils.toLong(source.readSerializable());
            Long remoteId = SerializableUtils.toLong(source.readSerializable());
            String name = source.readString();
            String image = source.readString();
            return new User(id, remoteId, name, image);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
