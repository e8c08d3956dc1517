package com.evrelix.skilltree.network.model;

import java.util.List;

/**
 * This class is used to update the placement status data fetched
 * from /api/v1/placements/status
 */
public class PlacementStatusResponseModel {

    /**
     * Placement statuses from the response; guard against null before iterating.
     */
    public List<PlacementStatusModel> values;
}
