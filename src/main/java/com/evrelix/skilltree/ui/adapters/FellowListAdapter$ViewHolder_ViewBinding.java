/*
 * Connects the five views of a fellow row to a FellowListAdapter.ViewHolder and releases them on
 * unbind. Butter Knife reaches this constructor through the ButterKnife.bind call in the
 * ViewHolder's constructor. Each view is looked up by id under the row view and must exist with
 * the stated type. unbind nulls the fields and the target, so a second call throws.
 */
package com.evrelix.skilltree.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evrelix.skilltree.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class FellowListAdapter$ViewHolder_ViewBinding<T extends FellowListAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public FellowListAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // These ids come from the item_fellow row layout; a missing id or a view of another type makes
    // the lookup throw with the quoted field name.
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.item_fellow_name, "field 'nameTextView'", TextView.class);
    target.levelTextView = Utils.findRequiredViewAsType(source, R.id.item_fellow_lvl, "field 'levelTextView'", TextView.class);
    target.orgTextView = Utils.findRequiredViewAsType(source, R.id.item_fellow_org, "field 'orgTextView'", TextView.class);
    target.fellowImageView = Utils.findRequiredViewAsType(source, R.id.img_fellow, "field 'fellowImageView'", CircleImageView.class);
    target.fellowProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar_fellow, "field 'fellowProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; clearing this.target at the end makes that check
    // work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nameTextView = null;
    target.levelTextView = null;
    target.orgTextView = null;
    target.fellowImageView = null;
    target.fellowProgressBar = null;

    this.target = null;
  }
}
