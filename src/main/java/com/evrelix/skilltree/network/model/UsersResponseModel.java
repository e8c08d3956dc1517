package com.evrelix.skilltree.network.model;

import java.util.List;

/**
 * This model is used in updating the user data
 * from /api/v1/users
 */

public class UsersResponseModel {

    /**
     * Users from the response; may be null, so guard before iterating.
     */
    public List<UserModel> values;
}
