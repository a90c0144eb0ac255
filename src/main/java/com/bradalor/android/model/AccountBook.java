/*
 * Carries an account book's local and server ids between components as a Parcelable, and to and
 * from JSON through Gson's annotations. writeToParcel puts the two ids into the parcel by
 * position, and CREATOR reads them back and builds the book with the two-argument constructor.
 */
package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A trip's account book. JSON "id" is the server id in remoteId, as in Trip.
 */
public class AccountBook implements Parcelable {

    @Expose
    @SerializedName("local_id")
    private Long id;
    @Expose
    @SerializedName("id")
    private Long remoteId;

    public AccountBook() {
    }

    public AccountBook(Long id) {
        this.id = id;
    }

    public AccountBook(Long id, Long remoteId) {
        this.id = id;
        this.remoteId = remoteId;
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeSerializable takes the boxed Long, so a null id goes into the parcel and comes back
        // null rather than as 0.
        dest.writeSerializable(id);
        dest.writeSerializable(remoteId);
    }

    public static final Parcelable.Creator<AccountBook> CREATOR = new Parcelable.Creator<AccountBook>() {
        @Override
        public AccountBook createFromParcel(Parcel source) {
            // Read in the order written, id first and remoteId second; swapping these two lines
            // would silently swap the ids.
            Long id = SerializableUtils.toLong(source.readSerializable());
            Long remoteId = SerializableUtils.toLong(source.readSerializable());
            return new AccountBook(id, remoteId);
        }

        @Override
        public AccountBook[] newArray(int size) {
            return new AccountBook[size];
        }
    };
}
