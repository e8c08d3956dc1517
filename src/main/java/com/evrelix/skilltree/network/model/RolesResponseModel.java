package com.evrelix.skilltree.network.model;

import java.util.List;

/**
 * This model is used in updating the roles data
 * fetched from /api/v1/roles
 */

public class RolesResponseModel {

    /**
     * Roles from the response; check for null before iterating the list.
     */
    public List<RoleModel> values;
 }
