package org.bridedor.thrivestudies.home.section;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;

import org.bridedor.thrivestudies.R;
import org.bridedor.thrivestudies.base.BaseActivity;
import org.bridedor.thrivestudies.flexibleadapter.ExampleAdapter;
import org.bridedor.thrivestudies.flexibleadapter.items.AppLinkItem;
import org.bridedor.thrivestudies.flexibleadapter.items.CarouselItem;
import org.bridedor.thrivestudies.flexibleadapter.items.ExpandableTextItem;
import org.bridedor.thrivestudies.flexibleadapter.items.ImageItem;
import org.bridedor.thrivestudies.flexibleadapter.items.RowVideoItem;
import org.bridedor.thrivestudies.flexibleadapter.items.SectionItem;
import org.bridedor.thrivestudies.flexibleadapter.items.SectionLinkItem;
import org.bridedor.thrivestudies.flexibleadapter.items.SubTextItem;
import org.bridedor.thrivestudies.flexibleadapter.items.SwitchSettingItem;
import org.bridedor.thrivestudies.flexibleadapter.items.TextItem;
import org.bridedor.thrivestudies.flexibleadapter.items.VideoItem;
import org.bridedor.thrivestudies.utils.ActiveLocaleManager;

/**
 * This class allows the user to view all the information presented in a given section.
 *
 */
public class SectionActivity extends BaseActivity<SectionActivityContract.View, SectionActivityContract.Presenter> implements FlexibleAdapter.OnItemClickListener, SectionActivityContract.View, SectionItem.SectionClickInterface, CarouselItem.CarouselClickInterface {

    /**
     * Stays empty only when neither the saved state nor the launch extras hold a section; a
     * missing "SECTION" key in either bundle sets it to null instead.
     */
    private String section = "";
    /**
     * Replaced only when an action bar exists; otherwise "Section" is what gets saved and
     * restored.
     */
    private String title = "Section";
    /**
     * Saved with the instance state so a recreated activity knows that the presenter it keeps
     * already holds the items of an earlier load.
     */
    private Boolean loaded = false;
    RecyclerView mRecyclerView;
    private ExampleAdapter mAdapter;
    private DatabaseReference databaseReference;
    private ChildEventListener itemsListener;
    private SwipeRefreshLayout refreshLayout;
    private FirebaseAnalytics mFirebaseAnalytics;
    private SharedPreferences prefs;
    /**
     * Read once in onCreate; items already built keep the value they were given, so a changed
     * preference shows only in a new instance.
     */
    private Boolean leaderMode = false;

    //pull to refresh reloads the adapter and hides the spinner shortly after
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener(){
        @Override
        public void onRefresh() {
            reloadData();
            // The reload is synchronous, so the 500 ms delay only keeps the spinner visible
            // briefly. The Handler binds to the main looper because this runs on the UI thread.
            new Handler().postDelayed(() -> refreshLayout.setRefreshing(false), 500);
        }
    };

    //initializes instance of SectionActivityContract.Presenter
    @Override
    protected SectionActivityContract.Presenter initPresenter() {
        return new SectionActivityPresenter();
    }

    /**
     * This method is called when the activity is first created and loads up UI and functionality
     * @param savedInstanceState
     * saved section, title and load state, or null on first start
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView and before the presenter is used below.
        super.onCreate(savedInstanceState);  //initializes activity
        setContentView(R.layout.activity_section);  //accesses associated xml file

        //actionBar has a heading and a back button
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this); //allows app to fire analytics events

        //initializes the FlexibleAdapter
        mAdapter = new ExampleAdapter(presenter.getItemList(), this);
        mAdapter.addListener(this);
        mAdapter.expandItemsAtStartUp();
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        // Declares that item changes never resize the RecyclerView itself, so appending items does
        // not trigger a full relayout.
        mRecyclerView.setHasFixedSize(true);

        //pull to refresh
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(onRefreshListener);

        //load members from bundle
        if (savedInstanceState != null) {
            section = savedInstanceState.getString("SECTION");
            loaded = savedInstanceState.getBoolean("LOADED");
            // Title is read only when an action bar exists, so without one the default title stays
            // and is saved.
            if(actionBar != null) {
                title = savedInstanceState.getString("TITLE");
                actionBar.setTitle(title);
            }
        } else {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                section = extras.getString("SECTION");
                if(actionBar != null) {
                    title = extras.getString("TITLE");
                    actionBar.setTitle(title);
                }
            }
        }

        //get leader mode preference
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        leaderMode = prefs.getBoolean("leader_mode", false);

        // onDestroy removes the listener, so each instance loads; a recreated one first empties
        // the kept presenter's list, as the new listener delivers every item again.
        if (loaded) {
            presenter.getItemList().clear();
        }
        loadData(section);  //loads data from Firebase into RecyclerView
        loaded = true;
    }

    //reloads data onto screen
    @Override
    protected void onResume() {
        super.onResume();
        // Only redraws what the adapter already holds; nothing is fetched again from Firebase.
        reloadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // New items reach the adapter of the instance that loads next, not this one.
        databaseReference.removeEventListener(itemsListener);
    }

    //creates optionsmenu in actionBar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu of its own; whatever the base class inflates is used unchanged.
        return super.onCreateOptionsMenu(menu);
    }

    //actionBar allows the user to go back
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow triggers back navigation, and the item is still passed to super, whose
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    //clicks on adapter items are consumed without further action
    @Override
    public boolean onItemClick(View view, int position) {
        return true;
    }

    //saves data to bundle
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys must match the ones read in onCreate: "SECTION", "TITLE" and "LOADED".
        outState.putString("SECTION", section);
        outState.putString("TITLE", title);
        outState.putBoolean("LOADED", loaded);
        super.onSaveInstanceState(outState);
    }

    /**
     * This method notifies the adapter of any changes in
     * the dataset to update what the user sees on the screen.
     */
    @Override
    public void refreshData() {
        // Same body as reloadData; this one is the contract method, so the presenter can trigger a
        // redraw. The null check covers calls made before onCreate builds the adapter.
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called from pull-to-refresh and onResume. Despite its name, it only renotifies the adapter.
     */
    public void reloadData() {
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This method accesses the backend to collect information that belongs in a certain section
     * and then loads it into the ExampleAdapter to be viewed on the screen.
     * @param section name of the section node to load
     */
    @Override
    public void loadData(String section) {
        //access Firebase section node
        databaseReference = FirebaseDatabase.getInstance().getReference("section").child(ActiveLocaleManager.getActiveLocale()).child(section).child("items");
        // Keeps this node cached and synced locally even without an active listener, so it can
        // load offline.
        databaseReference.keepSynced(true);
        // Children arrive in ascending "order"; a child with no "order" value sorts first.
        itemsListener = databaseReference.orderByChild("order").addChildEventListener(new ChildEventListener() {
            //when a new child is added (The data has already been ordered by the "order" field)
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                //create a new item depending on the type of item the child is and load it into the RecyclerView
                new ItemAddedTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, dataSnapshot);
            }

            // Edits, removals and moves in the database do not reach the shown list; items are
            // only ever appended.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
           }

            // A cancelled listener is ignored, so the screen just keeps whatever items already
            // arrived.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * This class creates a new item and puts it into the ExampleAdapter to be displayed.
     */
    public class ItemAddedTask extends AsyncTask<DataSnapshot, Void, Boolean> {
        /**
         * Holds the last item built; with one snapshot per execute that is this snapshot's item,
         * or null when it was skipped.
         */
        AbstractFlexibleItem item;

        //runs when adding new item
        @Override
        protected Boolean doInBackground(DataSnapshot... params) {
            // createListItem runs here, off the UI thread, and reads leaderMode from that thread.
            for (DataSnapshot snapshot : params){
                item = createListItem(snapshot);
            }
            // The result is never used; onPostExecute reads the item field instead.
            return null;
        }

        //runs after successfully adding new item
        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread, so touching the adapter and the presenter list is allowed
            // here.
            super.onPostExecute(result);
            // Null means an unknown type, an unhandled link type, or a leader-only item outside
            // leader mode, and these are dropped.
            if (item != null) {
                if (item instanceof ExpandableTextItem) {
                    ExpandableTextItem textItem = (ExpandableTextItem) item;
                    // The sub item's id joins section and order with no separator, e.g. section
                    // "intro" and order "3" give "intro3".
                    textItem.addSubItem(new SubTextItem(textItem.getDetails(), section + textItem.getOrder()));
                }
                // Append first, then pass the whole list, so the adapter shows the list including
                // the new item.
                presenter.getItemList().add(item);
                mAdapter.updateDataSet(presenter.getItemList(), true);
            }
        }
    }

    /**
     * This method is called when a child element is added.  It collects all the information
     * in the child to determine what type of item is should be and returns the new item.
     * @param snapshot The DataSnapshot of the child element
     * @return A newly created type of AbstractFlexibleItem according to the type of element.
     */
    private AbstractFlexibleItem createListItem(DataSnapshot snapshot) {
        // Stays null if no branch assigns it, in which case null is returned at the end.
        AbstractFlexibleItem item = null;

        //---------------common attributes---------------
        //@Exists String type     a text field used to differentiate between objects
        String type = snapshot.child("type").exists() ? snapshot.child("type").getValue(String.class) : "";
        // Leader-only items are skipped entirely when leader mode is off; a missing flag means
        // visible to everyone.
        Boolean leaderModeOnly = snapshot.child("leaderModeOnly").exists() ? snapshot.child("leaderModeOnly").getValue(Boolean.class) : Boolean.FALSE;
        if(!leaderMode && leaderModeOnly) {
            return null;
        }

        //depending on the value of the type children
        if(type != null) {
            switch (type) {
                //if the child is a text item then its represented by a TextItem
                case "text":
                    //get all fields
                    //@Exists String header     - header text
                    //@Exists String details    - additional details of item
                    //@Exists String style      - text style, "regular" by default
                    //@Exists String alignment  - text alignment
                    //@Exists String section    - section tag of item
                    //@Exists String order      - sorting index of item
                    //@Exists Boolean important - whether the text is marked important
                    //@Exists Boolean question  - whether the text is a question
                    //@Exists Boolean expandable - whether the text can be expanded
                    //@Exists headerHighlights, headerUrls, detailsHighlights, detailsUrls - highlighted parts and their links

                    String details;
                    if(snapshot.child("details").exists()) {
                        details = snapshot.child("details").getValue(String.class);
                    } else {
                        details = "";
                    }
                    String header;
                    if(snapshot.child("header").exists()) {
                        header = snapshot.child("header").getValue(String.class);
                    } else {
                        header = "";
                    }
                    // Style is the only text field here with a non-empty default, "regular".
                    String style = snapshot.child("style").exists() ? snapshot.child("style").getValue(String.class) : "regular";
                    String alignment;
                    if(snapshot.child("alignment").exists()) {
                        alignment = snapshot.child("alignment").getValue(String.class);
                    } else {
                        alignment = "";
                    }
                    String sec;
                    if(snapshot.child("section").exists()) {
                        sec = snapshot.child("section").getValue(String.class);
                    } else {
                        sec = "";
                    }
                    String order;
                    if(snapshot.child("order").exists()) {
                        // Uses toString so a numeric order keeps its written form: 3 gives "3" and
                        // 2.5 gives "2.5". A missing order becomes "-1".
                        order = snapshot.child("order").getValue().toString();
                    } else {
                        order = "-1";
                    }
                    Boolean important = false;
                    if(snapshot.child("important").exists()) {
                        important = snapshot.child("important").getValue(Boolean.class);
                    }
                    Boolean question = false;
                    if(snapshot.child("question").exists()) {
                        question = snapshot.child("question").getValue(Boolean.class);
                    }
                    Boolean expandable = false;
                    if(snapshot.child("expandable").exists()) {
                        expandable = snapshot.child("expandable").getValue(Boolean.class);
                    }
                    // Null and empty entries are dropped, so every later entry shifts down one
                    // index; the same rule applies to the three lists below.
                    ArrayList<String> headerHighlights = new ArrayList<>();
                    if(snapshot.child("headerHighlights").exists()) {
                        for (DataSnapshot snap :  snapshot.child("headerHighlights").getChildren()) {
                            if(snap.getValue() != null) {
                                String value = snap.getValue().toString();
                                if (!value.equals("")) {
                                    headerHighlights.add(value);
                                }
                            }
                        }
                    }
                    ArrayList<String> headerUrls = new ArrayList<>();
                    if(snapshot.child("headerUrls").exists()) {
                        for (DataSnapshot snap :  snapshot.child("headerUrls").getChildren()) {
                            if(snap.getValue() != null) {
                                String value = snap.getValue().toString();
                                if (!value.equals("")) {
                                    headerUrls.add(value);
                                }
                            }
                        }
                    }
                    ArrayList<String> descHighlights = new ArrayList<>();
                    if(snapshot.child("detailsHighlights").exists()) {
                        for (DataSnapshot snap :  snapshot.child("detailsHighlights").getChildren()) {
                            if(snap.getValue() != null) {
                                String value = snap.getValue().toString();
                                if (!value.equals("")) {
                                    descHighlights.add(value);
                                }
                            }
                        }
                    }
                    ArrayList<String> descUrls = new ArrayList<>();
                    if(snapshot.child("detailsUrls").exists()) {
                        for (DataSnapshot snap :  snapshot.child("detailsUrls").getChildren()) {
                            if(snap.getValue() != null) {
                                String value = snap.getValue().toString();
                                if (!value.equals("")) {
                                    descUrls.add(value);
                                }
                            }
                        }
                    }

                    //expandable text becomes an ExpandableTextItem, otherwise a TextItem
                    if(expandable != null && expandable) {
                        // Id is section + "-ETI" + order, e.g. "intro-ETI3". The expandable flag
                        // is passed as true here.
                        ExpandableTextItem textItem = new ExpandableTextItem(header, details, style, alignment, important, question, true, headerHighlights, headerUrls, descHighlights, descUrls, order, sec + "-ETI" + order);
                        textItem.setLeaderMode(leaderMode);
                        item = textItem;
                    } else {
                        // Id is section + "-TI" + order, e.g. "intro-TI3", so a text and an
                        // expandable text with the same section and order get different ids.
                        TextItem textItem = new TextItem(header, details, style, alignment, important, question, expandable, headerHighlights, headerUrls, descHighlights, descUrls, order, sec + "-TI" + order);
                        textItem.setLeaderMode(leaderMode);
                        item = textItem;
                    }
                    break;
                //ingest a video element and create a new VideoItem based upon this
                case "video":
                    //get all fields
                    //@Exists String url - url of video
                    //@Exists String header - header of the video item
                    //@Exists String section - section tag of video item
                    //@Exists String order - value of order for sorting
                    //@Exists Boolean smallVideo - whether this a RowVideoItem
                    String url;
                    if(snapshot.child("url").exists()) {
                        url = snapshot.child("url").getValue(String.class);
                    } else {
                        url = "";
                    }
                    // Both video kinds build their id as section + "VI" + order with no dash, e.g.
                    // "introVI2".
                    sec = snapshot.child("section").exists() ? snapshot.child("section").getValue(String.class) : "";
                    order = snapshot.child("order").exists() ? snapshot.child("order").getValue().toString() : "-1";
                    Boolean smallVideo = false;
                    if(snapshot.child("smallVideo").exists()) {
                        smallVideo = snapshot.child("smallVideo").getValue(Boolean.class);
                    }

                    //create a new RowVideoItem or VideoItem depending on additional condition
                    if(smallVideo != null && smallVideo) {
                        if (snapshot.child("header").exists()) {
                            header = snapshot.child("header").getValue(String.class);
                            item = new RowVideoItem(url, header, sec, order, sec + "VI" + order);

                        } else {
                            item = new RowVideoItem(url, sec, order, sec + "VI" + order);
                        }
                        // This break leaves the switch early; it behaves the same as the one after
                        // the else.
                        break;
                    } else {
                        if (snapshot.child("header").exists()) {
                            header = snapshot.child("header").getValue(String.class);
                            item = new VideoItem(url, header, sec, order, sec + "VI" + order);
                        } else {
                            item = new VideoItem(url, sec, order, sec + "VI" + order);
                        }
                    }
                    break;
                case "link":
                    //get all fields
                    //@Exists String url - url of multimedia
                    //@Exists String localUrl - localized url of multimedia
                    //@Exists String order - sorting value of thumbnail
                    //@Exists String header - title of thumbnail
                    //@Exists String subtitle - subtitle of thumbnail
                    //@Exists String tips - tips text of thumbnail
                    //@Exists String linkUrl - url to access on click

                    url = snapshot.child("url").exists() ? snapshot.child("url").getValue(String.class) : "";
                    String localUrl;
                    if(snapshot.child("localUrl").exists()) {
                        localUrl = snapshot.child("localUrl").getValue(String.class);
                        if(localUrl != null) {
                            // Spaces become underscores and letters are lowercased in the device's
                            // default locale, e.g. "My Image" gives "my_image". The same rule is
                            // used for section, carousel and image items.
                            localUrl = localUrl.replaceAll(" ", "_").toLowerCase();
                        } else {
                            localUrl = "";
                        }
                    } else {
                        localUrl = "";
                    }
                    order = snapshot.child("order").exists() ? snapshot.child("order").getValue().toString() : "-1";
                    header = snapshot.child("header").exists() ? snapshot.child("header").getValue(String.class) : "";
                    String subtitle = snapshot.child("subtitle").exists() ? snapshot.child("subtitle").getValue(String.class) : "";
                    String tips = snapshot.child("tips").exists() ? snapshot.child("tips").getValue(String.class) : "";
                    String linkUrl = snapshot.child("linkUrl").exists() ? snapshot.child("linkUrl").getValue(String.class) : "";

                    item = new SectionLinkItem(url, localUrl, order, header, subtitle, tips, linkUrl);
                    break;
                // Returns directly after wiring this activity as the click callback, so
                // sectionClicked can log analytics.
                case "section":
                    //get all fields
                    //@Exists String url - url of multimedia
                    //@Exists String localUrl - localized url of multimedia
                    //@Exists String order - sorting value of thumbnail
                    //@Exists String header - title of thumbnail
                    //@Exists String subtitle - subtitle of thumbnail
                    //@Exists String tips - tips text of thumbnail
                    //@Exists String sectionName - name of acccessible section

                    url = snapshot.child("url").exists() ? snapshot.child("url").getValue(String.class) : "";
                    if(snapshot.child("localUrl").exists()) {
                        localUrl = snapshot.child("localUrl").getValue(String.class);
                        if(localUrl != null) {
                            localUrl = localUrl.replaceAll(" ", "_").toLowerCase();
                        } else {
                            localUrl = "";
                        }
                    } else {
                        localUrl = "";
                    }
                    order = snapshot.child("order").exists() ? snapshot.child("order").getValue().toString() : "-1";
                    header = snapshot.child("header").exists() ? snapshot.child("header").getValue(String.class) : "";
                    subtitle = snapshot.child("subtitle").exists() ? snapshot.child("subtitle").getValue(String.class) : "";
                    tips = snapshot.child("tips").exists() ? snapshot.child("tips").getValue(String.class) : "";
                    String sectionName = snapshot.child("sectionName").exists() ? snapshot.child("sectionName").getValue(String.class) : "";

                    SectionItem sectionItem = new SectionItem(url, localUrl, order, header, subtitle, tips, sectionName);
                    sectionItem.setSectionClickInterface(this);
                    return sectionItem;
                // Returns directly after wiring this activity as the click callback, so
                // carouselClicked can log analytics.
                case "carousel":
                    //get all fields
                    //@Exists String url - url of multimedia
                    //@Exists String localUrl - localized url of multimedia
                    //@Exists String order - sorting value of thumbnail
                    //@Exists String header - title of thumbnail
                    //@Exists String subtitle - subtitle of thumbnail
                    //@Exists String tips - tips text of thumbnail
                    //@Exists String carouselName - name of acccessible carousel

                    url = snapshot.child("url").exists() ? snapshot.child("url").getValue(String.class) : "";
                    if(snapshot.child("localUrl").exists()) {
                        localUrl = snapshot.child("localUrl").getValue(String.class);
                        if(localUrl != null) {
                            localUrl = localUrl.replaceAll(" ", "_").toLowerCase();
                        } else {
                            localUrl = "";
                        }
                    } else {
                        localUrl = "";
                    }
                    order = snapshot.child("order").exists() ? snapshot.child("order").getValue().toString() : "-1";
                    header = snapshot.child("header").exists() ? snapshot.child("header").getValue(String.class) : "";
                    subtitle = snapshot.child("subtitle").exists() ? snapshot.child("subtitle").getValue(String.class) : "";
                    tips = snapshot.child("tips").exists() ? snapshot.child("tips").getValue(String.class) : "";
                    String carouselName = snapshot.child("carouselName").exists() ? snapshot.child("carouselName").getValue(String.class) : "";

                    CarouselItem carouselItem = new CarouselItem(url, localUrl, order, header, subtitle, tips, carouselName);
                    carouselItem.setCarouselClickInterface(this);
                    return carouselItem;
                case "appLink":
                    //get all fields (depending on the type of link there are specific tags for those)
                    //@Exists String order - sorting value of thumbnail
                    //@Exists String header - title of thumbnail
                    //@Exists String linkType: series, lesson, setting, feedback, section, carousel
                    //@Exists String linkAppearance: button, toggle
                    //@Exists String alignment: center, left, right
                    //@Exists String url - url of regular links
                    //@Exists String thriveCategory - category of thriveLink links
                    //@Exists String seriesKey - seriesKey of thriveLink series links
                    //@Exists String seriesTitle - seriesTitle of thriveLink and section links
                    //@Exists String lessonKey - lessonKey of thriveLink lesson links
                    //@Exists String lessonTitle - lessonTitle of thriveLink lesson links
                    //@Exists String sectionHeader - header text of lesson section
                    //@Exists String sectionName - section name of lesson section
                    //@Exists String carouselName - carousel name of lesson section

                    //individual fields of AppLinkItems
                    //Item header
                    header = snapshot.child("header").exists() ? snapshot.child("header").getValue(String.class) : "Button Text";
                    //Item order value
                    order = snapshot.child("order").exists() ? snapshot.child("order").getValue().toString() : "-1";
                    //Link specific fields
                    String linkType = snapshot.child("linkType").exists() ? snapshot.child("linkType").getValue(String.class) : "";
                    String linkAppearance = snapshot.child("linkAppearance").exists() ? snapshot.child("linkAppearance").getValue(String.class) : "";
                    alignment = snapshot.child("alignment").exists() ? snapshot.child("alignment").getValue(String.class) : "";
                    //Fields specific to thriveLink series links
                    String thriveCategory = "";
                    String seriesKey = "";
                    //Fields specific to thriveLink series and lesson links
                    String seriesTitle = "";
                    //Fields specific to thriveLink lesson links
                    String lessonKey = "";
                    String lessonTitle = "";
                    //Fields for section link
                    String linkSectionHeader = "";
                    String linkSectionName = "";
                    //Fields for carousel links
                    String linkCarouselName = "";
                    //Url for regular links
                    linkUrl = snapshot.child("url").exists() ? snapshot.child("url").getValue(String.class) : "";

                    //depending on the link type different item types will be created
                    if(linkType != null) {
                        switch (linkType) {
                            //thriveLink series links
                            case "series":
                                thriveCategory = snapshot.child("thriveCategory").exists() ? snapshot.child("thriveCategory").getValue(String.class) : "";
                                seriesKey = snapshot.child("seriesKey").exists() ? snapshot.child("seriesKey").getValue(String.class) : "";
                                seriesTitle = snapshot.child("seriesTitle").exists() ? snapshot.child("seriesTitle").getValue(String.class) : "";
                                item = new AppLinkItem(header, order, linkType, thriveCategory, seriesKey, seriesTitle, lessonKey, lessonTitle, linkSectionHeader, linkSectionName, linkCarouselName, linkAppearance, alignment, linkUrl);
                                break;
                            //thriveLink lesson links
                            case "lesson":
                                thriveCategory = snapshot.child("thriveCategory").exists() ? snapshot.child("thriveCategory").getValue(String.class) : "";
                                seriesKey = snapshot.child("seriesKey").exists() ? snapshot.child("seriesKey").getValue(String.class) : "";
                                seriesTitle = snapshot.child("seriesTitle").exists() ? snapshot.child("seriesTitle").getValue(String.class) : "";
                                lessonKey = snapshot.child("lessonKey").exists() ? snapshot.child("lessonKey").getValue(String.class) : "";
                                lessonTitle = snapshot.child("lessonTitle").exists() ? snapshot.child("lessonTitle").getValue(String.class) : "";
                                item = new AppLinkItem(header, order, linkType, thriveCategory, seriesKey, seriesTitle, lessonKey, lessonTitle, linkSectionHeader, linkSectionName, linkCarouselName, linkAppearance, alignment, linkUrl);
                                break;
                            //settings toggle links
                            case "setting":
                                //fallthrough
                            //feedback links
                            case "feedback":
                                // Setting and feedback links use the short constructor without
                                // category, series, lesson, section or carousel fields.
                                item = new AppLinkItem(header, order, linkType, linkAppearance, alignment, linkUrl);
                                break;
                            //section links
                            case "section":
                                // Section and carousel links read their header from
                                // "sectionHeader", not from the item's own "header".
                                linkSectionHeader = snapshot.child("sectionHeader").exists() ? snapshot.child("sectionHeader").getValue(String.class) : "";
                                linkSectionName = snapshot.child("sectionName").exists() ? snapshot.child("sectionName").getValue(String.class) : "";
                                item = new AppLinkItem(header, order, linkType, thriveCategory, seriesKey, seriesTitle, lessonKey, lessonTitle, linkSectionHeader, linkSectionName, linkCarouselName, linkAppearance, alignment, linkUrl);
                                break;
                            //carousel links
                            case "carousel":
                                linkSectionHeader = snapshot.child("sectionHeader").exists() ? snapshot.child("sectionHeader").getValue(String.class) : "";
                                linkCarouselName = snapshot.child("carouselName").exists() ? snapshot.child("carouselName").getValue(String.class) : "";
                                item = new AppLinkItem(header, order, linkType, thriveCategory, seriesKey, seriesTitle, lessonKey, lessonTitle, linkSectionHeader, linkSectionName, linkCarouselName, linkAppearance, alignment, linkUrl);
                                break;
                            default:
                                return null;
                        }
                        // Leaves the outer switch so the built AppLinkItem is returned at the end.
                        break;
                    }
                    return null;
                //ingest an image element and create a new ImageItem based upon this
                case "image":
                    //get all fields
                    //@Exists String url - url of image
                    //@Exists String localUrl - localized url of image
                    //@Exists String section - section tag of image item
                    //@Exists String order - sorting value of image
                    //@Exists height - display height of image

                    url = snapshot.child("url").exists() ? snapshot.child("url").getValue(String.class) : "";
                    if(snapshot.child("localUrl").exists()) {
                        localUrl = snapshot.child("localUrl").getValue(String.class);
                        if(localUrl != null) {
                            localUrl = localUrl.replaceAll(" ", "_").toLowerCase();
                        } else {
                            localUrl = "";
                        }
                    } else {
                        localUrl = "";
                    }
                    sec = snapshot.child("section").exists() ? snapshot.child("section").getValue(String.class) : "";
                    order = snapshot.child("order").exists() ? snapshot.child("order").getValue().toString() : "-1";

                    if(snapshot.child("height").exists()) {
                        // Height must be a whole number: 240 parses, while 240.5 throws
                        // NumberFormatException.
                        Integer height = Integer.parseInt(snapshot.child("height").getValue().toString());
                        // Note the different argument order: with height, sec comes before order,
                        // but without height, order comes before sec. Both ids are section + "-IT"
                        // + order.
                        return new ImageItem(url, localUrl, height, sec, order, sec + "-IT" + order);
                    }
                    return new ImageItem(url, localUrl, order, sec, sec + "-IT" + order);
                //ingest a setting element and create a new SwitchSettingItem based upon this
                case "setting":
                    //get all fields
                    //@Exists String header - label of the setting
                    //@Exists String key - preference key of the setting
                    //@Exists String order - sorting value of the setting

                    header = snapshot.child("header").exists() ? snapshot.child("header").getValue(String.class) : "";
                    String key = snapshot.child("key").exists() ? snapshot.child("key").getValue(String.class) : "";
                    order = snapshot.child("order").exists() ? snapshot.child("order").getValue().toString() : "-1";
                    // Setting items get no leader-mode flag and no click callback from this
                    // activity.
                    return new SwitchSettingItem(header, key, order);
                //do nothing if the type is unknown
                default:
                    return null;
            }
        } else {
            return null;
        }

        return item;
    }

    //event tracking for carousel clicked
    @Override
    public void carouselClicked(String title) {
        //locale + carousel name
        String carouselTitle = ActiveLocaleManager.getActiveLocale() +  "-" + title;
        Bundle bundle = new Bundle();
        bundle.putString("carousel_name", carouselTitle);
        // Event name and parameter key are the same string.
        mFirebaseAnalytics.logEvent("carousel_name", bundle);
    }

    //event tracking for section clicked
    @Override
    public void sectionClicked(String title) {
        //locale + section name
        String sectionAnalyticsTitle = ActiveLocaleManager.getActiveLocale() +  "-" + title;
        Bundle bundle = new Bundle();
        bundle.putString("section_name", sectionAnalyticsTitle);
        // Event name and parameter key are the same string, matching the carousel event's pattern.
        mFirebaseAnalytics.logEvent("section_name", bundle);
    }
}
