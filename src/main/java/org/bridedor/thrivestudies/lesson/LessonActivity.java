/*
 * Shows one lesson as a set of LessonFragment pages in a view pager, one page per content type,
 * with a bottom navigation bar whose item ids map to pager positions. onCreate takes the lesson
 * identifiers from saved state or the launching intent, starts an asynchronous Firebase Realtime
 * Database read of the series print URL, and then builds the pages and menu items together in
 * setupViewPager. Once the print URL arrives it is stored in a field and the options menu is
 * rebuilt so the print action appears. Choosing that action logs an analytics event and opens the
 * URL in a Custom Tab.
 */
package org.bridedor.thrivestudies.lesson;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import org.bridedor.thrivestudies.R;
import org.bridedor.thrivestudies.base.BaseActivity;
import org.bridedor.thrivestudies.utils.ActiveLocaleManager;
import org.bridedor.thrivestudies.utils.CustomViewPager;
import org.bridedor.thrivestudies.utils.ViewPagerAdapter;

public class LessonActivity extends BaseActivity<LessonActivityContract.View,
        LessonActivityContract.Presenter> implements
        FlexibleAdapter.OnItemClickListener, LessonActivityContract.View {

    /**
     * Bottom navigation item ids, each mapping to the pager index one lower, so ID_TWO selects
     * page 1, which holds the leaders guide in leader mode and the review cards otherwise.
     */
    private static final int MENU_ITEM_ID_ONE = 1;
    private static final int MENU_ITEM_ID_TWO = 2;
    private static final int MENU_ITEM_ID_THREE = 3;
    private static final int MENU_ITEM_ID_FOUR = 4;
    private CustomViewPager viewPager;
    private BottomNavigationView bottomNavigationView;
    private String category;
    private String lessonKey;
    private String lessonTitle;
    private String seriesTitle;
    private String seriesKey;
    private FirebaseAnalytics mFirebaseAnalytics;
    // leaderMode indicates if we will be showing only the study (false) or also the lessons leaders guide, idea box,
    // and review cards (true)
    private Boolean leaderMode = false;
    private Boolean loaded = false;
    /**
     * An empty string means no print link is known; it is kept non-null so the equals checks in
     * the menu methods can run, and it is filled by the database read or by restored state.
     */
    private String printUrl = "";

    private final NavigationBarView.OnItemSelectedListener onNavigationItemSelectedListener
            = new NavigationBarView.OnItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            // Ids other than these four return false, and NavigationBarView then does not mark the
            // item as selected.
            switch (item.getItemId()) {
                case MENU_ITEM_ID_ONE:
                    // Passing false jumps straight to the page without the smooth-scroll
                    // animation.
                    viewPager.setCurrentItem(0, false);
                    return true;
                case MENU_ITEM_ID_TWO:
                    viewPager.setCurrentItem(1, false);
                    return true;
                case MENU_ITEM_ID_THREE:
                    viewPager.setCurrentItem(2, false);
                    return true;
                case MENU_ITEM_ID_FOUR:
                    viewPager.setCurrentItem(3, false);
                    return true;
                default:
                    break;
            }
            return false;
        }
    };

    private final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Takes the menu item at the same position as the page, which relies on setupViewPager
            // adding menu items and fragments in matching order.
            bottomNavigationView.setSelectedItemId(bottomNavigationView.getMenu().getItem(position).getItemId());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // On recreation the identifiers and print URL come from the bundle written by
        // onSaveInstanceState; on first launch they come from the intent extras, and printUrl
        // stays empty until the database answers.
        if (savedInstanceState != null) {
            category = savedInstanceState.getString("CATEGORY");
            seriesTitle = savedInstanceState.getString("SERIES_TITLE");
            seriesKey = savedInstanceState.getString("SERIES_KEY");
            lessonTitle = savedInstanceState.getString("LESSON_TITLE");
            lessonKey = savedInstanceState.getString("LESSON_KEY");
            loaded = savedInstanceState.getBoolean("LOADED");
            printUrl = savedInstanceState.getString("PRINT_URL", "");

        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                category = extras.getString("CATEGORY");
                seriesTitle = extras.getString("SERIES_TITLE");
                seriesKey = extras.getString("SERIES_KEY");
                lessonTitle = extras.getString("LESSON_TITLE");
                lessonKey = extras.getString("LESSON_KEY");
            }
        }
        // The title is set only when the launch data or saved state supplied one.
        if (lessonTitle != null && actionBar != null) {
            actionBar.setTitle(lessonTitle);
        }

        bottomNavigationView = findViewById(R.id.navigation);
        bottomNavigationView.setOnItemSelectedListener(onNavigationItemSelectedListener);

        viewPager = findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        // With paging turned off here, the navigation listener's setCurrentItem calls are how this
        // class moves between pages.
        viewPager.setPagingEnabled(false);

        // Must run after the fields above are set, because the database path is built from
        // category and seriesKey; the read finishes later, and setupViewPager does not wait for
        // it.
        loadPrintUrl();

        setupViewPager(viewPager);
    }

    private void loadPrintUrl() {

        // get leaderMode from settings page
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is read again in setupViewPager, and that later read is the one that
        // decides which pages are built.
        leaderMode = sharedPref.getBoolean("leader_mode", false);

        FirebaseDatabase firebase = FirebaseDatabase.getInstance();
        DatabaseReference dbRef = firebase.getReference("series");

        String locale = ActiveLocaleManager.getActiveLocale();
        // The path is series, locale, category, seriesKey, printUrl; a single-value listener reads
        // it once and does not keep watching for changes.
        DatabaseReference seriesRef = dbRef.child(locale).child(category).child(seriesKey).child("printUrl");
        seriesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing node gives null and leaves printUrl as it was, so the print item stays
                // hidden unless a restored value exists.
                if (dataSnapshot.getValue() != null) {
                    printUrl = dataSnapshot.getValue(String.class);
                    // The menu may already be built with the print item hidden.
                    invalidateOptionsMenu();
                }
            }

            // A failed read is ignored, which leaves printUrl unchanged.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Every page is a LessonFragment for the same lesson that differs only in its content type
     * string, and each fragment is added right after its menu item so that menu position equals
     * page position. Leader mode gives four pages (study, leaders guide, idea box, review cards);
     * otherwise there are two (study, review cards).
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        Menu menu = bottomNavigationView.getMenu();

        LessonFragment studyFragment = LessonFragment.newInstance(category, seriesTitle, seriesKey,
                lessonTitle, lessonKey, "study");
        menu.add(0, MENU_ITEM_ID_ONE, 0, getString(R.string.menu_study)).setIcon(R.drawable.ic_the_study_white);
        adapter.addFragment(studyFragment);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        leaderMode = sharedPref.getBoolean("leader_mode", false);
        // The mode is logged to analytics as the string true or false each time the pages are
        // built.
        Bundle params = new Bundle();
        params.putString("leader_mode", leaderMode.toString());
        mFirebaseAnalytics.logEvent("leader_mode", params);

        if (leaderMode) {
            LessonFragment leaderFragment = LessonFragment.newInstance(category, seriesTitle, seriesKey,
                    lessonTitle, lessonKey, "leadersGuide");
            menu.add(0, MENU_ITEM_ID_TWO, 0, getString(R.string.menu_leader)).setIcon(R.drawable.ic_leaders_guide_white);
            adapter.addFragment(leaderFragment);

            LessonFragment creativeFragment = LessonFragment.newInstance(category, seriesTitle, seriesKey,
                    lessonTitle, lessonKey, "ideaBox");
            menu.add(0, MENU_ITEM_ID_THREE, 0, getString(R.string.menu_creative))
                    .setIcon(R.drawable.ic_idea_box_white);
            adapter.addFragment(creativeFragment);

            LessonFragment reviewFragment = LessonFragment.newInstance(category, seriesTitle, seriesKey,
                    lessonTitle, lessonKey, "reviewCards");
            menu.add(0, MENU_ITEM_ID_FOUR, 0, getString(R.string.menu_review))
                    .setIcon(R.drawable.ic_review_cards_white);
            adapter.addFragment(reviewFragment);
        } else {
            LessonFragment reviewFragment = LessonFragment.newInstance(category, seriesTitle, seriesKey,
                    lessonTitle, lessonKey, "reviewCards");
            // Uses ID_TWO rather than ID_FOUR so the id still maps to pager index 1, where this
            // fragment sits when there are only two pages.
            menu.add(0, MENU_ITEM_ID_TWO, 0, getString(R.string.menu_review))
                    .setIcon(R.drawable.ic_review_cards_white);
            adapter.addFragment(reviewFragment);
        }

        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // These keys must match the ones read in onCreate; printUrl is saved so a recreated
        // activity can show the print item before its new database read returns.
        outState.putString("CATEGORY", category);
        outState.putString("SERIES_TITLE", seriesTitle);
        outState.putString("SERIES_KEY", seriesKey);
        outState.putString("LESSON_TITLE", lessonTitle);
        outState.putString("LESSON_KEY", lessonKey);
        outState.putBoolean("LOADED", loaded);
        outState.putString("PRINT_URL", printUrl);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onItemClick(View view, int position) {
        return true;
    }

    @Override
    protected LessonActivityContract.Presenter initPresenter() {
        return new LessonActivityPresenter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This runs again after invalidateOptionsMenu in the database callback, so the item's
        // visibility follows the current printUrl.
        getMenuInflater().inflate(R.menu.print_menu, menu);
        MenuItem printItem = menu.findItem(R.id.action_print);
        if (printItem != null) {
            if (!printUrl.equals("")) {
                printItem.setVisible(true);
                printItem.setEnabled(true);
            } else {
                printItem.setVisible(false);
                printItem.setEnabled(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_print) {
            // Repeats the menu's rule; with an empty URL the click is still consumed and nothing
            // else happens.
            if (!printUrl.equals("")) {
                // The content type is the active locale followed by -print, logged with the series
                // title as the item id.
                String contentType = ActiveLocaleManager.getActiveLocale() + "-print";
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, seriesTitle);
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                intentBuilder.setToolbarColor(Color.WHITE);

                CustomTabsIntent customTabsIntent = intentBuilder.build();
                customTabsIntent.launchUrl(this, Uri.parse(printUrl));
            }
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // The toolbar Up button, enabled in onCreate, behaves the same as Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
