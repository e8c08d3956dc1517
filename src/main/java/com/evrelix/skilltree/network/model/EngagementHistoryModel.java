package com.evrelix.skilltree.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * One placement of a fellow, from api/v1/placements: its client, status, start and end dates.
 */
public class EngagementHistoryModel {

    private ClientModel client;
    private PlacementStatusModel status;
    @SerializedName("start_date")
    private String startDate;
    @SerializedName("end_date")
    private String endDate;

    public ClientModel getClient() {
        return client;
    }

    public PlacementStatusModel getStatus() {
        return status;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
