package com.evrelix.skilltree.network.model;

import java.io.Serializable;

/**
 * A role a user holds, from api/v1/roles.
 */
public class RoleModel implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
