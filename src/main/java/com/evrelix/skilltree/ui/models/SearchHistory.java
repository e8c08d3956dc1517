/*
 * Holds one search history entry, either a typed query or a chosen user; each constructor sets its
 * own field and leaves the other null.
 */
package com.evrelix.skilltree.ui.models;

import com.evrelix.skilltree.network.model.UserModel;

public class SearchHistory {

    private String mSearchQuery;
    private UserModel mFellow;

    public SearchHistory(UserModel fellow) {
        mSearchQuery =null;
        mFellow = fellow;
    }

    public SearchHistory(String searchQuery) {
        mFellow = null;
        mSearchQuery = searchQuery;

    }

    public String getSearchQuery() {
        return mSearchQuery;
    }

    public UserModel getFellow() {
        return mFellow;
    }
}
