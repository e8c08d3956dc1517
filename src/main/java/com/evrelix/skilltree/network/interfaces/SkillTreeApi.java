/*
 * Declares the GET endpoints of the Skill Tree server as Retrofit calls: the signed-in user, user
 * search and paging, the token exchange, the lookup lists, and one fellow's placements. Each
 * method only builds a Call, and nothing is sent until the caller runs execute or enqueue on it.
 * Each path is relative, so it resolves against the base URL of the Retrofit instance that creates
 * this interface. No header is declared here, so any Authorization header has to come from the
 * HTTP client, such as AuthInterceptor.
 */
package com.evrelix.skilltree.network.interfaces;

import com.evrelix.skilltree.network.model.ClientsResponseModel;
import com.evrelix.skilltree.network.model.CohortsResponseModel;
import com.evrelix.skilltree.network.model.EngagementModel;
import com.evrelix.skilltree.network.model.LevelsResponseModel;
import com.evrelix.skilltree.network.model.LocationsResponseModel;
import com.evrelix.skilltree.network.model.PlacementStatusResponseModel;
import com.evrelix.skilltree.network.model.RolesResponseModel;
import com.evrelix.skilltree.network.model.TokenModel;
import com.evrelix.skilltree.network.model.UserModel;
import com.evrelix.skilltree.network.model.UsersResponseModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The interface for the Retrofit calls to the Skill Tree API
 */

public interface SkillTreeApi {

    @GET("api/v1/users/me")
    Call<UserModel> getCurrentUserInfo();

    /**
     * Every parameter is a String, including limit. Retrofit leaves out any query parameter passed
     * as null, so callers can pass null for filters they do not use. Each id filter goes in as a
     * single string, so several ids must already be joined into it.
     */
    @GET("api/v1/users")
    Call<UsersResponseModel> searchUser(@Query("name") String Query,
                                        @Query("limit") String limit,
                                        @Query("location_ids") String locationId,
                                        @Query("cohort_ids") String cohortId,
                                        @Query("level_ids") String levelId,
                                        @Query("role_ids") String RoleId,
                                        @Query("statuses") String statuses);

    /**
     * Plain paging of users, filtered only by status. It shares its path with searchUser and the
     * overload below; they differ only in which query parameters are sent.
     */
    @GET("api/v1/users")
    Call<UsersResponseModel> listUsers(@Query("page") Integer pageInt,
                                       @Query("limit") Integer limit,
                                       @Query("statuses") String statuses);

    /**
     * Paging plus cohort, level and location filters. Java picks this overload by its six
     * arguments, and a null filter is dropped from the query.
     */
    @GET("api/v1/users")
    Call<UsersResponseModel> listUsers(@Query("cohort_ids") String cohortids,
                                       @Query("level_ids") String levelIds,
                                       @Query("location_ids") String locationIds,
                                       @Query("page") Integer page,
                                       @Query("limit") Integer limit,
                                       @Query("statuses") String statuses);

    /**
     * Unlike the other paths, this one has no api/v1 prefix. It sends a Google token as a query
     * parameter and gets the server's own token back.
     */
    @GET("token")
    Call<TokenModel> getAuthorizationToken(@Query("google_token") String googleToken);

    @GET("api/v1/locations")
    Call<LocationsResponseModel> getLocations();

    @GET("api/v1/levels")
    Call<LevelsResponseModel> getLevels();

    @GET("api/v1/roles")
    Call<RolesResponseModel> getRoles();

    @GET("api/v1/pulse/clients")
    Call<ClientsResponseModel> getClients();

    @GET("api/v1/cohorts")
    Call<CohortsResponseModel> getCohorts();

    /**
     * The fellow id is a query parameter, not a path segment, so a null id sends the request with
     * no fellow filter at all.
     */
    @GET("api/v1/placements")
    Call<EngagementModel> getEngagementHistory(@Query("fellow_id") String fellow_id);

    @GET("api/v1/placements/status")
    Call<PlacementStatusResponseModel> getPlacementStatuses();
}
