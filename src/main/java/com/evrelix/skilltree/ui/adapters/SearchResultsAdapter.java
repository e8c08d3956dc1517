package com.evrelix.skilltree.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrelix.skilltree.R;
import com.evrelix.skilltree.network.model.UserModel;
import com.evrelix.skilltree.ui.ProfileActivity;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Shows fellow search results in a list, reusing the item_fellow row layout that the RecyclerView
 * fellow list also uses. getView recycles rows through a holder stored in the view's tag. It then
 * fills in the photo, name, level line, organisation and progress bar from the UserModel at that
 * position. Tapping a row opens ProfileActivity with the fellow under the key "fellow". The photo
 * URL is shortened here before loading, and the progress in the level line is printed as a
 * truncated whole number.
 */
public class SearchResultsAdapter extends BaseAdapter{

  /**
   * The caller's list, held by reference and read on every count and row request.
   */
  private ArrayList<UserModel> searchResults;
  private LayoutInflater inflater;

  public SearchResultsAdapter(Context context, ArrayList<UserModel> searchResults) {
    inflater = LayoutInflater.from(context);
    this.searchResults = searchResults;
  }

  @Override
  public int getCount() {
    return searchResults.size();
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  /**
   * The return type narrows Object to UserModel, so callers get the fellow without casting.
   */
  @Override
  public UserModel getItem(int i) {
    return searchResults.get(i);
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {

    // Final so the click listener created below keeps this row's fellow.
    final UserModel fellow = searchResults.get(i);

    SearchResultsViewHolder holder;

    // if the view is not already created, instantiate a new one.
    if (view == null) {
      view = inflater.inflate(R.layout.item_fellow, viewGroup, false);
      holder = new SearchResultsViewHolder(view);
      view.setTag(holder);
    } else {
      holder = (SearchResultsViewHolder) view.getTag();
    }

    // Loading fellow image
    String imageUrl;
    // A picture URL containing "sz=" is cut at the first '?', dropping the whole query string. For
    // example, "a/p.jpg?sz=50" loads as "a/p.jpg", while a URL without "sz=" loads unchanged.
    if (fellow.getPicture().contains("sz=")){
      imageUrl = fellow.getPicture().substring(0, fellow.getPicture().indexOf('?'));
    } else {
      imageUrl = fellow.getPicture();
    }
    Glide.with(holder.fellowImageView.getContext())
        .load(imageUrl)
        .into(holder.fellowImageView);

    // Set fellow Name
    holder.nameTextView.setText(fellow.getName());

    // Set Fellow Level
    if (fellow.getLevel() != null) {
      // The line shows the first word of the level name and the progress truncated toward zero.
      // For example, level "Senior Fellow" with progress 57.8 shows "Senior - 57%".
      holder.levelTextView.setText(
          fellow.getLevel().getName().split(" ")[0] + " - " + String.valueOf(
              (int) fellow.getProgress()) + "%"
      );
    } else {
      // Fellows without a level show the fellow_level string resource.
      holder.levelTextView.setText(R.string.fellow_level);
    }

    // Set Fellow Organisation
    if (fellow.getOrganisation() != null) {
      holder.orgTextView.setText(fellow.getOrganisation().getName());
    } else {
      // The organisation text is cleared explicitly so recycled rows do not show the previous
      // fellow's organisation.
      holder.orgTextView.setText("");
    }

    // Set Fellow ProgressBar progress
    holder.fellowProgressBar.setProgress((int) fellow.getProgress());

    // take user to their profile
    holder.mView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The intent is built from the clicked view's context. FLAG_ACTIVITY_NEW_TASK allows the
        // start even when that context is not an Activity.
        Intent intent = new Intent(v.getContext(), ProfileActivity.class);
        intent.putExtra("fellow", fellow);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        v.getContext().startActivity(intent);
      }
    });
    return view;
  }

  /**
   * Caches the row's views so their lookups run once per inflated row rather than on every getView
   * call; mView keeps the whole row for the click listener.
   */
  private class SearchResultsViewHolder{

    TextView nameTextView;

    TextView levelTextView;

    TextView orgTextView;

    CircleImageView fellowImageView;

    ProgressBar fellowProgressBar;

    View mView;

    public SearchResultsViewHolder(View view){
      nameTextView = view.findViewById(R.id.item_fellow_name);

      levelTextView = view.findViewById(R.id.item_fellow_lvl);

      orgTextView = view.findViewById(R.id.item_fellow_org);

      fellowImageView = view.findViewById(R.id.img_fellow);

      fellowProgressBar = view.findViewById(R.id.progressBar_fellow);

      mView = view;
    }
  }
}
