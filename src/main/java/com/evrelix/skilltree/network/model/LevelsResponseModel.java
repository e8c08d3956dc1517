package com.evrelix.skilltree.network.model;

import java.util.List;

/**
 * This model is used in updating the levels data
 * fetched from /api/v1/levels
 */

public class LevelsResponseModel {

    /**
     * Levels from the response; guard against null before use.
     */
    public List<LevelModel> values;
}
