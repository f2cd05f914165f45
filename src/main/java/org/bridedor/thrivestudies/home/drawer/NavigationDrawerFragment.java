/*
 * Builds the navigation drawer: fixed rows that forward taps to a NavigationDrawerListener, a list
 * of extra content entries kept live from the Firebase Realtime Database, and a tag search whose
 * hits fill a second list. onCreateView first resolves the language, then attaches realtime
 * listeners under languages/<lang>/hasSearchBar and other/<lang>/items, then creates webItems,
 * searchResults and the two adapters that the listeners and the search fill. Each adapter holds
 * the same list object the fragment edits, so the shown code follows each list change with a
 * notify call. onDestroyView detaches both realtime listeners, and a later onCreateView attaches
 * new ones and starts from fresh lists.
 */
package org.bridedor.thrivestudies.home.drawer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

import org.bridedor.thrivestudies.R;

/**
 * Implements both adapters' click interfaces, so row taps come back here as positions that are
 * looked up in webItems or searchResults.
 */
public class NavigationDrawerFragment extends Fragment implements NavigationItemAdapter.ItemClickListener, SearchResultItemAdapter.ResultClickListener {

    // ============================================================================
    //     Static Variables/Objects
    // ============================================================================

    static final String LANGUAGE = "activeLanguage";
    static final String COUNTRY = "activeCountry";
    private static final String TAG = "NavigationDrawer";

    // ============================================================================
    //    Constructor/Static Methods
    // ============================================================================

    public static NavigationDrawerFragment newInstance() {
        // The arguments Bundle is left empty.
        NavigationDrawerFragment fragment = new NavigationDrawerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // ============================================================================
    //    Instance Variables & Objects
    // ============================================================================

    NavigationItemAdapter navigationItemAdapter;
    SearchResultItemAdapter searchResultItemAdapter;
    /**
     * Same list object as the one held by navigationItemAdapter; it holds only visible items of
     * type carousel or section, one per database key.
     */
    ArrayList<OtherContentItem> webItems;
    /**
     * Same list object as the one held by searchResultItemAdapter; each search empties it and then
     * refills it.
     */
    ArrayList<SearchResultItem> searchResults;

    TextView noResultsView;
    SearchView searchView;
    NavigationDrawerListener navigationDrawerListener;

    /**
     * Looked up in onCreateView; searchSection is also shown or hidden by the hasSearchBar
     * listener.
     */
    LinearLayoutCompat homeRow, startRow, walkRow, runRow, guideRow, learnRow, searchSection, leadRow, shareRow,
            settingsRow;

    /**
     * Lowercase language tag used as a path segment in all three database paths and handed to the
     * search adapter; it is "en" until loadLanguage runs.
     */
    String activeLanguageCountry = "en";

    // This listener shows & hides the search bar when the value at /hasSearchBar updates
    Boolean hasSearchBar = false;
    /**
     * Kept, together with the matching listener, so onDestroyView can detach it.
     */
    private DatabaseReference searchBarReference;
    private DatabaseReference otherContentReference;
    // Kept to remove the listeners when the view goes; onCreateView adds them again.
    private ValueEventListener searchBarListener;
    private ChildEventListener otherContentListener;
    /**
     * Set in onCreateView and used by searchForTag to log each search term.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    // ============================================================================
    //     Override Methods
    // ============================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    /**
     * Get the current language from the application locales, falling back to "en"
     */
    void loadLanguage() {
        // Reset first, so an empty locale list gives "en" again even if an earlier call had set
        // another tag.
        activeLanguageCountry = "en";
        // An empty tag string means no app locale is set; otherwise the tag is lowercased, e.g.
        // "zh-TW" becomes "zh-tw".
        if (!AppCompatDelegate.getApplicationLocales().toLanguageTags().equals("")) {
            activeLanguageCountry = AppCompatDelegate.getApplicationLocales().toLanguageTags().toLowerCase();
        }
    }

    /**
     * Search through the list of other web items and return the index of the given key, or -1
     */
    int findIndexOfItem(String forKey, ArrayList<OtherContentItem> list) {
        // Linear scan that compares keys with equals and returns the first match; an empty list
        // gives -1 at once.
        int i = 0;
        while (i < list.size()) {
            if (list.get(i).getKey().equals(forKey)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Load whether a search bar is active or not.
     */
    void loadSearchBarVisibility() {
        // Reads languages/<lang>/hasSearchBar, so each language turns its own search bar on or
        // off.
        searchBarReference = FirebaseDatabase.getInstance().getReference("languages").child(activeLanguageCountry).child("hasSearchBar");
        // keepSynced keeps this node's local cache current even while no listener is attached.
        searchBarReference.keepSynced(true);
        // Value event listener for realtime data update
        searchBarListener = searchBarReference.addValueEventListener(new ValueEventListener() {
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                // A missing node leaves the section as the layout first drew it.
                if (dataSnapshot.exists()) {
                    hasSearchBar = dataSnapshot.getValue(Boolean.class);
                    // A null value or a section that has not been looked up yet leaves the view
                    // unchanged.
                    if (hasSearchBar != null && searchSection != null) {
                        // Show/hide section if data is active
                        if (hasSearchBar) {
                            searchSection.setVisibility(View.VISIBLE);
                        } else {
                            // Hiding also clears the query and the results, so the section is
                            // empty if it is shown again.
                            searchSection.setVisibility(View.GONE);
                            searchView.setQuery("", false);
                            searchResults.clear();
                            searchResultItemAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Load other content items from FireBase Realtime Database
     */
    void loadOtherContent() {
        // Items live under other/<lang>/items, and the query orders them by their order child.
        otherContentReference = FirebaseDatabase.getInstance().getReference("other").child(activeLanguageCountry).child("items");
        otherContentReference.keepSynced(true);
        // The returned listener is stored so that onDestroyView can detach it.
        otherContentListener = otherContentReference.orderByChild("order").addChildEventListener(new ChildEventListener() {
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                String newKey = dataSnapshot.getKey();
                // Missing fields default to "", order to "-1" and isVisible to true; order is read
                // with toString, so a stored number 3 becomes "3".
                String newTitle = dataSnapshot.child("header").exists() ? dataSnapshot.child("header").getValue(String.class) : "";
                String newOrder = dataSnapshot.child("order").exists() ? dataSnapshot.child("order").getValue().toString() : "-1";
                String newType = dataSnapshot.child("type").exists() ? dataSnapshot.child("type").getValue(String.class) : "";
                String newSection = dataSnapshot.child("sectionName").exists() ? dataSnapshot.child("sectionName").getValue(String.class) : "";
                String newCarousel = dataSnapshot.child("carouselName").exists() ? dataSnapshot.child("carouselName").getValue(String.class) : "";
                Boolean newIsVisible = dataSnapshot.child("isVisible").exists() ? dataSnapshot.child("isVisible").getValue(Boolean.class) : Boolean.TRUE;
                // Only visible items of type carousel or section enter the list; the query is
                // ordered by order, so the first adds arrive sorted and appending keeps that
                // order.
                if (newType != null && newIsVisible != null && newIsVisible && (newType.equals("carousel") || newType.equals("section"))) {
                    OtherContentItem newItem = new OtherContentItem(newTitle, newKey, newType, newIsVisible, newOrder, newSection, newCarousel);
                    webItems.add(newItem);
                    navigationItemAdapter.notifyDataSetChanged();
                }
            }

            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                String newKey = dataSnapshot.getKey();
                String newTitle = dataSnapshot.child("header").exists() ? dataSnapshot.child("header").getValue(String.class) : "";
                String newOrder = dataSnapshot.child("order").exists() ? dataSnapshot.child("order").getValue().toString() : "-1";
                String newType= dataSnapshot.child("type").exists() ? dataSnapshot.child("type").getValue(String.class) : "";
                String newSection = dataSnapshot.child("sectionName").exists() ? dataSnapshot.child("sectionName").getValue(String.class) : "";
                String newCarousel = dataSnapshot.child("carouselName").exists() ? dataSnapshot.child("carouselName").getValue(String.class) : "";
                Boolean newIsVisible = dataSnapshot.child("isVisible").exists() ? dataSnapshot.child("isVisible").getValue(Boolean.class) : Boolean.TRUE;

                // Built before the type check, because the same key may need adding, replacing or
                // removing.
                OtherContentItem newItem = new OtherContentItem(newTitle, newKey, newType, newIsVisible, newOrder, newSection,
                        newCarousel);
                int existingIndex = findIndexOfItem(newKey, webItems);

                // An item that still qualifies replaces its old entry, or is added if it qualified
                // only now (for example, isVisible switched to true); one that stopped qualifying
                // is removed.
                if (newType != null && newIsVisible != null && newIsVisible && (newType.equals("carousel") || newType.equals("section"))) {
                    if (existingIndex != -1) {
                        webItems.set(existingIndex, newItem);
                    } else {
                        webItems.add(newItem);
                    }
                } else if (existingIndex != -1) {
                    webItems.remove(existingIndex);
                }

                // Compares order values as parsed ints, so "3" sorts before "10", and an item with
                // no order ("-1") sorts first; Collections.sort is stable, so equal orders keep
                // their positions.
                Collections.sort(webItems, (o1, o2) ->
                        Integer.compare(Integer.parseInt(o1.getOrder()), Integer.parseInt(o2.getOrder())));

                navigationItemAdapter.notifyDataSetChanged();
            }

            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // A key that was filtered out on add is not in the list, so its removal changes
                // nothing.
                String goneKey = dataSnapshot.getKey();
                int existingIndex = findIndexOfItem(goneKey, webItems);

                if (existingIndex != -1) {
                    webItems.remove(existingIndex);

                    // Re-sorts the remaining items by order after the removal.
                    Collections.sort(webItems, (o1, o2) ->
                            Integer.compare(Integer.parseInt(o1.getOrder()), Integer.parseInt(o2.getOrder())));

                    navigationItemAdapter.notifyDataSetChanged();
                }

            }

            // Moves are not handled here; a change of order reaches onChildChanged, which re-sorts
            // the list.
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            }

            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Search database for the given tag
     */
    void searchForTag(String tag) {
        // Format Search Tag
        searchResults.clear();
        // Old results are cleared before the new query runs.
        searchResultItemAdapter.notifyDataSetChanged();
        // Lowercased and trimmed, e.g. "  Prayer " becomes "prayer".
        tag = tag.toLowerCase().trim();
        // Logged together with the language, e.g. "en-prayer", so searches in different languages
        // stay apart.
        String analyticsTag = activeLanguageCountry+"-"+tag;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, analyticsTag);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);

        // Lessons under tags/<lang> match when their child tags/<tag> equals true, e.g.
        // tags/prayer for the tag "prayer".
        String tagPath = "tags/" + tag;
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("tags").child(activeLanguageCountry);
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The child count alone decides whether the no-results view shows.
                if (dataSnapshot.getChildrenCount() > 0) {
                    noResultsView.setVisibility(View.GONE);
                }
                else {
                    noResultsView.setVisibility(View.VISIBLE);
                }

                // Each matching lesson becomes one result, with "" for any missing field.
                for (DataSnapshot data : dataSnapshot.getChildren()) {

                    String newTitle = data.child("title").exists() ? data.child("title").getValue(String.class) : "";
                    String newDescription = data.child("description").exists() ? data.child("description").getValue(String.class) : "";
                    String newSeriesName = data.child("seriesName").exists() ? data.child("seriesName").getValue(String.class) : "";
                    String newLessonKey = data.child("lessonKey").exists() ? data.child("lessonKey").getValue(String.class) : "";

                    // Each result gets a new, empty tags list.
                    ArrayList<String> newTagsList = new ArrayList<>();

                        SearchResultItem newItem = new SearchResultItem(newTitle, newDescription, newSeriesName, newLessonKey, newTagsList);
                        searchResults.add(newItem);
                        searchResultItemAdapter.notifyDataSetChanged();
                }
            }
            // A failed read shows the no-results view.
            public void onCancelled(@NonNull DatabaseError databaseError) {
                noResultsView.setVisibility(View.VISIBLE);
            }
        };
        try {
            // A single-value read runs once and then detaches itself, so it is not tracked for
            // onDestroyView.
            ref.orderByChild(tagPath).equalTo(true).addListenerForSingleValueEvent(valueEventListener);
        } catch (DatabaseException e) {
            // A tag with '.', '#', '$', '[' or ']' is no valid database path, so nothing matches it.
            noResultsView.setVisibility(View.VISIBLE);
        }
    }

    // ============================================================================
    //    Listeners
    // ============================================================================

    /**
     * Inflate the drawer layout and set up its lists, rows and search bar
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Order matters: the language must be known before the two loads build their paths and
        // before the search adapter captures it.
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());

        loadLanguage();
        loadSearchBarVisibility();
        loadOtherContent();

        // Initialize data for RecyclerView
        webItems = new ArrayList<OtherContentItem>();
        searchResults = new ArrayList<SearchResultItem>();

        // Set up RecyclerView information
        navigationItemAdapter = new NavigationItemAdapter(getContext(), webItems);
        // Clicks on content rows come back to onItemClick.
        navigationItemAdapter.setClickListener(this);
        // The language is fixed when the adapter is created and does not change afterwards.
        searchResultItemAdapter = new SearchResultItemAdapter(getContext(), searchResults, activeLanguageCountry);
        searchResultItemAdapter.setClickListener(this);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(navigationItemAdapter);
        RecyclerView searchResultRecyclerView = rootView.findViewById(R.id.searchResultRecyclerView);

        // No Search Results View
        noResultsView = rootView.findViewById(R.id.no_results_view);
        searchResultRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        searchResultRecyclerView.setAdapter(searchResultItemAdapter);

        // Instantiate Rows
        homeRow = rootView.findViewById(R.id.home_row);
        startRow = rootView.findViewById(R.id.start_row);
        walkRow = rootView.findViewById(R.id.walk_row);
        runRow = rootView.findViewById(R.id.run_row);
        guideRow = rootView.findViewById(R.id.guide_row);
        learnRow = rootView.findViewById(R.id.learn_row);
        searchSection = rootView.findViewById(R.id.search_section);
        searchView = rootView.findViewById(R.id.search_bar);
        leadRow = rootView.findViewById(R.id.lead_row);
        shareRow = rootView.findViewById(R.id.share_row);
        settingsRow = rootView.findViewById(R.id.settings_row);
        
        // Set on click listeners
        homeRow.setOnClickListener(v -> {
            // Clicks made before a listener is set are dropped.
            if (navigationDrawerListener != null) {
                // Tab indices run from 0 for home to 4 for guide.
                navigationDrawerListener.tabButtonClick(0);
            }
        });
        startRow.setOnClickListener(v -> {
            if (navigationDrawerListener != null) {
                navigationDrawerListener.tabButtonClick(1);
            }
        });
        walkRow.setOnClickListener(v -> {
            if (navigationDrawerListener != null) {
                navigationDrawerListener.tabButtonClick(2);
            }
        });
        runRow.setOnClickListener(v -> {
            if (navigationDrawerListener != null) {
                navigationDrawerListener.tabButtonClick(3);
            }
        });
        guideRow.setOnClickListener(v -> {
            if (navigationDrawerListener != null) {
                navigationDrawerListener.tabButtonClick(4);
            }
        });
        learnRow.setOnClickListener(v -> {
            if (navigationDrawerListener != null) {
                // Section rows pass a section key and a localized title rather than a tab index.
                navigationDrawerListener.sectionButtonClick("learn", getString(R.string.learn_title_text));
            }
        });

        // Set up search view on query
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A search runs only on submit; onQueryTextChange does nothing, so typing alone
                // leaves the results unchanged.
                searchForTag(query);
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // search_close_btn is the close button inside the AndroidX SearchView layout, and its
        // handler is replaced here.
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        // Besides clearing the text, this keeps focus in the field, toggles the keyboard, hides
        // the no-results view and empties the results.
        closeButton.setOnClickListener(v -> {
            searchView.setQuery("", false);
            searchView.requestFocus();
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            noResultsView.setVisibility(View.GONE);
            searchResults.clear();
            searchResultItemAdapter.notifyDataSetChanged();
        });

        leadRow.setOnClickListener(v -> {
            if (navigationDrawerListener != null) {
                navigationDrawerListener.sectionButtonClick("lead", getString(R.string.lead_title_text));
            }
        });
        shareRow.setOnClickListener(v -> {
            if (navigationDrawerListener != null) {
                // Share and settings rows carry no data to the listener.
                navigationDrawerListener.shareButtonClick();
            }
        });
        settingsRow.setOnClickListener(v -> {
            if (navigationDrawerListener != null) {
                navigationDrawerListener.settingsButtonClick();
            }
        });
        return rootView;
    }

    /**
     * Remove the realtime listeners of this view, so they neither update nor keep it
     */
    @Override
    public void onDestroyView() {
        // Both references and listeners are set in onCreateView, so each view detaches the pair it
        // attached.
        super.onDestroyView();
        searchBarReference.removeEventListener(searchBarListener);
        otherContentReference.removeEventListener(otherContentListener);
    }

    /**
     * Return the drawer listener
     */
    public NavigationDrawerListener getNavigationDrawerListener() {
        return navigationDrawerListener;
    }

    /**
     * Assign the drawer listener
     */
    public void setNavigationDrawerListener(NavigationDrawerListener navigationDrawerListener) {
        this.navigationDrawerListener = navigationDrawerListener;
    }

    /**
     * Send the clicked web item to the drawer listener
     */
    @Override
    public void onItemClick(View view, int position) {
        if (navigationDrawerListener != null) {
            // The adapter wraps the same webItems list, so its position indexes that list
            // directly.
            navigationDrawerListener.webButtonClick(webItems.get(position));
        }
    }

    /**
     * Send the clicked result row to the drawer listener
     */
    @Override
    public void onResultClick(View view, int position) {
        if (navigationDrawerListener != null) {
            navigationDrawerListener.resultRowClick(searchResults.get(position));
            // Focus leaves the search field only after the result has been passed on.
            searchView.clearFocus();
        }
    }

    // ============================================================================
    //    Interfaces
    // ============================================================================

    /**
     * Defines which clicks to carry out depending on button/item clicked from the fragment
     */
    public interface NavigationDrawerListener {
        /**
         * Receives 0 to 4 from the home, start, walk, run and guide rows.
         */
        void tabButtonClick(int position);
        /**
         * Receives "learn" or "lead" with the matching localized title.
         */
        void sectionButtonClick(String section, String title);
        void webButtonClick(OtherContentItem webItem);
        void resultRowClick(SearchResultItem searchResultItem);
        void shareButtonClick();
        void settingsButtonClick();
    }

}
