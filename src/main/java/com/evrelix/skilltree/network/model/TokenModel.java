package com.evrelix.skilltree.network.model;

/**
 * The app's token, exchanged for a Google ID token at /token.
 */
public class TokenModel {

    private String token;

    public String getToken() {
        return token;
    }
}
