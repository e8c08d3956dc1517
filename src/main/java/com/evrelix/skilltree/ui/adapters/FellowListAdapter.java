package com.evrelix.skilltree.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrelix.skilltree.R;
import com.evrelix.skilltree.network.model.UserModel;
import com.evrelix.skilltree.ui.ProfileActivity;
import com.evrelix.skilltree.util.StringUtils;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Shows a list of fellows in a RecyclerView, one card per UserModel with photo, name, level and
 * progress text, organisation and a progress bar. onCreateViewHolder inflates the item_fellow row
 * and captures the parent's context together with the extra key read from resources.
 * onBindViewHolder uses both of these values for the click handler that opens ProfileActivity with
 * the fellow attached. Binding always follows holder creation, so the context and key are set
 * before any click handler can fire. The adapter keeps the caller's list, not a copy.
 */
public class FellowListAdapter extends RecyclerView.Adapter<FellowListAdapter.ViewHolder> {

  /**
   * The list passed to the constructor; both row count and row data read it directly, so caller
   * changes show only after the adapter is notified.
   */
  private List<UserModel> mFellow;

  /**
   * Intent extra key loaded from the intent_extra_fellow string resource in onCreateViewHolder; it
   * stays null until the first holder is created.
   */
  private String BUNDLE_EXTRA_FELLOW;

  private Context mContext;

  public FellowListAdapter(List<UserModel> fellows) {
    mFellow = fellows;
  }

  @Override
  public FellowListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Each new holder overwrites the shared context with the parent's context, which every click
    // handler then uses to start ProfileActivity.
    mContext = parent.getContext();

    BUNDLE_EXTRA_FELLOW = mContext.getResources().getString(R.string.intent_extra_fellow);

    // attachToRoot is false because RecyclerView adds the row to the parent itself.
    View fellowView = LayoutInflater.from(mContext).inflate(R.layout.item_fellow, parent, false);

    return new FellowListAdapter.ViewHolder(fellowView);
  }

  @Override
  public void onBindViewHolder(FellowListAdapter.ViewHolder viewHolder, int position) {

    // Declared final so the click listener set below keeps this fellow; rebinding the holder
    // replaces the listener with one for the new fellow.
    final UserModel fellow = mFellow.get(position);

    // Loading fellow image
    Glide.with(viewHolder.fellowImageView.getContext())
        .load(StringUtils.formatFellowImageUrl(fellow.getPicture()))
        .into(viewHolder.fellowImageView);

    // Set fellow Name
    viewHolder.nameTextView.setText(fellow.getName());

    // Set Fellow Level
    if (fellow.getLevel() != null) {
      // Only the first space-separated word of the level name is shown, followed by the formatted
      // progress and a percent sign. For example, a level named "Senior Fellow" shows as "Senior -
      // " followed by the formatted progress and "%".
      viewHolder.levelTextView.setText(
          fellow.getLevel().getName().split(" ")[0] + " - " + StringUtils.formatProgress(fellow.getProgress()) + "%"
      );
    } else {
      // A fellow without a level gets the fellow_level string resource instead.
      viewHolder.levelTextView.setText(R.string.fellow_level);
    }

    // Set Fellow Organisation
    if (fellow.getOrganisation() != null) {
      viewHolder.orgTextView.setText(fellow.getOrganisation().getName());
    } else {
      // The organisation text is cleared explicitly so a recycled row does not keep the previous
      // fellow's organisation.
      viewHolder.orgTextView.setText("");
    }

    // Set Fellow ProgressBar progress
    viewHolder.fellowProgressBar.setProgress((int) fellow.getProgress());

    // Setup a clickListener to take the user to their profile when the card is clicked
    viewHolder.view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The fellow is sent under the resource key read in onCreateViewHolder, and the activity
        // starts from the captured parent context.
        Intent intent = new Intent(mContext, ProfileActivity.class);
        intent.putExtra(BUNDLE_EXTRA_FELLOW, fellow);
        mContext.startActivity(intent);
      }
    });
  }

  @Override
  public int getItemCount() {
    return mFellow.size();
  }

  /**
   * Its fields are filled by ButterKnife.bind, and view keeps the whole row so onBindViewHolder
   * can attach the click listener to it.
   */
  static class ViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.item_fellow_name)
    TextView nameTextView;

    @BindView(R.id.item_fellow_lvl)
    TextView levelTextView;

    @BindView(R.id.item_fellow_org)
    TextView orgTextView;

    @BindView(R.id.img_fellow)
    CircleImageView fellowImageView;

    @BindView(R.id.progressBar_fellow)
    ProgressBar fellowProgressBar;

    View view;

    ViewHolder(View view) {
      super(view);
      // Binding happens in the constructor, so every annotated field is set before
      // onBindViewHolder runs.
      ButterKnife.bind(this, view);
      this.view = view;
    }
  }

}
