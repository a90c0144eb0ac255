/*
 * Holds one photo's local and server ids, its server and device locations, and its EXIF time,
 * position and pixel size, and carries it three ways. Gson maps the fields to the JSON keys on
 * their annotations, PhotoDao stores them as table columns, and Parcel or Java serialization
 * copies them between screens. The nine-argument constructor takes the fields in the order
 * PhotoDao reads its columns and CREATOR reads the parcel. The time, width and height getters turn
 * null into 0, so every caller of those getters, the DAO included, gets 0 rather than null for a
 * missing value.
 */
package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A note's photo. url is the server copy, localUrl the file on this device. Serializable as well
 * as Parcelable, because photo lists travel in an ArrayList extra read with getSerializableExtra.
 */
public class Photo implements Parcelable, Serializable {

    /**
     * Kept fixed while the serialized form stays compatible; if the writer and reader of a
     * serialized photo disagree on this value, deserialization fails with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Local database id and the DAO's primary key; JSON carries it as local_id, while the server's
     * own id arrives under "id" into remoteId.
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
     * EXIF original time in milliseconds, on the same scale as Video.recordedAt.
     */
    @Expose
    @SerializedName("exif_date_time_original")
    private Long exifDateTimeOriginal;
    @Expose
    @SerializedName("exif_lat")
    private Double exifLat;
    @Expose
    @SerializedName("exif_lng")
    private Double exifLng;
    @Expose
    @SerializedName("image_width")
    private Integer imageWidth;
    @Expose
    @SerializedName("image_height")
    private Integer imageHeight;

    public Photo() {
    }

    public Photo(Long id) {
        this.id = id;
    }

    /**
     * Parameter order is the column order used by PhotoDao.readEntity and the read order in
     * CREATOR; swapping two parameters of the same type, such as the two Longs or the two Doubles,
     * still compiles but crosses the values.
     */
    public Photo(Long id, Long remoteId, String url, String localUrl, Long exifDateTimeOriginal, Double exifLat, Double exifLng, Integer imageWidth, Integer imageHeight) {
        this.id = id;
        this.remoteId = remoteId;
        this.url = url;
        this.localUrl = localUrl;
        this.exifDateTimeOriginal = exifDateTimeOriginal;
        this.exifLat = exifLat;
        this.exifLng = exifLng;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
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
     * A missing time reads as 0.
     */
    public Long getExifDateTimeOriginal() {
        // The Long is unboxed and the int 0 widened to long, so the result is never null;
        // PhotoDao.bindValues reads through this getter and therefore writes 0 for a photo without
        // a time.
        return exifDateTimeOriginal == null ? 0 : exifDateTimeOriginal;
    }

    public void setExifDateTimeOriginal(Long exifDateTimeOriginal) {
        this.exifDateTimeOriginal = exifDateTimeOriginal;
    }

    /**
     * Null when the photo has no EXIF position.
     */
    public Double getExifLat() {
        return exifLat;
    }

    public void setExifLat(Double exifLat) {
        this.exifLat = exifLat;
    }

    public Double getExifLng() {
        return exifLng;
    }

    public void setExifLng(Double exifLng) {
        this.exifLng = exifLng;
    }

    /**
     * A missing size reads as 0.
     */
    public Integer getImageWidth() {
        // A NULL width column loaded by the DAO reads back as 0 here, and height below behaves the
        // same way.
        return imageWidth == null ? 0 : imageWidth;
    }

    public void setImageWidth(Integer imageWidth) {
        this.imageWidth = imageWidth;
    }

    public Integer getImageHeight() {
        return imageHeight == null ? 0 : imageHeight;
    }

    public void setImageHeight(Integer imageHeight) {
        this.imageHeight = imageHeight;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no contents flag is set.
        return 0;
    }

    /**
     * Write order must match createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeSerializable is used instead of writeLong because it keeps null; each write pairs
        // with the readSerializable at the same position in CREATOR.
        dest.writeSerializable(id);
        dest.writeSerializable(remoteId);
        dest.writeString(url);
        dest.writeString(localUrl);
        // The raw field is written, not the getter, so a null time stays null in the parcelled
        // copy, even though both copies report 0 from getExifDateTimeOriginal.
        dest.writeSerializable(exifDateTimeOriginal);
        dest.writeSerializable(exifLat);
        dest.writeSerializable(exifLng);
        dest.writeSerializable(imageWidth);
        dest.writeSerializable(imageHeight);
    }

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            // Reads must follow writeToParcel exactly: nine values, with the two Strings at the
            // third and fourth positions.
            Long id = SerializableUtils.toLong(source.readSerializable());
            Long remoteId = SerializableUtils.toLong(source.readSerializable());
            String url = source.readString();
            String localUrl = source.readString();
            Long exifDateTimeOriginal = SerializableUtils.toLong(source.readSerializable());
            Double exifLat = SerializableUtils.toDouble(source.readSerializable());
            Double exifLng = SerializableUtils.toDouble(source.readSerializable());
            Integer imageWidth = SerializableUtils.toInteger(source.readSerializable());
            Integer imageHeight = SerializableUtils.toInteger(source.readSerializable());
            return new Photo(id, remoteId, url, localUrl, exifDateTimeOriginal, exifLat, exifLng, imageWidth, imageHeight);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
