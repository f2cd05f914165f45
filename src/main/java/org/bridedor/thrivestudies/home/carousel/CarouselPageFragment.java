/*
 * Shows one content section as a scrolling list built live from a Firebase Realtime Database node.
 * onCreate takes the section name, language-country path segment and leader-mode flag from saved
 * state or arguments, then calls loadData, which attaches a child listener ordered by "order".
 * Each added child goes through createListItem on a serial background executor, and onPostExecute
 * appends the result to the presenter's item list and hands that list to the adapter. onResume
 * pushes the same list again and onDestroy detaches the listener. Taps on section and carousel
 * items log analytics events prefixed with the active locale.
 */
package org.bridedor.thrivestudies.home.carousel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import org.bridedor.thrivestudies.base.BaseFragment;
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

public class CarouselPageFragment extends BaseFragment<CarouselPageFragmentContract.View, CarouselPageFragmentContract.Presenter>
        implements FlexibleAdapter.OnItemClickListener, CarouselPageFragmentContract.View, SectionItem.SectionClickInterface, CarouselItem.CarouselClickInterface {
    /**
     * Bundle key for the section name, shared by newInstance, onCreate and onSaveInstanceState.
     */
    private static final String PAGE_SECTION_NAME = "pageSectionName";
    /**
     * Bundle key for the language-country value, which loadData uses as the path segment directly
     * under "section".
     */
    static final String LANGUAGE_COUNTRY = "activeLanguageCountry";

    /**
     * Both strings start empty and keep that value only if onCreate finds neither saved state nor
     * arguments.
     */
    private String section = "";
    private String currentLanguageCountry = "";
    /**
     * Hides items whose node has leaderModeOnly set unless true; it is also passed to every text
     * item.
     */
    private Boolean leaderMode = false;
    /**
     * Bundle key for leaderMode, written and read with the same three-key pattern as the two keys
     * above.
     */
    private static final String LEADER_MODE = "leader_mode";

    /**
     * The "items" node set by loadData; kept so that onDestroy can detach itemsListener from it.
     */
    private DatabaseReference databaseReference;
    /**
     * The listener returned by addChildEventListener; each loadData call replaces it, so only the
     * latest one is removed in onDestroy.
     */
    private ChildEventListener itemsListener;
    RecyclerView mRecyclerView;
    /**
     * Created in onCreateView, so it is null until the view exists; refreshData checks for that.
     */
    private ExampleAdapter mAdapter;

    // Instance of the Firebase Analytics
    private FirebaseAnalytics mFirebaseAnalytics;

    // Static factory method for the fragment
    public static CarouselPageFragment newInstance(String sectionName, String languageCountry, Boolean leaderModeActive ) {
        // Packs the three values into the arguments bundle so they come back in onCreate,
        // including after the system re-creates the fragment.
        CarouselPageFragment fragment = new CarouselPageFragment();
        Bundle arguments = new Bundle();
        arguments.putString(PAGE_SECTION_NAME, sectionName);
        arguments.putString(LANGUAGE_COUNTRY, languageCountry);
        // leaderModeActive must not be null, because putBoolean takes a primitive and unboxing
        // null throws.
        arguments.putBoolean(LEADER_MODE, leaderModeActive);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over arguments because onSaveInstanceState writes the same three keys,
        // possibly with newer values.
        if (savedInstanceState != null) {
            section = savedInstanceState.getString(PAGE_SECTION_NAME);
            currentLanguageCountry = savedInstanceState.getString(LANGUAGE_COUNTRY);
            // Bundle.getBoolean returns false when the key is absent, so a missing flag means
            // normal mode.
            leaderMode = savedInstanceState.getBoolean(LEADER_MODE);
        } else if (getArguments() != null) {
            section = getArguments().getString(PAGE_SECTION_NAME);
            currentLanguageCountry = getArguments().getString(LANGUAGE_COUNTRY);
            leaderMode = getArguments().getBoolean(LEADER_MODE);
        }

        // Populate the fragment
        loadData(section);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_carousel_page, container, false);

        // sectionClicked and carouselClicked use this instance, so they rely on the view having
        // been created.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());

        //2-Add listeners before setAdapter
        mAdapter = new ExampleAdapter(new ArrayList<AbstractFlexibleItem>(), this);
        // The fragment is both the click listener and the second constructor argument, so the
        // adapter reports back here.
        mAdapter.addListener(this);
        mAdapter.expandItemsAtStartUp();

        //3-Set LayoutManager to RecyclerView
        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        // A LinearLayoutManager with no orientation argument lays rows out vertically, in list
        // order.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));

        //Animators: use default animator
        mRecyclerView.setAdapter(mAdapter);
        // Tells RecyclerView that content changes do not change its own size, so adding items does
        // not trigger a relayout of the view itself.
        mRecyclerView.setHasFixedSize(true);

        return rootView;
    }

    // auto inject the presenter
    @Override
    protected CarouselPageFragmentContract.Presenter initPresenter() {
        // A fresh presenter brings a fresh model, so the item list starts empty.
        return new CarouselPageFragmentPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-sends the presenter's whole list, so items appended while the fragment was paused
        // appear once it resumes.
        mAdapter.updateDataSet(presenter.getItemList(), true);
    }

    @Override
    public void onDestroy() {
        // databaseReference is set by the loadData call in onCreate, so it is non-null here.
        super.onDestroy();
        // onCreate loads again when this fragment is created anew, so its listener goes here.
        databaseReference.removeEventListener(itemsListener);
    }

    @Override
    public void refreshData() {
        // Called before onCreateView the adapter does not exist yet and this does nothing;
        // otherwise every row is rebound without changing the data set.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Writes the three values under the keys onCreate checks first.
        outState.putString(PAGE_SECTION_NAME, section);
        outState.putString(LANGUAGE_COUNTRY, currentLanguageCountry);
        outState.putBoolean(LEADER_MODE, leaderMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void loadData(String sectionName) {
        // Builds section/<currentLanguageCountry>/<sectionName>/items; only the section comes from
        // the argument, so onCreate must set currentLanguageCountry before calling this.
        databaseReference = FirebaseDatabase.getInstance().getReference("section").child(currentLanguageCountry).child(sectionName).child("items");
        // Keeps Firebase's local cache of this node up to date even while no listener is attached.
        databaseReference.keepSynced(true);

        // Ordering by the "order" child makes the children already present arrive through
        // onChildAdded in ascending "order".
        itemsListener = databaseReference.orderByChild("order").addChildEventListener(new ChildEventListener() {

            @Override
            public void onChildAdded(@NonNull final DataSnapshot dataSnapshot, String previousChildName) {
                // SERIAL_EXECUTOR runs one task at a time in submission order, so items reach the
                // list in the order Firebase delivered them.
                new ItemAddedTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, dataSnapshot);
            }
            // Changed, removed and moved children and cancellation are not handled, so the list
            // only grows and edits to existing children do not show.
            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
            }
            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            }
            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });


    }

    /*
    Background task to convert snapshots into items to be added to data set
     */
    public class ItemAddedTask extends AsyncTask <DataSnapshot, Void, Boolean> {

        /**
         * Written by doInBackground and read by onPostExecute; each task gets one snapshot, so it
         * holds that snapshot's item or null.
         */
        AbstractFlexibleItem item;

        /**
         * Item building runs off the main thread; the Boolean result is always null and unused,
         * because the item travels in the field.
         */
        @Override
        protected Boolean doInBackground(DataSnapshot... dataSnapshot) {
            // With several snapshots only the last item would survive, since each pass overwrites
            // item.
            for (DataSnapshot snapshot: dataSnapshot) {
              item = createListItem(snapshot);
            }

            return null;
        }

        /**
         * Runs on the main thread, so the list and the adapter are only changed from that thread.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // Null means createListItem dropped the node (leader-only while not in leader mode, an
            // unknown type or an unknown link type), so nothing is added.
            if(item != null) {
                // An expandable text item gets its details as a single child SubTextItem, which is
                // what expanding the row reveals.
                if(item instanceof ExpandableTextItem) {
                    ExpandableTextItem textItem = (ExpandableTextItem) item;
                    // The sub-item id joins the fragment's section field with the item's order,
                    // for example section "intro" and order "3" give "intro3".
                    SubTextItem subTextItem = new SubTextItem(textItem.getDetails(), section+textItem.getOrder());
                    textItem.addSubItem(subTextItem);
                }

                // adds item to list on screen
                presenter.getItemList().add(item);
                // The whole list is passed again rather than only the new item.
                mAdapter.updateDataSet(presenter.getItemList(), true);
            }
        }


    }




    /*
    Creates  the items to be added to the adapter
     */
    private @SuppressWarnings("ConstantConditions")
    AbstractFlexibleItem createListItem(DataSnapshot snapshot){
        // gets the type element from the nodes in firebase
        String type = "";
        // Without a "type" child, type stays "" and matches no case, so the method returns null.
        if(snapshot.child("type").exists()) {
            type = snapshot.child("type").getValue(String.class);
        }

        // determines if item should be added
        Boolean leaderModeOnly = false;
        // Absent leaderModeOnly counts as false, so an item is hidden only when the flag is true
        // and leaderMode is false.
        if(snapshot.child("leaderModeOnly").exists()) {
            leaderModeOnly = snapshot.child("leaderModeOnly").getValue(Boolean.class);
        }
        if (!leaderMode && leaderModeOnly) {
            return null;
        }

        // creates the item
        if(type != null) {
            // Each case reads optional children, keeps a default when a child is absent, and
            // builds one kind of item.
            switch (type) {
                case "text":
                    String header = "";
                    if(snapshot.child("header").exists()) {
                        header = snapshot.child("header").getValue(String.class);
                    }
                    String details = "";
                    if(snapshot.child("details").exists()) {
                        details = snapshot.child("details").getValue(String.class);
                    }
                    // Text defaults to the "regular" style when no style child exists.
                    String style = "regular";
                    if(snapshot.child("style").exists()) {
                        style = snapshot.child("style").getValue(String.class);
                    }
                    String alignment = "";
                    if(snapshot.child("alignment").exists()) {
                        alignment = snapshot.child("alignment").getValue(String.class);
                    }
                    // This local name hides the fragment's section field for the rest of the
                    // switch, so the text ids below use the node's own section.
                    String section = "";
                    if(snapshot.child("section").exists()) {
                        section = snapshot.child("section").getValue(String.class);
                    }
                    // Order is read with toString so numbers and strings both work: a stored 3
                    // becomes "3"; without an order child it is "-1".
                    String order = "-1";
                    if(snapshot.child("order").exists()) {
                        order = snapshot.child("order").getValue().toString();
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
                    // Each highlight and URL list keeps non-null, non-empty values as text, in the
                    // snapshot's child order; the three lists below follow the same steps.
                    ArrayList<String> headerHighlights = new ArrayList<>();
                    if(snapshot.child("headerHighlights").exists()) {
                        for(DataSnapshot highlight : snapshot.child("headerHighlights").getChildren()) {
                            if(highlight.getValue() != null) {
                                String text = highlight.getValue().toString();
                                if(!text.equals("")) {
                                    headerHighlights.add(text);
                                }
                            }
                        }
                    }
                    ArrayList<String> headerUrls = new ArrayList<>();
                    if(snapshot.child("headerUrls").exists()) {
                        for(DataSnapshot highlight : snapshot.child("headerUrls").getChildren()) {
                            if(highlight.getValue() != null) {
                                String text = highlight.getValue().toString();
                                if(!text.equals("")) {
                                    headerUrls.add(text);
                                }
                            }
                        }
                    }
                    ArrayList<String> detailsHighlights = new ArrayList<>();
                    if(snapshot.child("detailsHighlights").exists()) {
                        for(DataSnapshot highlight : snapshot.child("detailsHighlights").getChildren()) {
                            if(highlight.getValue() != null) {
                                String text = highlight.getValue().toString();
                                if(!text.equals("")) {
                                    detailsHighlights.add(text);
                                }
                            }
                        }
                    }
                    ArrayList<String> detailsUrls = new ArrayList<>();
                    if(snapshot.child("detailsUrls").exists()) {
                        for(DataSnapshot highlight : snapshot.child("detailsUrls").getChildren()) {
                            if(highlight.getValue() != null) {
                                String text = highlight.getValue().toString();

                                if(!text.equals("")) {
                                    detailsUrls.add(text);
                                }
                            }
                        }
                    }

                    // expandable true builds an ExpandableTextItem with id section+"-ETI"+order,
                    // for example "faq-ETI2"; false or absent builds a TextItem with "-TI", for
                    // example "faq-TI2".
                    if(expandable != null && expandable) {
                        ExpandableTextItem expandableTextItem = new ExpandableTextItem(header, details, style, alignment, important, question, true,
                                headerHighlights, headerUrls, detailsHighlights, detailsUrls, order, section+"-ETI"+order);
                        expandableTextItem.setLeaderMode(leaderMode);
                        return expandableTextItem;
                    } else {
                        TextItem textItem = new TextItem(header, details, style, alignment, important, question, expandable,
                                headerHighlights, headerUrls, detailsHighlights, detailsUrls, order, section+"-TI"+order);
                        textItem.setLeaderMode(leaderMode);
                        return textItem;
                    }
                // Video ids join section, "VI" and order with no dash, for example "introVI4".
                case "video":
                    String url = "";
                    if(snapshot.child("url").exists()) {
                        url = snapshot.child("url").getValue(String.class);
                    }
                    String videoSection = snapshot.child("section").exists() ? snapshot.child("section").getValue(String.class) : "";
                    String videoOrder = snapshot.child("order").exists() ? snapshot.child("order").getValue().toString() : "-1";
                    Boolean isSmall = false;
                    if(snapshot.child("smallVideo").exists())
                        isSmall = snapshot.child("smallVideo").getValue(Boolean.class);

                    // smallVideo true picks the row layout item, otherwise the full VideoItem; in
                    // both branches a header child selects the constructor that takes a header.
                    if (isSmall != null && isSmall) {
                        return snapshot.child("header").exists() ? new RowVideoItem(url, snapshot.child("header").getValue(String.class), videoSection, videoOrder, videoSection+"VI"+videoOrder) :
                                new RowVideoItem(url, videoSection, videoOrder, videoSection+"VI"+videoOrder);
                    } else {
                        return snapshot.child("header").exists() ? new VideoItem(url, snapshot.child("header").getValue(String.class), videoSection, videoOrder, videoSection+"VI"+videoOrder) :
                                new VideoItem(url, videoSection, videoOrder, videoSection+"VI"+videoOrder);
                    }
                case "appLink":
                    String appLinkOrder = "-1";
                    if(snapshot.child("order").exists()) {
                        appLinkOrder = snapshot.child("order").getValue().toString();
                    }
                    // Buttons with no header child show the literal "Button Text".
                    String buttonText = snapshot.child("header").exists() ? snapshot.child("header").getValue(String.class) : "Button Text";
                    String appLinkType = "";
                    if(snapshot.child("linkType").exists()) {
                        appLinkType = snapshot.child("linkType").getValue(String.class);
                    }
                    String linkAppearance = "";
                    if(snapshot.child("linkAppearance").exists()) {
                        linkAppearance = snapshot.child("linkAppearance").getValue(String.class);
                    }

                    String appLinkAlignment = "";
                    if(snapshot.child("alignment").exists()) {
                        appLinkAlignment = snapshot.child("alignment").getValue(String.class);
                    }

                    String destinationUrl = "";
                    if(snapshot.child("url").exists()) {
                        destinationUrl = snapshot.child("url").getValue(String.class);
                    }

                    // linkType decides which positional constructor arguments carry values; the
                    // positions a type does not use get "". A null or unlisted linkType falls
                    // through to return null.
                    if(appLinkType != null) {
                        switch (appLinkType) {
                            // settings and feedback share the short constructor, which takes no
                            // target fields.
                            case "settings":
                            case "feedback":
                                return new AppLinkItem(buttonText, appLinkOrder, appLinkType, linkAppearance, appLinkAlignment, destinationUrl);
                            case "section":
                                String sectionLinkHeader = "";
                                if(snapshot.child("sectionHeader").exists()) {
                                    sectionLinkHeader = snapshot.child("sectionHeader").getValue(String.class);
                                }
                                String sectionLinkName = "";
                                if(snapshot.child("sectionName").exists()) {
                                    sectionLinkName = snapshot.child("sectionName").getValue(String.class);
                                }
                                // Section links fill argument positions 9 and 10 with
                                // sectionHeader and sectionName.
                                return new AppLinkItem(buttonText, appLinkOrder, appLinkType, "", "", "", "", "", sectionLinkHeader, sectionLinkName, "", linkAppearance, appLinkAlignment, destinationUrl);
                            case "carousel":
                                String headerName = "";
                                if(snapshot.child("sectionHeader").exists()) {
                                    headerName = snapshot.child("sectionHeader").getValue(String.class);
                                }
                                String carouselName = "";
                                if(snapshot.child("carouselName").exists()) {
                                    carouselName = snapshot.child("carouselName").getValue(String.class);
                                }
                                // Carousel links put sectionHeader in position 9 and carouselName
                                // in position 11, leaving position 10 empty.
                                return new AppLinkItem(buttonText, appLinkOrder, appLinkType, "", "", "", "", "", headerName, "", carouselName, linkAppearance, appLinkAlignment, destinationUrl);
                            case "series":
                                String thriveCategory = "";
                                if(snapshot.child("thriveCategory").exists())
                                    thriveCategory = snapshot.child("thriveCategory").getValue(String.class);

                                String seriesKey = "";
                                if(snapshot.child("seriesKey").exists())
                                    seriesKey = snapshot.child("seriesKey").getValue(String.class);

                                String seriesTitle = "";
                                if(snapshot.child("seriesTitle").exists())
                                    seriesTitle = snapshot.child("seriesTitle").getValue(String.class);

                                // Series links fill positions 4 to 6 with category, series key and
                                // series title.
                                return new AppLinkItem(buttonText, appLinkOrder, appLinkType, thriveCategory, seriesKey, seriesTitle, "", "", "", "", "", linkAppearance, appLinkAlignment, destinationUrl);

                            case "lesson":
                                String thriveCategoryLesson = "";
                                if(snapshot.child("thriveCategory").exists())
                                    thriveCategoryLesson = snapshot.child("thriveCategory").getValue(String.class);

                                String seriesKeyLesson = "";
                                if(snapshot.child("seriesKey").exists())
                                    seriesKeyLesson = snapshot.child("seriesKey").getValue(String.class);


                                String seriesTitleLesson = "";
                                if(snapshot.child("seriesTitle").exists())
                                    seriesTitleLesson = snapshot.child("seriesTitle").getValue(String.class);


                                String lessonKeyLesson = "";
                                if(snapshot.child("lessonKey").exists())
                                    lessonKeyLesson = snapshot.child("lessonKey").getValue(String.class);

                                String lessonTitle = "";
                                if(snapshot.child("lessonTitle").exists())
                                    lessonTitle = snapshot.child("lessonTitle").getValue(String.class);

                                // Lesson links fill positions 4 to 8, adding lesson key and lesson
                                // title to the series fields.
                                return new AppLinkItem(buttonText, appLinkOrder, appLinkType, thriveCategoryLesson, seriesKeyLesson, seriesTitleLesson, lessonKeyLesson, lessonTitle, "", "", "", linkAppearance, appLinkAlignment, destinationUrl);
                        }
                    }
                    // unknown or missing link type
                    return null;

                case "link":
                    String urlLink = "";
                    if(snapshot.child("url").exists()) {
                        urlLink = snapshot.child("url").getValue(String.class);
                    }
                    String localUrlLink = "";
                    if(snapshot.child("localUrl").exists()) {
                        String storedLocalUrl = snapshot.child("localUrl").getValue(String.class);
                        if(storedLocalUrl != null) {
                            // localUrl is normalised by turning spaces into underscores and
                            // lowercasing, for example "Week One" becomes "week_one"; the image,
                            // carousel and section cases do the same.
                            localUrlLink = storedLocalUrl.replaceAll(" ","_").toLowerCase();
                        }
                    }
                    String linkOrder = "-1";
                    if(snapshot.child("order").exists()) {
                        linkOrder = snapshot.child("order").getValue().toString();
                    }
                    String linkHeader = "";
                    if(snapshot.child("header").exists()) {
                        linkHeader = snapshot.child("header").getValue(String.class);
                    }
                    // For links, "subtitle" feeds the details and "tips" the extra info; the
                    // carousel and section cases use the same mapping.
                    String linkDetails = "";
                    if(snapshot.child("subtitle").exists()) {
                        linkDetails = snapshot.child("subtitle").getValue(String.class);
                    }
                    String linkExtraInfo = "";
                    if(snapshot.child("tips").exists()) {
                        linkExtraInfo = snapshot.child("tips").getValue(String.class);
                    }
                    String linkName = "";
                    if(snapshot.child("linkUrl").exists()) {
                        linkName = snapshot.child("linkUrl").getValue(String.class);
                    }
                    return new SectionLinkItem(urlLink, localUrlLink, linkOrder, linkHeader, linkDetails, linkExtraInfo, linkName);
                case "image":
                    String imageUrl = "";
                    if(snapshot.child("url").exists()) {
                        imageUrl = snapshot.child("url").getValue(String.class);
                    }
                    String imageLocalUrl = "";
                    if(snapshot.child("localUrl").exists()) {
                        String storedLocalUrl = snapshot.child("localUrl").getValue(String.class);
                        if(storedLocalUrl != null) {
                            imageLocalUrl = storedLocalUrl.replaceAll(" ","_").toLowerCase();
                        }
                    }

                    String imageSection = "";
                    if(snapshot.child("section").exists()) {
                        imageSection = snapshot.child("section").getValue(String.class);
                    }

                    String imageOrder = "-1";
                    if(snapshot.child("order").exists()) {
                        imageOrder = snapshot.child("order").getValue().toString();
                    }

                    if(snapshot.child("height").exists()) {
                        // Height is parsed from its text, so a value that is not a whole number,
                        // such as 150.5, makes parseInt throw.
                        Integer height = Integer.parseInt(snapshot.child("height").getValue().toString());
                        // Image ids join section, "-IT" and order, for example "gallery-IT5".
                        return new ImageItem(imageUrl, imageLocalUrl, height, imageSection, imageOrder, imageSection+"-IT"+imageOrder);
                    } else {
                        return new ImageItem(imageUrl, imageLocalUrl, imageOrder, imageSection, imageSection+"-IT"+imageOrder);
                    }


                case "carousel":
                    String carouselUrl = "";
                    if(snapshot.child("url").exists()) {
                        carouselUrl = snapshot.child("url").getValue(String.class);
                    }
                    String carouselLocalUrl = "";
                    if(snapshot.child("localUrl").exists()) {
                        String storedLocalUrl = snapshot.child("localUrl").getValue(String.class);
                        if(storedLocalUrl != null) {
                            carouselLocalUrl = storedLocalUrl.replaceAll(" ","_").toLowerCase();
                        }
                    }
                    String carouselOrder = "-1";
                    if(snapshot.child("order").exists()) {
                        carouselOrder = snapshot.child("order").getValue().toString();
                    }
                    String carouselHeader = "";
                    if(snapshot.child("header").exists()) {
                        carouselHeader = snapshot.child("header").getValue(String.class);
                    }
                    String carouselDetails = "";
                    if(snapshot.child("subtitle").exists()) {
                        carouselDetails = snapshot.child("subtitle").getValue(String.class);
                    }
                    String carouselExtraInfo = "";
                    if(snapshot.child("tips").exists()) {
                        carouselExtraInfo = snapshot.child("tips").getValue(String.class);
                    }
                    String carouselName = "";
                    if(snapshot.child("carouselName").exists()) {
                        carouselName = snapshot.child("carouselName").getValue(String.class);
                    }
                    CarouselItem carouselItem = new CarouselItem(carouselUrl, carouselLocalUrl, carouselOrder, carouselHeader, carouselDetails, carouselExtraInfo, carouselName);
                    // Registering the fragment lets a tap on this item reach carouselClicked.
                    carouselItem.setCarouselClickInterface(this);
                    return carouselItem;
                case "section":
                    String sectionUrl = "";
                    if(snapshot.child("url").exists()) {
                        sectionUrl = snapshot.child("url").getValue(String.class);
                    }
                    String sectionLocalUrl = "";
                    if(snapshot.child("localUrl").exists()) {
                        String storedLocalUrl = snapshot.child("localUrl").getValue(String.class);
                        if(storedLocalUrl != null) {
                            sectionLocalUrl = storedLocalUrl.replaceAll(" ","_").toLowerCase();
                        }
                    }
                    String sectionOrder = "-1";
                    if(snapshot.child("order").exists()) {
                        sectionOrder = snapshot.child("order").getValue().toString();
                    }
                    String sectionHeader = "";
                    if(snapshot.child("header").exists()) {
                        sectionHeader = snapshot.child("header").getValue(String.class);
                    }
                    String sectionDetails = "";
                    if(snapshot.child("subtitle").exists()) {
                        sectionDetails = snapshot.child("subtitle").getValue(String.class);
                    }
                    String sectionExtraInfo = "";
                    if(snapshot.child("tips").exists()) {
                        sectionExtraInfo = snapshot.child("tips").getValue(String.class);
                    }
                    String sectionName = "";
                    if(snapshot.child("sectionName").exists()) {
                        sectionName = snapshot.child("sectionName").getValue(String.class);
                    }
                    SectionItem sectionItem = new SectionItem(sectionUrl, sectionLocalUrl, sectionOrder, sectionHeader, sectionDetails, sectionExtraInfo, sectionName);
                    // Registering the fragment lets a tap on this item reach sectionClicked.
                    sectionItem.setSectionClickInterface(this);
                    return sectionItem;
                case "setting":
                    String settingHeader = "";
                    if(snapshot.child("header").exists()) {
                        settingHeader = snapshot.child("header").getValue(String.class);
                    }
                    String settingKey = "";
                    if(snapshot.child("key").exists()) {
                        settingKey = snapshot.child("key").getValue(String.class);
                    }
                    String settingOrder = "-1";
                    if(snapshot.child("order").exists()) {
                        settingOrder = snapshot.child("order").getValue().toString();
                    }
                    // A setting row is built from its header, its key and its order text.
                    return new SwitchSettingItem(settingHeader, settingKey, settingOrder);
            }
        }

        // Types that match no case, and a null type, end here and are skipped by onPostExecute.
        return null;
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // Returns true for every row and does nothing else; section and carousel taps are reported
        // through sectionClicked and carouselClicked.
        return true;
    }

    @Override
    public void sectionClicked(String sectionName) {
        // The parameter is the active locale and the name joined by a dash, for example locale
        // "en" and section "prayer" give "en-prayer".
        String contentDescription = ActiveLocaleManager.getActiveLocale() + "-" + sectionName;

        Bundle bundle = new Bundle();
        bundle.putString("section_name", contentDescription);
        // The event name and its one parameter share the key "section_name".
        mFirebaseAnalytics.logEvent("section_name", bundle);
    }

    @Override
    public void carouselClicked(String carouselName) {
        // Built the same way as in sectionClicked, with the carousel name after the dash.
        String contentDescription = ActiveLocaleManager.getActiveLocale() + "-" + carouselName;

        Bundle bundle = new Bundle();
        bundle.putString("carousel_name", contentDescription);
        // Logged under "carousel_name" for both the event and its parameter.
        mFirebaseAnalytics.logEvent("carousel_name", bundle);
    }
}
