package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A bill in an account book. JSON "id" is the server id in remoteId, as in Trip.
 */
public class AccountBill {

    @Expose
    @SerializedName("local_id")
    private Long id;
    @Expose
    @SerializedName("id")
    private Long remoteId;

    public AccountBill() {
    }

    public AccountBill(Long id) {
        this.id = id;
    }

    public AccountBill(Long id, Long remoteId) {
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
}
