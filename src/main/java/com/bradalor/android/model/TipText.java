/*
 * Holds one paragraph of a tip: a local key, the paragraph text and the owning tip's local id.
 * Only text is marked for Gson. The whole object travels between Android components as a Parcel,
 * written and read field by field in one fixed order.
 */
package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One paragraph of a trip's tip. The id is local only; tipId is the tip's local id.
 */
public class TipText implements Parcelable {

    private Long id;
    @Expose
    @SerializedName("text")
    private String text;
    /**
     * Primitive, so it is 0 rather than null when unset.
     */
    private long tipId;

    public TipText() {
    }

    public TipText(Long id) {
        this.id = id;
    }

    public TipText(Long id, String text, long tipId) {
        this.id = id;
        this.text = text;
        this.tipId = tipId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getTipId() {
        return tipId;
    }

    public void setTipId(long tipId) {
        this.tipId = tipId;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special contents flag is reported.
        return 0;
    }

    /**
     * Write order must match createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id may be null, so it goes as a Serializable, which can carry null where writeLong
        // cannot.
        dest.writeSerializable(id);
        dest.writeString(text);
        // The primitive tipId is boxed to a Long here, so the reader gets it back with
        // readSerializable, not readLong.
        dest.writeSerializable(tipId);
    }

    public static final Parcelable.Creator<TipText> CREATOR = new Parcelable.Creator<TipText>() {
        @Override
        public TipText createFromParcel(Parcel source) {
            Long id = SerializableUtils.toLong(source.readSerializable());
            String text = source.readString();
            long tipId = SerializableUtils.toLong(source.readSerializable());
            return new TipText(id, text, tipId);
        }

        @Override
        public TipText[] newArray(int size) {
            return new TipText[size];
        }
    };
}
