package org.bridedor.thrivestudies.home.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.bridedor.thrivestudies.AppTestSupport;
import org.bridedor.thrivestudies.MainActivity;
import org.bridedor.thrivestudies.R;
import org.bridedor.thrivestudies.home.carousel.CarouselActivity;
import org.bridedor.thrivestudies.home.section.SectionActivity;
import org.bridedor.thrivestudies.lesson.LessonActivity;
import org.bridedor.thrivestudies.settings.SettingsActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The navigation drawer (issue 6): fixed rows, other content, tag search and sharing. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private static final String SERIES = "series:{en:{walk:{s1:{title:'Faith',category:'walk',order:1,"
            + "studies:{l1:{title:'Saved by Grace',lesson:1},'l-2':{title:'Rest',lesson:2}}}}}}";

    @Test
    public void fixedRowsSelectPagesAndOpenScreens() throws Exception {
        AppTestSupport.database("{}");
        MainActivity main = AppTestSupport.startApp().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        ViewPager pager = main.findViewById(R.id.viewpager);

        int[] tabs = {R.id.home_row, R.id.start_row, R.id.walk_row, R.id.run_row, R.id.guide_row};
        for (int page = 4; page >= 0; page--) {
            tapRow(main, tabs[page]);
            assertEquals(page, pager.getCurrentItem());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }

        tapRow(main, R.id.learn_row);
        Intent intent = next(main, SectionActivity.class);
        assertEquals("learn", intent.getStringExtra("SECTION"));
        assertEquals("Learn", intent.getStringExtra("TITLE"));
        tapRow(main, R.id.lead_row);
        intent = next(main, SectionActivity.class);
        assertEquals("lead", intent.getStringExtra("SECTION"));
        assertEquals("Lead", intent.getStringExtra("TITLE"));
        tapRow(main, R.id.settings_row);
        next(main, SettingsActivity.class);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(List.of("section_name section_name=en-learn", "section_name section_name=en-lead",
                "section_name section_name=en-applanguage"), AppTestSupport.events());

        // Share: nothing handles text/plain yet, then one app does.
        tapRow(main, R.id.share_row);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "com.example.share";
        sharer.activityInfo.name = "com.example.share.Share";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        tapRow(main, R.id.share_row);
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));
    }

    @Test
    public void otherContentRowsOpenSectionsAndCarousels() throws Exception {
        AppTestSupport.database("{other:{en:{items:{"
                + "a:{header:'Prayer',type:'section',sectionName:'prayer',order:2},"
                + "b:{header:'Videos',type:'carousel',carouselName:'videos',order:1}}}}}");
        MainActivity main = AppTestSupport.startApp().get();
        RecyclerView rows = openDrawer(main).findViewById(R.id.recyclerView);
        assertEquals(List.of("Videos", "Prayer"), AppTestSupport.texts(rows));

        tap(rows, 1);
        Intent intent = next(main, SectionActivity.class);
        assertEquals("prayer", intent.getStringExtra("SECTION"));
        assertEquals("Prayer", intent.getStringExtra("TITLE"));
        tap(openDrawer(main).findViewById(R.id.recyclerView), 0);
        intent = next(main, CarouselActivity.class);
        assertEquals("videos", intent.getStringExtra("CAROUSEL"));
        assertEquals("Videos", intent.getStringExtra("TITLE"));
        assertEquals(List.of("section_name section_name=en-prayer", "carousel_name carousel_name=en-videos"), AppTestSupport.events());

        // The drawer lists only sections and carousels; an item of any other type shows a toast.
        main.webButtonClick(new OtherContentItem("Poll", "p", "poll", true, "1", "", ""));
        assertEquals("Poll", ShadowToast.getTextOfLatestToast());
    }

    /** Visible sections and carousels only, in numeric order, kept up to date with the server. */
    @Test
    public void otherContentFilterOrderAndChanges() throws Exception {
        AppTestSupport.database("{other:{en:{items:{"
                + "a:{header:'Nine',type:'section',order:9},b:{header:'Ten',type:'carousel',order:10},"
                + "c:{header:'Two',type:'section',order:2},d:{header:'Link',type:'link',order:1},"
                + "e:{header:'Hidden',type:'section',isVisible:false,order:3},f:{header:'Untyped',order:4}}}}}");
        MainActivity main = AppTestSupport.startApp().get();
        RecyclerView rows = openDrawer(main).findViewById(R.id.recyclerView);
        assertEquals(List.of("Two", "Nine", "Ten"), AppTestSupport.texts(rows));

        AppTestSupport.write("other/en/items/c/order", 11);
        assertEquals(List.of("Nine", "Ten", "Two"), AppTestSupport.texts(rows));
        AppTestSupport.write("other/en/items/e/isVisible", true);
        assertEquals(List.of("Hidden", "Nine", "Ten", "Two"), AppTestSupport.texts(rows));
        AppTestSupport.write("other/en/items/a/type", "link");
        AppTestSupport.write("other/en/items/b/header", "Films");
        assertEquals(List.of("Hidden", "Films", "Two"), AppTestSupport.texts(rows));
        AppTestSupport.write("other/en/items/c", null);
        assertEquals(List.of("Hidden", "Films"), AppTestSupport.texts(rows));
    }

    /** The example: three lessons, two tagged grace; " Grace " then "hope". */
    @Test
    public void tagSearchListsTaggedLessonsAndOpensThem() throws Exception {
        AppTestSupport.database("{languages:{en:{hasSearchBar:true}}," + SERIES + ",tags:{en:{"
                + "t1:{title:'Saved by Grace',description:'Ephesians 2',seriesName:'Faith',lessonKey:'walk-s1-l1',tags:{grace:true,hope:false}},"
                + "t2:{title:'Amazing Grace',description:'A song',seriesName:'Songs',lessonKey:'run-s9-l1',tags:{grace:true}},"
                + "t3:{title:'Peace',description:'Philippians 4',seriesName:'Faith',lessonKey:'walk-s1-l3',tags:{peace:true}}}}}");
        MainActivity main = AppTestSupport.startApp().get();
        View drawer = openDrawer(main);
        SearchView search = drawer.findViewById(R.id.search_bar);
        RecyclerView results = drawer.findViewById(R.id.searchResultRecyclerView);
        View noResults = drawer.findViewById(R.id.no_results_view);

        submit(search, " Grace ");
        assertEquals(List.of("Saved by Grace", "Ephesians 2", "From the Faith Series",
                "Amazing Grace", "A song", "From the Songs Series"), AppTestSupport.texts(results));
        assertEquals(View.GONE, noResults.getVisibility());
        tap(results, 0);
        Intent lesson = next(main, LessonActivity.class);
        assertEquals("s1", lesson.getStringExtra("SERIES_KEY"));
        assertEquals("l1", lesson.getStringExtra("LESSON_KEY"));
        assertEquals("Saved by Grace", lesson.getStringExtra("LESSON_TITLE"));

        submit(search, "hope");
        assertEquals(View.VISIBLE, noResults.getVisibility());
        assertEquals(List.of(), AppTestSupport.texts(results));
        List<String> logs = AppTestSupport.events();
        assertEquals("search search_term=en-grace", logs.get(0));
        assertTrue(logs.get(1), logs.get(1).startsWith("select_content ") && logs.get(1).contains("content_type=en-lesson-search"));
        assertEquals("search search_term=en-hope", logs.get(2));
    }

    /** "<list>-<seriesKey>-<lessonKey>": the lesson key keeps its own hyphens; others do nothing. */
    @Test
    public void resultKeyParsing() throws Exception {
        AppTestSupport.database("{languages:{en:{hasSearchBar:true}}," + SERIES + ",tags:{en:{"
                + "r1:{title:'Two parts',lessonKey:'walk-s1',tags:{x:true}},"
                + "r2:{title:'Unknown lesson',lessonKey:'walk-s1-l9',tags:{x:true}},"
                + "r3:{title:'Hyphenated',lessonKey:'walk-s1-l-2',tags:{x:true}}}}}");
        MainActivity main = AppTestSupport.startApp().get();
        View drawer = openDrawer(main);
        submit(drawer.findViewById(R.id.search_bar), "x");
        RecyclerView results = drawer.findViewById(R.id.searchResultRecyclerView);

        for (int i = 0; i < 2; i++) {
            tap(results, i);
            assertNull("result " + i, shadowOf(main).getNextStartedActivity());
        }
        tap(results, 2);
        assertEquals("l-2", next(main, LessonActivity.class).getStringExtra("LESSON_KEY"));
    }

    /** hasSearchBar shows the section; hiding it or the close button clears query and results. */
    @Test
    public void searchSectionFollowsTheServerAndClears() throws Exception {
        AppTestSupport.database("{tags:{en:{t1:{title:'Saved by Grace',lessonKey:'walk-s1-l1',tags:{grace:true}}}}}");
        MainActivity main = AppTestSupport.startApp().get();
        View drawer = openDrawer(main);
        View section = drawer.findViewById(R.id.search_section);
        SearchView search = drawer.findViewById(R.id.search_bar);
        RecyclerView results = drawer.findViewById(R.id.searchResultRecyclerView);
        View noResults = drawer.findViewById(R.id.no_results_view);
        assertEquals(View.GONE, section.getVisibility());

        AppTestSupport.write("languages/en/hasSearchBar", true);
        assertEquals(View.VISIBLE, section.getVisibility());
        submit(search, "hope");
        assertEquals(View.VISIBLE, noResults.getVisibility());
        submit(search, "grace");
        assertEquals(1, results.getAdapter().getItemCount());
        search.findViewById(R.id.search_close_btn).performClick();
        AppTestSupport.idle();
        assertEquals("", search.getQuery().toString());
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals(View.GONE, noResults.getVisibility());

        submit(search, "grace");
        AppTestSupport.write("languages/en/hasSearchBar", false);
        assertEquals(View.GONE, section.getVisibility());
        assertEquals("", search.getQuery().toString());
        assertEquals(0, results.getAdapter().getItemCount());
    }

    /** A tag that is no valid database path finds nothing instead of crashing the app. */
    @Test
    public void tagWithPathCharactersFindsNothing() throws Exception {
        AppTestSupport.database("{languages:{en:{hasSearchBar:true}},tags:{en:{t1:{title:'Saved by Grace',lessonKey:'walk-s1-l1',tags:{grace:true}}}}}");
        MainActivity main = AppTestSupport.startApp().get();
        View drawer = openDrawer(main);
        SearchView search = drawer.findViewById(R.id.search_bar);
        submit(search, "grace");
        for (String tag : new String[] {"st. john", "#grace", "$5", "a[1]"}) {
            submit(search, tag);
            assertEquals(tag, View.VISIBLE, drawer.findViewById(R.id.no_results_view).getVisibility());
            assertEquals(tag, List.of(), AppTestSupport.texts(drawer.findViewById(R.id.searchResultRecyclerView)));
        }
    }

    /** Once the drawer's view is gone, server changes no longer reach it. */
    @Test
    public void destroyedDrawerIsNoLongerUpdated() throws Exception {
        AppTestSupport.database("{other:{en:{items:{a:{header:'Prayer',type:'section',order:1}}}}}");
        ActivityController<MainActivity> app = AppTestSupport.startApp();
        View drawer = openDrawer(app.get());
        RecyclerView rows = drawer.findViewById(R.id.recyclerView);
        View section = drawer.findViewById(R.id.search_section);
        app.pause().stop().destroy();

        AppTestSupport.write("other/en/items/b", new JSONObject("{header:'Videos',type:'carousel',order:2}"));
        AppTestSupport.write("languages/en/hasSearchBar", true);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, section.getVisibility());
    }

    private static View openDrawer(Activity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        AppTestSupport.settle(main);
        return main.findViewById(R.id.nav_view);
    }

    private static void tapRow(Activity main, int row) {
        openDrawer(main).findViewById(row).performClick();
        AppTestSupport.settle(main);
    }

    private static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppTestSupport.idle();
    }

    private static void submit(SearchView search, String query) {
        search.setQuery(query, true);
        AppTestSupport.idle();
    }


    private static Intent next(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
