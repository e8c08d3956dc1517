/*
 * Shows one fellow's profile, taken as a serialized UserModel from the launching intent. onCreate
 * binds the views, logs a profile-opened analytics event, and sets up the collapsing toolbar
 * title, the photo overlay and the bio toggle. It then fills the screen through updateUI. updateUI
 * sets only the fields the model provides. When the user holds the role whose id is in
 * HomeActivity.fellowRoleId, it calls loadEngagement, which fetches that fellow's placements
 * asynchronously and fills the engagement list and card once they arrive. The options menu offers
 * logout through TokenValidator.
 */
package com.evrelix.skilltree.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindInt;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrelix.skilltree.R;
import com.evrelix.skilltree.SkillTreeApplication;
import com.evrelix.skilltree.authentication.TokenValidator;
import com.evrelix.skilltree.network.model.EngagementHistoryModel;
import com.evrelix.skilltree.network.model.EngagementModel;
import com.evrelix.skilltree.network.model.RoleModel;
import com.evrelix.skilltree.network.model.UserModel;
import com.evrelix.skilltree.ui.adapters.EngagementListAdapter;
import com.evrelix.skilltree.ui.views.dialog.GeneralAlertDialog;
import com.evrelix.skilltree.ui.views.util.AnimationUtil;
import com.evrelix.skilltree.util.StringUtils;
import com.bumptech.glide.Glide;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * This activity houses the profile information of a fellow
 */

public class ProfileActivity extends AppCompatActivity implements AnimationUtil.AnimationListener {

    /**
     * Intent extra key, filled from a string resource in onCreate; it holds null until then.
     */
    private String BUNDLE_EXTRA_FELLOW;

    @BindView(R.id.cv_bio_card)
    CardView cardViewBioCard;
    @BindView(R.id.cv_engagement_card)
    CardView cardViewEngagementCard;
    @BindView(R.id.cv_contact_card)
    CardView cardViewContactCard;
    @BindView(R.id.rl_image_layout)
    RelativeLayout relativeViewImageLayout;
    @BindView(R.id.civ_profile_photo)
    ImageView cImageViewProfilePhoto;
    @BindView(R.id.iv_expanded_image)
    ImageView imageViewExpandedImage;
    @BindView(R.id.tx_bio)
    TextView textViewBio;
    @BindView(R.id.tx_contact_address)
    TextView textViewContactAddress;
    @BindView(R.id.tx_profile_name)
    TextView textViewProfileName;
    @BindView(R.id.tx_slogan)
    TextView textViewSlogan;
    @BindView(R.id.tx_location)
    TextView textViewLocation;
    @BindView(R.id.tx_known_as)
    TextView textViewKnownAs;
    @BindView(R.id.tx_cohort_level)
    TextView textViewLevel;
    @BindView(R.id.tx_email_address)
    TextView textViewEmailAddress;
    @BindView(R.id.tx_slack)
    TextView textViewSlackHandle;
    @BindView(R.id.tx_progress)
    TextView textViewProgress;
    @BindView(R.id.ll_contact_phone_number)
    LinearLayout linearLayoutContactPhoneNumber;
    @BindView(R.id.tb_toolbar)
    Toolbar profileToolbar;
    @BindView(R.id.main_appbar)
    AppBarLayout appBarLayout;
    @BindView(R.id.main_collapsing)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.rv_item_list)
    RecyclerView engagementListRecyclerView;
    @BindView(R.id.see_more)
    TextView textViewSeeMore;
    /**
     * Bio line limits for the two states of the see more toggle.
     */
    @BindInt(R.integer.bio_min_lines)
    int minBioLines;
    @BindInt(R.integer.bio_max_lines)
    int maxBioLines;
    /**
     * Bound integer resources used as comparison values in the toolbar listener and in the
     * engagement size check.
     */
    @BindInt(R.integer.zero)
    int zero;
    @BindInt(R.integer.minus_one)
    int minus_one;
    EngagementListAdapter mEngagementListAdapter;

    /**
     * Replaced with a new list each time a response carries non-null values, and left as is
     * otherwise.
     */
    public ArrayList<EngagementHistoryModel> engagementHistoryArrayList;

    private GeneralAlertDialog generalAlertDialog;
    /**
     * Formatted picture URL set by updateUI; it stays null when the fellow has no usable picture,
     * and the photo click loads whatever it holds at that moment.
     */
    private String fellowImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);
        Timber.plant(new Timber.DebugTree());

        // Must run before getSerializableExtra below, which reads the fellow under this key.
        BUNDLE_EXTRA_FELLOW = getString(R.string.intent_extra_fellow);

        generalAlertDialog = new GeneralAlertDialog(this);

        // Gets the user information form the intent
        final Intent intent = getIntent();
        // currentFellow is final so the anonymous toolbar listener can read its name for the
        // collapsed title.
        final UserModel currentFellow = (UserModel) intent.getSerializableExtra(BUNDLE_EXTRA_FELLOW);

        //Tracks which user is viewed by the fellow at what time
        Analytics.with(this).track(getString(R.string.profile_opened), new Properties()
                .putCategory("release")
                .putValue(getString(R.string.viewed_fellow_id), currentFellow.getId())
                .putValue(getString(R.string.timestamp), Calendar.getInstance().getTime().toLocaleString()));

        // The toolbar becomes the action bar and its title is cleared, so the only title shown is
        // the one the collapsing layout sets.
        setSupportActionBar(profileToolbar);
        setTitle(null);

        // Shows the up arrow; onOptionsItemSelected has no case for it, so it goes to the
        // superclass handling.
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Allows to hide the collapsing bar when scrolled in order to
        // show the toolbar
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // State kept across callbacks by this one listener: whether the name title is showing,
            // and the cached total scroll range.
            boolean isShow = false;
            // minus_one marks the range as not yet read; it is fetched on the first callback and
            // kept after that.
            int scrollRange = minus_one;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Sets scroll range only when it's not set already
                if (scrollRange == minus_one) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // AppBarLayout reports verticalOffset from 0 when fully expanded down to minus the
                // total scroll range when fully collapsed. For a range of 300 and an offset of
                // -300 the sum is 0, and the title branch runs when that sum equals the bound zero
                // value.
                if (scrollRange + verticalOffset == zero) {

                    // Sets the profile name in the Toolbar when collapsed
                    collapsingToolbarLayout.setTitle(currentFellow.getName());
                    // isShow lets the else branch reset the title to a blank only once after
                    // leaving the collapsed state, not on every scroll callback.
                    isShow = true;
                } else if (isShow) {

                    // Sets empty when not expanded
                    collapsingToolbarLayout.setTitle(" ");
                    isShow = false;
                }
            }
        });

        // Runs before the layout manager is set further down. This works because loadEngagement
        // only enqueues, and Retrofit on Android delivers the response on the main thread after
        // onCreate has returned.
        updateUI(currentFellow);

        // Hides the imageViewExpandedImage view on click
        imageViewExpandedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the enlarged image fades the whole overlay layout out again.
                AnimationUtil.fadeOutView(relativeViewImageLayout, AnimationUtil.ANIMATION_DURATION_MEDIUM);
            }
        });

        // Displays the user image profile in fullscreen
        cImageViewProfilePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap on the thumbnail reloads the current fellowImageUrl into the large
                // view, then fades the overlay in.
                Glide.with(imageViewExpandedImage.getContext())
                        .load(fellowImageUrl)
                        .into(imageViewExpandedImage);

                AnimationUtil.fadeInView(relativeViewImageLayout, AnimationUtil.ANIMATION_DURATION_MEDIUM);
            }
        });

        final LinearLayoutManager engagementLayoutManager = new LinearLayoutManager(getApplicationContext());
        engagementListRecyclerView.setLayoutManager(engagementLayoutManager);

        // Toggles the bio between showing more and fewer lines
        textViewSeeMore.setOnClickListener(new View.OnClickListener() {
            // Per-listener state: true means the next tap expands the bio to maxBioLines, false
            // means it shrinks it back to minBioLines.
            Boolean toggleToShowMore = true;

            @Override
            public void onClick(View view) {
                if (toggleToShowMore) {
                    textViewBio.setMaxLines(maxBioLines);
                    textViewSeeMore.setText(getText(R.string.text_see_less));
                    toggleToShowMore = false;
                } else {
                    textViewBio.setMaxLines(minBioLines);
                    textViewSeeMore.setText(getText(R.string.text_see_more));
                    toggleToShowMore = true;
                }
            }
        });
    }

    /**
     * Returning true shows the inflated profile menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.profile_logout:
                // Logout is handled by TokenValidator, and returning true marks the item as
                // consumed.
                TokenValidator.logOut(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Updates the UI when there is available information to be populates
     *
     * @param fellow The fellow Profile information.
     */
    private void updateUI(UserModel fellow) {
        // Each block below writes a view only when the model provides the value, so views keep
        // their layout state for absent data. Text values also pass StringUtils.isAvailable, while
        // level and location are only null-checked before getName is read.
        final Context contextBase = getBaseContext();
        final Resources resources = contextBase.getResources();

        // Update image
        if ((fellow.getPicture() != null) && StringUtils.isAvailable(fellow.getPicture())) {
            // The raw picture value is formatted into a URL and kept in fellowImageUrl for the
            // full-screen view.
            fellowImageUrl = StringUtils.formatFellowImageUrl(fellow.getPicture());
            Glide.with(cImageViewProfilePhoto.getContext())
                    .load(fellowImageUrl)
                    .into(cImageViewProfilePhoto);
        }
        // Update name
        if ((fellow.getName() != null) && StringUtils.isAvailable(fellow.getName())) {
            textViewProfileName.setText(fellow.getName());
        }
        // Update bio
        if ((fellow.getBio() != null) && StringUtils.isAvailable(fellow.getBio())) {
            textViewBio.setText(fellow.getBio());
            // The bio card is made visible only here, when a bio exists.
            cardViewBioCard.setVisibility(View.VISIBLE);
        }
        // Update progress
        if (StringUtils.isAvailable(String.valueOf(fellow.getProgress()))) {
            // The progress value is turned into a String for the availability check and formatted
            // by StringUtils.formatProgress for display.
            textViewProgress.setText(resources
                    .getString(R.string.text_progress_string, StringUtils.formatProgress(fellow.getProgress())));
        }
        // Update knownAs
        if ((fellow.getKnownAs() != null) && StringUtils.isAvailable(fellow.getKnownAs())) {
            textViewKnownAs.setText(resources.getString(R.string.text_aka_string, fellow.getKnownAs()));
        }
        // Update level
        if (fellow.getLevel() != null) {
            textViewLevel.setText(resources.getString(R.string.text_level_string, fellow.getLevel().getName()));
        }
        // Update email
        if ((fellow.getEmail() != null) && StringUtils.isAvailable(fellow.getEmail())) {
            textViewEmailAddress.setText(fellow.getEmail());
        }
        // Update phone number
        if ((fellow.getPhoneNumber() != null) && StringUtils.isAvailable(fellow.getPhoneNumber())) {
            textViewContactAddress.setText(fellow.getPhoneNumber());
            // The phone row is made visible only when a number exists.
            linearLayoutContactPhoneNumber.setVisibility(View.VISIBLE);
        }
        // Update slogan
        if ((fellow.getSlogan() != null) && StringUtils.isAvailable(fellow.getSlogan())) {
            textViewSlogan.setText(fellow.getSlogan());
        }
        // Update location
        if (fellow.getLocation() != null) {
            textViewLocation.setText(fellow.getLocation().getName());
        }
        // Update slack
        if ((fellow.getSlack() != null) && StringUtils.isAvailable(fellow.getSlack())) {
            textViewSlackHandle.setText(resources.getString(R.string.text_slack_string, fellow.getSlack()));
        }
        // Loads the engagement history when the viewed user has the fellow role
        if (fellow.getRoles() != null) {
            // Static value held by HomeActivity; a role matches only when HomeActivity has set it
            // to that role's id.
            String fellowRoleId = HomeActivity.fellowRoleId;
            for (RoleModel role : fellow.getRoles()) {
                // There is no break, so each matching role entry starts its own request; a list
                // naming the fellow role twice fetches twice.
                if (role.getId().equals(fellowRoleId)) {
                    loadEngagement(fellow.getId());
                }
            }
        }
    }

    /**
     * The animation callbacks take no action and return false.
     */
    @Override
    public boolean onAnimationStart(View view) {
        return false;
    }

    @Override
    public boolean onAnimationEnd(View view) {
        return false;
    }

    @Override
    public boolean onAnimationCancel(View view) {
        return false;
    }

    /**
     * Method to load the engagement model from the server that will be used to populate data
     *
     * @param fellowId The id of the fellow whose profile is shown
     */
    public void loadEngagement(String fellowId) {
        // Builds the placements call through the application's API client for this context;
        // enqueue runs it off the main thread.
        Call<EngagementModel> call = SkillTreeApplication.getSkillTreeApplication().getSkillTreeApiClient(this).getEngagementHistory(fellowId);

        call.enqueue(new Callback<EngagementModel>() {
            @Override
            public void onFailure(Call<EngagementModel> call, Throwable t) {
                // Transport failures, such as no network, show the server unreachable dialog; HTTP
                // error codes arrive in onResponse instead.
                generalAlertDialog.showError(getString(R.string.error_server_unreachable));
            }

            @Override
            public void onResponse(Call<EngagementModel> call, Response<EngagementModel> response) {

                // Checks for successful response
                if (response.isSuccessful()) {
                    // A 2xx response can still have a null body, so the body and its values are
                    // checked before copying.
                    if (response.body() != null) {
                        EngagementModel res = response.body();

                        if (res.values != null) {
                            Timber.d(res.values.toString());
                            // A fresh list is built per response. When values is null, the earlier
                            // list in the field is kept and is the one the check below uses.
                            engagementHistoryArrayList = new ArrayList<EngagementHistoryModel>();
                            for (EngagementHistoryModel engagementHistoryModel : res.values) {
                                engagementHistoryArrayList.add(engagementHistoryModel);
                            }
                        }
                    }
                    // Populates the Recycler view with the data when it's loaded
                    if (engagementHistoryArrayList != null && engagementHistoryArrayList.size() > zero) {
                        // The adapter and card are set up only when the list size is above the
                        // bound zero value; otherwise the card keeps the visibility the layout
                        // gives it.
                        mEngagementListAdapter = new EngagementListAdapter(engagementHistoryArrayList);
                        engagementListRecyclerView.setAdapter(mEngagementListAdapter);
                        cardViewEngagementCard.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A non-2xx reply is only logged, and no error is shown to the user.
                    Timber.d(getString(R.string.log_no_engagement));
                }
            }
        });
    }
}
