/*
 * Shows one section of a lesson as a scrolling list built from the realtime database. On the first
 * view of an instance it clears the presenter's item list, may start a one-shot read of a section
 * header, and attaches a child listener on the section node. A serial background task turns each
 * added child into an item and appends it to the presenter's list. In leader mode a persistent
 * value listener keeps one feedback footer in sync. The presenter's list is the shared state:
 * header reads insert at its front, child tasks append to it, and onViewCreated and each task push
 * the whole list to the adapter.
 */
package org.bridedor.thrivestudies.lesson;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;

import org.bridedor.thrivestudies.R;
import org.bridedor.thrivestudies.base.BaseFragment;
import org.bridedor.thrivestudies.flexibleadapter.ExampleAdapter;
import org.bridedor.thrivestudies.flexibleadapter.items.CreativeFeedbackItem;
import org.bridedor.thrivestudies.flexibleadapter.items.ExpandableTextItem;
import org.bridedor.thrivestudies.flexibleadapter.items.FeedbackItem;
import org.bridedor.thrivestudies.flexibleadapter.items.IdeaItem;
import org.bridedor.thrivestudies.flexibleadapter.items.ImageItem;
import org.bridedor.thrivestudies.flexibleadapter.items.SubItem;
import org.bridedor.thrivestudies.flexibleadapter.items.SubTextItem;
import org.bridedor.thrivestudies.flexibleadapter.items.TextItem;
import org.bridedor.thrivestudies.flexibleadapter.items.VideoItem;
import org.bridedor.thrivestudies.utils.ActiveLocaleManager;

/**
 * The content fragment shown when a lesson is selected.
 */
public class LessonFragment extends BaseFragment<LessonFragmentContract.View, LessonFragmentContract.Presenter> implements FlexibleAdapter.OnItemClickListener, LessonFragmentContract.View {
    /**
     * Bundle keys written by newInstance and read back in onCreate; the same constant must be used
     * on both sides or the value comes back null.
     */
    private static final String CATEGORY = "category";
    private static final String SERIES_TITLE = "series_title";
    private static final String SERIES_KEY = "series_key";
    private static final String LESSON_TITLE = "lesson_title";
    private static final String LESSON_KEY = "lesson_key";
    private static final String SECTION = "section";
    private static final String LOCAL_HEADER_URL = "local_header_url";
    private static final String HEADER_URL = "header_url";


    /**
     * Filled from the arguments in onCreate; category, seriesKey and lessonKey are path segments
     * of the node loadData reads.
     */
    private String category;
    private String lessonKey;
    private String seriesKey;
    private String lessonTitle;
    private String seriesTitle;

    /**
     * Chooses which header loads, which subtree loadData reads and which footer type leader mode
     * adds, and prefixes the item keys; onCreate overwrites the empty default with the argument.
     */
    private String section = "";
    public String getSection() { return section; }
    public void setSection(String section) { this.section = section; }

    /**
     * leaderMode is reread from preferences on every onViewCreated; loaded is per instance and
     * stops a second child listener and a second list rebuild when only the view is recreated.
     */
    private Boolean leaderMode = false;
    private Boolean loaded = false;

    RecyclerView mRecyclerView;
    private ExampleAdapter mAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Each reference is kept so the listener attached to it can be removed later.
     */
    private DatabaseReference databaseReference;
    private DatabaseReference feedbackReference;
    private DatabaseReference leaderReference;
    private DatabaseReference ideaReference;
    private DatabaseReference reviewReference;
    /**
     * childListener lives until onDestroy and feedbackListener only until onDestroyView, matching
     * where each one is attached.
     */
    private ChildEventListener childListener;
    private ValueEventListener feedbackListener;

    public LessonFragment() {
        // Required empty public constructor
    }

    /**
     * Everything goes into the arguments Bundle, which Android restores when it recreates the
     * fragment, so onCreate can read the values back.
     */
    public static LessonFragment newInstance(String category, String seriesTitle, String seriesKey, String lessonTitle, String lessonKey, String section) {
        LessonFragment fragment = new LessonFragment();
        Bundle args = new Bundle();
        args.putString(CATEGORY, category);
        args.putString(SERIES_TITLE, seriesTitle);
        args.putString(SERIES_KEY, seriesKey);
        args.putString(LESSON_TITLE, lessonTitle);
        args.putString(LESSON_KEY, lessonKey);
        args.putString(SECTION, section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected LessonFragmentContract.Presenter initPresenter() {
        return new LessonFragmentPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the string fields stay null, and section keeps its empty default.
        if (getArguments() != null) {
            category = getArguments().getString(CATEGORY);
            seriesTitle = getArguments().getString(SERIES_TITLE);
            seriesKey = getArguments().getString(SERIES_KEY);
            lessonTitle = getArguments().getString(LESSON_TITLE);
            lessonKey = getArguments().getString(LESSON_KEY);
            section = getArguments().getString(SECTION);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This only renotifies the adapter of the current list; it does not read the database
        // again.
        reloadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next onViewCreated attaches the feedback listener again.
        if (feedbackListener != null) { feedbackReference.removeEventListener(feedbackListener); }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches loadData, which attaches this listener only once per instance.
        if (childListener != null) { databaseReference.removeEventListener(childListener); }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_lesson, container, false);

        //Adapter
        ArrayList<AbstractFlexibleItem> itemList = new ArrayList<>();
        // The adapter starts empty; onViewCreated fills it from the presenter's list.
        mAdapter = new ExampleAdapter(itemList, this);
        mAdapter.addListener(this);
        // Expandable items, such as the ExpandableTextItem built in leader mode, open with their
        // sub items shown.
        mAdapter.expandItemsAtStartUp();

        //RecyclerView
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        // Fixed size lets the RecyclerView skip relayout of itself when items change.
        mRecyclerView.setHasFixedSize(true);
        mAdapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true);

        // A divider is drawn only under rows whose layout is in this list, including the last row.
        mRecyclerView.addItemDecoration(new FlexibleItemDecoration(requireActivity())
                .withDefaultDivider(R.layout.item_row_regular_text, R.layout.item_row_detail_text, R.layout.item_row_bold_text, R.layout.item_row_orange_text, R.layout.item_row_expandable_text, R.layout.sub_item_text_row, R.layout.item_row_image, R.layout.item_row_large_video, R.layout.item_row_idea_text, R.layout.item_row_idea_video, R.layout.item_row_idea_image)
                .withDrawDividerOnLastItem(true).withDrawOver(true));

        //SwipeRefresh
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(onRefreshListener);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Items already built keep the mode they were created with, because loaded prevents a
        // rebuild when the view returns.
        leaderMode = sharedPreferences.getBoolean("leader_mode", false);

        if (!loaded) {
            // A presenter kept across recreation still holds the items of the earlier instance,
            // whose listener is gone; the new listener delivers every item again.
            presenter.getItemList().clear();
            // Only these three sections have a header; any other section, such as "study", loads
            // its content alone.
            switch (section) {
                case "leadersGuide":
                    loadLeaderHeader();
                    break;
                case "reviewCards":
                    loadReviewHeader();
                    break;
                case "ideaBox":
                    loadIdeaHeader();
                    break;
            }
            // The header reads and this listener run at the same time, so content items may arrive
            // before the header; the header's insert at index 0 still puts it first.
            loadData(section);
            loaded = true;
        }
        // The feedback listener is attached on every view creation because onDestroyView removes
        // it; study and leadersGuide get a FeedbackItem footer, and ideaBox gets a
        // CreativeFeedbackItem footer.
        if (leaderMode) {
            if (section.equals("study") || section.equals("leadersGuide")) {
                loadFeedback();
            }
            if (section.equals("ideaBox")) {
                loadCreativeFeedback();
            }
        }

        // Updates adapter every time the fragment is viewed
        mAdapter.updateDataSet(presenter.getItemList());
    }

    /**
     * Refresh only renotifies the adapter, and the spinner is cleared after a fixed 500 ms rather
     * than when any data arrives.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            //Refreshing the list
            reloadData();

            //Create handle for the RefreshLayout
            final Handler handler = new Handler();
            //Set refresh icon delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //stop refresh icon
                    refreshLayout.setRefreshing(false);
                }
            }, 500);
        }
    };

    /**
     * One-shot read of header/<locale>/leadersGuide; keepSynced keeps the node in the local cache,
     * so a later read can be answered offline.
     */
    void loadLeaderHeader() {
        leaderReference = FirebaseDatabase.getInstance().getReference("header").child(ActiveLocaleManager.getActiveLocale()).child("leadersGuide");
        leaderReference.keepSynced(true);
        leaderReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A missing node gives a null value, and an empty string means the section has no
                // header image; both add nothing.
                if (snapshot.getValue() != null) {
                    String header = snapshot.getValue().toString();

                    if (!header.equals("")) {
                        // Create and insert ImageItem into presenter ItemList
                        presenter.getItemList().add(0, new ImageItem(header, "", section, "-1", section + "-IT-1"));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Same read as loadLeaderHeader for the ideaBox node, but it adds an info text row after the
     * image.
     */
    void loadIdeaHeader() {
        ideaReference = FirebaseDatabase.getInstance().getReference("header").child(ActiveLocaleManager.getActiveLocale()).child("ideaBox");
        ideaReference.keepSynced(true);
        ideaReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The fragment may have left its activity before the read returned.
                if (snapshot.getValue() != null && getActivity() != null) {
                    String header  = snapshot.getValue().toString();

                    if (!header.equals("")) {
                        // Create and insert ImageItem and TextItem into presenter ItemList
                        presenter.getItemList().add(0, new ImageItem(header, "", section, "-1", section + "-IT-1"));
                        // Index 1 places the info text right after the image; with section
                        // "ideaBox" its key is "ideaBox-TI-2".
                        presenter.getItemList().add(1, new TextItem(getActivity().getString(R.string.idea_box_info_message), "", "review", "left", false, false, false, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), "-2", section + "-TI-2"));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Same pattern as loadIdeaHeader for the reviewCards node, with the review cards info text as
     * the second row.
     */
    void loadReviewHeader() {
        reviewReference = FirebaseDatabase.getInstance().getReference("header").child(ActiveLocaleManager.getActiveLocale()).child("reviewCards");
        reviewReference.keepSynced(true);
        reviewReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The fragment may have left its activity before the read returned.
                if (snapshot.getValue() != null && getActivity() != null) {
                    String header  = snapshot.getValue().toString();

                    if (!header.equals("")) {
                        // Create and insert ImageItem and TextItem into presenter ItemList
                        presenter.getItemList().add(0, new ImageItem(header, "", section, "-1", section + "-IT-1"));
                        presenter.getItemList().add(1, new TextItem(getActivity().getString(R.string.review_cards_info_header_text), "", "review", "left", false, false, false, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), "-2", section + "-TI-2"));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Persistent listener, so every change to the node replaces the footer. Removing all footers
     * first keeps at most one. An empty value clears the footer, and a null value leaves the
     * existing one.
     */
    void loadFeedback() {
        // Both feedback loaders read this same node and share feedbackReference and
        // feedbackListener; only one of them runs per view, because their sections never overlap.
        feedbackReference = FirebaseDatabase.getInstance().getReference("feedback").child(ActiveLocaleManager.getActiveLocale()).child("feedback");
        feedbackReference.keepSynced(true);
        // addValueEventListener returns the listener, which is kept so that onDestroyView can
        // remove it.
        feedbackListener = feedbackReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    String feedback  = snapshot.getValue().toString();
                    mAdapter.removeAllScrollableFooters();
                    mAdapter.notifyDataSetChanged(); // the library's removal above notifies the wrong position
                    if (!feedback.equals("")) {
                        mAdapter.addScrollableFooter(new FeedbackItem(feedback));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Same node and footer rules as loadFeedback; the only difference is that the footer is a
     * CreativeFeedbackItem.
     */
    void loadCreativeFeedback() {
        feedbackReference = FirebaseDatabase.getInstance().getReference("feedback").child(ActiveLocaleManager.getActiveLocale()).child("feedback");
        feedbackReference.keepSynced(true);
        feedbackListener = feedbackReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    String feedback  = snapshot.getValue().toString();
                    mAdapter.removeAllScrollableFooters();
                    mAdapter.notifyDataSetChanged(); // the library's removal above notifies the wrong position
                    if (!feedback.equals("")) {
                        mAdapter.addScrollableFooter(new CreativeFeedbackItem(feedback));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * reviewCards sit at series level, as series/<locale>/<category>/<seriesKey>/reviewCards; any
     * other section is read from
     * series/<locale>/<category>/<seriesKey>/studies/<lessonKey>/<section>.
     */
    @Override
    public void loadData(String section) {
        if (section.equals("reviewCards")) {
            databaseReference = FirebaseDatabase.getInstance().getReference("series").child(ActiveLocaleManager.getActiveLocale()).child(category).child(seriesKey).child(section);
        } else {
            databaseReference = FirebaseDatabase.getInstance().getReference("series").child(ActiveLocaleManager.getActiveLocale()).child(category).child(seriesKey).child("studies").child(lessonKey).child(section);
        }
        databaseReference.keepSynced(true);
        // With orderByChild, onChildAdded fires for existing children in order of their "order"
        // value. The serial executor runs the tasks one at a time in that order, so items are
        // appended in the same order.
        childListener = databaseReference.orderByChild("order").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildKey) {
                new ItemAddedTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, snapshot);
            }

            // Changes, removals and moves are ignored, so an item keeps the form it had when it
            // was first added.
            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildKey) {

            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildKey) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    // Notifies the adapter that the list has changed
    @Override
    public void refreshData() {
        // The presenter calls this when its lifecycle reaches ON_CREATE; the null check covers a
        // call made before onCreateView builds the adapter.
        if (mAdapter != null) { mAdapter.notifyDataSetChanged(); }
    }

    /**
     * Same effect as refreshData; it is called from onResume and on swipe refresh.
     */
    public void reloadData() {
        if (mAdapter != null) { mAdapter.notifyDataSetChanged(); }
    }


    // Builds an item from a snapshot in the background and adds it to the list
    public class ItemAddedTask extends AsyncTask<DataSnapshot, Void, Boolean> {
        /**
         * Set by doInBackground and read in onPostExecute; only one snapshot is ever passed, so
         * the loop keeps that one item.
         */
        AbstractFlexibleItem item;

        @Override
        protected Boolean doInBackground(DataSnapshot... dataSnapshots) {
            for (DataSnapshot snapshot : dataSnapshots) {
                item = createListItem(snapshot);
            }
            // The result is unused; onPostExecute reads the item field instead.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // item is null for a child whose type is missing or unknown, and for a leader-only
            // child outside leader mode; such children are skipped.
            if (item != null) {
                // Checks if item is ExpandableTextItem and creates a SubTextItem if so
                if (item instanceof ExpandableTextItem) {
                    ExpandableTextItem textItem = (ExpandableTextItem) item;
                    // The details text becomes the expandable child row; with section "study" and
                    // order "3" its key is "study3".
                    textItem.addSubItem(new SubTextItem(textItem.getDetails(), section + textItem.getOrder()));
                }
                // The append and the adapter update run on the main thread in onPostExecute, after
                // the item was built off it.
                presenter.getItemList().add(item);
                // Updates the adapter with animated changes
                mAdapter.updateDataSet(presenter.getItemList(), true);
            }
        }
    }

    /**
     * Runs on the background thread. It reads type and the leader-only flag, fills defaults for
     * absent fields, then builds the item that matches type.
     */
    private SubItem createListItem(DataSnapshot child) {
        String type = "";
        if (child.child("type").exists()) { type = child.child("type").getValue().toString(); }

        Boolean leaderModeOnly = false;
        if (child.child("leaderModeOnly").exists()) { leaderModeOnly = child.child("leaderModeOnly").getValue(Boolean.class); }
        // Leader-only children are dropped unless leader mode is on; in leader mode every child
        // passes this check.
        if (!leaderMode && leaderModeOnly) {
            return null;
        }

        // Defaults used when a field is missing
        String header = "";
        String details = "";
        String style = "regular";
        String alignment = "";
        String attachedFileUrl = "";
        String order = "-1";
        boolean important = false;
        boolean question = false;
        boolean expandable = false;
        ArrayList<String> headerHighlights = new ArrayList<>();
        ArrayList<String> headerUrls = new ArrayList<>();
        ArrayList<String> detailsHighlights = new ArrayList<>();
        ArrayList<String> detailsUrls = new ArrayList<>();
        SubItem item = null;

        // A missing type leaves "", which matches no case, so the method returns null.
        switch(type) {
            case "text":
                if (child.child("header").exists()) { header = child.child("header").getValue().toString(); }
                if (child.child("details").exists()) { details = child.child("details").getValue().toString(); }
                if (child.child("style").exists()) { style = child.child("style").getValue().toString(); }
                if (child.child("alignment").exists()) { alignment = child.child("alignment").getValue(String.class); }
                if (child.child("order").exists()) { order = child.child("order").getValue().toString(); }
                // These casts expect the stored values to be booleans.
                if (child.child("important").exists()) { important = (Boolean) child.child("important").getValue(); }
                if (child.child("question").exists()) { question = (Boolean) child.child("question").getValue(); }
                if (child.child("expandable").exists()) { expandable = (Boolean) child.child("expandable").getValue(); }
                // Empty entries are skipped in each of the four highlight and URL lists.
                if (child.child("headerHighlights").exists()) {
                    for (DataSnapshot ds : child.child("headerHighlights").getChildren()) {
                        String highlight = ds.getValue().toString();
                        if (!highlight.equals("")) {
                            headerHighlights.add(highlight);
                        }
                    }
                }
                if (child.child("headerUrls").exists()) {
                    for (DataSnapshot ds : child.child("headerUrls").getChildren()) {
                        String url = ds.getValue().toString();
                        if (!url.equals("")) {
                            headerUrls.add(url);
                        }
                    }
                }
                if (child.child("detailsHighlights").exists()) {
                    for (DataSnapshot ds : child.child("detailsHighlights").getChildren()) {
                        String highlight = ds.getValue().toString();
                        if (!highlight.equals("")) {
                            detailsHighlights.add(highlight);
                        }
                    }
                }
                if (child.child("detailsUrls").exists()) {
                    for (DataSnapshot ds : child.child("detailsUrls").getChildren()) {
                        String url = ds.getValue().toString();
                        if (!url.equals("")) {
                            detailsUrls.add(url);
                        }
                    }
                }
                // An expandable text becomes an ExpandableTextItem only in leader mode; otherwise
                // it becomes a plain TextItem that still carries the expandable flag. With section
                // "study" and order "4" the keys are "study-ETI4" and "study-TI4".
                if (expandable && leaderMode) {
                    item = new ExpandableTextItem(header, details, style, alignment, important, question, expandable, headerHighlights, headerUrls, detailsHighlights, detailsUrls, order, section + "-ETI" + order);
                    ((ExpandableTextItem) item).setLeaderMode(leaderMode);
                } else {
                    item = new TextItem(header, details, style, alignment, important, question, expandable, headerHighlights, headerUrls, detailsHighlights, detailsUrls, order, section + "-TI" + order);
                    ((TextItem) item).setLeaderMode(leaderMode);
                }
                break;
            case "idea":
                if (child.child("header").exists()) { header = child.child("header").getValue().toString(); }
                if (child.child("details").exists()) { details = child.child("details").getValue().toString(); }
                if (child.child("url").exists()) { attachedFileUrl = child.child("url").getValue().toString(); }
                // Without ideaStyle the style is "text", not the "regular" default above.
                if (child.child("ideaStyle").exists()) { style = child.child("ideaStyle").getValue().toString(); } else { style = "text"; }
                String urlTitle = "Link Text";
                if (child.child("urlTitle").exists()) { urlTitle = child.child("urlTitle").getValue().toString(); }
                if (child.child("order").exists()) { order = child.child("order").getValue().toString(); }
                item = new IdeaItem(header, details, attachedFileUrl, style, order, urlTitle, section + "-II" + order);
                break;
            case "image":
                if (child.child("url").exists()) { attachedFileUrl = child.child("url").getValue().toString(); }
                String localUrl = "";
                // The local name is normalised, e.g. "Cross Image" becomes "cross_image".
                if (child.child("localUrl").exists()) { localUrl = child.child("localUrl").getValue().toString().replaceAll(" ", "_").toLowerCase(); }
                if (child.child("order").exists()) { order = child.child("order").getValue().toString(); }
                if (child.child("height").exists()) {
                    // The height is parsed from its string form; a non-numeric value throws
                    // NumberFormatException.
                    Integer height = Integer.parseInt(child.child("height").getValue().toString());
                    item = new ImageItem(attachedFileUrl, localUrl, height, section, order, section + "-IT" + order);
                } else {
                    item = new ImageItem(attachedFileUrl, localUrl, section, order, section + "-IT" + order);
                }
                break;
            case "video":
                if (child.child("url").exists()) { attachedFileUrl = child.child("url").getValue().toString(); }

                //Uses a separate "videoSection" variable so the fragment's section field stays unchanged
                String videoSection = "";
                if (child.child("section").exists()) { videoSection = child.child("section").getValue().toString(); }
                if (child.child("order").exists()) { order = child.child("order").getValue().toString(); }

                if (child.child("header").exists()) {
                    String videoHeader = child.child("header").getValue().toString();
                    // The key joins the child's own section, "VI" and the order without
                    // separators, e.g. "intro" + "VI" + "2" gives "introVI2".
                    item = new VideoItem(attachedFileUrl, videoHeader, videoSection, order, videoSection + "VI" + order);
                } else {
                    item = new VideoItem(attachedFileUrl, videoSection, order, videoSection + "VI" + order);
                }
                break;
        }

        return item;
    }

    @Override
    public boolean onItemClick(View view, int position) {

        // Clicks are consumed and nothing else is done.
        return true;


    }
}
