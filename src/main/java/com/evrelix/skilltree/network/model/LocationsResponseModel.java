package com.evrelix.skilltree.network.model;

import java.util.List;

/**
 * This model is used in updating the locations data
 * fetched from /api/v1/locations
 */

public class LocationsResponseModel {

    /**
     * Locations from the response; may be null, so check before use.
     */
    public List<LocationModel> values;
}
