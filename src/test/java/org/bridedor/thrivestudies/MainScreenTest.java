/*
 * Drives MainActivity's main screen end to end through AppTestSupport. Each test loads a fresh
 * database from JSON, starts the app from its launcher, taps bottom-bar tabs and reads the result
 * from the pager's fragments, their RecyclerView adapters and header drawee views. Server changes
 * are written while the app runs, and the tests check that tiles, order, enabled state, headers
 * and layout follow them. Recreation tests check that the presenter and its lists survive a
 * configuration change, that only the newest activity's listeners act, and that the presenter is
 * destroyed only when the activity finishes. The helpers below find pages by the pager's fragment
 * tags and lay out single tiles so their views can be clicked or inspected.
 */
package org.bridedor.thrivestudies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import org.bridedor.thrivestudies.flexibleadapter.items.LessonImageGridItem;
import org.bridedor.thrivestudies.flexibleadapter.items.LessonImageItem;
import org.bridedor.thrivestudies.flexibleadapter.items.SeriesImageItem;
import org.bridedor.thrivestudies.follow.FollowUpFragment;
import org.bridedor.thrivestudies.home.HomeFragment;
import org.bridedor.thrivestudies.lesson.LessonActivity;
import org.bridedor.thrivestudies.series.SeriesActivity;
import org.bridedor.thrivestudies.thrive.ThriveFragment;
import org.bridedor.thrivestudies.utils.CustomViewPager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Issue 4: the launcher, the main screen's five pages, the start page and the series pages. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Page indices in the pager's order; TABS and the pages array in the first test list their
     * entries in this same order.
     */
    private static final int HOME = 0, START = 1, WALK = 2, RUN = 3, GUIDE = 4;
    /**
     * The bottom-bar tab ids, so TABS[page] is the tab that selects that page.
     */
    private static final int[] TABS = {R.id.action_home, R.id.action_follow, R.id.action_1, R.id.action_2, R.id.action_3};

    /**
     * Application locales are process-wide, so a test that sets them would otherwise change the
     * content key of every later test.
     */
    @After
    public void resetLocale() {
        // An empty list makes ActiveLocaleManager fall back to "en", the key the other tests'
        // databases use.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
    }

    @Test
    public void launcherStartsFrescoAndTheBottomBarSelectsTheFivePagesWithSwipingOff() throws Exception {
        AppTestSupport.database("{}");
        MainActivity main = AppTestSupport.startApp().get();
        assertTrue(Fresco.hasBeenInitialized());

        CustomViewPager pager = main.findViewById(R.id.viewpager);
        Class<?>[] pages = {HomeFragment.class, FollowUpFragment.class, ThriveFragment.class, ThriveFragment.class, ThriveFragment.class};
        // Pages are visited out of order, so each tap jumps to a page that is not next to the
        // current one. The loop ends on HOME, so a working swipe would then move to START.
        for (int i : new int[] {WALK, GUIDE, START, RUN, HOME}) {
            tap(main, i);
            assertEquals(i, pager.getCurrentItem());
            assertEquals(pages[i], fragment(main, i).getClass());
        }
        // A leftward drag would move to page 1 if paging were on; with CustomViewPager's paging
        // off the pager stays on HOME.
        swipeLeft(pager);
        assertEquals(HOME, pager.getCurrentItem());
    }

    @Test
    public void startPageListsLessonsBySeriesThenLessonOrderAsRowsOrGridAndOpensALesson() throws Exception {
        // Keys run b before a, and Ant's lessons are given as 10 then 2. The expected list
        // therefore shows sorting by series order, then by numeric lesson number: as text, "Ant
        // 10" would come before "Ant 2".
        AppTestSupport.database("{'series':{'en':{'start':{"
                + "'b':" + series("start", "Bee", 2, true, 1, 10) + ","
                + "'a':" + series("start", "Ant", 1, true, 10, 2) + "}}},"
                + "'header':{'en':{'start':'https://example.com/start.jpg'}},"
                + "'languages':{'en':{'gridMode':false}}}");
        MainActivity main = AppTestSupport.startApp().get();
        tap(main, START);

        assertTrue(shows(page(main, START), "https://example.com/start.jpg"));
        assertEquals(List.of("Ant 2", "Ant 10", "Bee 1", "Bee 10"), lessons(main));
        RecyclerView list = page(main, START).findViewById(R.id.recyclerView);
        // gridMode false gives the plain row layout.
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);

        // Position 1 is "Ant 10", the second row of the sorted list.
        tile(main, START, 1).performClick();
        Intent lesson = shadowOf(main).getNextStartedActivity();
        assertEquals(LessonActivity.class.getName(), lesson.getComponent().getClassName());
        // The lesson key "l10" comes from the series helper, which keys each lesson as "l" plus
        // its number.
        assertEquals(List.of("start", "Ant", "a", "Ant 10", "l10"), List.of(lesson.getStringExtra("CATEGORY"),
                lesson.getStringExtra("SERIES_TITLE"), lesson.getStringExtra("SERIES_KEY"),
                lesson.getStringExtra("LESSON_TITLE"), lesson.getStringExtra("LESSON_KEY")));
        // The analytics content type is the locale key prefixed to the kind of item opened.
        assertTrue(lastEvent().contains("content_type=en-lesson"));

        // Switching gridMode on the server rebuilds the page as a two-column grid of grid items in
        // the same order.
        AppTestSupport.write("languages/en/gridMode", true);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertTrue(adapter(main, START).getCurrentItems().stream().allMatch(i -> i instanceof LessonImageGridItem));
        assertEquals(List.of("Ant 2", "Ant 10", "Bee 1", "Bee 10"), lessons(main));
    }

    @Test
    public void walkPageShowsTilesInNumericOrderWithDisabledSeriesGreyAndInert() throws Exception {
        // Orders 10, 2 and 1 under keys ten, two and one. "Know God" sorting last proves numeric
        // order, since the text "10" would come before "2".
        AppTestSupport.database("{'series':{'en':{'walk':{"
                + "'ten':" + series("walk", "Know God", 10, true) + ","
                + "'two':" + series("walk", "Two", 2, false) + ","
                + "'one':" + series("walk", "One", 1, true) + "}}},"
                + "'header':{'en':{'walk':'https://example.com/walk.jpg'}}}");
        MainActivity main = AppTestSupport.startApp().get();
        tap(main, WALK);

        assertTrue(shows(page(main, WALK), "https://example.com/walk.jpg"));
        assertEquals(List.of("One", "Two", "Know God"), tiles(main, WALK));
        // The tile shows its title in capitals, with the space turned into a line break.
        assertEquals("KNOW\nGOD", tileText(main, WALK, 2));
        // A disabled series is drawn grey, which shows up as a colour filter on the tile's image.
        assertFalse(grey(main, WALK, 0));
        assertTrue(grey(main, WALK, 1));

        // The disabled tile "Two" starts nothing when tapped.
        tile(main, WALK, 1).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        tile(main, WALK, 2).performClick();
        Intent series = shadowOf(main).getNextStartedActivity();
        assertEquals(SeriesActivity.class.getName(), series.getComponent().getClassName());
        assertEquals(List.of("walk", "Know God", "ten"), List.of(series.getStringExtra("CATEGORY"),
                series.getStringExtra("SERIES_TITLE"), series.getStringExtra("SERIES_KEY")));
        assertTrue(lastEvent().contains("content_type=en-series"));
    }

    @Test
    public void serverChangesAddMoveRenameEnableAndRemoveSeriesAndChangeTheHeader() throws Exception {
        AppTestSupport.database("{'series':{'en':{'walk':{"
                + "'a':" + series("walk", "Ant", 1, true) + ","
                + "'b':" + series("walk", "Bee", 2, false) + "}}},"
                + "'header':{'en':{'walk':'https://example.com/w1.jpg'}}}");
        MainActivity main = AppTestSupport.startApp().get();
        tap(main, WALK);

        // Cat's order 3 puts it after Ant (1) and Bee (2).
        AppTestSupport.write("series/en/walk/c", new JSONObject(series("walk", "Cat", 3, true)));
        assertEquals(List.of("Ant", "Bee", "Cat"), tiles(main, WALK));
        // Moving Ant to order 5 puts it after Cat's 3, so the list becomes Bee, Cat, Ant.
        AppTestSupport.write("series/en/walk/a/order", 5);
        assertEquals(List.of("Bee", "Cat", "Ant"), tiles(main, WALK));
        AppTestSupport.write("series/en/walk/b/title", "Bat");
        AppTestSupport.write("series/en/walk/b/enabled", true);
        // The rename and enable keep Bee's position, since its order is still 2.
        assertEquals(List.of("Bat", "Cat", "Ant"), tiles(main, WALK));
        assertFalse(grey(main, WALK, 0));
        tile(main, WALK, 0).performClick();
        // The renamed tile still opens its series by its original key.
        assertEquals("b", shadowOf(main).getNextStartedActivity().getStringExtra("SERIES_KEY"));
        // Writing null removes the series and its tile.
        AppTestSupport.write("series/en/walk/c", null);
        assertEquals(List.of("Bat", "Ant"), tiles(main, WALK));

        AppTestSupport.write("header/en/walk", "https://example.com/w2.jpg");
        assertTrue(shows(page(main, WALK), "https://example.com/w2.jpg"));
    }

    @Test
    public void anAddedSeriesGoesToThePageItsOwnCategoryNames() throws Exception {
        AppTestSupport.database("{}");
        MainActivity main = AppTestSupport.startApp().get();

        // Series g lies under the walk path but names guide as its category, and x names a
        // category with no page. Each series goes only to the page of its own category field:
        // neither shows among the walk tiles, and x appears on none of the three pages.
        AppTestSupport.write("series/en/run/r", new JSONObject(series("run", "Run", 1, true)));
        AppTestSupport.write("series/en/walk/g", new JSONObject(series("guide", "Guide", 1, true)));
        AppTestSupport.write("series/en/walk/x", new JSONObject(series("other", "Other", 1, true)));
        assertEquals(List.of(), tiles(main, WALK));
        assertEquals(List.of("Run"), tiles(main, RUN));
        assertEquals(List.of("Guide"), tiles(main, GUIDE));
    }

    @Test
    public void contentIsReadUnderTheLowercasedLanguageTagOfTheAppLocales() throws Exception {
        AppTestSupport.database("{'series':{'zh-tw':{'walk':{'t':" + series("walk", "Tw", 1, true) + "}},"
                + "'en':{'walk':{'e':" + series("walk", "En", 1, true) + "}}}}");
        // The app is started once under the default locale before the locales are set; only the
        // second start's activity is checked.
        AppTestSupport.startApp();
        // "zh-TW" becomes the key "zh-tw", so the page must show that subtree's series and not the
        // "en" one.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("zh-TW"));
        MainActivity main = AppTestSupport.startApp().get();
        assertEquals(List.of("Tw"), tiles(main, WALK));
    }

    @Test
    public void recreationKeepsThePresenterAndListsAndListensAgain() throws Exception {
        AppTestSupport.database("{'series':{'en':{'walk':{"
                + "'a':" + series("walk", "Ant", 1, true) + ",'b':" + series("walk", "Bee", 2, true) + "}}}}");
        ActivityController<MainActivity> controller = AppTestSupport.startApp();
        tap(controller.get(), WALK);
        // The reference is kept so the list after recreation can be compared by identity.
        List<?> walk = controller.get().displayThriveOneList();

        controller.recreate();
        AppTestSupport.idle();
        MainActivity main = controller.get();
        // The same list object after recreation shows that the presenter, kept by the ViewModel,
        // was reused rather than built again.
        assertSame(walk, main.displayThriveOneList());
        assertEquals(List.of("Ant", "Bee"), tiles(main, WALK));
        // No presenter log means onPresenterDestroy did not run: a configuration change does not
        // clear the ViewModel.
        assertTrue(ShadowLog.getLogsForTag("MainActivityPresenter").isEmpty());

        // This activity's listeners refill the kept list; pulling the page down redraws it.
        AppTestSupport.write("series/en/walk/c", new JSONObject(series("walk", "Cat", 3, true)));
        SwipeRefreshLayout pull = page(main, WALK).findViewById(R.id.swipeRefreshLayout);
        // The pull reloads the page from the kept list, which this activity's listener has just
        // filled.
        pullToRefresh(pull);
        assertEquals(List.of("Ant", "Bee", "Cat"), tiles(main, WALK));
        // The listener's 500 ms delayed reset has run, because idle advances the clock by 1800 ms.
        assertFalse(pull.isRefreshing());

        // Finishing before destroy clears the ViewModel, which calls onPresenterDestroy and logs
        // its message.
        main.finish();
        controller.pause().stop().destroy();
        assertEquals("Presenter destroyed", ShadowLog.getLogsForTag("MainActivityPresenter").get(0).msg);
    }

    @Test
    public void aTwiceRecreatedMainScreenHasOneWorkingDrawerAndShowsEachServerChangeOnce() throws Exception {
        AppTestSupport.database("{'series':{'en':{'start':{'a':" + series("start", "Ant", 1, true, 1) + "}}},"
                + "'languages':{'en':{'gridMode':false}}}");
        ActivityController<MainActivity> controller = AppTestSupport.startApp();
        tap(controller.get(), START);
        controller.recreate();
        AppTestSupport.idle();
        controller.recreate();
        AppTestSupport.idle();
        MainActivity main = controller.get();
        // Two recreations still show the single lesson once.
        assertEquals(List.of("Ant 1"), lessons(main));

        // The old activities listen no more; this one's changes reach the page it shows.
        AppTestSupport.write("series/en/start/b", new JSONObject(series("start", "Bee", 2, true, 1)));
        AppTestSupport.write("header/en/start", "https://example.com/s2.jpg");
        AppTestSupport.write("languages/en/gridMode", true);
        // Listeners left over from the earlier activities would add "Bee 1" again or fail on their
        // destroyed views.
        assertEquals(List.of("Ant 1", "Bee 1"), lessons(main));
        assertTrue(shows(page(main, START), "https://example.com/s2.jpg"));
        assertTrue(((RecyclerView) page(main, START).findViewById(R.id.recyclerView)).getLayoutManager() instanceof GridLayoutManager);

        ViewGroup drawer = main.findViewById(R.id.nav_view);
        // Only one child in the drawer shows that recreation did not add its content again.
        assertEquals(1, drawer.getChildCount());
        // The drawer's walk row must drive the pager of the current activity, not of a destroyed
        // one.
        drawer.findViewById(R.id.walk_row).performClick();
        AppTestSupport.idle();
        assertEquals(WALK, ((CustomViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    // Issue 14: a tile bound again for changed data sets what the earlier binding changed.

    @Test
    public void aStartTileWhoseLessonLosesItsDescriptionShowsNoneAfterTheUpdate() throws Exception {
        AppTestSupport.database("{'series':{'en':{'start':{'a':{'title':'Ant','category':'start','order':1,"
                + "'enabled':true,'studies':{'l1':{'title':'Ant 1','lesson':1,'description':'read-pray'}}}}}},"
                + "'languages':{'en':{'gridMode':true}}}");
        MainActivity main = AppTestSupport.startApp().get();
        tap(main, START);
        // The description "read-pray" is shown in capitals, one word per line, with two spaces on
        // each side.
        assertEquals("  READ  \n  PRAY  ", description(main));

        AppTestSupport.write("series/en/start/a/studies/l1/description", "");
        // Binding the tile again with an empty description must clear the text left by the first
        // binding.
        assertEquals("", description(main));
    }

    private static String description(MainActivity main) {
        return ((TextView) tile(main, START, 0).findViewById(R.id.lessonDescription)).getText().toString();
    }

    /** A series as the database holds it, with one lesson per number given. */
    private static String series(String category, String title, int order, boolean enabled, int... lessons) {
        // Builds the database JSON with single quotes, which JSONObject accepts. For example,
        // series("start", "Ant", 1, true, 10, 2) gives studies l10 titled "Ant 10" with lesson 10,
        // and l2 titled "Ant 2" with lesson 2, in the order given.
        StringBuilder studies = new StringBuilder();
        for (int n : lessons) {
            // A comma goes before every entry but the first.
            studies.append(studies.length() == 0 ? "" : ",")
                    .append("'l").append(n).append("':{'title':'").append(title).append(' ').append(n)
                    .append("','lesson':").append(n).append('}');
        }
        return "{'title':'" + title + "','category':'" + category + "','order':" + order
                + ",'enabled':" + enabled + ",'studies':{" + studies + "}}";
    }

    private static void tap(MainActivity main, int page) {
        main.findViewById(TABS[page]).performClick();
        // Idling lets the page change and the page's reloads run before anything is read.
        AppTestSupport.idle();
    }

    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        // The drag starts at 90% of the width and moves left in ten steps of a twelfth of that
        // each, 10 ms apart. With a width of 1000 it goes 900, 825, 750 down to 150 and lifts at
        // 75, far past a page turn.
        float y = view.getHeight() / 2f, from = view.getWidth() * 0.9f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from - i * from / 12, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, from / 12, y, 0));
        AppTestSupport.idle();
    }

    /** A pull on the page ends in the layout's refresh listener (Robolectric runs no spinner animation). */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // The listener field is private, so it is read by reflection and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Turning the spinner on first, as a pull would, lets the test see the listener turn it
        // off again.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        AppTestSupport.idle();
    }

    /** The pager's page at index, found as FragmentPagerAdapter tags it (also after recreation). */
    private static androidx.fragment.app.Fragment fragment(MainActivity main, int index) {
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager's id and the
        // position, and the fragment manager keeps those tags across recreation.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
    }

    private static View page(MainActivity main, int index) {
        return fragment(main, index).requireView();
    }

    private static boolean shows(View page, String uri) {
        SimpleDraweeView header = page.findViewById(R.id.thrive_category_image);
        // True only when a controller is set and it requests the same image as a controller built
        // for uri.
        return header.getController() != null
                && header.getController().isSameImageRequest(Fresco.newDraweeControllerBuilder().setUri(uri).build());
    }

    private static FlexibleAdapter<?> adapter(MainActivity main, int index) {
        return (FlexibleAdapter<?>) ((RecyclerView) page(main, index).findViewById(R.id.recyclerView)).getAdapter();
    }

    private static List<String> tiles(MainActivity main, int index) {
        // Tapping first makes the page the current, resumed one; ThriveFragment reloads on resume,
        // so changes made while it was hidden show up. Every tile on these pages is a
        // SeriesImageItem, or the cast fails.
        tap(main, index);
        List<String> titles = new ArrayList<>();
        adapter(main, index).getCurrentItems().forEach(i -> titles.add(((SeriesImageItem) i).getSeriesTitle()));
        return titles;
    }

    private static List<String> lessons(MainActivity main) {
        List<String> titles = new ArrayList<>();
        // Start-page items are rows or grid cells depending on gridMode; both carry a lesson
        // title.
        adapter(main, START).getCurrentItems().forEach(i -> titles.add(i instanceof LessonImageItem
                ? ((LessonImageItem) i).getLessonTitle() : ((LessonImageGridItem) i).getLessonTitle()));
        return titles;
    }

    private static View tile(MainActivity main, int index, int position) {
        RecyclerView list = page(main, index).findViewById(R.id.recyclerView);
        // Scrolling and idling lay out the tile's holder, which exists only for positions on
        // screen.
        list.scrollToPosition(position);
        AppTestSupport.idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("tile " + position + " is not laid out", holder);
        return holder.itemView;
    }

    private static String tileText(MainActivity main, int index, int position) {
        return ((TextView) tile(main, index, position).findViewById(R.id.itemText)).getText().toString();
    }

    private static boolean grey(MainActivity main, int index, int position) {
        return ((ImageView) tile(main, index, position).findViewById(R.id.itemImage)).getColorFilter() != null;
    }

    /**
     * Fails with an index error if no analytics event has been logged.
     */
    private static String lastEvent() {
        List<String> events = AppTestSupport.events();
        return events.get(events.size() - 1);
    }
}
