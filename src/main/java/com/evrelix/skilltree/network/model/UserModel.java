/*
 * Gson fills every field from a user's JSON, and the annotations map known_as and phone_number to
 * their fields. The level, location, roles and organisation arrive as their own models. These
 * models are all Serializable too, so a whole user can be put in an Intent extra; the profile
 * screen receives one that way as the extra named fellow.
 */
package com.evrelix.skilltree.network.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user from api/v1/users. Users are ordered by name.
 */
public class UserModel implements Serializable, Comparable<UserModel> {

    private String id;
    private String name;
    private String email;
    private String picture;
    private String bio;
    private float progress;
    @SerializedName("known_as")
    private String knownAs;
    private LevelModel level;
    @SerializedName("phone_number")
    private String phoneNumber;
    private String slogan;
    private LocationModel location;
    private String slack;
    private ArrayList<RoleModel> roles;
    private ClientModel organisation;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPicture() {
        return picture;
    }

    public String getBio() {
        return bio;
    }

    public float getProgress() {
        return progress;
    }

    public String getKnownAs() {
        return knownAs;
    }

    public LevelModel getLevel() {
        return level;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSlogan() {
        return slogan;
    }

    public LocationModel getLocation() {
        return location;
    }

    public String getSlack() {
        return slack;
    }

    public ArrayList<RoleModel> getRoles() {
        return roles;
    }

    public ClientModel getOrganisation() {
        return organisation;
    }

    @Override
    public int compareTo(UserModel other) {
        // String.compareTo is case-sensitive, so every uppercase initial sorts before any
        // lowercase one, and Zed comes before adam. A null name on either side throws
        // NullPointerException.
        return name.compareTo(other.name);
    }
}
