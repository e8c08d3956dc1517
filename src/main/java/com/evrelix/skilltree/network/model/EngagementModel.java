package com.evrelix.skilltree.network.model;

import java.util.List;

/**
 * This model is used to update the engagement data fetched
 * from api/v1/placements
 */

public class EngagementModel {

    /**
     * Placement entries; ProfileActivity checks for null before copying them out.
     */
    public List<EngagementHistoryModel> values;
}
