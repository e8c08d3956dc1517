/*
 * Binds the views of a MaterialSearchView layout to the target's fields and routes their clicks to
 * it. The constructor looks up each view by id in the source view, casts it where the field needs
 * a subtype, and stores it on the target. Six of those views also get a click listener that calls
 * target.onClick with the clicked view. Those six are kept in this object's own fields so that
 * unbind, which may run only once after construction, can remove the listeners and drop every
 * reference.
 */
package com.evrelix.skilltree.ui.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evrelix.skilltree.R;

public class MaterialSearchView_ViewBinding<T extends MaterialSearchView> implements Unbinder {
  /**
   * Object whose fields are filled; unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  protected T target;

  /**
   * Clickable views are kept here only so unbind can clear their listeners.
   */
  private View mBtnFilterSearchView;

  private View mViewTransparentView;

  private View mTxtSearchView;

  private View mBtnUpView;

  private View mBtnVoiceView;

  private View mBtnEmptyView;

  @UiThread
  public MaterialSearchView_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a click listener.
    View view;
    // The description string names the field and method in the error raised when the id is not
    // found in source.
    view = Utils.findRequiredView(source, R.id.btn_filter_search, "field 'mBtnFilterSearch' and method 'onClick'");
    target.mBtnFilterSearch = Utils.castView(view, R.id.btn_filter_search, "field 'mBtnFilterSearch'", ImageButton.class);
    mBtnFilterSearchView = view;
    // The listener filters rapid repeat clicks and passes the view to target.onClick, so that one
    // onClick must tell all six views apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Fields typed as plain View take the looked-up view directly; the others go through
    // findRequiredViewAsType to get the subtype.
    target.mFrmSearchLayout = Utils.findRequiredView(source, R.id.frm_search, "field 'mFrmSearchLayout'");
    view = Utils.findRequiredView(source, R.id.view_transparent, "field 'mViewTransparent' and method 'onClick'");
    target.mViewTransparent = view;
    mViewTransparentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mLstSuggestions = Utils.findRequiredViewAsType(source, R.id.lst_suggestions, "field 'mLstSuggestions'", ListView.class);
    view = Utils.findRequiredView(source, R.id.txt_search, "field 'mTxtSearch' and method 'onClick'");
    target.mTxtSearch = Utils.castView(view, R.id.txt_search, "field 'mTxtSearch'", EditText.class);
    mTxtSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_up, "field 'mBtnUp' and method 'onClick'");
    target.mBtnUp = Utils.castView(view, R.id.btn_up, "field 'mBtnUp'", ImageButton.class);
    mBtnUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_voice, "field 'mBtnVoice' and method 'onClick'");
    target.mBtnVoice = Utils.castView(view, R.id.btn_voice, "field 'mBtnVoice'", ImageButton.class);
    mBtnVoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_empty, "field 'mBtnEmpty' and method 'onClick'");
    target.mBtnEmpty = Utils.castView(view, R.id.btn_empty, "field 'mBtnEmpty'", ImageButton.class);
    mBtnEmptyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mRelSearchBar = Utils.findRequiredViewAsType(source, R.id.rel_search_bar, "field 'mRelSearchBar'", RelativeLayout.class);
    target.mLstSearchHistory = Utils.findRequiredViewAsType(source, R.id.lst_search_history, "field 'mLstSearchHistory'", ListView.class);
    target.mSearchView = Utils.findRequiredView(source, R.id.search_view, "field 'mSearchView'");
    target.mSearchResultsListView = Utils.findRequiredViewAsType(source, R.id.lst_search_results, "field 'mSearchResultsListView'", ListView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // this.target is cleared at the end, so a second call fails here instead of working on fields
    // that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the target's fields stops the target from holding the view hierarchy after
    // unbinding.
    target.mBtnFilterSearch = null;
    target.mFrmSearchLayout = null;
    target.mViewTransparent = null;
    target.mLstSuggestions = null;
    target.mTxtSearch = null;
    target.mBtnUp = null;
    target.mBtnVoice = null;
    target.mBtnEmpty = null;
    target.mRelSearchBar = null;
    target.mLstSearchHistory = null;
    target.mSearchView = null;
    target.mSearchResultsListView = null;

    // Listeners are removed before the references are dropped, because each anonymous listener
    // holds the target.
    mBtnFilterSearchView.setOnClickListener(null);
    mBtnFilterSearchView = null;
    mViewTransparentView.setOnClickListener(null);
    mViewTransparentView = null;
    mTxtSearchView.setOnClickListener(null);
    mTxtSearchView = null;
    mBtnUpView.setOnClickListener(null);
    mBtnUpView = null;
    mBtnVoiceView.setOnClickListener(null);
    mBtnVoiceView = null;
    mBtnEmptyView.setOnClickListener(null);
    mBtnEmptyView = null;

    this.target = null;
  }
}
