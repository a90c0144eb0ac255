package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A deletion waiting to be sent with the next sync of its trip. deletedId is the server id of the
 * deleted row and type its kind ("TripDay", "Node" or "Note"). tripId is the trip's local id. Only
 * deletedId and type go into the JSON.
 */
public class DeleteInfo {

    private Long id;
    @Expose
    @SerializedName("deleted_id")
    private Long deletedId;
    @Expose
    @SerializedName("type")
    private String type;
    private Long tripId;

    public DeleteInfo() {
    }

    public DeleteInfo(Long id) {
        this.id = id;
    }

    public DeleteInfo(Long id, Long deletedId, String type, Long tripId) {
        this.id = id;
        this.deletedId = deletedId;
        this.type = type;
        this.tripId = tripId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDeletedId() {
        return deletedId;
    }

    public void setDeletedId(Long deletedId) {
        this.deletedId = deletedId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getTripId() {
        return tripId;
    }

    public void setTripId(Long tripId) {
        this.tripId = tripId;
    }
}
