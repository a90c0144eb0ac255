/*
 * Holds one video's ids, its server and on-device addresses, length, recording time, position and
 * pixel size. Gson annotations map each field to a JSON key, the Parcelable methods carry all ten
 * fields between components, and VideoDao stores them as the ten columns of table VIDEO. The
 * getters for length, time and size report a missing value as 0, while the fields themselves may
 * stay null.
 */
package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A note's video. url is the server copy, localUrl the file on this device.
 */
public class Video implements Parcelable {

    /**
     * Local row id under JSON key local_id; the server's own id arrives as JSON id and goes to
     * remoteId.
     */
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
     * Recording time in milliseconds, on the same scale as Photo.exifDateTimeOriginal.
     */
    @Expose
    @SerializedName("recorded_at")
    private Long recordedAt;
    @Expose
    @SerializedName("lat")
    private Double lat;
    @Expose
    @SerializedName("lng")
    private Double lng;
    @Expose
    @SerializedName("video_width")
    private Integer videoWidth;
    @Expose
    @SerializedName("video_height")
    private Integer videoHeight;

    public Video() {
    }

    public Video(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches VideoDao's columns 0 to 9, which its readEntity relies on.
     */
    public Video(Long id, Long remoteId, String url, String localUrl, Integer timeLength, Long recordedAt, Double lat, Double lng, Integer videoWidth, Integer videoHeight) {
        this.id = id;
        this.remoteId = remoteId;
        this.url = url;
        this.localUrl = localUrl;
        this.timeLength = timeLength;
        this.recordedAt = recordedAt;
        this.lat = lat;
        this.lng = lng;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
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
        // A stored 45 returns 45 and null returns 0, so callers cannot tell a missing length from
        // a zero one through this getter.
        return timeLength == null ? 0 : timeLength;
    }

    public void setTimeLength(Integer timeLength) {
        this.timeLength = timeLength;
    }

    /**
     * A missing time reads as 0.
     */
    public Long getRecordedAt() {
        // The int 0 is widened to long in the conditional, so a null time gives 0L, which as a
        // millisecond timestamp is the epoch start.
        return recordedAt == null ? 0 : recordedAt;
    }

    public void setRecordedAt(Long recordedAt) {
        this.recordedAt = recordedAt;
    }

    /**
     * Null when the video has no position.
     */
    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    /**
     * A missing size reads as 0.
     */
    public Integer getVideoWidth() {
        // Width and height both read 0 when unknown, so a ratio such as 1920 / 1080 computed from
        // them needs a check for zero first.
        return videoWidth == null ? 0 : videoWidth;
    }

    public void setVideoWidth(Integer videoWidth) {
        this.videoWidth = videoWidth;
    }

    public Integer getVideoHeight() {
        return videoHeight == null ? 0 : videoHeight;
    }

    public void setVideoHeight(Integer videoHeight) {
        this.videoHeight = videoHeight;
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
        // The raw fields, not the getters, are written, so a null length, time, position or size
        // stays null after unparcelling instead of turning into 0.
        dest.writeSerializable(timeLength);
        dest.writeSerializable(recordedAt);
        dest.writeSerializable(lat);
        dest.writeSerializable(lng);
        dest.writeSerializable(videoWidth);
        dest.writeSerializable(videoHeight);
    }

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            // Read order must equal the write order above; each Serializable is converted back to
            // the field's type by SerializableUtils.
            Long id = SerializableUtils.toLong(source.readSerializable());
            Long remoteId = SerializableUtils.toLong(source.readSerializable());
            String url = source.readString();
            String localUrl = source.readString();
            Integer timeLength = SerializableUtils.toInteger(source.readSerializable());
            Long recordedAt = SerializableUtils.toLong(source.readSerializable());
            Double lat = SerializableUtils.toDouble(source.readSerializable());
            Double lng = SerializableUtils.toDouble(source.readSerializable());
            Integer videoWidth = SerializableUtils.toInteger(source.readSerializable());
            Integer videoHeight = SerializableUtils.toInteger(source.readSerializable());
            return new Video(id, remoteId, url, localUrl, timeLength, recordedAt, lat, lng, videoWidth, videoHeight);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
