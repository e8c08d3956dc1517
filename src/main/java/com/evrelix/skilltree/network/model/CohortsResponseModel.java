package com.evrelix.skilltree.network.model;

import java.util.List;

/**
 * This model is used in updating the cohorts data
 * fetched from /api/v1/cohorts
 */

public class CohortsResponseModel {

    /**
     * Cohorts from the response; may be null, so check first.
     */
    public List<CohortModel> values;
}
