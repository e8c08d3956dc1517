/*
 * Shows the home screen: a paged, sorted list of users who hold the role named "Fellow", a
 * navigation drawer for the signed-in user, and a dialog that filters the list by cohort, level
 * and location. onCreate wires the views, starts the role lookup that leads to loadData, and fills
 * the dialog's spinners from Cache or, when an option type is not cached, from the network. The
 * callbacks share list state through page, isLastPage, isLoading and isInFilterMode. In this class
 * fellowsArrayList is only cleared, appended and sorted in place, and each change is followed by
 * notifyDataSetChanged. Scrolling near the end fetches the next page through loadMoreFellowData or
 * loadMoreFilteredFellows, chosen by filter mode, while refresh, reset and apply restart at page
 * 1.
 */
package com.evrelix.skilltree.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrelix.skilltree.R;
import com.evrelix.skilltree.SkillTreeApplication;
import com.evrelix.skilltree.authentication.TokenValidator;
import com.evrelix.skilltree.caching.models.Client;
import com.evrelix.skilltree.caching.models.Cohort;
import com.evrelix.skilltree.caching.models.Level;
import com.evrelix.skilltree.caching.models.Location;
import com.evrelix.skilltree.caching.util.Cache;
import com.evrelix.skilltree.network.model.ClientModel;
import com.evrelix.skilltree.network.model.ClientsResponseModel;
import com.evrelix.skilltree.network.model.CohortModel;
import com.evrelix.skilltree.network.model.CohortsResponseModel;
import com.evrelix.skilltree.network.model.LevelModel;
import com.evrelix.skilltree.network.model.LevelsResponseModel;
import com.evrelix.skilltree.network.model.LocationModel;
import com.evrelix.skilltree.network.model.LocationsResponseModel;
import com.evrelix.skilltree.network.model.PlacementStatusResponseModel;
import com.evrelix.skilltree.network.model.RoleModel;
import com.evrelix.skilltree.network.model.RolesResponseModel;
import com.evrelix.skilltree.network.model.UserModel;
import com.evrelix.skilltree.network.model.UsersResponseModel;
import com.evrelix.skilltree.ui.adapters.FellowListAdapter;
import com.evrelix.skilltree.ui.views.MainSettingsView;
import com.evrelix.skilltree.ui.views.MaterialSearchView;
import com.evrelix.skilltree.ui.views.dialog.GeneralAlertDialog;
import com.evrelix.skilltree.util.DeviceUtils;
import com.evrelix.skilltree.util.SharedPreferenceManager;
import com.evrelix.skilltree.util.VersionUpdateTask;
import com.bumptech.glide.Glide;
import com.segment.analytics.Analytics;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as the search view's query listener in onCreateOptionsMenu; both query callbacks
 * return false without acting on the text.
 */
public class HomeActivity extends AppCompatActivity implements MaterialSearchView.OnQueryTextListener {
    /**
     * Intent extra key, read from a string resource in onCreate and used when opening the profile
     * screen with the signed-in user.
     */
    private String BUNDLE_EXTRA_FELLOW;

    /**
     * Static id of the role named "Fellow", written by loadListOfFellows just before the first
     * page of users is requested.
     */
    public static String fellowRoleId;
    @BindView(R.id.progress_bar_home)
    ProgressBar mProgressBarView;
    @BindView(R.id.nv_nav_view)
    NavigationView mNavView;
    @BindView(R.id.rl_list_fellows)
    RelativeLayout mListView;
    /**
     * Views inside the navigation header; they are looked up after ButterKnife.bind because the
     * header is reached through the bound mNavView.
     */
    View mNavHeader;
    TextView mNavEmail;
    /**
     * The list handed to mFellowAdapter at construction. This class never reassigns it, so every
     * clear, append or sort must be followed by notifyDataSetChanged. Collections.sort on it
     * relies on UserModel having a natural ordering.
     */
    public ArrayList<UserModel> fellowsArrayList = new ArrayList<>();
    /**
     * Set from the profile response and null until that arrives; while it is null, the own-profile
     * drawer item does nothing.
     */
    UserModel currentUserInfo;
    FellowListAdapter mFellowAdapter = new FellowListAdapter(fellowsArrayList);
    @BindView(R.id.dl_drawer_layout)
    DrawerLayout mDrawer;
    @BindView(R.id.load_progress)
    SmoothProgressBar mSmoothProgressBar;

    @BindView(R.id.rv_item_list)
    RecyclerView fellowListRecyclerView;
    ImageView mNavProfileImage;
    /**
     * Assigned in onCreateOptionsMenu rather than by ButterKnife; loadData and onStop reach it
     * through this field.
     */
    public MaterialSearchView searchView;
    /**
     * The filter dialog, built once in onCreate and reused by every showFilterDialog call; the
     * spinners filled by the addXToSpinner helpers live inside it, so selections persist between
     * opens.
     */
    private Dialog mDialog;
    private GeneralAlertDialog generalAlertDialog;
    /**
     * Filter options in spinner order: item i here sits at spinner position i + 1, because
     * position 0 is the added "All" entry. Each list is null until its addXToSpinner helper runs.
     */
    private List<Cohort> cohorts;
    private List<Level> levels;
    private List<Location> locations;

    // Store the last selection to use when performing a refresh
    String selectedCohort = null;
    /**
     * All three selections feed both applyFilters and loadMoreFilteredFellows, so later pages are
     * fetched with the same criteria as the first filtered page.
     */
    String selectedLevel = null;
    String selectedLocation = null;

    // Extras to perform pagination on refresh

    private String activeStatus = "active";
    /**
     * 1-based number of the last page requested. The scroll listener increments it before each
     * next-page load and the failure callbacks step it back, while refresh and filtering reset it
     * to 1.
     */
    private int page = 1;
    /**
     * Page size sent with every listUsers call; it is not changed anywhere in this class.
     */
    private int limit = 30;
    /**
     * Set once a paging response arrives with values null. It stops the scroll listener from
     * requesting more pages until a refresh or a new filter clears it.
     */
    private boolean isLastPage = false;
    /**
     * True while a next-page request is in flight, so the many onScrolled events of one scroll
     * start only one request.
     */
    private boolean isLoading = false;
    /**
     * Chooses between the filtered and unfiltered endpoints for refresh and paging; the dialog's
     * apply button sets it and the reset button clears it.
     */
    private boolean isInFilterMode = false;

    /**
     * Kept as a field because the scroll listener reads the visible, total and first-visible
     * counts from it.
     */
    private LinearLayoutManager fellowLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before ButterKnife.bind and findViewById below can find any
        // view.
        setContentView(R.layout.activity_home);

        Analytics.with(this).track("Home opened");
        // On open of the home/fellow-list activity, set the cache context.
        Cache.init(this);

        // Set the toolbar
        Toolbar toolbar = findViewById(R.id.tb_toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        // The dialog must exist before loadFilters, because the spinner helpers look up their
        // spinners inside it.
        mDialog = new Dialog(HomeActivity.this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be dismissed by back or by tapping outside, so it closes only through
        // its own buttons.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(R.layout.filter_dialog);

        // Read here because resources are not available to a field initializer, which runs before
        // the activity is attached.
        BUNDLE_EXTRA_FELLOW = getString(R.string.intent_extra_fellow);



        generalAlertDialog = new GeneralAlertDialog(this);

        // Binds the @BindView fields; every use of mNavView, mDrawer, the progress bars and the
        // recycler view below depends on this call having run.
        ButterKnife.bind(this);
        mNavHeader = mNavView.getHeaderView(0);
        mNavEmail = mNavHeader.findViewById(R.id.nav_email);
        mNavProfileImage = mNavHeader.findViewById(R.id.nav_profile_image);

        //load material design progress indicator
        mSmoothProgressBar.setIndeterminateDrawable(new SmoothProgressDrawable.Builder(HomeActivity.this)
                .colors(getResources().getIntArray(R.array.evrelix_colors)).build());

        // Tints the central progress spinner with the primary color, reading the color resource as
        // text and parsing it.
        mProgressBarView.getIndeterminateDrawable().
                setColorFilter(Color.parseColor(getResources().getString(R.color.colorPrimary))
                        , PorterDuff.Mode.MULTIPLY);

        setUpNavMenu();

        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, toolbar,
                R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely open state. */

            @Override
            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);
            }


            /** Called when a drawer has settled in a completely closed state.*/

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        // Starts the network requests before the list's layout manager is set below. This works
        // because Retrofit on Android posts its callbacks to the main thread, so they cannot run
        // until onCreate has returned.
        doNetworkChecks();

        mDrawer.setDrawerListener(mDrawerToggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        mDrawerToggle.syncState();

        // Fills the filter spinners; this needs Cache.init and mDialog, both set earlier in
        // onCreate.
        loadFilters();


        //setup the list of fellows
        RecyclerView.ItemDecoration itemDecoration = new
                DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
        fellowListRecyclerView.addItemDecoration(itemDecoration);

        //set layout manager to position the items
        fellowLayoutManager = new LinearLayoutManager(getApplicationContext());
        fellowListRecyclerView.setLayoutManager(fellowLayoutManager);

        // Checks for a newer app version in the background and shows the update alert only when
        // the task reports true.
        VersionUpdateTask versionUpdateTask = new VersionUpdateTask(new VersionUpdateTask.AsyncResponse() {
            @Override
            public void processFinish(Boolean updateIsAvailable) {
                if (updateIsAvailable) {
                    generalAlertDialog.showUpdateAvailable();
                }
            }
        });

        versionUpdateTask.execute(HomeActivity.this);

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Persists the search history through searchView, which the framework has set by calling
        // onCreateOptionsMenu when the options menu was created.
        searchView.saveSearchHistory();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        // The search view comes from the activity layout, not from the menu; setMenuItem hands it
        // the search action item from the menu inflated just above.
        searchView = findViewById(R.id.search_view);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);

        searchView.setOnQueryTextListener(this);
        return true;
    }


    @Override

    public boolean onQueryTextSubmit(String query) {

        return false;
    }


    @Override

    public boolean onQueryTextChange(String newText) {

        return false;
    }

    @Override
    public void onResume() {

        super.onResume();

        // The token is checked on every resume, not only at creation, so a token that became
        // invalid while the app was in the background logs the user out on return.
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(this);

        String token = sharedPreferenceManager.getToken();

        boolean isTokenValid = TokenValidator.isTokenValid(token);

        //If Validity check returns false, log the user out
        if (!isTokenValid) {

            TokenValidator.logOut(this);

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;


        switch (item.getItemId()) {

            // There is no break here, so after starting the settings screen control falls into
            // default and handled comes from the superclass.
            case R.id.action_settings:
                startActivity(new Intent(this, MainSettingsView.class));
            default:
                handled = super.onOptionsItemSelected(item);
                break;
            case R.id.logout:
                TokenValidator.logOut(this);
                handled = true;
                break;
            case R.id.action_filter:
                showFilterDialog();
                handled = true;
                break;
            // action_refesh reloads page 1 under the current filter mode. It is the last case, so
            // it needs no break.
            case R.id.action_refesh:
                performPageRefresh();
                handled = true;
        }

        return handled;

    }

    /**
     * Each option type is handled independently. Cached cohorts, levels and locations go straight
     * into the spinners, while clients and placement statuses are fetched only to fill the cache
     * and are not shown in this dialog.
     */
    private void loadFilters() {
        // Cache Clients if not already cached.
        if (!Cache.hasCachedClients()) {
            loadClientFilterOptions();
        }

        // If cohorts exist on cache, fetch from there otherwise, get from network.
        if (Cache.hasCachedCohorts()) {
            List<Cohort> cohortList = Cache.getCohorts();
            addCohortsToSpinner(cohortList);
        } else {
            loadCohortFilterOptions();
        }

        // If levels exist on cache, fetch from there otherwise, get from network.
        if (Cache.hasCachedLevels()) {
            List<Level> levelList = Cache.getLevels();
            addLevelsToSpinner(levelList);
        } else {
            loadLevelFilterOptions();
        }

        // If locations exist on cache, fetch from there otherwise, get from network.
        if (Cache.hasCachedLocations()) {
            List<Location> locationList = Cache.getLocations();
            addLocationsToSpinner(locationList);
        } else {
            loadLocationFilterOptions();
        }

        // Get placement statuses from network if they don't all exist on cache.
        if (!Cache.hasCachedPlacementStatuses()) {
            loadPlacementStatusFilterOptions();
        }

    }

    /**
     * Without connectivity nothing is requested here; the alert's OK button has no listener, so
     * tapping it only dismisses the alert.
     */
    private void doNetworkChecks() {
        if (DeviceUtils.hasNetworkConnectivity(this)) {
            loadListOfFellows();
            loadOwnProfile();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).setTitle(getString(R.string.network_dialog_title))
                    .setMessage(getString(R.string.error_message_no_network))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.btn_ok_text), null)
                    .create();
            alertDialog.show();
        }
    }

    /**
     * Looks up the role whose name equals "Fellow" exactly, case included, and requests users only
     * after storing that id. If no such role comes back, or the body is null, the list is never
     * requested from here.
     */
    private void loadListOfFellows() {
        Call<RolesResponseModel> loadRoles = SkillTreeApplication.getSkillTreeApplication().getSkillTreeApiClient(this).getRoles();

        loadRoles.enqueue(new Callback<RolesResponseModel>() {
            @Override
            public void onResponse(Call<RolesResponseModel> call, Response<RolesResponseModel> response) {
                if (response.body() != null) {
                    RolesResponseModel allRoles = response.body();

                    for (RoleModel role: allRoles.values) {
                        if (role.getName().equals("Fellow")) {
                            HomeActivity.fellowRoleId = role.getId();
                            loadData();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<RolesResponseModel> call, Throwable t) {
                generalAlertDialog.showError(getString(R.string.error_server_unreachable));
            }
        });

    }

    /**
     * Fetches page `page` of active users without filters and appends it to fellowsArrayList. The
     * first load and an unfiltered refresh both call it with page at 1.
     */
    private void loadData() {
        Call<UsersResponseModel> call = SkillTreeApplication.getSkillTreeApplication().getSkillTreeApiClient(this)
                .listUsers(page, limit, activeStatus);
        call.enqueue(new Callback<UsersResponseModel>() {
                         @Override
                         public void onResponse(Call<UsersResponseModel> call,
                                                Response<UsersResponseModel> response) {
                             if (response.isSuccessful()) {
                                 UsersResponseModel res = response.body();

                                 // Shows the list area and hides the central spinner before the
                                 // page's values are read.
                                 setDataLoaded(true);
                                 searchView.getSearchHistory();
                                 if (res.values != null) {

                                     for (UserModel userModel : res.values ) {
                                         fellowsArrayList.add(userModel);
                                     }

                                     // Sorts the whole list by UserModel's natural ordering, not
                                     // just the newly added page.
                                     Collections.sort(fellowsArrayList);

                                     searchView.setSuggestions(fellowsArrayList);

                                 }
                                 // The adapter is attached only here, after a successful response,
                                 // so the recycler view has no adapter until the first page
                                 // arrives.
                                 fellowListRecyclerView.setAdapter(mFellowAdapter);

                                 //set scroll, replacing the listener of an earlier load
                                 fellowListRecyclerView.clearOnScrollListeners();
                                 fellowListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                     @Override
                                     public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                         super.onScrollStateChanged(recyclerView, newState);
                                     }

                                     @Override
                                     public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                         super.onScrolled(recyclerView, dx, dy);

                                         int visibleItemCount = fellowLayoutManager.getChildCount();
                                         int totalItemCount = fellowLayoutManager.getItemCount();
                                         int firstVisibleItemPosition = fellowLayoutManager.findFirstVisibleItemPosition();


                                         // isLoading blocks a second request while one is pending,
                                         // and isLastPage stops paging once the end has been
                                         // reached.
                                         if (!isLoading && !isLastPage) {
                                             // Loads more when the last visible row reaches the
                                             // end of the list. With 30 rows, 8 visible and the
                                             // first visible at 22: 8 + 22 = 30 >= 30, so page
                                             // goes from 1 to 2. The firstVisibleItemPosition > 0
                                             // test keeps a list that is still at the top, or one
                                             // with no rows (position -1), from triggering.
                                             if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition > 0) {
                                                 mSmoothProgressBar.setVisibility(View.VISIBLE);
                                                 // page is advanced before the request so the loader
                                                 // receives the new number; the failure callbacks
                                                 // undo this step.
                                                 page += 1;
                                                 isLoading = true;

                                                 if (isInFilterMode) {
                                                     loadMoreFilteredFellows(page);
                                                 } else {
                                                     loadMoreFellowData(page);
                                                 }
                                             }
                                         }
                                     }
                                 });
                             } else {
                                 generalAlertDialog.showError(getString(R.string.error_message_network_failure));
                             }
                         }

                         @Override
                         public void onFailure(Call<UsersResponseModel> call, Throwable t) {
                             // On a failed call the list area is shown, possibly empty, together
                             // with the error dialog.
                             setDataLoaded(true);
                             generalAlertDialog.showError(getString(R.string.error_server_unreachable));
                         }
                     }

        );
    }

    /**
     * Fetches the signed-in user. Retrofit gives a null body for an unsuccessful response, and
     * that leaves currentUserInfo null and the drawer header unchanged.
     */
    private void loadOwnProfile() {
        Call<UserModel> ownProfileCall = SkillTreeApplication.getSkillTreeApplication().getSkillTreeApiClient(this).getCurrentUserInfo();


        ownProfileCall.enqueue(new Callback<UserModel>() {
                                   @Override
                                   public void onResponse(Call<UserModel> call, Response<UserModel> response) {

                                       currentUserInfo = response.body();

                                       if (currentUserInfo != null) {
                                           updateNavdrawer(currentUserInfo);
                                       }
                                   }

                                   @Override
                                   public void onFailure(Call<UserModel> call, Throwable t) {
                                       generalAlertDialog.showError(getString(R.string.error_server_unreachable));
                                   }
                               }

        );

    }

    /**
     * Replaces the list with the first page of filtered results. A null body or values array
     * leaves the list empty.
     */
    private void displayFilteredUsers(UsersResponseModel users) {
        // Reset the page to 1 on each filter model
        page = 1;
        // Clearing isLastPage lets the scroll listener page through the new results even if the
        // previous listing had reached its end.
        isLastPage = false;

        // Clear the list and re-populate
        fellowsArrayList.clear();

        if (users != null && users.values != null) {
            for (UserModel userModel : users.values) {
                fellowsArrayList.add(userModel);
            }
            Collections.sort(fellowsArrayList);
        }

        // The adapter is notified even when the response was empty, so the cleared list is what
        // gets shown.
        mFellowAdapter.notifyDataSetChanged();
    }

    /**
     * Appends page pageNumber of the unfiltered active-user listing to fellowsArrayList and
     * re-sorts it.
     */
    private void loadMoreFellowData(int pageNumber) {
        Call<UsersResponseModel> moreFellows = SkillTreeApplication.getSkillTreeApplication().
                getSkillTreeApiClient(fellowListRecyclerView.getContext()).listUsers(pageNumber, limit, activeStatus);

        moreFellows.enqueue(new Callback<UsersResponseModel>() {
            @Override
            public void onResponse(Call<UsersResponseModel> call, Response<UsersResponseModel> response) {
                UsersResponseModel res = response.body();
                isLoading = false;
                // A page with values null is past the last one. A refused call has no body.
                isLastPage = res != null && res.values == null;

                if (res != null && res.values != null) {
                    for (UserModel userModel : res.values) {
                        fellowsArrayList.add(userModel);
                    }
                }

                // Sorts even when nothing was added. The adapter is read from the recycler view,
                // and it is set there because this loader runs only from the scroll listener,
                // which loadData adds after attaching mFellowAdapter.
                Collections.sort(fellowsArrayList);

                mSmoothProgressBar.setVisibility(View.GONE);
                fellowListRecyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<UsersResponseModel> call, Throwable t) {
                // The page was not loaded, so the next scroll asks for it again.
                page -= 1;
                isLoading = false;
                mSmoothProgressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getString(R.string.message_no_fellows), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * true shows the list and hides the central progress bar; false does the reverse and is used
     * while a refresh or filter request is pending.
     */
    private void setDataLoaded(Boolean dataLoaded) {

        if (dataLoaded) {
            mProgressBarView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mProgressBarView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the dialog's buttons each time it opens. setOnClickListener replaces the earlier
     * listener, so repeated opens do not stack handlers.
     */
    private void showFilterDialog() {

        //Setting cohort, location and level spinners
        final Spinner dialog_spr_level = mDialog.findViewById(R.id.dialog_spr_level);
        final Spinner dialog_spr_location = mDialog.findViewById(R.id.dialog_spr_location);
        final Spinner dialog_spr_cohort = mDialog.findViewById(R.id.dialog_spr_cohort);

        Button dialog_btn_reset = mDialog.findViewById(R.id.dialog_btn_reset);
        dialog_btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 is the "All" entry that each addXToSpinner helper puts first.
                dialog_spr_cohort.setSelection(0);
                dialog_spr_location.setSelection(0);
                dialog_spr_level.setSelection(0);

                // Leave filter mode, clear the stored selection and load the unfiltered list.
                isInFilterMode = false;
                selectedCohort = null;
                selectedLevel = null;
                selectedLocation = null;
                performPageRefresh();

                mDialog.dismiss();
            }
        });

        Button dialog_btn_apply = mDialog.findViewById(R.id.dialog_btn_apply);
        dialog_btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // a filter is present.
                isInFilterMode = true;

                // Setting cohort
                if (dialog_spr_cohort.getSelectedItemPosition() > 0) {
                    // Spinner positions are one ahead of the list indexes: position 3 maps to
                    // cohorts.get(2), the third cohort.
                    selectedCohort = cohorts.get(dialog_spr_cohort.getSelectedItemPosition() - 1).getId();
                } else {
                    // null stands for "All", and for a spinner whose list did not load (position
                    // -1), so this criterion is left out of the filter.
                    selectedCohort = null;
                }

                // Setting location
                if (dialog_spr_location.getSelectedItemPosition() > 0) {
                    selectedLocation = locations.get(dialog_spr_location.getSelectedItemPosition() - 1).getId();
                } else {
                    selectedLocation = null;
                }

                // Setting level
                if (dialog_spr_level.getSelectedItemPosition() > 0) {
                    selectedLevel = levels.get(dialog_spr_level.getSelectedItemPosition() - 1).getId();
                } else {
                    selectedLevel = null;
                }

                // The central progress indicator stays up until applyFilters' callback calls
                // setDataLoaded(true).
                setDataLoaded(false);

                // Passes the fields that were just set, so paging and refresh reuse the same
                // selection.
                applyFilters(selectedCohort, selectedLevel, selectedLocation);

                mDialog.dismiss();
            }
        });

        // Cancel only closes the dialog. The spinners keep whatever was picked, and the next apply
        // reads that.
        Button dialog_btn_cancel = mDialog.findViewById(R.id.dialog_btn_cancel);
        dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.show();

    }

    /**
     * Filters Fellows based on the criteria: level, location and cohort
     *
     * @param cohort   Fellow cohort
     * @param level    Fellow level
     * @param location Fellow location
     */
    private void applyFilters(String cohort, String level, String location) {
        // page is reset before building the request so that the first filtered page is fetched;
        // displayFilteredUsers resets it again along with isLastPage.
        page = 1;
        Call<UsersResponseModel> usersResponseModelCall = SkillTreeApplication.getSkillTreeApplication().getSkillTreeApiClient(this).
                listUsers(cohort, level, location, page, limit, activeStatus);

        usersResponseModelCall.enqueue(new Callback<UsersResponseModel>() {
            @Override
            public void onResponse(Call<UsersResponseModel> call, Response<UsersResponseModel> response) {
                UsersResponseModel res = response.body();

                // displayFilteredUsers runs even for a null body and clears the list, so a refused
                // filter request leaves an empty list plus the error.
                displayFilteredUsers(res);
                if (res == null) {
                    generalAlertDialog.showError(getString(R.string.error_message_network_failure));
                }

                setDataLoaded(true);
            }

            @Override
            public void onFailure(Call<UsersResponseModel> call, Throwable t) {
                setDataLoaded(true);
                generalAlertDialog.showError(getString(R.string.error_server_unreachable));
            }
        });
    }

    /**
     * Update the NavigationView with data from/details about the logged in user.
     */
    private void updateNavdrawer(UserModel user) {

        mNavEmail.setText(user.getEmail());
        // Glide shows the user drawable as a placeholder until the profile picture has loaded into
        // the header image.
        Glide.with(mNavProfileImage.getContext()).load(user.getPicture())
                .placeholder(R.drawable.user)
                .into(mNavProfileImage);

    }

    /**
     * Set up the navigation menu
     */
    private void setUpNavMenu() {
        // The navigation item selected listener
        mNavView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // The listener returns true for every item, including unhandled ones, and
                        // that tells NavigationView to mark the item as selected.
                        switch (menuItem.getItemId()) {
                            case R.id.nav_home:
                                mDrawer.closeDrawer(Gravity.LEFT);
                                break;
                            case R.id.nav_own_profile:
                                // Does nothing until loadOwnProfile has stored the user. The
                                // UserModel is put into the intent as an extra, so it has to be
                                // Parcelable or Serializable.
                                if (currentUserInfo != null) {
                                    Intent intent = new Intent(HomeActivity.this,
                                            ProfileActivity.class);
                                    Analytics.with(HomeActivity.this).track("Home To User's Profile Page");
                                    intent.putExtra(BUNDLE_EXTRA_FELLOW, currentUserInfo);

                                    startActivity(intent);
                                }
                                break;
                            case R.id.nav_logout:
                                TokenValidator.logOut(HomeActivity.this);
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
    }


    /**
     * Clears the list and reloads page 1: the stored filter selection in filter mode, otherwise
     * the unfiltered listing through loadData.
     */
    private void performPageRefresh() {

        // Disable the dataloaded status set screen in progress mode
        setDataLoaded(false);

        // Reset the fetching of data for the first page
        page = 1;
        isLastPage = false;
        fellowsArrayList.clear();
        // The list is emptied and the adapter notified before the request, so the old rows
        // disappear at once instead of staying until the response arrives.
        mFellowAdapter.notifyDataSetChanged();

        if (isInFilterMode) {
            applyFilters(selectedCohort, selectedLevel, selectedLocation);
        } else {
            loadData();
        }
    }

    /**
     * Uses the stored selection fields rather than parameters, so each page is fetched with the
     * criteria of the last apply or refresh.
     */
    private void loadMoreFilteredFellows(int pageNumber) {
        Call<UsersResponseModel> moreFellows = SkillTreeApplication.getSkillTreeApplication().
                getSkillTreeApiClient(this).listUsers(selectedCohort, selectedLevel, selectedLocation, pageNumber, limit, activeStatus);

        moreFellows.enqueue(new Callback<UsersResponseModel>() {
            @Override
            public void onResponse(Call<UsersResponseModel> call, Response<UsersResponseModel> response) {
                UsersResponseModel res = response.body();
                isLoading = false;
                // Uses the same end-of-list rule as loadMoreFellowData: a body with values null
                // marks the last page, while a null body does not.
                isLastPage = res != null && res.values == null;

                if (res != null && res.values != null) {
                    for (UserModel user : res.values) {
                        fellowsArrayList.add(user);
                    }
                    // Unlike loadMoreFellowData, this sorts only when values arrived.
                    Collections.sort(fellowsArrayList);
                }

                mSmoothProgressBar.setVisibility(View.GONE);
                mFellowAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<UsersResponseModel> call, Throwable t) {
                // The page was not loaded, so the next scroll asks for it again.
                page -= 1;
                isLoading = false;
                mSmoothProgressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getString(R.string.message_no_fellows), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Only fills the cache with the response's ClientModel values; clients have no spinner in the
     * filter dialog.
     */
    private void loadClientFilterOptions() {
        Call<ClientsResponseModel> clientsResponseModel = SkillTreeApplication.getSkillTreeApplication().getSkillTreeApiClient(this).getClients();
        clientsResponseModel.enqueue(new Callback<ClientsResponseModel>() {
            @Override
            public void onResponse(Call<ClientsResponseModel> call, Response<ClientsResponseModel> response) {
                ClientsResponseModel res = response.body();

                // A null body, which Retrofit gives for unsuccessful responses, leaves nothing
                // cached here.
                if (res != null) {
                    List<Client> temp = new ArrayList<>();
                    for (ClientModel clientModel : res.values) {
                        Client client = new Client();
                        client.setId(clientModel.getId());
                        client.setName(clientModel.getName());
                        temp.add(client);
                    }

                    Cache.cacheClients(res.values);
                }
            }

            @Override
            public void onFailure(Call<ClientsResponseModel> call, Throwable t) {
                generalAlertDialog.showError(getString(R.string.error_server_unreachable));
            }
        });
    }

    /**
     * Converts each CohortModel into a Cohort for the spinner, while Cache.cacheCohorts receives
     * the network models themselves. A later loadFilters takes the cache branch whenever
     * Cache.hasCachedCohorts reports them.
     */
    private void loadCohortFilterOptions() {
        //get cohorts
        Call<CohortsResponseModel> cohortsResponseModelCall = SkillTreeApplication.getSkillTreeApplication().
                getSkillTreeApiClient(this).getCohorts();

        cohortsResponseModelCall.enqueue(new Callback<CohortsResponseModel>() {
            @Override
            public void onResponse(Call<CohortsResponseModel> call, Response<CohortsResponseModel> response) {
                CohortsResponseModel res = response.body();

                if (res != null) {
                    List<Cohort> temp = new ArrayList<>();
                    for (CohortModel cohortModel : res.values) {
                        Cohort cohort = new Cohort();
                        cohort.setId(cohortModel.getId());
                        cohort.setName(cohortModel.getName());
                        temp.add(cohort);
                    }

                    addCohortsToSpinner(temp);

                    Cache.cacheCohorts(res.values);
                }

            }

            @Override
            public void onFailure(Call<CohortsResponseModel> call, Throwable t) {
                generalAlertDialog.showError(getString(R.string.error_server_unreachable));
            }
        });
    }

    private void loadLevelFilterOptions() {
        //get levels
        Call<LevelsResponseModel> levelsResponseModelCall = SkillTreeApplication.getSkillTreeApplication().
                getSkillTreeApiClient(this).getLevels();

        levelsResponseModelCall.enqueue(new Callback<LevelsResponseModel>() {
            @Override
            public void onResponse(Call<LevelsResponseModel> call, Response<LevelsResponseModel> response) {
                LevelsResponseModel res = response.body();

                if (res != null) {
                    List<Level> temp = new ArrayList<>();
                    for (LevelModel levelModel : res.values) {
                        Level level = new Level();
                        level.setId(levelModel.getId());
                        level.setName(levelModel.getName());
                        // Levels also carry a rank, which cohorts and locations do not.
                        level.setRank(levelModel.getRank());
                        temp.add(level);
                    }

                    addLevelsToSpinner(temp);

                    Cache.cacheLevels(res.values);

                }

            }

            @Override
            public void onFailure(Call<LevelsResponseModel> call, Throwable t) {
                generalAlertDialog.showError(getString(R.string.error_server_unreachable));
            }
        });
    }

    private void loadLocationFilterOptions() {
        //get locations
        Call<LocationsResponseModel> locationsResponseModelCall = SkillTreeApplication.getSkillTreeApplication().
                getSkillTreeApiClient(this).getLocations();

        locationsResponseModelCall.enqueue(new Callback<LocationsResponseModel>() {
            @Override
            public void onResponse(Call<LocationsResponseModel> call, Response<LocationsResponseModel> response) {
                LocationsResponseModel res = response.body();

                if (res != null) {
                    List<Location> temp = new ArrayList<>();
                    for (LocationModel locationModel : res.values) {
                        Location location = new Location();
                        location.setId(locationModel.getId());
                        location.setName(locationModel.getName());
                        temp.add(location);
                    }

                    addLocationsToSpinner(temp);

                    Cache.cacheLocations(res.values);
                }
            }

            @Override
            public void onFailure(Call<LocationsResponseModel> call, Throwable t) {
                generalAlertDialog.showError(getString(R.string.error_server_unreachable));
            }
        });
    }

    /**
     * Placement statuses are only cached; nothing in this activity shows them.
     */
    private void loadPlacementStatusFilterOptions() {
        Call<PlacementStatusResponseModel> placementStatusCall = SkillTreeApplication.getSkillTreeApplication()
                .getSkillTreeApiClient(this).getPlacementStatuses();

        placementStatusCall.enqueue(new Callback<PlacementStatusResponseModel>() {
            @Override
            public void onResponse(Call<PlacementStatusResponseModel> call, Response<PlacementStatusResponseModel> response) {

                PlacementStatusResponseModel res = response.body();

                if (res != null) {
                    Cache.cachePlacementStatuses(res.values);
                }
            }

            @Override
            public void onFailure(Call<PlacementStatusResponseModel> call, Throwable t) {
                generalAlertDialog.showError(getString(R.string.error_server_unreachable));
            }
        });
    }

    private void addCohortsToSpinner(List<Cohort> cohortList) {
        // Keep reference to the original cohort list for use when applying the filter.
        cohorts = cohortList;

        // Builds the names with "All" at position 0, followed by each cohort in list order. The
        // apply handler's position - 1 lookup depends on that order.
        Spinner spinner = mDialog.findViewById(R.id.dialog_spr_cohort);
        List<String> cohortNameList = new ArrayList<>();

        // Add so that the first item is selected by default
        cohortNameList.add("All");
        for (Cohort cohort : cohortList) {
            cohortNameList.add(cohort.getName());
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, cohortNameList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
    }

    private void addLevelsToSpinner(List<Level> levelList) {
        // Keep reference to the original levels list for use when applying the filter.
        levels = levelList;
        // Uses the same layout as the cohort spinner: "All" first, then each level name in list
        // order, matching the index - 1 lookup on apply.
        Spinner spinner = mDialog.findViewById(R.id.dialog_spr_level);

        List<String> levelNameList = new ArrayList<>();

        // Add so that the first item is selected by default
        levelNameList.add("All");
        for (Level level : levelList) {
            levelNameList.add(level.getName());
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, levelNameList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
    }

    private void addLocationsToSpinner(List<Location> locationList) {
        // Keep reference to the original locations list for use when applying the filter.
        locations = locationList;
        // Uses the same layout as the cohort spinner: "All" first, then each location name in list
        // order, matching the index - 1 lookup on apply.
        Spinner spinner = mDialog.findViewById(R.id.dialog_spr_location);

        List<String> locationNameList = new ArrayList<>();

        // Add so that the first item is selected by default
        locationNameList.add("All");
        for (Location location : locationList) {
            locationNameList.add(location.getName());
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, locationNameList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);

        // Only this helper enables the apply button, so it becomes usable once the locations have
        // been loaded from the cache or the network.
        Button applyBtn = mDialog.findViewById(R.id.dialog_btn_apply);
        applyBtn.setEnabled(true);
    }

    /**
     * Orders users by the natural ordering of their ids using compareTo, so both ids must be
     * non-null. The Collections.sort calls in this class use UserModel's own ordering, not this
     * comparator.
     */
    class UserIdCompare implements Comparator<UserModel> {

        @Override
        public int compare(UserModel o1, UserModel o2) {
            return o1.getId().compareTo(o2.getId());
        }
    }
}
