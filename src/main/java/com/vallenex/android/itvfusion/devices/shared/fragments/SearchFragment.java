/*
 * Runs a search page on top of StripeFragment: a query arrives from the fragment arguments when
 * the view is created, or from the toolbar SearchView on submit. startSearch normalises the text
 * and hands it to setSearchQuery, which stores query and filters in the arguments, fetches stripes
 * asynchronously and passes them to setSearchView to rebuild the pager, adapter and analytics.
 * mCurrentSearch and the arguments bundle are the shared state; saveState copies the bundle's
 * values so getContentView can restore them. searchMenuItem and searchView exist only after
 * onCreateOptionsMenu has run, so code touching them either null-checks or runs later in the
 * lifecycle.
 */
package com.vallenex.android.itvfusion.devices.shared.fragments;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;

import com.vallenex.android.ItvParentObject;
import com.vallenex.android.PagerPromise;
import com.vallenex.android.backoffice.configurables.GroupPager;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.throwables.FragmentDetachedException;
import com.vallenex.android.itvfusion.devices.tablets.MainActivity;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

public class SearchFragment  extends StripeFragment {

    private static final String TAG = "SearchFragment";

    public static final String SEARCH_QUERY = "search_query";
    public static final String SEARCH_FILTERS = "search_filters";

    private String mCurrentSearch;
    private SearchView searchView;

    private MenuItem searchMenuItem;
    private TextView informativeSearchTextView;

    public SearchFragment() {
        super();
    }

    /**
     * Any reflective failure from SharedFragment.newInstance is rethrown unchecked, so callers
     * never handle a checked exception; the type is set to SEARCH before returning.
     */
    public static SearchFragment newInstance() {
        try {
            SearchFragment sf = SharedFragment.newInstance(SearchFragment.class);
            sf.fragmentType = ItvFragmentType.SEARCH;
            return sf;
        } catch (Exception ex) {
            throw new RuntimeException( ex );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu never runs and searchMenuItem and searchView stay
        // null.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView( inflater, container, savedInstanceState );
        informativeSearchTextView = view.findViewById(R.id.id_search_informative_text);
        informativeSearchTextView.setVisibility(View.VISIBLE);
        // A query already present when the view is built starts the search at once; startSearch
        // also hides the informative text in that case.
        String initialQuery = getSearchQuery();
        if (!TextUtils.isEmpty(initialQuery)) {
            startSearch( initialQuery, getSearchFilters() );
        }
        return view;
    }

    @Override
    protected View getContentView(ViewGroup container) {
        // getSavedState() is never null (the fragment's own bundle), so the values are read from it.
        if ( getSavedState() != null || getArguments() != null ) {
            // A non-empty saved value wins; otherwise the current query or filters are reused.
            // Because setSearchQuery rejects a query equal to mCurrentSearch, rebuilding the
            // content view with the same query does not search again.
            String searchFilters = getSavedState().getString( SEARCH_FILTERS );
            String searchQuery = getSavedState().getString( SEARCH_QUERY );
            setSearchQuery( TextUtils.isEmpty( searchQuery ) ? getSearchQuery() : searchQuery,
                            TextUtils.isEmpty( searchFilters ) ? getSearchFilters() : searchFilters );
        }
        return super.getContentView( container );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate( R.menu.search_menu, menu);

        final MenuItem searchItem = menu.findItem(R.id.main_menu_search);
        // The generic search action and the cast route button are hidden here, leaving only the
        // inline search item defined by search_menu.
        searchItem.setVisible(false);

        final MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);
        if(null != mediaRouteMenuItem) {
            mediaRouteMenuItem.setVisible(false);
        }

        searchMenuItem = menu.findItem(R.id.search_menu_item);
        initSearchView();
    }

    @Override
    protected void saveState(Bundle outState) {
        super.saveState(outState);
        // The saved state mirrors whatever setSearchQuery last put into the arguments, which is
        // how the query survives recreation.
        outState.putString( SEARCH_QUERY, getArguments().getString(SEARCH_QUERY));
        outState.putString( SEARCH_FILTERS, getArguments().getString(SEARCH_FILTERS));
    }

    @Override
    public void onResume() {
        super.onResume();
        disableTitleAndLogo();
        // With no query yet, the search view is expanded so the user can type straight away.
        if (TextUtils.isEmpty(getSearchQuery()) && searchView != null) {
            searchView.setIconified(false);
        }
    }

    private void initSearchView() {
        // searchMenuItem was assigned just before this call in onCreateOptionsMenu; the action
        // view is the SearchView inflated from the menu.
        searchView = (SearchView) searchMenuItem.getActionView();
        // Each inner view is looked up by id and null-checked, so a SearchView layout without one
        // of them is simply left as is.
        View searchPlate = searchView.findViewById(R.id.search_plate);
        if (searchPlate != null) {
            searchPlate.setBackground(null);
        }

        View submit = searchView.findViewById(R.id.submit_area);
        if (submit != null) {
            submit.setBackground(null);
        }

        ImageView magIcon = searchView.findViewById(R.id.search_mag_icon);
        if (magIcon != null) {
            magIcon.setVisibility(View.GONE);
            magIcon.setImageDrawable(null);
        }
        // An unbounded maximum width lets the field stretch across the whole toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint( getResources().getString(R.string.search_lbl_search_page_title) );
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            ItvLog.d(TAG, "onQueryTextFocusChange called, hasFocus: " + hasFocus);
            // Gaining focus hides the tablet remote control and opens the keyboard on the focused
            // child; losing focus closes the keyboard.
            if (hasFocus) {
                hideRemoteControl();
                showInputMethod(v.findFocus());
            } else {
                hideKeyboard();
                searchView.clearFocus();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting passes a null filter, so any filters stored in the arguments are
                // replaced with null for this search.
                startSearch(query, null);
                hideKeyboard();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing is consumed without searching; a search starts only on submit.
                return true;
            }
        });

        String initialQuery = getSearchQuery();
        if(!TextUtils.isEmpty(initialQuery)) {
            // Passing false sets the text without firing onQueryTextSubmit, so no second search
            // starts.
            searchView.setQuery(initialQuery, false);
        }
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        if (null != searchManager) {
            SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
            searchView.setSearchableInfo(info);
        }

        searchView.setIconifiedByDefault( false );
        // Only a null query expands the view here; an empty query is handled in onResume.
        if ( getSearchQuery() == null) {
            searchView.setIconified(false);
        }
    }
    private String getSearchFilters(){
        String searchFilters = null;
        if (getArguments() != null){
            searchFilters = getArguments().getString(SEARCH_FILTERS);
        }
        return searchFilters;
    }
    /**
     * Returns false, doing nothing, when detached, when the query is empty, or when it equals
     * mCurrentSearch (current "news", new "news" gives false, so startSearch skips its refresh).
     * Otherwise it records the query, creates the arguments if needed and returns true as soon as
     * the request is subscribed, before any result arrives.
     */
    private boolean setSearchQuery(String searchQuery, String searchFilter){
        if (getActivity() == null || TextUtils.isEmpty(searchQuery) || (!TextUtils.isEmpty(mCurrentSearch) && mCurrentSearch.equals(searchQuery))) {
            return false;
        }
        mCurrentSearch = searchQuery;
        if(getArguments() == null ){
            setArguments(new Bundle());
        }
        getArguments().putString(SEARCH_QUERY, searchQuery);
        getArguments().putString(SEARCH_FILTERS, searchFilter);
        // Both outcomes reach setSearchView, so the page is rebuilt either way; an error produces
        // an empty stripe list and the no-results message.
        getSearchStripes( searchQuery, searchFilter ).subscribe(new Promise.UICallback<List<Stripe>>(this) {
            @Override
            protected void onArrival(List<Stripe> stripes) {
                setSearchView(searchQuery, stripes);
            }

            @Override
            protected void onError(Exception e) {
                ItvLog.e(TAG, "Error in search", e);
                setSearchView(searchQuery, Collections.<Stripe>emptyList());
            }
        });
        return true;
    }

    private void setSearchView(String searchQuery, List<Stripe> stripes) {
        // The pager hides empty groups and is given the search timeout and the stripe count, for
        // example 4 stripes gives 4.
        GroupPager.GroupPagerPromise promise = GroupPager.makePromise( stripes );
        promise.setFilterEmptyEnabled( true );
        promise.setPagerValues( GroupPager.Companion.getGROUP_PAGER_SEARCH_PAGE_TIMEOUT(), stripes.size() );

        // The previous root is captured before it is replaced; forceRefresh runs only when one
        // existed, so the first search relies on the normal load.
        final PagerPromise<List<Stripe>> rootObject = parentObject;
        setRootObject( promise );
        if ( rootObject != null ) {
            forceRefresh();
        }

        if(null != adapter) {
            adapter.subscribeStripes( getStripes() );
            adapter.setQuery(searchQuery);
            adapter.clearItemDecorations();
        }
        if(null != searchView) {
            searchView.setQuery(searchQuery, false);
        }

        // getMainActivity throws FragmentDetachedException once the fragment has no host; that
        // case is only logged and the analytics event is dropped.
        try {
            getMainActivity().getAnalyticsListener().onSearch( ItvFragmentType.SEARCH.ordinal(), searchQuery );
        }catch( FragmentDetachedException ise ){
            ItvLog.w(TAG, ise.getMessage());
        }
    }

    private Promise<List<Stripe>> getSearchStripes( String searchQuery, String searchFilter) {
        // searchDataManager picks the sources to search for this query and filter; their results
        // are gathered into one stripe list.
        List<ItvParentObject> searchables = searchDataManager.getSearchables( searchQuery, searchFilter );

        // Each future's result is cast to Stripe; any exception or failed cast drops only that
        // entry, so 5 futures with 1 failure yield 4 stripes.
        return managers.search.promiseQuery(searchQuery, searchables).then(results -> {
            List<Stripe> stripes = new ArrayList<Stripe>();
            for (Future s : results){
                try {
                    stripes.add( (Stripe) s.get() );
                } catch (Throwable ex) {
                    /// ignored
                }
            }
            return stripes;
        });
    }

    @Override
    public ItvFragmentType getType() {
        return ItvFragmentType.SEARCH;
    }

    public void startSearch(String query, String searchFilter) {
        if (!TextUtils.isEmpty(query)){
            // The pattern "\\n" is the two characters backslash and n, not a newline, so a query
            // "a\nb" written with a literal backslash becomes "a b".
            query = query.replace("\\n", " ");
            informativeSearchTextView.setVisibility(View.GONE);
        }
        // A refresh is forced only when setSearchQuery accepted the query.
        if ( setSearchQuery(query, searchFilter) ) {
            forceRefresh();
        }
    }

    @Override
    protected boolean isReadyForEntrance() {
        // The page is ready to be entered only once there is a non-empty query.
        return !TextUtils.isEmpty(getSearchQuery());
    }

    /**
     * Besides closing the keyboard, the search view loses focus and is made non-focusable.
     */
    public void hideKeyboard() {
        if(null != searchView) {
            InputMethodManager imm = getInputMethod();
            if ( imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(searchView.getWindowToken(),0);
            }
            searchView.clearFocus();
            searchView.setFocusable(false);
        }
    }

    protected void showInputMethod(View v) {
        InputMethodManager imm = getInputMethod();
        if(null != imm) {
            imm.showSoftInput(v, 0);
        }
    }

    /**
     * Returns null while the fragment has no activity; both callers check for that.
     */
    private InputMethodManager getInputMethod() {
        InputMethodManager inputMethodManager = null;
        if(getActivity() != null ) {
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }

    @Override
    public void onFullScreenPlaybackStarted() {
        super.onFullScreenPlaybackStarted();
        // searchMenuItem is hidden during full-screen playback and shown again when playback
        // stops.
        searchMenuItem.setVisible(false);
    }

    @Override
    public void onFullScreenPlaybackStopped() {
        super.onFullScreenPlaybackStopped();
        searchMenuItem.setVisible(true);
    }

    @Override
    public boolean isRootFragment() {
        return false;
    }

    @Override
    void setTitleViewTitle() {
        // no title is set
    }

    @Override
    public boolean useAppbarBackButton() {
        return true;
    }

    @Override
    public boolean useAppbarDivider() {
        return true;
    }

    @Override
    protected View getTitleView(ViewGroup container) {
        return null;
    }

    @Override
    protected String getTitle()  {
        return null;
    }

    /**
     * Only the tablet MainActivity has a remote controller; any other host is left untouched.
     */
    private void hideRemoteControl() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity)activity).hideRemoteController();
        }
    }

    @Override
    protected int getNoResultsMsg() {
        // Supplies the message shown when the search returns no stripes, including after an error.
        return R.string.search_msg_nt_no_results;
    }
}
