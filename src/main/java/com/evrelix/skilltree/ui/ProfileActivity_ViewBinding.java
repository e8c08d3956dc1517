/*
 * Connects a ProfileActivity to the views and integer values its profile screen needs, and later
 * releases those views. The constructor looks up each view by id under the given root view, checks
 * it is of the expected type, and stores it in the matching activity field. It then reads four
 * integer resources through the root view's Resources. unbind clears the view fields and the held
 * target, so it can run only once after construction: a second call throws. The integer fields are
 * not reset by unbind and keep the values read here.
 */
package com.evrelix.skilltree.ui;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evrelix.skilltree.R;

/**
 * The type parameter accepts ProfileActivity or any subclass, so one binder serves the class
 * hierarchy and the fields are written through the typed target.
 */
public class ProfileActivity_ViewBinding<T extends ProfileActivity> implements Unbinder {
  /**
   * Holds the bound activity from construction until unbind; a null value is how unbind recognises
   * bindings that were already cleared.
   */
  protected T target;

  /**
   * Must run on the UI thread. Every lookup is required: if an id is missing under source or the
   * view has another type, Butter Knife's Utils fails with an exception that quotes the field
   * description passed as the third argument.
   */
  @UiThread
  public ProfileActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each id must exist in the view tree under source, so the activity's layout has to be
    // inflated before this constructor runs.
    target.imageViewExpandedImage = Utils.findRequiredViewAsType(source, R.id.iv_expanded_image, "field 'imageViewExpandedImage'", ImageView.class);
    target.cImageViewProfilePhoto = Utils.findRequiredViewAsType(source, R.id.civ_profile_photo, "field 'cImageViewProfilePhoto'", ImageView.class);
    target.relativeViewImageLayout = Utils.findRequiredViewAsType(source, R.id.rl_image_layout, "field 'relativeViewImageLayout'", RelativeLayout.class);
    target.textViewProfileName = Utils.findRequiredViewAsType(source, R.id.tx_profile_name, "field 'textViewProfileName'", TextView.class);
    target.textViewBio = Utils.findRequiredViewAsType(source, R.id.tx_bio, "field 'textViewBio'", TextView.class);
    target.textViewProgress = Utils.findRequiredViewAsType(source, R.id.tx_progress, "field 'textViewProgress'", TextView.class);
    target.textViewLevel = Utils.findRequiredViewAsType(source, R.id.tx_cohort_level, "field 'textViewLevel'", TextView.class);
    target.textViewKnownAs = Utils.findRequiredViewAsType(source, R.id.tx_known_as, "field 'textViewKnownAs'", TextView.class);
    target.profileToolbar = Utils.findRequiredViewAsType(source, R.id.tb_toolbar, "field 'profileToolbar'", Toolbar.class);
    target.textViewEmailAddress = Utils.findRequiredViewAsType(source, R.id.tx_email_address, "field 'textViewEmailAddress'", TextView.class);
    target.textViewContactAddress = Utils.findRequiredViewAsType(source, R.id.tx_contact_address, "field 'textViewContactAddress'", TextView.class);
    target.textViewLocation = Utils.findRequiredViewAsType(source, R.id.tx_location, "field 'textViewLocation'", TextView.class);
    target.textViewSlogan = Utils.findRequiredViewAsType(source, R.id.tx_slogan, "field 'textViewSlogan'", TextView.class);
    target.textViewSlackHandle = Utils.findRequiredViewAsType(source, R.id.tx_slack, "field 'textViewSlackHandle'", TextView.class);
    target.textViewSeeMore = Utils.findRequiredViewAsType(source, R.id.see_more, "field 'textViewSeeMore'", TextView.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.main_collapsing, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.main_appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.cardViewBioCard = Utils.findRequiredViewAsType(source, R.id.cv_bio_card, "field 'cardViewBioCard'", CardView.class);
    target.cardViewEngagementCard = Utils.findRequiredViewAsType(source, R.id.cv_engagement_card, "field 'cardViewEngagementCard'", CardView.class);
    target.cardViewContactCard = Utils.findRequiredViewAsType(source, R.id.cv_contact_card, "field 'cardViewContactCard'", CardView.class);
    target.linearLayoutContactPhoneNumber = Utils.findRequiredViewAsType(source, R.id.ll_contact_phone_number, "field 'linearLayoutContactPhoneNumber'", LinearLayout.class);
    target.engagementListRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_item_list, "field 'engagementListRecyclerView'", RecyclerView.class);

    // Resources come from the root view's context; the values are read once here, so the fields
    // hold whatever the integer resources resolve to for the configuration at bind time.
    Resources res = source.getResources();
    target.maxBioLines = res.getInteger(R.integer.bio_max_lines);
    target.minBioLines = res.getInteger(R.integer.bio_min_lines);
    target.zero = res.getInteger(R.integer.zero);
    target.minus_one = res.getInteger(R.integer.minus_one);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The null check depends on this.target being set to null at the end of this method, so a
    // repeated unbind fails at once instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every view field bound in the constructor is set to null here, so after unbind the activity
    // no longer holds references to its views.
    target.imageViewExpandedImage = null;
    target.cImageViewProfilePhoto = null;
    target.relativeViewImageLayout = null;
    target.textViewProfileName = null;
    target.textViewBio = null;
    target.textViewProgress = null;
    target.textViewLevel = null;
    target.textViewKnownAs = null;
    target.profileToolbar = null;
    target.textViewEmailAddress = null;
    target.textViewContactAddress = null;
    target.textViewLocation = null;
    target.textViewSlogan = null;
    target.textViewSlackHandle = null;
    target.textViewSeeMore = null;
    target.collapsingToolbarLayout = null;
    target.appBarLayout = null;
    target.cardViewBioCard = null;
    target.cardViewEngagementCard = null;
    target.cardViewContactCard = null;
    target.linearLayoutContactPhoneNumber = null;
    target.engagementListRecyclerView = null;

    this.target = null;
  }
}
