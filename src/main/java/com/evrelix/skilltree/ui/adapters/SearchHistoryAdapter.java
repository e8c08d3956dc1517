package com.evrelix.skilltree.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrelix.skilltree.R;
import com.evrelix.skilltree.network.model.UserModel;
import com.evrelix.skilltree.ui.HomeActivity;
import com.evrelix.skilltree.ui.ProfileActivity;
import com.evrelix.skilltree.ui.models.SearchHistory;

import java.util.ArrayList;

/**
 * Shows past searches in a list, where each entry is either a typed query or a fellow chosen
 * earlier. getView reuses rows through a holder kept in the view's tag, picks the text to show,
 * and attaches a click handler. Clicking a query entry reruns it in the HomeActivity search view;
 * clicking any other entry opens that fellow's profile. Query clicks cast the constructor's
 * context to HomeActivity, so the adapter has to be built with that activity.
 */
public class SearchHistoryAdapter extends BaseAdapter {

  /**
   * The caller's list, held by reference; the count and every row read it directly.
   */
  private ArrayList<SearchHistory> searchHistory;
  private LayoutInflater inflater;
  private Context mContext;

  public SearchHistoryAdapter(Context context, ArrayList<SearchHistory> searchHistory) {
    inflater = LayoutInflater.from(context);
    this.searchHistory = searchHistory;
    mContext = context;
  }

  @Override
  public int getCount() {
    return searchHistory.size();
  }

  @Override
  public long getItemId(int i) {
    // The row id is just its position, so ids change whenever the list order changes.
    return i;
  }

  @Override
  public Object getItem(int i) {
    return searchHistory.get(i);
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    SearchHistoryViewHolder holder;
    // if the view is not already created, instantiate a new one.
    if (view == null) {
      view = inflater.inflate(R.layout.search_history_item, viewGroup, false);
      holder = new SearchHistoryViewHolder(view);
      view.setTag(holder);
    } else {
      holder = (SearchHistoryViewHolder) view.getTag();
    }

    final SearchHistory currentItem = searchHistory.get(i);
    String currentListData;

    if (currentItem.getFellow() != null) {
      UserModel currentFellowItem = currentItem.getFellow();
      // With a non-empty slack handle the text is the name followed by the handle in parentheses,
      // so a fellow named "Ada" with handle "ada" shows "Ada (ada)". Without a handle the text is
      // the name alone.
      currentListData = currentFellowItem.getSlack() != null && !currentFellowItem.getSlack().isEmpty() ?
          currentFellowItem.getName() + " (" + currentFellowItem.getSlack() + ")"
          : currentFellowItem.getName();

      // A blank string can only come from the name-only branch, because the parentheses keep the
      // other form from being blank; in that case the email is shown instead.
      if (currentListData.trim().length() == 0) {
        currentListData = currentFellowItem.getEmail();
      }
    } else {
      currentListData = currentItem.getSearchQuery();
    }

    holder.textView.setText(currentListData);

    holder.mView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The branch is chosen by whether a search query exists, not by whether a fellow exists,
        // so an entry carrying both reruns the query. Passing true to setQuery also submits the
        // search.
        if (currentItem.getSearchQuery() != null) {
          // perform the query when it is clicked
          ((HomeActivity) mContext).searchView.setQuery(currentItem.getSearchQuery(), true);

        } else {
          // take user to their profile
          Intent intent = new Intent(view.getContext(), ProfileActivity.class);
            // The fellow goes under the literal key "fellow". FLAG_ACTIVITY_NEW_TASK lets the
            // start succeed even when the row's context is not an Activity.
            intent.putExtra("fellow", currentItem.getFellow());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          view.getContext().startActivity(intent);
        }
      }
    });

    return view;
  }

  /**
   * Caches the row view and its text view so findViewById runs only once per inflated row.
   */
  private class SearchHistoryViewHolder {

    View mView;
    TextView textView;

    public SearchHistoryViewHolder(View view) {
      mView = view;
      textView = view.findViewById(R.id.search_history_text);
    }
  }
}
