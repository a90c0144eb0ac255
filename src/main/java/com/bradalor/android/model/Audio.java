/*
 * Holds an audio recording's local and server ids, its server and device locations, its length and
 * its recording time, and moves them through JSON via Gson annotations, through a Parcel, and
 * through AudioDao, which uses the six-argument constructor in the same field order. The length
 * and time getters turn null into 0, but writeToParcel reads the fields directly. So a parcel
 * keeps the difference between unset and zero, while anything built from the getters, such as a
 * database row, does not.
 */
package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A note's audio recording. url is the server copy, localUrl the file on this device.
 */
public class Audio implements Parcelable {

    @Expose
    @SerializedName("local_id")
    private Long id;
    @Expose
    @SerializedName("id")
    private Long remoteId;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("local_url")
    private String localUrl;
    /**
     * Length in seconds.
     */
    @Expose
    @SerializedName("time_length")
    private Integer timeLength;
    /**
     * Recording time in milliseconds.
     */
    @Expose
    @SerializedName("recorded_at")
    private Long recordedAt;

    public Audio() {
    }

    public Audio(Long id) {
        this.id = id;
    }

    public Audio(Long id, Long remoteId, String url, String localUrl, Integer timeLength, Long recordedAt) {
        this.id = id;
        this.remoteId = remoteId;
        this.url = url;
        this.localUrl = localUrl;
        this.timeLength = timeLength;
        this.recordedAt = recordedAt;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    /**
     * A missing length reads as 0.
     */
    public Integer getTimeLength() {
        // Example: an Audio made with the no-argument constructor returns 0 here, and AudioDao
        // binds that 0, so its row holds 0 for TIME_LENGTH rather than NULL.
        return timeLength == null ? 0 : timeLength;
    }

    public void setTimeLength(Integer timeLength) {
        this.timeLength = timeLength;
    }

    /**
     * A missing time reads as 0.
     */
    public Long getRecordedAt() {
        // The int 0 is promoted to long and boxed as a Long, so callers never get null back from
        // this getter.
        return recordedAt == null ? 0 : recordedAt;
    }

    public void setRecordedAt(Long recordedAt) {
        this.recordedAt = recordedAt;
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
        dest.writeSerializable(id);
        dest.writeSerializable(remoteId);
        dest.writeString(url);
        dest.writeString(localUrl);
        // The field is written rather than getTimeLength, so a null length stays null across the
        // parcel.
        dest.writeSerializable(timeLength);
        dest.writeSerializable(recordedAt);
    }

    public static final Parcelable.Creator<Audio> CREATOR = new Parcelable.Creator<Audio>() {
        @Override
        public Audio createFromParcel(Parcel source) {
            // Values are read back strictly in the written order: two ids, two strings, then
            // timeLength and recordedAt.
            Long id = SerializableUtils.toLong(source.readSerializable());
            Long remoteId = SerializableUtils.toLong(source.readSerializable());
            String url = source.readString();
            String localUrl = source.readString();
            Integer timeLength = SerializableUtils.toInteger(source.readSerializable());
            Long recordedAt = SerializableUtils.toLong(source.readSerializable());
            return new Audio(id, remoteId, url, localUrl, timeLength, recordedAt);
        }

        @Override
        public Audio[] newArray(int size) {
            return new Audio[size];
        }
    };
}
