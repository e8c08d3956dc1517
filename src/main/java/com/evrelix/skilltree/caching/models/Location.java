package com.evrelix.skilltree.caching.models;

/**
 * A location as kept in the cache and shown in the filter dialog.
 */
public class Location {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
