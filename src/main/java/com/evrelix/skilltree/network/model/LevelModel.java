package com.evrelix.skilltree.network.model;

import java.io.Serializable;

/**
 * A level, from api/v1/levels. Its rank orders the levels.
 */
public class LevelModel implements Serializable {

    private String id;
    private String name;
    private int rank;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }
}
