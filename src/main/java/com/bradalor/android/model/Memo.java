/*
 * Keeps a node's price amount, currency, time and time unit as free text for Gson and for
 * parceling between screens. The id has no @Expose or @SerializedName and is set only through the
 * constructors, setId and the parcel. CREATOR rebuilds a memo through the five-argument
 * constructor rather than setting fields one by one.
 */
package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A node's price and time memo. All values are kept as text. The id is local only.
 */
public class Memo implements Parcelable {

    private Long id;
    @Expose
    @SerializedName("price_amount")
    private String priceAmount;
    @Expose
    @SerializedName("price_currency")
    private String priceCurrency;
    @Expose
    @SerializedName("time")
    private String time;
    @Expose
    @SerializedName("time_unit")
    private String timeUnit;

    public Memo() {
    }

    /**
     * Makes a memo for a known id with every text value null until set.
     */
    public Memo(Long id) {
        this.id = id;
    }

    public Memo(Long id, String priceAmount, String priceCurrency, String time, String timeUnit) {
        this.id = id;
        this.priceAmount = priceAmount;
        this.priceCurrency = priceCurrency;
        this.time = time;
        this.timeUnit = timeUnit;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPriceAmount() {
        return priceAmount;
    }

    public void setPriceAmount(String priceAmount) {
        this.priceAmount = priceAmount;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(String timeUnit) {
        this.timeUnit = timeUnit;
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
        // The id goes as a Serializable so a memo without an id keeps null after unparceling.
        dest.writeSerializable(id);
        dest.writeString(priceAmount);
        dest.writeString(priceCurrency);
        dest.writeString(time);
        dest.writeString(timeUnit);
    }

    public static final Parcelable.Creator<Memo> CREATOR = new Parcelable.Creator<Memo>() {
        @Override
        public Memo createFromParcel(Parcel source) {
            // Reads follow writeToParcel's order (id, priceAmount, priceCurrency, time, timeUnit),
            // which is also the order of the constructor's parameters; swapping the two price
            // strings or the two time strings would not fail but would mix values.
            Long id = SerializableUtils.toLong(source.readSerializable());
            String priceAmount = source.readString();
            String priceCurrency = source.readString();
            String time = source.readString();
            String timeUnit = source.readString();
            return new Memo(id, priceAmount, priceCurrency, time, timeUnit);
        }

        @Override
        public Memo[] newArray(int size) {
            return new Memo[size];
        }
    };
}
