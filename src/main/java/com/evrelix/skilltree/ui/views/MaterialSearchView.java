/*
 * Provides a search bar widget that opens over a screen, offers suggestions, keeps a recent-search
 * history and searches users on a server, with optional location, level and cohort filters. The
 * constructor inflates and binds the layout, wires the text field and starts three server calls
 * that fill the filter dialog's spinners. Typing runs the suggestion adapter's filter, and
 * onFilterComplete then shows suggestions or history. Submitting runs SearchFellowTask; a search
 * that returns no values falls back to a reversed-word search and then to a scan of all active
 * users. The callbacks share searchResultsList, the selected filter ids and the progress dialog.
 */
package com.evrelix.skilltree.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrelix.skilltree.R;
import com.evrelix.skilltree.SkillTreeApplication;
import com.evrelix.skilltree.network.model.CohortModel;
import com.evrelix.skilltree.network.model.CohortsResponseModel;
import com.evrelix.skilltree.network.model.LevelModel;
import com.evrelix.skilltree.network.model.LevelsResponseModel;
import com.evrelix.skilltree.network.model.LocationModel;
import com.evrelix.skilltree.network.model.LocationsResponseModel;
import com.evrelix.skilltree.network.model.UserModel;
import com.evrelix.skilltree.network.model.UsersResponseModel;
import com.evrelix.skilltree.ui.HomeActivity;
import com.evrelix.skilltree.ui.ProfileActivity;
import com.evrelix.skilltree.ui.adapters.SearchAdapter;
import com.evrelix.skilltree.ui.adapters.SearchHistoryAdapter;
import com.evrelix.skilltree.ui.adapters.SearchResultsAdapter;
import com.evrelix.skilltree.ui.models.SearchHistory;
import com.evrelix.skilltree.ui.views.dialog.GeneralAlertDialog;
import com.evrelix.skilltree.ui.views.util.AnimationUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Java class for defining a Material Search View.
 */
public class MaterialSearchView extends FrameLayout implements Filter.FilterListener {
    /**
     * Request code passed to startActivityForResult for speech input, so the activity receiving
     * the result can recognise it.
     */
    public static final int REQUEST_VOICE = 9999;
    /**
     * Static, so every instance shares it; it is copied from HomeActivity on each submit and sent
     * with every searchUser call.
     */
    private static String fellowRoleId;
    /**
     * Status value sent with every user search and with the full user listing in the last
     * fallback.
     */
    private static String activeStatus = "active";
    private Context mContext;
    /**
     * Newest entry first, held to ten entries by addToSearchHistory and written out as JSON by
     * saveSearchHistory.
     */
    public ArrayList<SearchHistory> searchHistoryList;
    /**
     * Replaced by an empty list on each submit; the first search and both fallbacks append to this
     * same list before it is shown.
     */
    public ArrayList<UserModel> searchResultsList;
    /**
     * Ids chosen in the filter dialog; null sends no value for that filter to the search calls.
     */
    String selectedCohort = null;
    String selectedLocation = null;
    String selectedLevel = null;
    /**
     * Lets showSearch and closeSearch each run once per open or close; it is also saved in the
     * instance state.
     */
    private boolean mIsSearchOpen = false;
    private boolean allowVoiceSearch;
    /**
     * Latest text of the field, saved by onSaveInstanceState so the query can be restored.
     */
    private CharSequence mUserQuery;
    /**
     * Previous text, compared in onTextChanged so the query listener hears only real changes.
     */
    private CharSequence mOldQueryText;
    private ListAdapter mAdapter;
    private OnQueryTextListener mOnQueryChangeListener;
    private SearchViewListener mSearchViewListener;
    private MenuItem mMenuItem;
    /**
     * True only while clearFocus runs, so requestFocus refuses focus during that time.
     */
    private boolean mClearingFocus;
    // Views
    @BindView(R.id.rel_search_bar)
    public RelativeLayout mRelSearchBar;
    /**
     * Root view that showSearch makes visible before opening.
     */
    @BindView(R.id.search_view)
    public View mSearchView;
    /**
     * Layout shown when the search opens and hidden when it closes.
     */
    @BindView(R.id.frm_search)
    public View mFrmSearchLayout;
    @BindView(R.id.txt_search)
    public EditText mTxtSearch;
    @BindView(R.id.btn_empty)
    public ImageButton mBtnEmpty;
    @BindView(R.id.btn_voice)
    public ImageButton mBtnVoice;
    @BindView(R.id.btn_up)
    public ImageButton mBtnUp;
    @BindView(R.id.btn_filter_search)
    public ImageButton mBtnFilterSearch;
    @BindView(R.id.lst_suggestions)
    public ListView mLstSuggestions;
    @BindView(R.id.lst_search_history)
    public ListView mLstSearchHistory;
    @BindView(R.id.lst_search_results)
    public ListView mSearchResultsListView;
    /**
     * Overlay shown when suggestions or history are set; tapping it closes the search.
     */
    @BindView(R.id.view_transparent)
    public View mViewTransparent;

    // Properties
    private Drawable suggestionIcon;
    /**
     * Used only for the fade-in before Lollipop; the reveal path does not read it.
     */
    private int mAnimationDuration;
    private boolean ellipsize;

    /**
     * Kept in server order, which matches the spinner entries after "All", so the apply handler
     * can map spinner positions to these lists.
     */
    private List<LocationModel> locations;
    private List<LevelModel> levels;
    private List<CohortModel> cohorts;
    /**
     * Set to true by the dialog's apply button and back to false by its reset button.
     */
    private boolean isInFilterMode;

    private SharedPreferences prefs;
    /**
     * Key under which the JSON history string is stored and read.
     */
    private String mSharedPreferencesListKey;
    /**
     * Built by searchReversedName from the field text before each reversed search.
     */
    private String reversedQuery = "";
    private boolean submit = false;
    /**
     * Filter dialog built once and reused; loadSearchFilters fills its spinners and
     * showFilterDialog attaches its buttons.
     */
    private Dialog mDialog;
    /**
     * Shown in SearchFellowTask.onPreExecute and closed by showSearchResults or by any error path
     * of the three searches.
     */
    private ProgressDialog mProgressDialog;
    private GeneralAlertDialog generalAlertDialog;

    private SavedState mSavedState;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters here: prefs are read first, initiateView must bind the views before initStyle
     * calls setters on them, and defStyleAttr reaches only initStyle because super receives attrs
     * alone.
     */
    public MaterialSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        this.ellipsize = false;
        this.isInFilterMode = false;
        prefs = getContext().getSharedPreferences(getResources().getString(R.string.shared_preferences_file), Context.MODE_PRIVATE);

        mSharedPreferencesListKey = "SEARCH_HISTORY";
        mContext = context;
        initiateView();
        initStyle(attrs, defStyleAttr);
    }

    /**
     * One handler for all bound clicks; the overlay and the up button both close the search, and
     * the clear button empties the field, which runs the text watcher and so hides the clear
     * button again.
     */
    @OnClick({R.id.view_transparent, R.id.txt_search, R.id.btn_empty, R.id.btn_voice,
            R.id.btn_up, R.id.btn_filter_search})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_transparent:
                closeSearch();
                break;
            case R.id.txt_search:
                showSuggestions();
                break;
            case R.id.btn_empty:
                mTxtSearch.setText(null);
                break;
            case R.id.btn_up:
                closeSearch();
                break;
            case R.id.btn_voice:
                onVoiceClicked();
                break;
            case R.id.btn_filter_search:
                showFilterDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Globally initializes the style for this view.
     *
     * @param attrs        Attribute set passed to view.
     * @param defStyleAttr View style attribute
     */
    private void initStyle(AttributeSet attrs, int defStyleAttr) {
        // Each attribute overrides a default only when present in the XML, so the 0 fallbacks in
        // getColor are never used.
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.MaterialSearchView, defStyleAttr, 0);
        if (a != null) {
            if (a.hasValue(R.styleable.MaterialSearchView_searchBackground)) {
                this.setBackground(a.getDrawable(R.styleable.MaterialSearchView_searchBackground));
            }
            if (a.hasValue(R.styleable.MaterialSearchView_searchTextColor)) {
                this.setTextColor(a.getColor(R.styleable.MaterialSearchView_searchTextColor, 0));
            }
            if (a.hasValue(R.styleable.MaterialSearchView_searchHintColor)) {
                this.setHintTextColor(a.getColor(R.styleable.MaterialSearchView_searchHintColor, 0));
            }
            if (a.hasValue(R.styleable.MaterialSearchView_searchHint)) {
                this.setHint(a.getString(R.styleable.MaterialSearchView_searchHint));
            }
            if (a.hasValue(R.styleable.MaterialSearchView_searchVoiceIcon)) {
                this.setVoiceIcon(a.getDrawable(R.styleable.MaterialSearchView_searchVoiceIcon));
            }
            if (a.hasValue(R.styleable.MaterialSearchView_searchCloseIcon)) {
                this.setCloseIcon(a.getDrawable(R.styleable.MaterialSearchView_searchCloseIcon));
            }
            if (a.hasValue(R.styleable.MaterialSearchView_searchBackIcon)) {
                this.setBackIcon(a.getDrawable(R.styleable.MaterialSearchView_searchBackIcon));
            }
            if (a.hasValue(R.styleable.MaterialSearchView_searchSuggestionBackground)) {
                this.setSuggestionBackground(a.getDrawable(R.styleable.MaterialSearchView_searchSuggestionBackground));
            }
            if (a.hasValue(R.styleable.MaterialSearchView_searchSuggestionIcon)) {
                this.setSuggestionIcon(a.getDrawable(R.styleable.MaterialSearchView_searchSuggestionIcon));
            }
            // The typed array goes back to the system pool here and must not be read afterwards.
            a.recycle();
        }

    }

    /**
     * Initiates the inflation and views defaults.
     */
    private void initiateView() {
        // Inflated with attach set to true, so the layout's views become children of this frame
        // and can be bound.
        LayoutInflater.from(mContext).inflate(R.layout.search_view, this, true);
        ButterKnife.bind(this);
        // With this flag false, showVoice(true) below still hides the voice button; setVoiceSearch
        // only stores the flag, so a later change shows up at the next text change.
        allowVoiceSearch = false;
        this.showVoice(true);
        initSearchView();
        mLstSuggestions.setVisibility(GONE);
        this.setAnimationDuration(AnimationUtil.ANIMATION_DURATION_MEDIUM);
        // The alert, progress and filter dialogs are built once here and reused by every search
        // and filter action.
        generalAlertDialog = new GeneralAlertDialog(mContext);

        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Searching...");

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The filter dialog closes only through its own buttons, never by back or an outside tap.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(R.layout.filter_dialog);

        // Network calls start during construction, so the filter spinners stay empty until their
        // replies arrive.
        loadSearchFilters();
    }

    /**
     * Initializes the search view
     */
    private void initSearchView() {
        // Any editor action, such as Enter or the keyboard's search key, submits the query;
        // returning true consumes the action.
        mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                onSubmitQuery();
                return true;
            }
        });
        mTxtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is stored first, then the filter starts (its count arrives later in
                // onFilterComplete), then the buttons and listener are updated.
                mUserQuery = s;
                startFilter(s);
                MaterialSearchView.this.onTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mTxtSearch.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus opens the keyboard and suggestions; losing focus does nothing
                // here.
                if (hasFocus) {
                    showKeyboard(mTxtSearch);
                    showSuggestions();
                }
            }
        });
    }

    /**
     * Starts the auto suggest filter
     *
     * @param s CharSequence
     */
    private void startFilter(CharSequence s) {
        // An adapter that is not Filterable gets no filtering, so onFilterComplete is never called
        // for it.
        if (mAdapter != null && mAdapter instanceof Filterable) {
            Filter filter = ((Filterable) mAdapter).getFilter();
            // The filter reports the number of kept items to this view's onFilterComplete.
            filter.filter(s, this);
        }
    }

    /**
     * When voice is clicked. Opens up an Intent and listens for speech input
     */
    private void onVoiceClicked() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        // Asks the recogniser for a single best match.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        // A result can only come back to an Activity, so with any other context the voice click
        // does nothing.
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            activity.startActivityForResult(intent, REQUEST_VOICE);
        }
    }

    /**
     * When the search text changes
     *
     * @param newText CharSequence
     */
    private void onTextChanged(CharSequence newText) {
        // Reads the field itself rather than the parameter, so mUserQuery always holds the current
        // text.
        CharSequence text = mTxtSearch.getText();
        mUserQuery = text;
        // Non-empty text shows the clear button and asks to hide voice; empty text hides clear and
        // asks showVoice, which still applies its own checks.
        boolean hasText = !TextUtils.isEmpty(text);
        if (hasText) {
            mBtnEmpty.setVisibility(VISIBLE);
            showVoice(false);
        } else {
            mBtnEmpty.setVisibility(GONE);
            showVoice(true);
        }

        // Example: if the text changes from "ab" to "ab" again through setText, newText equals
        // mOldQueryText and the listener is not called twice.
        if (mOnQueryChangeListener != null && !TextUtils.equals(newText, mOldQueryText)) {
            mOnQueryChangeListener.onQueryTextChange(newText.toString());
        }
        mOldQueryText = newText.toString();
    }


    /**
     * When a query has been submitted
     */
    private void onSubmitQuery() {
        // A new list each submit keeps results of an earlier search from mixing in; the search
        // callbacks add to it later.
        searchResultsList = new ArrayList<>();

        CharSequence query = mTxtSearch.getText();
        // Whitespace-only text such as "   " has a trimmed length of 0 and submits nothing.
        if (query != null && TextUtils.getTrimmedLength(query) > 0) {
            // Read at submit time, so each search uses the role id HomeActivity holds at that
            // moment.
            fellowRoleId = HomeActivity.fellowRoleId;
            if (mOnQueryChangeListener != null) {
                mOnQueryChangeListener.onQueryTextSubmit(query.toString());
            }
            // The listener hears the submit before the search starts, and its return value is
            // ignored.
            new SearchFellowTask().execute(query);
        }
    }

    private boolean isVoiceAvailable() {
        // In a layout editor preview the package manager is not queried, and voice is reported as
        // available.
        if (isInEditMode()) {
            return true;
        } else {
            PackageManager pm = getContext().getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(
                    new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
            // Voice counts as available when at least one installed activity handles the speech
            // recognition intent.
            return activities.size() != 0;
        }
    }


    /**
     * Hides the Soft Keyboard from the current view
     *
     * @param view View
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the given view's window token, so any view in this window can be passed.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Show the soft keyboard for a given view
     *
     * @param view View
     */
    public void showKeyboard(View view) {
        // On API 10 and below focus is cleared first, so the requestFocus below counts as a new
        // focus change.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (view.hasFocus()) view.clearFocus();
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Set the background of the search bar.
     *
     * @param background Background drawable
     */
    @Override
    public void setBackground(Drawable background) {
        // Sends the background to the search bar rather than this frame; setBackgroundDrawable is
        // the form used before Jelly Bean.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mRelSearchBar.setBackground(background);
        } else {
            mRelSearchBar.setBackgroundDrawable(background);
        }
    }

    /**
     * Set the color of the background.
     *
     * @param color Color
     */
    @Override
    public void setBackgroundColor(int color) {
        // Like setBackground, this colours the search bar and not this frame.
        mRelSearchBar.setBackgroundColor(color);
    }

    /**
     * Set the text color
     *
     * @param color Color
     */
    public void setTextColor(int color) {
        mTxtSearch.setTextColor(color);
    }

    /**
     * Set the hint color
     *
     * @param color Color
     */
    public void setHintTextColor(int color) {
        mTxtSearch.setHintTextColor(color);
    }

    /**
     * Set the hint text
     *
     * @param hint hint CharSequence
     */
    public void setHint(CharSequence hint) {
        mTxtSearch.setHint(hint);
    }

    /**
     * Set the voice icon
     *
     * @param drawable Drawable
     */
    public void setVoiceIcon(Drawable drawable) {
        mBtnVoice.setImageDrawable(drawable);
    }

    /**
     * Set the close icon
     *
     * @param drawable Drawable
     */
    public void setCloseIcon(Drawable drawable) {
        mBtnEmpty.setImageDrawable(drawable);
    }

    /**
     * Set the back arrow icon
     *
     * @param drawable Drawable
     */
    public void setBackIcon(Drawable drawable) {
        mBtnUp.setImageDrawable(drawable);
    }

    /**
     * Set the icon for the suggestions
     *
     * @param drawable Drawable
     */
    public void setSuggestionIcon(Drawable drawable) {
        // Only stored; setSuggestions passes it to the next SearchAdapter it builds.
        suggestionIcon = drawable;
    }

    /**
     * Set the background of the suggestion surface
     *
     * @param background Drawable
     */
    public void setSuggestionBackground(Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mLstSuggestions.setBackground(background);
        } else {
            mLstSuggestions.setBackgroundDrawable(background);
        }
    }

    /**
     * Set the cursor drawable.
     *
     * @param drawable Drawable resource
     */
    public void setCursorDrawable(int drawable) {
        // Writes a private TextView field by reflection; if the field is missing or cannot be set,
        // the error is only logged and the cursor stays as it was.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(mTxtSearch, drawable);
        } catch (Exception e) {
            Log.e("MaterialSearchView", e.toString());
        }
    }

    /**
     * Enable or Disable Voice Search. If disabled, Microphone icon will not be visible.
     *
     * @param voiceSearch true or false
     */
    public void setVoiceSearch(boolean voiceSearch) {
        // Stored only; the voice button changes at the next showVoice call.
        allowVoiceSearch = voiceSearch;
    }

    /**
     * Show the suggestion ListView
     */
    public void showSuggestions() {
        // Shows suggestions only when the adapter has items and the list is hidden, hiding history
        // and results so one list is visible at a time.
        if (mAdapter != null && mAdapter.getCount() > 0 && mLstSuggestions.getVisibility() == GONE) {
            dismissSearchHistory();
            dismissSearchResults();
            mLstSuggestions.setVisibility(VISIBLE);
        }
    }

    /**
     * Set whether to submit on item click
     *
     * @param submit true or false
     */
    public void setSubmitOnClick(boolean submit) {
        this.submit = submit;
    }

    /**
     * Set the on item click listener for the suggestions list.
     *
     * @param listener AdapterView.OnItemClickListener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Applies to the suggestion list only; setSuggestions replaces it with its own
        // profile-opening listener.
        mLstSuggestions.setOnItemClickListener(listener);
    }

    /**
     * Set an adapter for the suggestion ListView.
     *
     * @param adapter Adapter
     */
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        mLstSuggestions.setAdapter(adapter);
        // Filters at once with the current text so the new suggestions match what is already
        // typed.
        startFilter(mTxtSearch.getText());
    }

    /**
     * Sets a List of fellows to be shown as suggestions
     *
     * @param suggestions UserModel ArrayList
     */
    public void setSuggestions(ArrayList<UserModel> suggestions) {
        if (suggestions != null) {
            // Null suggestions only hide the overlay and leave the previous adapter in place.
            mViewTransparent.setVisibility(VISIBLE);

            final SearchAdapter adapter = new SearchAdapter(mContext, suggestions, suggestionIcon, ellipsize);
            setAdapter(adapter);
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    UserModel fellow = adapter.getItemAtPosition(position);
                    Intent intent = new Intent(view.getContext(), ProfileActivity.class);
                    intent.putExtra("fellow", fellow);
                    // NEW_TASK lets startActivity work when the view's context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                    // The opened fellow is moved or added to the front of the history.
                    addToSearchHistory(new SearchHistory(fellow));
                }
            });
        } else {
            mViewTransparent.setVisibility(GONE);
        }
    }

    public void addToSearchHistory(SearchHistory fellow) {
        // An absent or empty history starts as a new list and skips the duplicate scan.
        if (searchHistoryList == null || searchHistoryList.size() == 0) {
            searchHistoryList = new ArrayList<>();
        } else {
            // Fellow entries are matched by user id and query entries by query text; a matching
            // entry is removed so that re-adding moves it to the front instead of keeping two
            // copies.
            if (fellow.getFellow() != null) {
                for (int i = 0; i < searchHistoryList.size(); i++) {
                    SearchHistory currentItem = searchHistoryList.get(i);
                    if (currentItem.getFellow() != null) {
                        UserModel currentFellowItem = currentItem.getFellow();
                        UserModel submittedFellow = fellow.getFellow();
                        if (currentFellowItem.getId().equals(submittedFellow.getId())) {
                            searchHistoryList.remove(i);
                        }
                    }
                }
            } else {
                for (int i = 0; i < searchHistoryList.size(); i++) {
                    SearchHistory currentItem = searchHistoryList.get(i);
                    if (currentItem.getSearchQuery() != null) {
                        if (currentItem.getSearchQuery().equals(fellow.getSearchQuery())) {
                            searchHistoryList.remove(i);
                        }
                    }
                }
            }
        }
        // Newest first; when an add makes the size 11, index 10, the oldest entry, is dropped,
        // leaving 10.
        searchHistoryList.add(0, fellow);
        if (searchHistoryList.size() > 10) {
            searchHistoryList.remove(10);
        }
        // Only a fellow entry opens the history list; a query entry is stored without showing
        // history, since the search results are on screen.
        boolean isFellow = fellow.getFellow() != null;
        setSearchHistory(searchHistoryList, isFellow);
    }

    public void setSearchHistory(ArrayList<SearchHistory> searchHistory, boolean displaySearchHistory) {
        if (searchHistory != null) {
            searchHistoryList = searchHistory;
            mViewTransparent.setVisibility(VISIBLE);
            // The old adapter is removed before the new one is built from the given list.
            mLstSearchHistory.setAdapter(null);

            SearchHistoryAdapter historyAdapter = new SearchHistoryAdapter(mContext, searchHistory);
            mLstSearchHistory.setAdapter(historyAdapter);
            // When false, the adapter is replaced but the list's visibility is left as it is.
            if (displaySearchHistory) {
                showSearchHistory();
            }
        } else {
            mViewTransparent.setVisibility(GONE);
        }
    }

    /**
     * Each show method hides the other two lists, so only one of suggestions, history and results
     * is visible.
     */
    public void showSearchHistory() {
        dismissSuggestions();
        dismissSearchResults();
        mLstSearchHistory.setVisibility(VISIBLE);
    }

    public void showSearchResults() {
        dismissSuggestions();
        dismissSearchHistory();
        mSearchResultsListView.setVisibility(VISIBLE);
        // Closes the dialog opened in onPreExecute; dismiss on a dialog that is not showing does
        // nothing.
        mProgressDialog.dismiss();
    }

    public void saveSearchHistory() {
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        // The whole history is written as one JSON string under mSharedPreferencesListKey.
        String serializedList = gson.toJson(searchHistoryList);
        editor.putString(mSharedPreferencesListKey, serializedList);
        editor.apply();
    }

    /**
     * Replaces the in-memory history with the stored one and shows it; with nothing stored, the
     * string is null, the parsed list is null and setSearchHistory then only hides the overlay.
     */
    public void getSearchHistory() {
        searchHistoryList = new ArrayList<>();
        Gson gson = new Gson();
        String json = prefs.getString(mSharedPreferencesListKey, null);
        Type type = new TypeToken<ArrayList<SearchHistory>>() {
        }.getType();
        searchHistoryList = gson.fromJson(json, type);
        setSearchHistory(searchHistoryList, true);
    }

    public void dismissSuggestions() {
        mLstSuggestions.setVisibility(GONE);
    }

    public void dismissSearchHistory() {
        mLstSearchHistory.setVisibility(GONE);
    }

    public void dismissSearchResults() {
        mSearchResultsListView.setVisibility(GONE);
    }

    /**
     * Set the current query
     *
     * @param query      CharSequence
     * @param submit boolean
     */
    public void setQuery(CharSequence query, boolean submit) {
        // Setting the text runs the text watcher, which filters suggestions and updates the
        // buttons.
        mTxtSearch.setText(query);
        if (query != null) {
            // Puts the cursor at the end so further typing appends to the query.
            mTxtSearch.setSelection(mTxtSearch.length());
            mUserQuery = query;
        }
        // Null or empty text never submits; a submitted query is recorded as a "Profile Search"
        // analytics event before the search starts.
        if (submit && !TextUtils.isEmpty(query)) {
            Analytics.with(mContext).track("Profile Search", new Properties()
                    .putValue("Query", query.toString()));
            onSubmitQuery();
        }
    }

    public void showVoice(boolean show) {
        // All three must hold: the caller asks for it, a recogniser is installed and voice search
        // is enabled.
        if (show && this.isVoiceAvailable() && allowVoiceSearch) {
            mBtnVoice.setVisibility(VISIBLE);
        } else {
            mBtnVoice.setVisibility(GONE);
        }
    }

    public void setMenuItem(MenuItem menuItem) {
        mMenuItem = menuItem;

        // Tapping the menu item opens the search; returning true consumes the click.
        mMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showSearch();
                return true;
            }
        });
    }

    public boolean isSearchOpen() {
        return mIsSearchOpen;
    }

    /**
     * Set the duration of the reveal/hide animation
     *
     * @param duration int
     */
    public void setAnimationDuration(int duration) {
        mAnimationDuration = duration;
    }

    /**
     * Opens the MaterialSearchView.
     */
    public void showSearch() {
        // The root view is made visible first, then the search opens with animation.
        if (mSearchView.getVisibility() != VISIBLE) {
            mSearchView.setVisibility(VISIBLE);
        }

        showSearch(true);
    }

    public void showSearch(boolean animate) {
        // If already open, nothing is reset and the listener is not told again.
        if (isSearchOpen()) {
            return;
        }

        // Each opening starts with an empty field, which also runs the text watcher.
        mTxtSearch.setText(null);
        mTxtSearch.requestFocus();

        // Without animation the listener is told at once; with animation it is told when the
        // animation ends.
        if (animate) {
            setVisibleWithAnimation();
        } else {
            mFrmSearchLayout.setVisibility(VISIBLE);
            if (mSearchViewListener != null) {
                mSearchViewListener.onSearchViewShown();
            }
        }
        if (mTxtSearch.getTextSize() != 0) {
            showSearchHistory();
        }
        // Set last, after the layout has been made visible.
        mIsSearchOpen = true;
    }

    /**
     * Animates the appearance of the search view.
     */
    private void setVisibleWithAnimation() {
        AnimationUtil.AnimationListener animationListener = new AnimationUtil.AnimationListener() {

            @Override
            public boolean onAnimationStart(View view) {
                return false;
            }

            @Override
            public boolean onAnimationEnd(View view) {
                if (mSearchViewListener != null) {
                    mSearchViewListener.onSearchViewShown();
                }
                return false;
            }

            @Override
            public boolean onAnimationCancel(View view) {
                return false;
            }
        };

        // From Lollipop the frame is made visible and the search bar is revealed; older versions
        // fade the frame in over mAnimationDuration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mFrmSearchLayout.setVisibility(VISIBLE);
            AnimationUtil.reveal(mRelSearchBar, animationListener);
        } else {
            AnimationUtil.fadeInView(mFrmSearchLayout, mAnimationDuration, animationListener);
        }
    }

    /**
     * Closes the MaterialSearchView.
     */
    public void closeSearch() {
        // Closing an already closed search does nothing and does not notify the listener.
        if (!isSearchOpen()) {
            return;
        }

        // Clears the text, hides all three lists, drops focus and the keyboard, hides the layout
        // and then tells the listener, in that order.
        mTxtSearch.setText(null);
        dismissSuggestions();
        dismissSearchHistory();
        dismissSearchResults();
        clearFocus();

        mFrmSearchLayout.setVisibility(View.GONE);

        if (mSearchViewListener != null) {
            mSearchViewListener.onSearchViewClosed();
        }
        mIsSearchOpen = false;
    }

    /**
     * Set this listener to listen to Query Change events.
     *
     * @param listener OnQueryChangeListener
     */
    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mOnQueryChangeListener = listener;
    }

    /**
     * Set this listener to listen to Search View events.
     *
     * @param listener SearchViewListener
     */
    public void setOnSearchViewListener(SearchViewListener listener) {
        mSearchViewListener = listener;
    }

    /**
     * Enable or Disable text ellipsizing
     *
     * @param ellipsize true or false
     */
    public void setEllipsize(boolean ellipsize) {
        this.ellipsize = ellipsize;
    }

    /**
     * count is the number of items the adapter's filter kept; zero hides suggestions and may show
     * history instead.
     */
    @Override
    public void onFilterComplete(int count) {
        if (count > 0) {
            showSuggestions();
        } else {
            dismissSuggestions();
            if (mTxtSearch.getTextSize() != 0) {
                showSearchHistory();
            }
        }
    }

    /**
     * Listener for when SearchView are opened and closed
     */
    public interface SearchViewListener {

        void onSearchViewShown();

        void onSearchViewClosed();
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Focus is refused while clearFocus runs or when this view is not focusable; otherwise it
        // goes to the text field.
        if (mClearingFocus || !isFocusable()) return false;
        return mTxtSearch.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public void clearFocus() {
        // The flag covers the whole clear, so a focus request made during super.clearFocus is
        // refused and focus does not come back to the field.
        mClearingFocus = true;
        hideKeyboard(this);
        super.clearFocus();
        mTxtSearch.clearFocus();
        mClearingFocus = false;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Only the query and the open flag are saved; lists, results and filters are not.
        Parcelable superState = super.onSaveInstanceState();
        mSavedState = new SavedState(superState);
        mSavedState.query = mUserQuery != null ? mUserQuery.toString() : null;
        mSavedState.isSearchOpen = this.mIsSearchOpen;
        return mSavedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            mSavedState = (SavedState) state;
            // Reopens without animation and sets the query without submitting, so restoring does
            // not run a search again.
            if (mSavedState.isSearchOpen) {
                showSearch(false);
                setQuery(mSavedState.query, false);
            }
            // The parent view's state is restored from the wrapped super state.
            super.onRestoreInstanceState(mSavedState.getSuperState());
        }
    }

    /**
     * Listener for when queries are submitted or changed.
     */
    public interface OnQueryTextListener {

        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    /**
     * Parcelable view state; its fields are read in the same order writeToParcel writes them.
     */
    static class SavedState extends BaseSavedState {
        String query;
        boolean isSearchOpen;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            query = in.readString();
            // The boolean is stored as an int: 1 for true, 0 for false.
            isSearchOpen = (in.readInt() == 1);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(query);
            out.writeInt(isSearchOpen ? 1 : 0);
        }

        /**
         * Lets the framework recreate a SavedState from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    private void loadSearchFilters() {
        // Three independent calls; their replies can arrive in any order, and each fills only its
        // own spinner.
        Call<LocationsResponseModel> locationsResponseModelCall = SkillTreeApplication.getSkillTreeApplication()
                .getSkillTreeApiClient(mContext)
                .getLocations();
        locationsResponseModelCall.enqueue(new Callback<LocationsResponseModel>() {
            @Override
            public void onResponse(Call<LocationsResponseModel> call, Response<LocationsResponseModel> response) {
                LocationsResponseModel res = response.body();
                // A refused call, such as one with an expired token, has no body.
                if (res == null) return;
                locations = res.values;
                Spinner spinner = mDialog.findViewById(R.id.dialog_spr_location);
                List<String> locationList = new ArrayList<>();
                // "All" goes first, so position 0 means no filter and each server item sits one
                // place after its index in locations.
                locationList.add("All");
                for(LocationModel locationModel : res.values) {
                    locationList.add(locationModel.getName());
                }
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(),
                        android.R.layout.simple_spinner_item, locationList);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(spinnerAdapter);
            }

            @Override
            public void onFailure(Call<LocationsResponseModel> call, Throwable t) {
                // A failed call shows an error and leaves the spinner with whatever adapter it
                // had.
                generalAlertDialog.showError(mContext.getString(R.string.error_server_unreachable));
            }
        });

        Call<LevelsResponseModel> levelsResponseModelCall = SkillTreeApplication.getSkillTreeApplication()
                .getSkillTreeApiClient(mContext)
                .getLevels();
        levelsResponseModelCall.enqueue(new Callback<LevelsResponseModel>() {
            @Override
            public void onResponse(Call<LevelsResponseModel> call, Response<LevelsResponseModel> response) {
                LevelsResponseModel res = response.body();
                // A refused call, such as one with an expired token, has no body.
                if (res == null) return;
                levels = res.values;
                Spinner spinner = mDialog.findViewById(R.id.dialog_spr_level);
                List<String> levelList = new ArrayList<>();
                levelList.add("All");
                for(LevelModel levelModel : res.values) {
                    levelList.add(levelModel.getName());
                }
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(),
                        android.R.layout.simple_spinner_item, levelList);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(spinnerAdapter);
            }

            @Override
            public void onFailure(Call<LevelsResponseModel> call, Throwable t) {
                generalAlertDialog.showError(mContext.getString(R.string.error_server_unreachable));
            }
        });

        Call<CohortsResponseModel> cohortsResponseModelCall = SkillTreeApplication.getSkillTreeApplication()
                .getSkillTreeApiClient(mContext)
                .getCohorts();
        cohortsResponseModelCall.enqueue(new Callback<CohortsResponseModel>() {
            @Override
            public void onResponse(Call<CohortsResponseModel> call, Response<CohortsResponseModel> response) {
                CohortsResponseModel res = response.body();
                // A refused call, such as one with an expired token, has no body.
                if (res == null) return;
                cohorts = res.values;
                Spinner spinner = mDialog.findViewById(R.id.dialog_spr_cohort);
                List<String> cohortList = new ArrayList<>();

                cohortList.add("All");

                for(CohortModel cohortModel : res.values) {
                    cohortList.add(cohortModel.getName());
                }
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(),
                        android.R.layout.simple_spinner_item, cohortList);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(spinnerAdapter);

                // Only the cohort reply enables the apply button, so apply becomes usable once
                // cohorts have loaded, even if locations or levels failed.
                Button dialog_btn_apply = mDialog.findViewById(R.id.dialog_btn_apply);
                dialog_btn_apply.setEnabled(true);
            }

            @Override
            public void onFailure(Call<CohortsResponseModel> call, Throwable t) {
                generalAlertDialog.showError(mContext.getString(R.string.error_server_unreachable));
            }
        });

    }

    private void showFilterDialog() {
        // Spinners come from the reused dialog; the button listeners are set again at each
        // opening, replacing the earlier ones.
        final Spinner dialog_spr_level = mDialog.findViewById(R.id.dialog_spr_level);
        final Spinner dialog_spr_location = mDialog.findViewById(R.id.dialog_spr_location);
        final Spinner dialog_spr_cohort = mDialog.findViewById(R.id.dialog_spr_cohort);
        Button dialog_btn_reset = mDialog.findViewById(R.id.dialog_btn_reset);
        dialog_btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 is "All" in each spinner; reset clears the filters but does not run a
                // new search.
                dialog_spr_cohort.setSelection(0);
                dialog_spr_location.setSelection(0);
                dialog_spr_level.setSelection(0);

                isInFilterMode = false;
                selectedCohort = null;
                selectedLevel = null;
                selectedLocation = null;
                mDialog.dismiss();
            }
        });

        Button dialog_btn_apply = mDialog.findViewById(R.id.dialog_btn_apply);
        dialog_btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isInFilterMode = true;

                // Spinner position 0 is the "All" entry added in loadSearchFilters, so position n
                // maps to list index n - 1. For example, position 3 selects cohorts.get(2). "All",
                // or a spinner whose list did not load (position -1), leaves the filter null, which
                // passes no value for it to the search call.
                if(dialog_spr_cohort.getSelectedItemPosition() > 0) {
                    selectedCohort = cohorts.get(dialog_spr_cohort.getSelectedItemPosition() - 1).getId();
                } else {
                    selectedCohort = null;
                }

                if(dialog_spr_location.getSelectedItemPosition() > 0) {
                    selectedLocation = locations.get(dialog_spr_location.getSelectedItemPosition() - 1).getId();
                } else {
                    selectedLocation = null;
                }

                if(dialog_spr_level.getSelectedItemPosition() > 0) {
                    selectedLevel = levels.get(dialog_spr_level.getSelectedItemPosition() - 1).getId();
                } else {
                    selectedLevel = null;
                }

                // Submits the current text again through setQuery, so the new filters are used and
                // an analytics event is recorded.
                if(mTxtSearch.getTextSize() != 0) {
                    setQuery(mTxtSearch.getText(), true);
                }
                mDialog.dismiss();
            }
        });

        Button dialog_btn_cancel = mDialog.findViewById(R.id.dialog_btn_cancel);
        dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Second search: reverses the word order of the query, so "alpha beta gamma" is sent as "gamma
     * beta alpha" with the same filters.
     */
    private void searchReversedName () {
        CharSequence query = mTxtSearch.getText();
        reversedQuery = "";
        // Splits on single spaces; runs of spaces give empty parts that the loop keeps, so the
        // spacing comes out mirrored.
        String[] queryArray = query.toString().split(" ");
        ArrayList<String> queryArrayList = new ArrayList<>(Arrays.asList(queryArray));
        Collections.reverse(queryArrayList);
        for(int i = 0; i < queryArrayList.size(); i++) {
            reversedQuery = reversedQuery + queryArrayList.get(i);
            if(i != queryArrayList.size() - 1) {
                reversedQuery = reversedQuery + " ";
            }
        }

        Call<UsersResponseModel> searchCall = SkillTreeApplication.getSkillTreeApplication()
                .getSkillTreeApiClient(mContext.getApplicationContext())
                .searchUser(reversedQuery, "1000", selectedLocation, selectedCohort, selectedLevel, fellowRoleId, activeStatus);
        searchCall.enqueue(new Callback<UsersResponseModel>() {
            @Override
            public void onResponse(Call<UsersResponseModel> call, Response<UsersResponseModel> response) {
                UsersResponseModel res = response.body();
                // A refused call, such as one with an expired token, has no body.
                if (res == null) {
                    generalAlertDialog.showError(mContext.getString(R.string.error_message_network_failure));
                    mProgressDialog.dismiss();
                    return;
                }

                // Any non-null values, even an empty list, are shown as results; only null values
                // go on to the last fallback.
                if (res.values != null) {
                    for(UserModel fellow : res.values) {
                        searchResultsList.add(fellow);
                    }

                    SearchResultsAdapter adapter = new SearchResultsAdapter(mContext, searchResultsList);
                    mSearchResultsListView.setAdapter(adapter);
                    showSearchResults();
                    mProgressDialog.dismiss();
                } else {
                    searchBySlack();
                }
            }

            @Override
            public void onFailure(Call<UsersResponseModel> call, Throwable t) {
                generalAlertDialog.showError(mContext.getString(R.string.error_server_unreachable));
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Last fallback: lists active users and keeps each one for which the field tested in the loop
     * contains the raw query text.
     */
    private void searchBySlack() {
        final CharSequence query = mTxtSearch.getText();

        Call<UsersResponseModel> call = SkillTreeApplication.getSkillTreeApplication()
                .getSkillTreeApiClient(mContext.getApplicationContext())
                .listUsers(null, 1000, activeStatus);
        call.enqueue(new Callback<UsersResponseModel>() {
            @Override
            public void onResponse(Call<UsersResponseModel> call, Response<UsersResponseModel> response) {
                UsersResponseModel res = response.body();
                // A refused call, such as one with an expired token, has no body.
                if (res == null) {
                    generalAlertDialog.showError(mContext.getString(R.string.error_message_network_failure));
                    mProgressDialog.dismiss();
                    return;
                }

                if (res.values != null) {

                    for(UserModel fellow : res.values) {
                        // String.contains is case-sensitive, so "abc" does not match "ABC".
                        if(fellow.getSlack().contains(query.toString())) {
                            searchResultsList.add(fellow);
                        }
                    }

                    // An empty list after the scan means no user matched, and the error message
                    // ends with the query.
                    if (searchResultsList.isEmpty()) {
                        generalAlertDialog.showError(mContext.getString(R.string.error_fellow_not_found) + " " + String.valueOf(query));
                        mProgressDialog.dismiss();
                    } else {
                        SearchResultsAdapter adapter = new SearchResultsAdapter(mContext, searchResultsList);
                        mSearchResultsListView.setAdapter(adapter);
                        showSearchResults();
                        mProgressDialog.dismiss();
                    }
                } else {
                    generalAlertDialog.showError(mContext.getString(R.string.error_fellow_not_found) + " " + String.valueOf(query));
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<UsersResponseModel> call, Throwable t) {
                generalAlertDialog.showError(mContext.getString(R.string.error_server_unreachable));
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Runs the first search; doInBackground only enqueues the call and returns at once, so
     * onPostExecute records the query without waiting for the reply.
     */
    private class SearchFellowTask extends AsyncTask<CharSequence, Void, CharSequence[]> {

        @Override
        protected CharSequence[] doInBackground(CharSequence... query) {
            // The client is built with the application context.
            Call<UsersResponseModel> call = SkillTreeApplication.getSkillTreeApplication()
                    .getSkillTreeApiClient(mContext.getApplicationContext())
                    .searchUser(query[0].toString(), "1000", selectedLocation, selectedCohort, selectedLevel, fellowRoleId, activeStatus);
            call.enqueue(new Callback<UsersResponseModel>() {
                @Override
                public void onResponse(Call<UsersResponseModel> call, Response<UsersResponseModel> response) {
                    UsersResponseModel res = response.body();
                    // A refused call, such as one with an expired token, has no body.
                    if (res == null) {
                        generalAlertDialog.showError(mContext.getString(R.string.error_message_network_failure));
                        mProgressDialog.dismiss();
                        return;
                    }

                    // Null values hand over to searchReversedName, which closes the progress
                    // dialog; the success path leaves that to showSearchResults.
                    if (res.values != null) {
                        for(int i = 0; i < res.values.size(); i++) {
                            UserModel fellow = res.values.get(i);
                            searchResultsList.add(fellow);
                        }

                        SearchResultsAdapter adapter = new SearchResultsAdapter(mContext, searchResultsList);
                        mSearchResultsListView.setAdapter(adapter);
                        showSearchResults();
                    } else {
                        searchReversedName();
                    }
                }

                @Override
                public void onFailure(Call<UsersResponseModel> call, Throwable t) {
                    generalAlertDialog.showError(mContext.getString(R.string.error_server_unreachable));
                    mProgressDialog.dismiss();
                }
            });
            // The returned array becomes the argument of onPostExecute.
            return query;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dismissSuggestions();
            dismissSearchHistory();
            dismissSearchResults();
            // The progress dialog is dismissed by showSearchResults or by the error paths of the
            // searches.
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(CharSequence[] aQuery) {
            super.onPostExecute(aQuery);
            // The query is stored as a non-fellow entry, so the history is updated but not shown
            // over the results.
            addToSearchHistory(new SearchHistory(aQuery[0].toString()));
        }
    }
}
