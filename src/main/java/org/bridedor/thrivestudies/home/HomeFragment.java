/*
 * Builds the home screen from the Firebase Realtime Database and routes taps on its ads.
 * onCreateView wires the host activity's drawer to this fragment's toolbar and hooks two section
 * buttons and two ad images to click handlers. onResume and loadData attach listeners under
 * home/<active locale> for the background URL and ad slots "one" and "two"; loadData also reads
 * feedback/<locale>/feedback. createAdItem turns each ad snapshot into an AdLinkItem, which sets
 * the slot's image, its visibility under the leader_mode preference, and the screen or URL that
 * adClickResponse opens on a tap. The listener fields are kept so that each reload and onDestroy
 * can detach them.
 */
package org.bridedor.thrivestudies.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.bridedor.thrivestudies.MainActivity;
import org.bridedor.thrivestudies.R;
import org.bridedor.thrivestudies.base.BaseFragment;
import org.bridedor.thrivestudies.home.carousel.CarouselActivity;
import org.bridedor.thrivestudies.home.section.SectionActivity;
import org.bridedor.thrivestudies.lesson.LessonActivity;
import org.bridedor.thrivestudies.series.SeriesActivity;
import org.bridedor.thrivestudies.settings.SettingsActivity;
import org.bridedor.thrivestudies.utils.ActiveLocaleManager;

/**
 * The presenter field used inside the database listeners is inherited from BaseFragment, which is
 * typed by this contract's View and Presenter.
 */
public class HomeFragment extends BaseFragment<HomeFragmentContract.View, HomeFragmentContract.Presenter> implements HomeFragmentContract.View {
    /**
     * The drawer is found in the host activity's layout, not in this fragment's view, and stays
     * null if no activity is attached when the view is built.
     */
    private DrawerLayout mDrawer;
    private AppBarLayout mAppbar;
    private Toolbar mToolbar;
    /**
     * Ties the drawer's open state to the toolbar's navigation icon; a new one is built each time
     * the view is created.
     */
    private ActionBarDrawerToggle mToggle;
    /**
     * Looked up in onCreateView and later written by the database listeners; backgroundImage shows
     * either the locale's background or the bundled fallback drawable.
     */
    private SimpleDraweeView backgroundImage;
    private SimpleDraweeView adImageOne;
    private SimpleDraweeView adImageTwo;

    // Google Analytics
    private FirebaseAnalytics mFirebaseAnalytics;

    // Firebase variables
    private DatabaseReference backgroundReference;
    /**
     * Each reference is replaced on every load with a path for the current locale, so a listener
     * is always removed from the same path it was added to.
     */
    private DatabaseReference feedbackReference;
    private DatabaseReference adOneReference;
    private DatabaseReference adTwoReference;
    // The listeners added to the references above, kept to remove them again.
    private ValueEventListener backgroundListener;
    private ValueEventListener feedbackListener;
    private ValueEventListener adOneListener;
    private ValueEventListener adTwoListener;

    // Ad Variables
    private AdLinkItem adSpaceOne;
    /**
     * Each slot holds the last AdLinkItem built for it; it is null until data arrives and becomes
     * null again if a snapshot has an unknown type, which the click handlers check before use.
     */
    private AdLinkItem adSpaceTwo;

    // Shared Preferences Keys
    static final String FEEDBACK = "feedback";

    /**
     * Supplies the presenter, whose onPresenterCreated calls back into loadData when a view is
     * attached.
     */
    @Override
    protected HomeFragmentContract.Presenter initPresenter() {
        return new HomeFragmentPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the options menu of the toolbar that it makes the action
        // bar below.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The toolbar and app bar come from this fragment's own layout, while the drawer comes
        // from the host activity.
        mToolbar = view.findViewById(R.id.toolbar);
        mAppbar = view.findViewById(R.id.appBar);
        // The cast requires the host to be MainActivity, and any other host throws
        // ClassCastException here; a null activity skips the whole drawer setup.
        MainActivity hostActivity = (MainActivity) getActivity();
        if(hostActivity != null) {
            mDrawer = hostActivity.findViewById(R.id.drawer_layout);
            // The two string resources are the accessibility descriptions for the open and closed
            // states; syncState makes the icon match whether the drawer is open right now.
            mToggle = new ActionBarDrawerToggle(getActivity(), mDrawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            mDrawer.addDrawerListener(mToggle);
            mToggle.syncState();
            // Makes this toolbar the support action bar, so the title and menu items appear on it.
            hostActivity.setSupportActionBar(mToolbar);
            // A Toolbar holds one navigation click listener, so setting this one last replaces any
            // listener installed before it, and a tap on the icon always calls open().
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDrawer.open();
                }
            });
        }

        // Google Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());

        backgroundImage = view.findViewById(R.id.background_image);
        // Both buttons open SectionActivity for a fixed section, "learn" or "lead", after logging
        // the choice.
        AppCompatButton learnButton = view.findViewById(R.id.learn_thrive_button);
        learnButton.setOnClickListener(v -> learnRow());

        AppCompatButton leadButton = view.findViewById(R.id.lead_thrive_button);
        leadButton.setOnClickListener(v -> leadRow());

        // The ad handlers do nothing until a database listener has filled adSpaceOne or
        // adSpaceTwo.
        adImageOne = view.findViewById(R.id.ad_image);
        adImageOne.setOnClickListener(v -> adButtonOneClick());

        adImageTwo = view.findViewById(R.id.ad_image_two);
        adImageTwo.setOnClickListener(v -> adButtonTwoClick());

        return view;
    }

    /**
     * Adds nothing to the base class; data loading starts from onResume and from loadData.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The framework re-creates fragments through this no-argument constructor on restore, so setup
     * must not depend on constructor arguments.
     */
    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty arguments bundle; nothing in this class reads arguments.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the ad slots rebuild their paths from the current active locale
        // and read leader_mode again when data arrives. The background is read again too, as a
        // view rebuilt after paging away or after recreation shows none until it is.
        super.onResume();
        // Load locale data
        loadAdOne();
        loadAdTwo();
        loadBackgroundImage();
    }

    @Override
    public void onDestroy() {
        // Drops the database listeners, so they no longer update or keep this fragment.
        super.onDestroy();
        // Each reference is assigned before its listener, so a non-null listener guarantees a
        // reference to remove it from.
        if (backgroundListener != null) {
            backgroundReference.removeEventListener(backgroundListener);
        }
        if (feedbackListener != null) {
            feedbackReference.removeEventListener(feedbackListener);
        }
        if (adOneListener != null) {
            adOneReference.removeEventListener(adOneListener);
        }
        if (adTwoListener != null) {
            adTwoReference.removeEventListener(adTwoListener);
        }
    }

    /* Holds the data of an ad from Firebase
     * */
    static class AdLinkItem {
        // Location url is for the image to display
        String url;
        // LinkUrl is for links that filter back to the default browser
        String linkUrl;
        // LeaderOnly dictates if the ad can be viewed when leader mode is off
        Boolean leaderOnly;
        // LinkType provides route and path for moving to the correct activity
        String linkType;
        // SectionName is the key for the 'section' activity
        String sectionName;
        // SectionHeader is the title for 'section' activity, 'section' is where the header is located
        String sectionHeader;
        // Carousel is the key for the carousel
        String carouselName;
        // Lesson Title is the title for 'lesson' activity, 'lesson' is where the title is located
        String lessonTitle;
        // Lesson Key is the key for 'lesson' activity, 'lesson' is where the key is found
        String lessonKey;
        // Thrive Category provides the key for thrive categories
        String thriveCategory;
        // Series Title is the title for 'series' activity, 'series' is where the title is located
        String seriesTitle;
        // Series Key is the key for 'series' activity, 'series' is where the key is found
        String seriesKey;

        /**
         * Argument order differs from field order: leaderOnly, linkType, thriveCategory,
         * seriesKey, seriesTitle, lessonKey, lessonTitle, sectionHeader, sectionName,
         * carouselName, url, linkUrl. The positional blanks in createAdItem depend on this order.
         */
        AdLinkItem(Boolean leaderOnly, String linkType, String thriveCategory, String seriesKey, String seriesTitle,
                   String lessonKey, String lessonTitle, String sectionHeader, String sectionName,
                   String carouselName, String url, String linkUrl) {
            this.leaderOnly = leaderOnly;
            this.linkType = linkType;
            this.thriveCategory = thriveCategory;
            this.seriesKey = seriesKey;
            this.seriesTitle = seriesTitle;
            this.lessonKey = lessonKey;
            this.lessonTitle = lessonTitle;
            this.sectionHeader = sectionHeader;
            this.sectionName = sectionName;
            this.carouselName = carouselName;
            this.url = url;
            this.linkUrl = linkUrl;
        }
    }

    /* Creates an AdLinkItem object using data from Firebase, or null for an unknown type.
     * */
    AdLinkItem createAdItem(DataSnapshot snapshot) {
        // Linkurl for making the ad openable outside of the app
        String linkUrl = snapshot.child("adLinkUrl").exists() ?
                snapshot.child("adLinkUrl").getValue(String.class):
                "";
        // Url for the location of the ad, used to display the ad
        String adUrl = snapshot.child("adUrl").exists() ?
                snapshot.child("adUrl").getValue(String.class):
                "";
        // LeaderOnly for establishing if the ad also appears when not in leader mode
        Boolean leaderOnly = snapshot.child("leaderOnly").exists() ?
                snapshot.child("leaderOnly").getValue(Boolean.class):
                Boolean.FALSE;
        // Type for establishing the intended activity
        String linkType = snapshot.child("type").exists() ?
                snapshot.child("type").getValue(String.class):
                "";
        // This is the center point of the various intents fired off by the ad clicks
        AdLinkItem linkItem = null;
        // A missing type child gives "", which matches no branch, so the method returns null; an
        // unlisted type such as "promo" does the same.
        if (linkType != null) {
            // Produce an outside browser link
            if (linkType.equals("link") || linkType.equals("video")) {
                // Only the browser types keep linkUrl; every other type gets "" for it, and the
                // link and video case of adClickResponse is its only reader.
                linkItem = new AdLinkItem(leaderOnly, linkType, "", "",
                        "", "", "",
                        "", "", "",
                        adUrl, linkUrl);
                // Produce a settings or feedback link
            } else if (linkType.equals("settings") || linkType.equals("feedback")) {
                // These types need no keys: on a tap, settings opens SettingsActivity and feedback
                // reads its URL from shared preferences.
                linkItem = new AdLinkItem(leaderOnly, linkType, "", "",
                        "", "", "",
                        "", "", "",
                        adUrl, "");
                // Produce a series link
            } else if (linkType.equals("series")) {
                // Each missing key becomes "", so a series ad that has only its type still opens
                // SeriesActivity, with empty extras.
                String category = snapshot.child("thriveCategory").exists() ?
                        snapshot.child("thriveCategory").getValue(String.class):
                        "";
                String seriesKey = snapshot.child("seriesKey").exists() ?
                        snapshot.child("seriesKey").getValue(String.class):
                        "";
                String seriesTitle = snapshot.child("seriesTitle").exists() ?
                        snapshot.child("seriesTitle").getValue(String.class):
                        "";
                // The values category, seriesKey and seriesTitle fill thriveCategory, seriesKey
                // and seriesTitle, and the remaining keys are blank.
                linkItem = new AdLinkItem(leaderOnly, linkType, category, seriesKey,
                        seriesTitle, "", "",
                        "", "", "",
                        adUrl, "");
                // Produce a lesson link
            } else if (linkType.equals("lesson")) {
                // A lesson also carries its series, because adClickResponse passes the category
                // plus the series and lesson keys and titles to LessonActivity.
                String category = snapshot.child("thriveCategory").exists() ?
                        snapshot.child("thriveCategory").getValue(String.class):
                        "";
                String seriesKey = snapshot.child("seriesKey").exists() ?
                        snapshot.child("seriesKey").getValue(String.class):
                        "";
                String seriesTitle = snapshot.child("seriesTitle").exists() ?
                        snapshot.child("seriesTitle").getValue(String.class):
                        "";
                String lessonKey = snapshot.child("lessonKey").exists() ?
                        snapshot.child("lessonKey").getValue(String.class):
                        "";
                String lessonTitle = snapshot.child("lessonTitle").exists() ?
                        snapshot.child("lessonTitle").getValue(String.class):
                        "";
                linkItem = new AdLinkItem(leaderOnly, linkType, category, seriesKey,
                        seriesTitle, lessonKey, lessonTitle,
                        "", "", "",
                        adUrl, "");
                // Produce a section link
            } else if (linkType.equals("section")) {
                String sectionName = snapshot.child("sectionName").exists() ?
                        snapshot.child("sectionName").getValue(String.class):
                        "";
                String sectionHeader = snapshot.child("sectionHeader").exists() ?
                        snapshot.child("sectionHeader").getValue(String.class):
                        "";
                // sectionHeader and sectionName go in the eighth and ninth positions; a
                // sectionName of "applanguage" later opens settings instead of a section.
                linkItem = new AdLinkItem(leaderOnly, linkType, "","",
                        "", "", "",
                        sectionHeader, sectionName, "",
                        adUrl, "");
                // Produce a carousel link
            } else if (linkType.equals("carousel")) {
                String carouselName = snapshot.child("carouselName").exists() ?
                        snapshot.child("carouselName").getValue(String.class):
                        "";
                String sectionHeader = snapshot.child("sectionHeader").exists() ?
                        snapshot.child("sectionHeader").getValue(String.class):
                        "";
                // A carousel reuses sectionHeader as its title and puts carouselName in the tenth
                // position.
                linkItem = new AdLinkItem(leaderOnly, linkType, "","",
                        "", "", "",
                        sectionHeader, "", carouselName,
                        adUrl, "");
            }
        }
        // A null result makes the caller skip updating the image, so the slot keeps its previous
        // picture.
        return linkItem;
    }

    /* Loads the background image for the page
     * */
    void loadBackgroundImage() {
        // The path is home/<locale>/backgroundUrl. keepSynced keeps this path's local copy up to
        // date, so the URL is available offline. The listener of the last load is removed first.
        if (backgroundListener != null) {
            backgroundReference.removeEventListener(backgroundListener);
        }
        backgroundReference = FirebaseDatabase.getInstance()
                .getReference("home")
                .child(ActiveLocaleManager.getActiveLocale())
                .child("backgroundUrl");
        backgroundReference.keepSynced(true);
        // The listener fires once with the current value and again on each change;
        // addValueEventListener returns the listener it was given, and that is kept for removal.
        backgroundListener = backgroundReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Uri loadBackgroundUrl = null;
                if (snapshot.exists()) {
                    if (snapshot.getValue() != null) {
                        // toString also accepts a value at the path that is not a string, such as
                        // a number.
                        presenter.setBackgroundUrl(snapshot.getValue().toString());
                        loadBackgroundUrl = Uri.parse(presenter.getBackgroundUrl());
                    }
                } else {
                    Uri.Builder builder = new Uri.Builder();
                    loadBackgroundUrl = builder.scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                            .path(String.valueOf(R.drawable.orange_bulbs))
                            .build();
                }
                if (loadBackgroundUrl != null) {
                    backgroundImage.setImageURI(loadBackgroundUrl);
                }
            }

            // A cancelled read leaves the current image as it is.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /* Loads the feedback link
     * */
    void loadFeedback() {
        // Reads feedback/<locale>/feedback, with FEEDBACK used as both root and leaf, and keeps
        // the value in the presenter. Only loadData reaches this method.
        feedbackReference = FirebaseDatabase.getInstance()
                .getReference(FEEDBACK)
                .child(ActiveLocaleManager.getActiveLocale())
                .child(FEEDBACK);
        feedbackReference.keepSynced(true);
        feedbackListener = feedbackReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // If the path is absent, the presenter keeps its previous feedback URL, which
                // starts as "".
                if (snapshot.exists()) {
                    if (snapshot.getValue() != null) {
                        presenter.setFeedbackUrl(snapshot.getValue().toString());
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /* Loads the first ad space on the home fragment
     * */
    void loadAdOne() {
        // The path is home/<locale>/one. loadAdTwo mirrors this under "two". The listener of the
        // last load is removed first, so each resume keeps just one.
        if (adOneListener != null) {
            adOneReference.removeEventListener(adOneListener);
        }
        adOneReference = FirebaseDatabase.getInstance()
                .getReference("home")
                .child(ActiveLocaleManager.getActiveLocale())
                .child("one");
        adOneReference.keepSynced(true);

        // Each update rebuilds adSpaceOne, the image controller and the slot's visibility from the
        // new snapshot.
        adOneListener = adOneReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing slot node changes nothing, so the view keeps whatever image and
                // visibility it already had.
                if (snapshot.exists()) {
                    // The field is overwritten even when the result is null, which makes taps on
                    // this slot return early while the old image stays on screen.
                    adSpaceOne = createAdItem(snapshot);
                    if (adSpaceOne != null) {
                        Uri loadAdUrlOne = Uri.parse(adSpaceOne.url);
                        if (loadAdUrlOne != null) {
                            // With autoplay on, an animated image such as a GIF starts playing as
                            // soon as it has loaded.
                            AbstractDraweeController adImageDraweeController = Fresco.newDraweeControllerBuilder()
                                    .setUri(loadAdUrlOne)
                                    .setAutoPlayAnimations(true)
                                    .build();
                            adImageOne.setController(adImageDraweeController);
                        }
                        // Visibility is set only while an activity is attached, because the
                        // preferences need a context; when detached, the image is still set but
                        // its visibility is left alone.
                        if (getActivity() != null) {
                            // leader_mode is read from the android.preference default preferences,
                            // and a missing key counts as off.
                            SharedPreferences sharedPreferences =
                                    PreferenceManager.getDefaultSharedPreferences(getActivity());
                            boolean leaderMode = sharedPreferences.getBoolean("leader_mode", false);
                            // Worked cases: leaderOnly true with leader_mode false gives INVISIBLE
                            // and unclickable. leaderOnly true with leader_mode true, or
                            // leaderOnly false or null, gives VISIBLE and clickable. INVISIBLE
                            // keeps the slot's layout space.
                            if (adSpaceOne.leaderOnly != null && adSpaceOne.leaderOnly) {
                                if (leaderMode) {
                                    adImageOne.setVisibility(View.VISIBLE);
                                    adImageOne.setClickable(true);
                                } else {
                                    adImageOne.setVisibility(View.INVISIBLE);
                                    adImageOne.setClickable(false);
                                }
                            } else {
                                adImageOne.setVisibility(View.VISIBLE);
                                adImageOne.setClickable(true);
                            }
                            // This check runs last, so an empty image URL hides the slot whatever
                            // the leader rules chose; for example, a leaderOnly ad with no adUrl
                            // stays hidden even in leader mode.
                            if (adSpaceOne.url.equals("")) {
                                adImageOne.setVisibility(View.INVISIBLE);
                                adImageOne.setClickable(false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /* Loads the second ad space on the home fragment
     * */
    void loadAdTwo() {
        // Follows the same steps as loadAdOne, for home/<locale>/two, adSpaceTwo and adImageTwo;
        // the visibility rules must be kept in step with slot one.
        if (adTwoListener != null) {
            adTwoReference.removeEventListener(adTwoListener);
        }
        adTwoReference = FirebaseDatabase.getInstance()
                .getReference("home")
                .child(ActiveLocaleManager.getActiveLocale())
                .child("two");
        adTwoReference.keepSynced(true);

        adTwoListener = adTwoReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    adSpaceTwo = createAdItem(snapshot);
                    if (adSpaceTwo != null) {
                        Uri loadAdUrlTwo = Uri.parse(adSpaceTwo.url);
                        if (loadAdUrlTwo != null) {
                            AbstractDraweeController adImageDraweeController = Fresco.newDraweeControllerBuilder()
                                    .setUri(loadAdUrlTwo)
                                    .setAutoPlayAnimations(true)
                                    .build();
                            adImageTwo.setController(adImageDraweeController);
                        }
                        if (getActivity() != null) {
                            SharedPreferences sharedPreferences =
                                    PreferenceManager.getDefaultSharedPreferences(getActivity());
                            boolean leaderMode = sharedPreferences.getBoolean("leader_mode", false);
                            // Uses the same leader-mode and empty-URL cases as slot one.
                            if (adSpaceTwo.leaderOnly != null && adSpaceTwo.leaderOnly) {
                                if (leaderMode) {
                                    adImageTwo.setVisibility(View.VISIBLE);
                                    adImageTwo.setClickable(true);
                                } else {
                                    adImageTwo.setVisibility(View.INVISIBLE);
                                    adImageTwo.setClickable(false);
                                }
                            } else {
                                adImageTwo.setVisibility(View.VISIBLE);
                                adImageTwo.setClickable(true);
                            }
                            if (adSpaceTwo.url.equals("")) {
                                adImageTwo.setVisibility(View.INVISIBLE);
                                adImageTwo.setClickable(false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /* Used to record the learn row select and to fire the section activity
     * */
    private void learnRow() {
        // Analytics
        String row = ActiveLocaleManager.getActiveLocale() + "-" + "learn";
        // Logs a "section_name" event whose value joins the locale and the row, for example
        // "en-learn" for locale "en", then opens SectionActivity with SECTION "learn" and the
        // localized title.
        Bundle bundle = new Bundle();
        bundle.putString("section_name", row);
        mFirebaseAnalytics.logEvent("section_name", bundle);
        // Open section
        Intent learnThrive = new Intent(getActivity(), SectionActivity.class);
        learnThrive.putExtra("SECTION", "learn");
        learnThrive.putExtra("TITLE", getString(R.string.learn_title_text));
        requireActivity().startActivity(learnThrive);
    }

    /* Used to record the lead row select and to fire the section activity
     * */
    private void leadRow() {
        // Analytics
        String row = ActiveLocaleManager.getActiveLocale() + "-" + "lead";
        // Does the same as learnRow with "lead", for example "en-lead".
        Bundle bundle = new Bundle();
        bundle.putString("section_name", row);
        mFirebaseAnalytics.logEvent("section_name", bundle);
        // Open section
        Intent leadThrive = new Intent(getActivity(), SectionActivity.class);
        leadThrive.putExtra("SECTION", "lead");
        leadThrive.putExtra("TITLE", getString(R.string.lead_title_text));
        requireActivity().startActivity(leadThrive);
    }

    /* Used to record the first ad select
     * */
    private void adButtonOneClick() {
        // No ad has been loaded for this space yet
        if (adSpaceOne == null) {
            return;
        }
        // Only ads with an image URL are logged, as "<locale>-ad-1"; the tap is still handled when
        // the URL is empty.
        if (!adSpaceOne.url.isEmpty()) {
            String adSelect = ActiveLocaleManager.getActiveLocale() + "-" + "ad-1";
            Bundle bundle = new Bundle();
            bundle.putString("home_ad", adSelect);
            mFirebaseAnalytics.logEvent("home_ad", bundle);
        }
        adClickResponse(adSpaceOne);
    }

    /* Used to record the second ad select
     * */
    private void adButtonTwoClick() {
        // No ad has been loaded for this space yet
        if (adSpaceTwo == null) {
            return;
        }
        // Logged as "<locale>-ad-2" under the same rule as slot one.
        if (!adSpaceTwo.url.isEmpty()) {
            String adSelect = ActiveLocaleManager.getActiveLocale() + "-" + "ad-2";
            Bundle bundle = new Bundle();
            bundle.putString("home_ad", adSelect);
            mFirebaseAnalytics.logEvent("home_ad", bundle);
        }
        adClickResponse(adSpaceTwo);
    }

    /* Translates the incoming ad link and short keys used within the app.
     * */
    private void adClickResponse(AdLinkItem adLinkItem) {
        // createAdItem builds items only for the types listed here, so every item that reaches
        // this switch matches a case, and linkType is never null.
        switch (adLinkItem.linkType) {
            case "link":
            case "video":
                // An empty linkUrl does nothing; otherwise ACTION_VIEW lets the system pick an
                // app, for example a browser for an http link.
                if (!adLinkItem.linkUrl.isEmpty()) {
                    Uri uri = Uri.parse(adLinkItem.linkUrl);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                break;
            case "series":
                // The blank fields of the item are passed as "" rather than null.
                Intent series = new Intent(getContext(), SeriesActivity.class);
                series.putExtra("CATEGORY", adLinkItem.thriveCategory);
                series.putExtra("SERIES_TITLE", adLinkItem.seriesTitle);
                series.putExtra("SERIES_KEY", adLinkItem.seriesKey);
                startActivity(series);
                break;
            case "lesson":
                // LessonActivity gets both the series and lesson keys and titles set by
                // createAdItem.
                Intent lesson = new Intent(getContext(), LessonActivity.class);
                lesson.putExtra("CATEGORY", adLinkItem.thriveCategory);
                lesson.putExtra("SERIES_TITLE", adLinkItem.seriesTitle);
                lesson.putExtra("SERIES_KEY", adLinkItem.seriesKey);
                lesson.putExtra("LESSON_TITLE", adLinkItem.lessonTitle);
                lesson.putExtra("LESSON_KEY", adLinkItem.lessonKey);
                startActivity(lesson);
                break;
            case "settings":
                Intent settings = new Intent(getContext(), SettingsActivity.class);
                startActivity(settings);
                break;
            case "feedback":
                // The URL comes from the default shared preferences under the "feedback" key, and
                // an empty or missing value skips the launch; otherwise it opens in a Custom Tab
                // with a white toolbar.
                SharedPreferences feedbackPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(requireContext());
                String feedbackUrl = feedbackPreferences.getString(FEEDBACK, "");
                if (!feedbackUrl.equals("")) {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(Color.WHITE);
                    CustomTabsIntent tabsIntent = builder.build();
                    tabsIntent.launchUrl(requireContext(), Uri.parse(feedbackUrl));
                }
                break;
            case "section":
                // The name "applanguage" goes to SettingsActivity, with the header as its TITLE,
                // instead of to a section.
                if (adLinkItem.sectionName.equals("applanguage")) {
                    Intent appSettings = new Intent(getContext(), SettingsActivity.class);
                    appSettings.putExtra("TITLE", adLinkItem.sectionHeader);
                    startActivity(appSettings);
                } else {
                    Intent section = new Intent(getContext(), SectionActivity.class);
                    section.putExtra("SECTION", adLinkItem.sectionName);
                    section.putExtra("TITLE", adLinkItem.sectionHeader);
                    startActivity(section);
                }
                break;
            case "carousel":
                // The carousel branch routes "applanguage" the same way as the section branch.
                if (adLinkItem.carouselName.equals("applanguage")) {
                    Intent appSettings = new Intent(getContext(), SettingsActivity.class);
                    appSettings.putExtra("TITLE", adLinkItem.sectionHeader);
                    startActivity(appSettings);
                } else {
                    Intent carousel = new Intent(getContext(), CarouselActivity.class);
                    carousel.putExtra("CAROUSEL", adLinkItem.carouselName);
                    carousel.putExtra("TITLE", adLinkItem.sectionHeader);
                    startActivity(carousel);
                }
                break;
        }
    }

    @Override
    public void loadData() {
        // The presenter calls this from onPresenterCreated when a view is attached, and it is the
        // only caller of loadFeedback. The other three loads also run in onResume, and each
        // removes its earlier listener first, so repeated calls leave one listener per path.
        loadFeedback();
        loadAdOne();
        loadAdTwo();
        loadBackgroundImage();
    }
}
