package com.evrelix.skilltree.network.model;

import java.io.Serializable;

/**
 * A client, from api/v1/pulse/clients; also a user's organisation.
 */
public class ClientModel implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
