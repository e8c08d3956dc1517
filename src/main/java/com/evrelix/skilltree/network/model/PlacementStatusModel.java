/*
 * Gson fills the id and name from JSON, and with no setters the status is only read afterwards.
 */
package com.evrelix.skilltree.network.model;

import java.io.Serializable;

/**
 * A placement status, from api/v1/placements/status.
 */
public class PlacementStatusModel implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
