/*
 * Runs the app's main screen: five fragment pages in a pager that cannot be swiped, switched from
 * a bottom navigation bar or the drawer, plus drawer actions that open sections, carousels,
 * settings, sharing and search results. Content comes from Firebase Realtime Database under the
 * active locale. Value listeners fill the header URLs and the grid-mode and feedback preferences,
 * and four child listeners pass series snapshots to AsyncTasks on the serial executor. Each task
 * parses its snapshot into a SeriesImageItem off the main thread. Then, on the main thread, it
 * adds, replaces or removes that item in the presenter list named by the series' own category,
 * re-sorts the list and reloads the matching fragment. The presenter lists are the shared state
 * that the display methods expose and findLesson searches, and onDestroy removes the six stored
 * listeners.
 */
package org.bridedor.thrivestudies;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ShareCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bridedor.thrivestudies.base.BaseActivity;
import org.bridedor.thrivestudies.flexibleadapter.items.LessonImageGridItem;
import org.bridedor.thrivestudies.flexibleadapter.items.LessonImageItem;
import org.bridedor.thrivestudies.flexibleadapter.items.SeriesImageItem;
import org.bridedor.thrivestudies.follow.FollowUpFragment;
import org.bridedor.thrivestudies.home.HomeFragment;
import org.bridedor.thrivestudies.home.carousel.CarouselActivity;
import org.bridedor.thrivestudies.home.drawer.NavigationDrawerFragment;
import org.bridedor.thrivestudies.home.drawer.OtherContentItem;
import org.bridedor.thrivestudies.home.drawer.SearchResultItem;
import org.bridedor.thrivestudies.home.section.SectionActivity;
import org.bridedor.thrivestudies.lesson.LessonActivity;
import org.bridedor.thrivestudies.settings.SettingsActivity;
import org.bridedor.thrivestudies.thrive.ThriveFragment;
import org.bridedor.thrivestudies.utils.ActiveLocaleManager;
import org.bridedor.thrivestudies.utils.CustomViewPager;
import org.bridedor.thrivestudies.utils.ViewPagerAdapter;

public class MainActivity extends BaseActivity<MainActivityContract.View, MainActivityContract.Presenter>
        implements MainActivityContract.View, SeriesImageItem.SeriesClickInterface,
        LessonImageItem.LessonClickInterface, LessonImageGridItem.LessonClickInterface,
        NavigationDrawerFragment.NavigationDrawerListener {

    /**
     * These four keys serve three purposes: fragment arguments in setupViewPager, category values
     * read from series data, and the first segment of a search result's lesson key. findLesson and
     * the tasks map START to the follow-up list and WALK, RUN and GUIDE to the thrive one, two and
     * three lists.
     */
    static final String START = "start";
    static final String WALK = "walk";
    static final String RUN = "run";
    static final String GUIDE = "guide";
    /**
     * Used as the database root name, as the child under the locale, and as the preference key
     * that loadFeedback writes the fetched text to.
     */
    static final String FEEDBACK = "feedback";
    /**
     * Tag of the drawer fragment, so setupNavigationDrawer can find an instance the
     * FragmentManager restored.
     */
    private static final String TAG = "MAIN";
    /**
     * Preference key that loadGridMode writes from the database and onCreate reads.
     */
    private static final String GRID_MODE = "grid_mode";
    DrawerLayout drawer;
    private CustomViewPager viewPager;
    private BottomNavigationView bottomNavigationView;
    /**
     * Read from preferences once in onCreate; a later gridMode change from the database updates
     * the preference but not this field.
     */
    private Boolean gridMode;

    /**
     * Maps each bottom navigation item to a pager index from 0 to 4, without the smooth scroll
     * animation. The indices must match the order in which setupViewPager adds the fragments.
     * Returning false for any other id tells the bar not to mark that item selected.
     */
    private final NavigationBarView.OnItemSelectedListener onNavigationItemSelectedListener = new NavigationBarView.OnItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            if (item.getItemId() == R.id.action_home) {
                viewPager.setCurrentItem(0, false);
                return true;
            } else if (item.getItemId() == R.id.action_follow) {
                viewPager.setCurrentItem(1, false);
                return true;
            } else if (item.getItemId() == R.id.action_1) {
                viewPager.setCurrentItem(2, false);
                return true;
            } else if (item.getItemId() == R.id.action_2) {
                viewPager.setCurrentItem(3, false);
                return true;
            } else if (item.getItemId() == R.id.action_3) {
                viewPager.setCurrentItem(4, false);
                return true;
            }
            return false;
        }
    };
    /**
     * Keeps the bottom bar in step when the page is changed in code, for example by tabButtonClick
     * from the drawer.
     */
    private final ViewPager.OnPageChangeListener onPageChangeListener =
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Picks the menu item at the same position as the page, so menu order and page
                    // order must agree. Selecting it fires the item listener, which asks for the
                    // page already shown, so the two listeners do not keep calling each other.
                    bottomNavigationView.setSelectedItemId(bottomNavigationView.getMenu().getItem(position).getItemId());
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };
    /**
     * These hold either the new fragments or the ones restored by page(). The tasks and the header
     * listener call reloadData or reloadHeader on them directly, so they must be set before any
     * database event arrives.
     */
    HomeFragment homeFragment;
    FollowUpFragment followUpFragment;
    ThriveFragment thriveOneFragment;
    ThriveFragment thriveTwoFragment;
    ThriveFragment thriveThreeFragment;
    NavigationDrawerFragment navigationDrawerFragment;
    /**
     * Each reference and its listener are assigned by the matching load method and kept only so
     * onDestroy can detach that listener from the same reference.
     */
    private DatabaseReference headerDatabaseReference;
    private DatabaseReference followUpDatabaseReference;
    private DatabaseReference thriveOneDatabaseReference;
    private DatabaseReference thriveTwoDatabaseReference;
    private DatabaseReference thriveThreeDatabaseReference;
    private DatabaseReference gridModeDatabaseReference;
    private ValueEventListener headerListener;
    private ValueEventListener gridModeListener;
    private ChildEventListener followUpListener;
    private ChildEventListener thriveOneListener;
    private ChildEventListener thriveTwoListener;
    private ChildEventListener thriveThreeListener;
    /**
     * Used by every click handler below to log analytics events.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A presenter kept across recreation was filled through the old activity's listeners,
        // which onDestroy removed: this activity listens again and refills the emptied lists.
        if (getLastNonConfigurationInstance() != null) {
            presenter.getFollowUpList().clear();
            presenter.getThriveOneList().clear();
            presenter.getThriveTwoList().clear();
            presenter.getThriveThreeList().clear();
            presenter.onPresenterCreated();
        }

        // Must be set before any drawer or item click can log an event.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        bottomNavigationView = findViewById(R.id.navigation);
        bottomNavigationView.setOnItemSelectedListener(onNavigationItemSelectedListener);

        viewPager = findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        // With paging off, the only ways to change page are the bottom bar and the drawer's tab
        // buttons.
        viewPager.setPagingEnabled(false);

        drawer = findViewById(R.id.drawer_layout);

        // Attaches the drawer fragment, or re-links a restored one to this activity as its
        // listener.
        setupNavigationDrawer();

        setupViewPager(viewPager);

        // With readAgain false, the XML defaults are applied only if they have never been applied
        // before, so values the user or loadGridMode stored are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to list mode (false) when no value has been stored yet.
        gridMode = sharedPrefs.getBoolean(GRID_MODE, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each time the activity comes back to the foreground, all four presenter lists are
        // re-sorted and their fragments reloaded, so additions made while the activity was away
        // show in order. The home fragment is not reloaded here.
        presenter.sortList(presenter.getFollowUpList());
        followUpFragment.reloadData();

        presenter.sortList(presenter.getThriveOneList());
        thriveOneFragment.reloadData();

        presenter.sortList(presenter.getThriveTwoList());
        thriveTwoFragment.reloadData();

        presenter.sortList(presenter.getThriveThreeList());
        thriveThreeFragment.reloadData();
    }

    @Override
    protected void onDestroy() {
        // Listeners are detached after super.onDestroy. This relies on loadHeaders, loadGridMode
        // and the four series load methods having run, because each of them sets a reference that
        // is dereferenced here. loadFeedback keeps no listener.
        super.onDestroy();
        headerDatabaseReference.removeEventListener(headerListener);
        gridModeDatabaseReference.removeEventListener(gridModeListener);
        followUpDatabaseReference.removeEventListener(followUpListener);
        thriveOneDatabaseReference.removeEventListener(thriveOneListener);
        thriveTwoDatabaseReference.removeEventListener(thriveTwoListener);
        thriveThreeDatabaseReference.removeEventListener(thriveThreeListener);
    }

    @Override
    protected MainActivityContract.Presenter initPresenter() {
        // Called by the base activity to create the presenter. The existing-instance branch in
        // onCreate shows the presenter can outlive a recreation.
        return new MainActivityPresenter();
    }

    private void setupNavigationDrawer() {
        FragmentManager fm = getSupportFragmentManager();
        navigationDrawerFragment = (NavigationDrawerFragment) fm.findFragmentByTag(TAG);
        if (navigationDrawerFragment != null) {
            // Restored after recreation: reused rather than stacked under a new one.
            navigationDrawerFragment.setNavigationDrawerListener(this);
            return;
        }
        // No restored instance exists, so a new drawer fragment is added into the nav_view
        // container under TAG. That tag is what lets the next recreation find it.
        navigationDrawerFragment = NavigationDrawerFragment.newInstance();
        navigationDrawerFragment.setNavigationDrawerListener(this);
        fm.beginTransaction()
                .add(R.id.nav_view, navigationDrawerFragment, TAG)
                .commit();
    }

    @Override
    public void tabButtonClick(int position) {
        viewPager.setCurrentItem(position, false);
        drawer.closeDrawer(GravityCompat.START);
    }

    @Override
    public void sectionButtonClick(String section, String title) {
        //Firebase Analytics
        String activeLocale = ActiveLocaleManager.getActiveLocale();
        String contentType = activeLocale + "-" + section;
        Bundle bundle = new Bundle();
        bundle.putString("section_name", contentType);
        mFirebaseAnalytics.logEvent("section_name", bundle);

        Intent intent = new Intent(MainActivity.this, SectionActivity.class);
        intent.putExtra("SECTION", section);
        intent.putExtra("TITLE", title);
        startActivity(intent);

        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Follows the same pattern as sectionButtonClick, but logs under "carousel_name" and opens
     * CarouselActivity. It is not part of the drawer listener and is reached through
     * webButtonClick.
     */
    void carouselButtonClick(String carousel, String title) {
        //Firebase Analytics
        String activeLocale = ActiveLocaleManager.getActiveLocale();
        String contentType = activeLocale + "-" + carousel;
        Bundle bundle = new Bundle();
        bundle.putString("carousel_name", contentType);
        mFirebaseAnalytics.logEvent("carousel_name", bundle);

        Intent intent = new Intent(MainActivity.this, CarouselActivity.class);
        intent.putExtra("CAROUSEL", carousel);
        intent.putExtra("TITLE", title);
        startActivity(intent);

        drawer.closeDrawer(GravityCompat.START);
    }

    @Override
    public void shareButtonClick() {
        // Builds a plain-text share intent whose text holds two store links separated by a space.
        Intent shareIntent = new ShareCompat.IntentBuilder(this)
                .setType("text/plain")
                .setText("https://play.google.com/store/apps/details?id=YOUR_ANDROID_APP_ID " +
                        "https://apps.apple.com/us/app/thrive-studies/idYOUR_IOS_APP_ID")
                .getIntent();

        // Starts the chooser target only when some installed app can handle the intent, which
        // avoids ActivityNotFoundException. The drawer closes either way.
        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(shareIntent);
        }

        drawer.closeDrawer(GravityCompat.START);
    }

    @Override
    public void settingsButtonClick() {
        //Firebase Analytics
        String activeLocale = ActiveLocaleManager.getActiveLocale();
        String contentType = activeLocale + "-" + "applanguage";
        Bundle bundle = new Bundle();
        bundle.putString("section_name", contentType);
        mFirebaseAnalytics.logEvent("section_name", bundle);

        startActivity(new Intent(MainActivity.this, SettingsActivity.class));

        drawer.closeDrawer(GravityCompat.START);
    }

    @Override
    public void webButtonClick(OtherContentItem item) {
        // Dispatches on the item's type. "section" and "carousel" hand off to handlers that close
        // the drawer themselves. Any other type only shows the title in a toast, so that branch
        // closes the drawer here.
        switch (item.getType()) {
            case "section":
                sectionButtonClick(item.getSectionName(), item.getTitle());
                break;
            case "carousel":
                carouselButtonClick(item.getCarouselName(), item.getTitle());
                break;
            default:
                Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
                drawer.closeDrawer(GravityCompat.START);
                break;
        }
    }

    @Override
    public void resultRowClick(SearchResultItem item) {
        String[] keys = item.getLessonKey().split("-", 3);
        if (keys.length >= 3) {
            String listKey = keys[0];
            String seriesKey = keys[1];
            String lessonKey = keys[2];

            LessonImageItem foundLesson = findLesson(listKey, seriesKey, lessonKey);
            if (foundLesson != null) {
                //Firebase Analytics
                String activeLocale = ActiveLocaleManager.getActiveLocale();
                String contentType = activeLocale + "-lesson-search";
                Bundle bundle = new Bundle();
                // The lesson title is logged as the item id, and "<locale>-lesson-search" as the
                // content type, to tell search opens apart from list taps.
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, foundLesson.getLessonTitle());
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                // Every extra comes from the LessonImageItem found in the presenter lists, not
                // from the search result item, so the lesson screen gets the same data as a tap in
                // the list.
                Intent intent = new Intent(MainActivity.this, LessonActivity.class);
                intent.putExtra("CATEGORY", foundLesson.getCategory());
                intent.putExtra("SERIES_TITLE", foundLesson.getSeriesTitle());
                intent.putExtra("SERIES_KEY", foundLesson.getSeriesKey());
                intent.putExtra("LESSON_TITLE", foundLesson.getLessonTitle());
                intent.putExtra("LESSON_KEY", foundLesson.getLessonKey());
                intent.putExtra("HEADER_URL", foundLesson.getUrl());
                intent.putExtra("LOCAL_HEADER_URL", foundLesson.getLocalUrl());
                intent.putExtra("PRINT_URL", foundLesson.getPrintUrl());
                startActivity(intent);
            }
        }
    }

    /**
     * Picks the presenter list for the list key; an unknown key leaves the list null and returns
     * null. It then scans series entries for the series key and that series' lesson items for the
     * lesson key, and returns the first match. It returns null when nothing matches, including
     * while the lists are still filling.
     */
    public LessonImageItem findLesson(String listKey, String seriesKey, String lessonKey) {
        ArrayList<AbstractFlexibleItem> list = null;

        switch (listKey) {
            case START:
                list = presenter.getFollowUpList();
                break;
            case WALK:
                list = presenter.getThriveOneList();
                break;
            case RUN:
                list = presenter.getThriveTwoList();
                break;
            case GUIDE:
                list = presenter.getThriveThreeList();
                break;
            default:
                break;
        }

        if (list != null) {
            for (AbstractFlexibleItem item : list) {
                // Only SeriesImageItem entries are searched; any other item type in the list is
                // skipped.
                if (item instanceof SeriesImageItem) {
                    SeriesImageItem series = (SeriesImageItem) item;
                    if (series.getSeriesKey().equals(seriesKey)) {
                        List<LessonImageItem> lessons = series.getLessonImageItems();
                        for (LessonImageItem lesson : lessons) {
                            if (lesson.getSeriesKey().equals(seriesKey)) {
                                if (lesson.getLessonKey().equals(lessonKey)) {
                                    return lesson;
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    @Override
    public void loadFollowUp(String category) {
        // Listens at series/<locale>/<category>. The locale is read when this method runs, so a
        // later locale change affects only listeners attached after it.
        followUpDatabaseReference = FirebaseDatabase.getInstance().getReference("series").child(ActiveLocaleManager.getActiveLocale()).child(category);

        // Keeps this node cached and synced locally even when no fragment is showing it.
        followUpDatabaseReference.keepSynced(true);

        // Children are requested in "order" order. The tasks still sort again, because later adds
        // and changes can carry any order.
        Query query = followUpDatabaseReference.orderByChild("order");
        // The listener is stored so onDestroy can remove it from this same reference. Any earlier
        // listener stored in the field is replaced without being removed.
        followUpListener = query.addChildEventListener(new ChildEventListener() {

            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                // These tasks run one at a time on the serial executor, in the order Firebase
                // delivered the events, so a change or removal never overtakes its series' add.
                new SeriesAddedTask(MainActivity.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, dataSnapshot);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildName) {

                new SeriesChangedTask(MainActivity.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, dataSnapshot);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                new SeriesRemovedTask(MainActivity.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, dataSnapshot);
            }

            // Moves need no handling because every add and change task re-sorts the target list
            // with the presenter's sortList.
            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
            }

            // Errors are ignored; the list simply keeps whatever it holds.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void loadThriveOne(String category) {
        thriveOneDatabaseReference = FirebaseDatabase.getInstance().getReference("series").child(ActiveLocaleManager.getActiveLocale()).child(category);

        thriveOneDatabaseReference.keepSynced(true);

        // Ordered query, as in loadFollowUp; later adds and changes are still re-sorted by the
        // tasks.
        Query query = thriveOneDatabaseReference.orderByChild("order");
        thriveOneListener = query.addChildEventListener(new ChildEventListener() {

            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                // Each event gets its own task instance, since an AsyncTask can run only once.
                new SeriesAddedTask(MainActivity.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, dataSnapshot);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildName) {

                new SeriesChangedTask(MainActivity.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, dataSnapshot);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                new SeriesRemovedTask(MainActivity.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, dataSnapshot);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void loadThriveTwo(String category) {
        thriveTwoDatabaseReference = FirebaseDatabase.getInstance().getReference("series").child(ActiveLocaleManager.getActiveLocale()).child(category);

        thriveTwoDatabaseReference.keepSynced(true);

        Query query = thriveTwoDatabaseReference.orderByChild("order");
        thriveTwoListener = query.addChildEventListener(new ChildEventListener() {

            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                new SeriesAddedTask(MainActivity.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, dataSnapshot);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                // Queued on the same serial executor as the adds, so the change is applied after
                // any earlier add of the same series has reached its list.
                new SeriesChangedTask(MainActivity.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, dataSnapshot);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                new SeriesRemovedTask(MainActivity.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, dataSnapshot);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void loadThriveThree(String category) {
        thriveThreeDatabaseReference = FirebaseDatabase.getInstance().getReference("series").child(ActiveLocaleManager.getActiveLocale()).child(category);

        thriveThreeDatabaseReference.keepSynced(true);

        Query query = thriveThreeDatabaseReference.orderByChild("order");
        thriveThreeListener = query.addChildEventListener(new ChildEventListener() {

            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                new SeriesAddedTask(MainActivity.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, dataSnapshot);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildName) {

                new SeriesChangedTask(MainActivity.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, dataSnapshot);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                // Removal tasks share the serial queue, so a series is never removed before its
                // queued add has run.
                new SeriesRemovedTask(MainActivity.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, dataSnapshot);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void loadFeedback() {
        DatabaseReference feedbackRef = FirebaseDatabase.getInstance().getReference(FEEDBACK).child(ActiveLocaleManager.getActiveLocale()).child(FEEDBACK);
        feedbackRef.keepSynced(true);

        feedbackRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    // Read as a String, so the node is expected to hold text.
                    String feedbackText = dataSnapshot.getValue(String.class);

                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString(FEEDBACK, feedbackText);
                    // apply() writes to disk asynchronously, while the in-memory preferences
                    // update at once.
                    editor.apply();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void loadGridMode() {
        gridModeDatabaseReference = FirebaseDatabase.getInstance().getReference("languages").child(ActiveLocaleManager.getActiveLocale()).child("gridMode");
        gridModeDatabaseReference.keepSynced(true);

        gridModeListener = gridModeDatabaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    Boolean mode = dataSnapshot.getValue(Boolean.class);

                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    // A null value skips the write, leaving the stored preference as it was, but
                    // the follow-up fragment is still reloaded.
                    if (mode != null) {
                        editor.putBoolean(GRID_MODE, mode);
                        editor.apply();
                    }

                    // Only the follow-up fragment is reloaded on a grid mode change; the three
                    // thrive fragments pick it up on their next reload, such as the one in
                    // onResume.
                    if (followUpFragment != null) {
                        followUpFragment.reloadData();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public String displayStartHeader() {
        return presenter.getStartHeaderUrl();
    }

    @Override
    public String displayWalkHeader() {
        return presenter.getWalkHeaderUrl();
    }

    @Override
    public String displayRunHeader() {
        return presenter.getRunHeaderUrl();
    }

    @Override
    public String displayGuideHeader() {
        return presenter.getGuideHeaderUrl();
    }

    @Override
    public ArrayList<AbstractFlexibleItem> displayFollowUpList() {
        return presenter.getFollowUpList();
    }

    @Override
    public ArrayList<AbstractFlexibleItem> displayThriveOneList() {
        return presenter.getThriveOneList();
    }

    @Override
    public ArrayList<AbstractFlexibleItem> displayThriveTwoList() {
        return presenter.getThriveTwoList();
    }

    @Override
    public ArrayList<AbstractFlexibleItem> displayThriveThreeList() {
        return presenter.getThriveThreeList();
    }

    @Override
    public void loadHeaders() {
        headerDatabaseReference = FirebaseDatabase.getInstance().getReference("header").child(ActiveLocaleManager.getActiveLocale());
        headerDatabaseReference.keepSynced(true);

        headerListener = headerDatabaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // The "start", "walk", "run" and "guide" children carry the same values as the
                // START, WALK, RUN and GUIDE constants.
                if (dataSnapshot.child("start").exists()) {
                    presenter.setStartHeaderUrl(dataSnapshot.child("start").getValue(String.class));
                    followUpFragment.reloadHeader();
                }
                if (dataSnapshot.child("walk").exists()) {
                    presenter.setWalkHeaderUrl(dataSnapshot.child("walk").getValue(String.class));
                    thriveOneFragment.reloadHeader();
                }
                if (dataSnapshot.child("run").exists()) {
                    presenter.setRunHeaderUrl(dataSnapshot.child("run").getValue(String.class));
                    thriveTwoFragment.reloadHeader();
                }
                if (dataSnapshot.child("guide").exists()) {
                    presenter.setGuideHeaderUrl(dataSnapshot.child("guide").getValue(String.class));
                    thriveThreeFragment.reloadHeader();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Parses one series snapshot into a SeriesImageItem with list and grid lesson children. It
     * runs on the task's background thread and touches no shared state. Missing fields fall back
     * to empty strings, an order of "-1" and enabled true, so a bare node still yields an item.
     */
    private SeriesImageItem createSeriesChild(DataSnapshot dataSnapshot) {
        String seriesKey = dataSnapshot.getKey();
        String title = "";
        String image = "";
        String localImage = "";
        String printUrl = "";
        String video = "";
        String localVideo = "";
        // "-1" marks a series with no order value.
        String order = "-1";
        String category = "";
        Boolean enabled = true;
        String summary = "";

        if (dataSnapshot.child("title").exists()) {
            title = dataSnapshot.child("title").getValue(String.class);
        }
        if (dataSnapshot.child("image").exists()) {
            image = dataSnapshot.child("image").getValue(String.class);
        }
        if (dataSnapshot.child("localImage").exists()) {
            localImage = dataSnapshot.child("localImage").getValue(String.class);
            if (localImage != null) {
                // Local resource names are normalized by turning spaces into underscores and
                // lowercasing. For example, "Morning Walk" becomes "morning_walk". A null value
                // becomes "".
                localImage = localImage.replaceAll(" ", "_").toLowerCase();
            } else {
                localImage = "";
            }
        }
        if (dataSnapshot.child("printUrl").exists()) {
            printUrl = dataSnapshot.child("printUrl").getValue(String.class);
        }
        if (dataSnapshot.child("video").exists()) {
            video = dataSnapshot.child("video").getValue(String.class);
        }
        if (dataSnapshot.child("localVideo").exists()) {
            localVideo = dataSnapshot.child("localVideo").getValue(String.class);
            if (localVideo != null) {
                localVideo = localVideo.replaceAll(" ", "_").toLowerCase();
            } else {
                localVideo = "";
            }
        }
        if (dataSnapshot.child("order").exists()) {
            // Read with toString so a numeric or a text order both become a string. For example, a
            // stored number 3 becomes "3".
            order = dataSnapshot.child("order").getValue().toString();
        }
        if (dataSnapshot.child("category").exists()) {
            category = dataSnapshot.child("category").getValue(String.class);
        }
        if (dataSnapshot.child("enabled").exists()) {
            // Overrides the default true only when an "enabled" child exists.
            enabled = dataSnapshot.child("enabled").getValue(Boolean.class);
        }
        if (dataSnapshot.child("summary").exists()) {
            summary = dataSnapshot.child("summary").getValue(String.class);
        }

        // An absent "studies" child has no children, so the series gets empty lesson lists.
        DataSnapshot studies = dataSnapshot.child("studies");
        ArrayList<LessonImageItem> childLessonImageItem = new ArrayList<>();
        ArrayList<LessonImageGridItem> childLessonImageGridItem = new ArrayList<>();

        Iterable<DataSnapshot> lessonSnapshots = studies.getChildren();
        for (DataSnapshot studySnapshot : lessonSnapshots) {
            LessonImageItem lessonItem;
            LessonImageGridItem lessonGridItem;
            String lessonKey = studySnapshot.getKey();
            String lessonTitle = "";
            String lessonDescription = "";
            String lessonTitleSize = "";
            // Defaults to "-1" when a lesson has no number.
            String lessonNumber = "-1";
            String lessonUrl = "";
            String lessonGridUrl = "";
            String lessonLocalUrl = "";

            if (studySnapshot.child("title").exists()) {
                lessonTitle = studySnapshot.child("title").getValue(String.class);
            }
            if (studySnapshot.child("description").exists()) {
                // toString, as for order, so a non-text description is still turned into a string.
                lessonDescription = studySnapshot.child("description").getValue().toString();
            }
            if (studySnapshot.child("titleSize").exists()) {
                lessonTitleSize = studySnapshot.child("titleSize").getValue(String.class);
            }
            if (studySnapshot.child("lesson").exists()) {
                lessonNumber = studySnapshot.child("lesson").getValue().toString();
            }
            if (studySnapshot.child("image").exists()) {
                lessonUrl = studySnapshot.child("image").getValue(String.class);
            }
            if (studySnapshot.child("gridImage").exists()) {
                lessonGridUrl = studySnapshot.child("gridImage").getValue(String.class);
            }
            if (studySnapshot.child("localImage").exists()) {
                // Normalized the same way as the series' localImage.
                lessonLocalUrl = studySnapshot.child("localImage").getValue(String.class);
                if (lessonLocalUrl != null) {
                    lessonLocalUrl = lessonLocalUrl.replaceAll(" ", "_").toLowerCase();
                } else {
                    lessonLocalUrl = "";
                }
            }

            // The same lesson data is built twice, as a list item and as a grid item, with this
            // activity as the click listener for each. The series carries both lists so either
            // view mode can be shown without parsing again.
            lessonItem = new LessonImageItem(lessonUrl, lessonLocalUrl, lessonNumber, category, title,
                    seriesKey, lessonTitle, lessonKey, printUrl);
            lessonItem.setLessonClickInterface(this);
            childLessonImageItem.add(lessonItem);

            lessonGridItem = new LessonImageGridItem(lessonUrl, lessonGridUrl, lessonLocalUrl,
                    lessonNumber, category, title, seriesKey, lessonTitle, lessonKey, lessonDescription,
                    lessonTitleSize, printUrl);
            lessonGridItem.setLessonClickInterface(this);
            childLessonImageGridItem.add(lessonGridItem);
        }

        //Sort Lessons in list by order
        Collections.sort(childLessonImageItem, (lessonItem1, lessonItem2) ->
                Integer.compare(Integer.parseInt(lessonItem1.getOrder()), Integer.parseInt(lessonItem2.getOrder())));

        // Each getOrder value is parsed as an int, so "2" sorts before "10", which a plain string
        // compare would reverse. A value that is not an integer string makes parseInt throw
        // NumberFormatException.
        Collections.sort(childLessonImageGridItem, (gridItem1, gridItem2) ->
                Integer.compare(Integer.parseInt(gridItem1.getOrder()), Integer.parseInt(gridItem2.getOrder())));

        // Series-level fields, including category and printUrl, are shared by every lesson built
        // above.
        SeriesImageItem seriesItem = new SeriesImageItem(image, localImage, video, localVideo, order,
                category, summary, title, seriesKey, childLessonImageItem, childLessonImageGridItem, enabled);
        // Series taps report back to seriesClicked for analytics.
        seriesItem.setSeriesClickInterface(this);

        return seriesItem;
    }

    private void setupViewPager(ViewPager viewPager) {
        // The order of the addFragment calls fixes the page indices 0 to 4 that the bottom bar,
        // the page listener and tabButtonClick rely on.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        homeFragment = page(0, HomeFragment.newInstance());
        // Each page fragment is created with the list constant for its category, the same value
        // the tasks match a series' category against.
        followUpFragment = page(1, FollowUpFragment.newInstance(START));
        thriveOneFragment = page(2, ThriveFragment.newInstance(WALK));
        thriveTwoFragment = page(3, ThriveFragment.newInstance(RUN));
        thriveThreeFragment = page(4, ThriveFragment.newInstance(GUIDE));

        adapter.addFragment(homeFragment);
        adapter.addFragment(followUpFragment);
        adapter.addFragment(thriveOneFragment);
        adapter.addFragment(thriveTwoFragment);
        adapter.addFragment(thriveThreeFragment);
        viewPager.setAdapter(adapter);
    }

    /**
     * After recreation the adapter shows the pages restored under FragmentPagerAdapter's tags, so
     * those are kept, not the new instances that would never be shown.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T page(int position, T created) {
        // The tag is built from the pager's view id and the page position. A null result means
        // nothing was restored, so the new instance is used.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        return restored != null ? (T) restored : created;
    }

    @Override
    public void seriesClicked(String title) {
        //Firebase Analytics
        String activeLocale = ActiveLocaleManager.getActiveLocale();
        String contentType = activeLocale + "-series";
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, title);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    public void lessonClicked(String title) {
        //Firebase Analytics
        String activeLocale = ActiveLocaleManager.getActiveLocale();
        String contentType = activeLocale + "-lesson";
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, title);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Parses an added series off the main thread and puts it in its list on the main thread. The
     * weak reference keeps a queued task from holding a destroyed activity. Both steps check
     * isFinishing before touching the activity.
     */
    public static class SeriesAddedTask extends AsyncTask<DataSnapshot, Void, Boolean> {
        private final WeakReference<MainActivity> activityReference;

        /**
         * Carries the parsed item from doInBackground to onPostExecute; the Boolean result is
         * always null and unused. With several snapshots, only the last one is kept; the listeners
         * pass exactly one.
         */
        SeriesImageItem series;

        SeriesAddedTask(MainActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected Boolean doInBackground(DataSnapshot... dataSnapshots) {
            MainActivity activity = activityReference.get();
            if (activity != null && !activity.isFinishing()) {
                for (DataSnapshot dataSnapshot : dataSnapshots) {
                    series = activity.createSeriesChild(dataSnapshot);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            MainActivity activity = activityReference.get();
            if (activity != null && !activity.isFinishing()) {

                // The series' category field picks the list. A series whose category matches none
                // of the four constants, including the "" default, is dropped. The add does not
                // check for an existing key, so a second add with the same key appears twice.
                if (series.getSeriesCategory().equals(START)) {
                    activity.presenter.getFollowUpList().add(series);
                    activity.presenter.sortList(activity.presenter.getFollowUpList());
                    activity.followUpFragment.reloadData();
                } else if (series.getSeriesCategory().equals(WALK)) {
                    activity.presenter.getThriveOneList().add(series);
                    activity.presenter.sortList(activity.presenter.getThriveOneList());
                    activity.thriveOneFragment.reloadData();
                } else if (series.getSeriesCategory().equals(RUN)) {
                    activity.presenter.getThriveTwoList().add(series);
                    activity.presenter.sortList(activity.presenter.getThriveTwoList());
                    activity.thriveTwoFragment.reloadData();
                } else if (series.getSeriesCategory().equals(GUIDE)) {
                    activity.presenter.getThriveThreeList().add(series);
                    activity.presenter.sortList(activity.presenter.getThriveThreeList());
                    activity.thriveThreeFragment.reloadData();
                }
            }
        }
    }

    /**
     * A removed child's snapshot still holds its data. It is parsed in full only to get the series
     * key and category that locate the entry to remove.
     */
    public static class SeriesRemovedTask extends AsyncTask<DataSnapshot, Void, Boolean> {
        private final WeakReference<MainActivity> activityReference;

        SeriesImageItem series;

        SeriesRemovedTask(MainActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected Boolean doInBackground(DataSnapshot... dataSnapshots) {
            MainActivity activity = activityReference.get();
            if (activity != null && !activity.isFinishing()) {
                for (DataSnapshot dataSnapshot : dataSnapshots) {
                    series = activity.createSeriesChild(dataSnapshot);

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            MainActivity activity = activityReference.get();
            if (activity != null && !activity.isFinishing()) {
                // The list is chosen by the category in the removed snapshot. The fragment is
                // reloaded even when the key is not found.
                String seriesKey = series.getSeriesKey();
                String seriesCategory = series.getSeriesCategory();
                int index;
                switch (seriesCategory) {
                    case START:

                        index = findIndexOfElement(seriesKey, activity.presenter.getFollowUpList());
                        if (index != -1) {
                            activity.presenter.getFollowUpList().remove(index);
                            activity.presenter.sortList(activity.presenter.getFollowUpList());
                        }
                        activity.followUpFragment.reloadData();
                        break;
                    case WALK:
                        index = findIndexOfElement(seriesKey, activity.presenter.getThriveOneList());
                        if (index != -1) {
                            activity.presenter.getThriveOneList().remove(index);
                            activity.presenter.sortList(activity.presenter.getThriveOneList());
                        }
                        activity.thriveOneFragment.reloadData();
                        break;
                    case RUN:
                        index = findIndexOfElement(seriesKey, activity.presenter.getThriveTwoList());
                        if (index != -1) {
                            activity.presenter.getThriveTwoList().remove(index);
                            activity.presenter.sortList(activity.presenter.getThriveTwoList());
                        }
                        activity.thriveTwoFragment.reloadData();
                        break;
                    case GUIDE:
                        index = findIndexOfElement(seriesKey, activity.presenter.getThriveThreeList());
                        if (index != -1) {
                            activity.presenter.getThriveThreeList().remove(index);
                            activity.presenter.sortList(activity.presenter.getThriveThreeList());
                        }
                        activity.thriveThreeFragment.reloadData();
                        break;
                }
            }
        }

        /**
         * Linear scan that returns the first index whose series key matches, or -1. Each item is
         * cast to SeriesImageItem, so the list must hold only series items.
         */
        int findIndexOfElement(String seriesKey, ArrayList<AbstractFlexibleItem> list) {
            for (int i = 0; i < list.size(); i++) {
                SeriesImageItem series = (SeriesImageItem) list.get(i);
                if (series.getSeriesKey().equals(seriesKey)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Parses a changed series and swaps it in at the index of the entry with the same key, then
     * re-sorts because the order field may have changed. If the key is not found in the list for
     * the snapshot's category, nothing is replaced and the fragment is just reloaded.
     */
    public static class SeriesChangedTask extends AsyncTask<DataSnapshot, Void, Boolean> {
        private final WeakReference<MainActivity> activityReference;

        SeriesImageItem series;

        SeriesChangedTask(MainActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected Boolean doInBackground(DataSnapshot... dataSnapshots) {
            MainActivity activity = activityReference.get();
            if (activity != null && !activity.isFinishing()) {
                for (DataSnapshot dataSnapshot : dataSnapshots) {
                    series = activity.createSeriesChild(dataSnapshot);

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            MainActivity activity = activityReference.get();
            if (activity != null && !activity.isFinishing()) {
                String seriesKey = series.getSeriesKey();
                String seriesCategory = series.getSeriesCategory();
                int index;
                switch (seriesCategory) {
                    case START:

                        index = findIndexOfElement(seriesKey, activity.presenter.getFollowUpList());
                        if (index != -1) {
                            // set replaces the item in place, so the list size stays the same and
                            // only the sort can move the new item.
                            activity.presenter.getFollowUpList().set(index, series);
                            activity.presenter.sortList(activity.presenter.getFollowUpList());
                        }
                        activity.followUpFragment.reloadData();
                        break;
                    case WALK:
                        index = findIndexOfElement(seriesKey, activity.presenter.getThriveOneList());
                        if (index != -1) {
                            activity.presenter.getThriveOneList().set(index, series);
                            activity.presenter.sortList(activity.presenter.getThriveOneList());
                        }
                        activity.thriveOneFragment.reloadData();
                        break;
                    case RUN:
                        index = findIndexOfElement(seriesKey, activity.presenter.getThriveTwoList());
                        if (index != -1) {
                            activity.presenter.getThriveTwoList().set(index, series);
                            activity.presenter.sortList(activity.presenter.getThriveTwoList());
                        }
                        activity.thriveTwoFragment.reloadData();
                        break;
                    case GUIDE:
                        index = findIndexOfElement(seriesKey, activity.presenter.getThriveThreeList());
                        if (index != -1) {
                            activity.presenter.getThriveThreeList().set(index, series);
                            activity.presenter.sortList(activity.presenter.getThriveThreeList());
                        }
                        activity.thriveThreeFragment.reloadData();
                        break;
                }
            }
        }

        /**
         * Same scan as in SeriesRemovedTask: the first index with a matching key, or -1, with
         * every entry cast to SeriesImageItem.
         */
        int findIndexOfElement(String seriesKey, ArrayList<AbstractFlexibleItem> list) {
            for (int i = 0; i < list.size(); i++) {
                SeriesImageItem series = (SeriesImageItem) list.get(i);
                if (series.getSeriesKey().equals(seriesKey)) {
                    return i;
                }
            }
            return -1;
        }
    }
}
