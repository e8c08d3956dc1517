/*
 * Keeps the full fellow list and a separate list of matches. Each filter call rebuilds the matches
 * from a copy of the full list, and the count, items and rows all read the matches. Until the
 * first result is published the matches are empty, so no rows show. Each row is the platform's
 * one-text list item, with the fellow's name and the suggestion icon at its start.
 */
package com.evrelix.skilltree.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.evrelix.skilltree.network.model.UserModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * ListView adapter for search suggestions: the fellows whose names contain the typed text,
 * ignoring case. Nothing is suggested for empty text.
 */
public class SearchAdapter extends BaseAdapter implements Filterable {

  private ArrayList<UserModel> suggestions;
  /**
   * Starts empty, so the count is zero before any filtering.
   */
  private ArrayList<UserModel> matches = new ArrayList<>();
  private Drawable suggestionIcon;
  private boolean ellipsize;
  private LayoutInflater inflater;

  public SearchAdapter(Context context, ArrayList<UserModel> suggestions, Drawable suggestionIcon,
                       boolean ellipsize) {
    inflater = LayoutInflater.from(context);
    this.suggestions = suggestions;
    this.suggestionIcon = suggestionIcon;
    this.ellipsize = ellipsize;
  }

  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        ArrayList<UserModel> found = new ArrayList<>();
        // Null or empty text leaves found empty, which clears the shown suggestions.
        if (!TextUtils.isEmpty(constraint)) {
          // Both sides are lowercased in the default locale, so typing AD matches any name
          // containing ad, Ad or AD anywhere.
          String typed = constraint.toString().toLowerCase(Locale.getDefault());
          // The loop walks a snapshot because performFiltering runs on a worker thread while the
          // list is shared with the main thread.
          for (UserModel fellow : new ArrayList<>(suggestions)) {
            if (fellow.getName().toLowerCase(Locale.getDefault()).contains(typed)) {
              found.add(fellow);
            }
          }
        }
        FilterResults results = new FilterResults();
        results.values = found;
        results.count = found.size();
        return results;
      }

      @Override
      @SuppressWarnings("unchecked")
      protected void publishResults(CharSequence constraint, FilterResults results) {
        // Runs on the main thread and replaces the matches wholesale before the rows are redrawn.
        matches = (ArrayList<UserModel>) results.values;
        notifyDataSetChanged();
      }
    };
  }

  @Override
  public int getCount() {
    return matches.size();
  }

  @Override
  public Object getItem(int i) {
    return matches.get(i);
  }

  public UserModel getItemAtPosition(int position) {
    return matches.get(position);
  }

  @Override
  public long getItemId(int i) {
    // The position serves as the id, so an id names a different fellow after each new result.
    return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    if (view == null) {
      // A recycled row is reused; only new rows are inflated.
      view = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
    }
    TextView textView = (TextView) view;
    textView.setText(matches.get(i).getName());
    textView.setCompoundDrawablesWithIntrinsicBounds(suggestionIcon, null, null, null);
    if (ellipsize) {
      textView.setSingleLine();
      textView.setEllipsize(TextUtils.TruncateAt.END);
    }
    return view;
  }
}
