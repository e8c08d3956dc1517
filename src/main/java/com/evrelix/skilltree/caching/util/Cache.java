/*
 * Stores each filter list under its own key in one private preferences file, and reads cohorts,
 * levels and locations back as caching models. Every method goes through the static preferences
 * handle, so init must run before any other call. Callers check the matching hasCached method
 * first, because reading an absent key gives null. All writes pass through save, which serializes
 * the whole list with one shared Gson and replaces whatever the key held.
 */
package com.evrelix.skilltree.caching.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrelix.skilltree.caching.models.Cohort;
import com.evrelix.skilltree.caching.models.Level;
import com.evrelix.skilltree.caching.models.Location;
import com.evrelix.skilltree.network.model.ClientModel;
import com.evrelix.skilltree.network.model.CohortModel;
import com.evrelix.skilltree.network.model.LevelModel;
import com.evrelix.skilltree.network.model.LocationModel;
import com.evrelix.skilltree.network.model.PlacementStatusModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Keeps the filter lists fetched from the API in the app's private preferences, as JSON, so a
 * later launch can use them without asking the API. The network models and the caching models
 * share their field names, so a list cached as one is read back as the other.
 */
public class Cache {

    private static final String PREFERENCES_FILE = "com.evrelix.skilltree.cache";
    private static final String KEY_CLIENTS = "clients";
    private static final String KEY_COHORTS = "cohorts";
    private static final String KEY_LEVELS = "levels";
    private static final String KEY_LOCATIONS = "locations";
    private static final String KEY_PLACEMENT_STATUSES = "placement_statuses";

    /**
     * Gson instances are thread-safe, so one serves all reads and writes.
     */
    private static final Gson GSON = new Gson();
    /**
     * Null until init runs.
     */
    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        // The application context is kept rather than the caller's, so the cache never holds on to
        // an activity.
        sPreferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * True once any list has been saved under the key, even an empty one stored as [].
     */
    public static boolean hasCachedClients() {
        return sPreferences.contains(KEY_CLIENTS);
    }

    public static boolean hasCachedCohorts() {
        return sPreferences.contains(KEY_COHORTS);
    }

    public static boolean hasCachedLevels() {
        return sPreferences.contains(KEY_LEVELS);
    }

    public static boolean hasCachedLocations() {
        return sPreferences.contains(KEY_LOCATIONS);
    }

    public static boolean hasCachedPlacementStatuses() {
        return sPreferences.contains(KEY_PLACEMENT_STATUSES);
    }

    public static List<Cohort> getCohorts() {
        // getString gives null for an absent key, and Gson turns a null string into null. The
        // anonymous TypeToken keeps the element type that erasure would drop. For example,
        // [{"id":"c2","name":"Cohort 2"}] becomes a list of one Cohort.
        return GSON.fromJson(sPreferences.getString(KEY_COHORTS, null),
                new TypeToken<List<Cohort>>() { }.getType());
    }

    public static List<Level> getLevels() {
        return GSON.fromJson(sPreferences.getString(KEY_LEVELS, null),
                new TypeToken<List<Level>>() { }.getType());
    }

    public static List<Location> getLocations() {
        return GSON.fromJson(sPreferences.getString(KEY_LOCATIONS, null),
                new TypeToken<List<Location>>() { }.getType());
    }

    public static void cacheClients(List<ClientModel> clients) {
        save(KEY_CLIENTS, clients);
    }

    public static void cacheCohorts(List<CohortModel> cohorts) {
        save(KEY_COHORTS, cohorts);
    }

    public static void cacheLevels(List<LevelModel> levels) {
        save(KEY_LEVELS, levels);
    }

    public static void cacheLocations(List<LocationModel> locations) {
        save(KEY_LOCATIONS, locations);
    }

    public static void cachePlacementStatuses(List<PlacementStatusModel> placementStatuses) {
        save(KEY_PLACEMENT_STATUSES, placementStatuses);
    }

    private static void save(String key, List<?> values) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // hasCached check right after sees the new key.
        sPreferences.edit().putString(key, GSON.toJson(values)).apply();
    }
}
