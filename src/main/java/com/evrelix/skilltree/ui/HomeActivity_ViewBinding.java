/*
 * Wires the views of an inflated HomeActivity layout into the activity's fields and later clears
 * them. The constructor looks each view up by id under source and casts it to the field's type.
 * findRequiredViewAsType throws IllegalStateException when an id is missing or the view has
 * another type, and the description string names the field in that message. unbind nulls the same
 * six fields and the target, so it may run only once per binding.
 */
package com.evrelix.skilltree.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evrelix.skilltree.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class HomeActivity_ViewBinding<T extends HomeActivity> implements Unbinder {
  protected T target;

  @UiThread
  public HomeActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.fellowListRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_item_list, "field 'fellowListRecyclerView'", RecyclerView.class);
    target.mSmoothProgressBar = Utils.findRequiredViewAsType(source, R.id.load_progress, "field 'mSmoothProgressBar'", SmoothProgressBar.class);
    target.mDrawer = Utils.findRequiredViewAsType(source, R.id.dl_drawer_layout, "field 'mDrawer'", DrawerLayout.class);
    target.mNavView = Utils.findRequiredViewAsType(source, R.id.nv_nav_view, "field 'mNavView'", NavigationView.class);
    target.mProgressBarView = Utils.findRequiredViewAsType(source, R.id.progress_bar_home, "field 'mProgressBarView'", ProgressBar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.rl_list_fellows, "field 'mListView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call becomes an explicit error instead
    // of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.fellowListRecyclerView = null;
    target.mSmoothProgressBar = null;
    target.mDrawer = null;
    target.mNavView = null;
    target.mProgressBarView = null;
    target.mListView = null;

    this.target = null;
  }
}
