package com.evrelix.skilltree.caching.models;

/**
 * A level as kept in the cache and shown in the filter dialog.
 */
public class Level {

    private String id;
    private String name;
    private int rank;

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

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
