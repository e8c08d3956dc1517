/*
 * Binds the placement at each position to one inflated item_engagement row. The row shows the
 * client name, the status name, and both dates through the text_engagement_dates format string.
 * The row count is the list's size. Each holder looks up its three text views once, when it is
 * created, and reuses them on every bind.
 */
package com.evrelix.skilltree.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrelix.skilltree.R;
import com.evrelix.skilltree.network.model.EngagementHistoryModel;

import java.util.ArrayList;

/**
 * RecyclerView adapter for a fellow's placements: client, status, start and end dates.
 */
public class EngagementListAdapter extends RecyclerView.Adapter<EngagementListAdapter.ViewHolder> {

  private ArrayList<EngagementHistoryModel> mEngagements;

  public EngagementListAdapter(ArrayList<EngagementHistoryModel> engagements) {
    // The list is kept as passed, not copied, so the caller's later changes show only after it
    // notifies the adapter.
    mEngagements = engagements;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView attaches the row itself; the parent only supplies
    // layout parameters.
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_engagement, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder viewHolder, int position) {
    EngagementHistoryModel engagement = mEngagements.get(position);
    // Client and status must be non-null, because their names are read directly.
    viewHolder.clientTextView.setText(engagement.getClient().getName());
    viewHolder.statusTextView.setText(engagement.getStatus().getName());
    // Both dates go in as the resource's two format arguments, exactly as the API sent them.
    viewHolder.datesTextView.setText(viewHolder.itemView.getContext().getString(
        R.string.text_engagement_dates, engagement.getStartDate(), engagement.getEndDate()));
  }

  @Override
  public int getItemCount() {
    return mEngagements.size();
  }

  static class ViewHolder extends RecyclerView.ViewHolder {

    TextView clientTextView;
    TextView statusTextView;
    TextView datesTextView;

    ViewHolder(View view) {
      super(view);
      clientTextView = view.findViewById(R.id.tx_engagement_client);
      statusTextView = view.findViewById(R.id.tx_engagement_status);
      datesTextView = view.findViewById(R.id.tx_engagement_dates);
    }
  }
}
