package com.evrelix.skilltree.network.model;

import java.util.List;

/**
 * This model is used in updating the clients data
 * fetched from /api/v1/pulse/clients
 */

public class ClientsResponseModel {

    /**
     * Entries of the response; check for null before iterating over them.
     */
    public List<ClientModel> values;
}
