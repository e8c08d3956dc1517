/*
 * Gson fills the id and name from JSON, and there are no setters, so callers only read them.
 */
package com.evrelix.skilltree.network.model;

import java.io.Serializable;

/**
 * A cohort, from api/v1/cohorts.
 */
public class CohortModel implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
