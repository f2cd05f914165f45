package org.bridedor.thrivestudies.home.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.bridedor.thrivestudies.AppTestSupport;
import org.bridedor.thrivestudies.R;
import org.bridedor.thrivestudies.flexibleadapter.ExampleAdapter;
import org.bridedor.thrivestudies.flexibleadapter.items.AppLinkItem;
import org.bridedor.thrivestudies.flexibleadapter.items.CarouselItem;
import org.bridedor.thrivestudies.flexibleadapter.items.ExpandableTextItem;
import org.bridedor.thrivestudies.flexibleadapter.items.ImageItem;
import org.bridedor.thrivestudies.flexibleadapter.items.RowVideoItem;
import org.bridedor.thrivestudies.flexibleadapter.items.SectionItem;
import org.bridedor.thrivestudies.flexibleadapter.items.SectionLinkItem;
import org.bridedor.thrivestudies.flexibleadapter.items.SwitchSettingItem;
import org.bridedor.thrivestudies.flexibleadapter.items.TextItem;
import org.bridedor.thrivestudies.flexibleadapter.items.VideoItem;
import org.bridedor.thrivestudies.home.carousel.CarouselActivity;
import org.bridedor.thrivestudies.series.SeriesActivity;
import org.bridedor.thrivestudies.utils.LinkBottomSheetDialog;
import org.bridedor.thrivestudies.utils.SplashActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The section and carousel screens (issue 7), on a tall screen so that every row is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class SectionTest {

    // The example: keys out of order, so only "order" sorts them; "g" is leader-only.
    private static final String DATA = "{'section':{'en':{"
            + "'learn':{'items':{"
            + "'g':{'type':'text','order':3,'header':'Leaders only','leaderModeOnly':true},"
            + "'f':{'type':'setting','order':7,'header':'Leader mode','key':'leader_mode'},"
            + "'a':{'type':'text','order':1,'header':'Welcome to Learn'},"
            + "'d':{'type':'section','order':5,'header':'Second','sectionName':'second','url':''},"
            + "'b':{'type':'text','order':2,'style':'detail','header':'Read about grace',"
            + "  'details':'Faith and hope grow','headerHighlights':['grace'],"
            + "  'headerUrls':['https://example.com/grace'],'detailsHighlights':['hope'],"
            + "  'detailsUrls':['https://example.com/hope']},"
            + "'e':{'type':'carousel','order':6,'header':'Stories','carouselName':'stories','url':''},"
            + "'c':{'type':'text','order':4,'style':'detail','header':'More','details':'Hidden details',"
            + "  'expandable':true}}},"
            + "'second':{'items':{'a':{'type':'text','order':1,'header':'Second page text'}}},"
            + "'page1':{'items':{'a':{'type':'text','order':1,'header':'Page one text'}}},"
            + "'page2':{'items':{'a':{'type':'text','order':1,'header':'Page two text'}}}}},"
            + "'carousel':{'en':{'stories':{'items':{"
            + "'x':{'order':2,'sectionName':'page2'},'y':{'order':1,'sectionName':'page1'}}}}}}";

    @Test
    public void learnButtonOpensTheSectionInOrderWithoutLeaderOnlyItems() throws Exception {
        AppTestSupport.database(DATA);
        Activity main = AppTestSupport.startApp().get();
        main.findViewById(R.id.learn_thrive_button).performClick();
        SectionActivity section = AppTestSupport.follow(main, SectionActivity.class).get();

        assertEquals("Learn", ((AppCompatActivity) section).getSupportActionBar().getTitle());
        assertEquals(List.of(TextItem.class, TextItem.class, ExpandableTextItem.class, SectionItem.class,
                CarouselItem.class, SwitchSettingItem.class), classes(section));
        List<String> texts = AppTestSupport.texts(recycler(section));
        assertTrue(texts.toString(), texts.containsAll(List.of("Welcome to Learn", "More", "Second", "Leader mode")));
        assertFalse(texts.contains("Leaders only"));

        // The setting switch turns leader mode on.
        row(section, 5).findViewById(R.id.settingSwitch).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(section).getBoolean("leader_mode", false));

        // The section item logs and opens the second section.
        ShadowLog.clear();
        row(section, 3).performClick();
        assertTrue(log().contains("section_name section_name=en-second"));
        SectionActivity second = AppTestSupport.follow(section, SectionActivity.class).get();
        assertEquals("Second", second.getSupportActionBar().getTitle());
        assertEquals(List.of("Second page text"), AppTestSupport.texts(recycler(second)));

        // Pull-to-refresh keeps the list; the up arrow goes back.
        second.onRefreshListener.onRefresh();
        AppTestSupport.idle();
        assertEquals(List.of("Second page text"), AppTestSupport.texts(recycler(second)));
        shadowOf(second).clickMenuItem(android.R.id.home);
        assertTrue(second.isFinishing());
    }

    @Test
    public void carouselItemOpensOnePagePerCarouselChildInOrder() throws Exception {
        AppTestSupport.database(DATA);
        SectionActivity section = open("learn");
        ShadowLog.clear();
        row(section, 4).performClick();
        assertTrue(log().contains("carousel_name carousel_name=en-stories"));

        CarouselActivity carousel = AppTestSupport.follow(section, CarouselActivity.class).get();
        assertEquals("Stories", carousel.getSupportActionBar().getTitle());
        TabLayout tabs = carousel.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        View pager = carousel.findViewById(R.id.viewPager);
        assertEquals(List.of("Page one text"), AppTestSupport.texts(pager));
        tabs.getTabAt(1).select();
        AppTestSupport.idle();
        assertEquals(List.of("Page two text"), AppTestSupport.texts(pager));
    }

    @Test
    public void sectionAndCarouselAfterRotationShowTheirItemsAndNewOnesOnce() throws Exception {
        AppTestSupport.database(DATA);
        ActivityController<SectionActivity> section = start(SectionActivity.class, "SECTION", "second");
        section.recreate();
        AppTestSupport.idle();
        assertEquals(List.of("Second page text"), AppTestSupport.texts(recycler(section.get())));
        AppTestSupport.write("section/en/second/items/b", new JSONObject("{'type':'text','order':2,'header':'Late news'}"));
        assertEquals(List.of("Second page text", "Late news"), AppTestSupport.texts(recycler(section.get())));

        ActivityController<CarouselActivity> carousel = start(CarouselActivity.class, "CAROUSEL", "stories");
        carousel.recreate();
        AppTestSupport.idle();
        TabLayout tabs = carousel.get().findViewById(R.id.tabLayout);
        View pager = carousel.get().findViewById(R.id.viewPager);
        assertEquals(2, tabs.getTabCount());
        assertEquals(List.of("Page one text"), AppTestSupport.texts(pager));
        AppTestSupport.write("carousel/en/stories/items/z", new JSONObject("{'order':3,'sectionName':'second'}"));
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(2).select();
        AppTestSupport.idle();
        assertEquals(List.of("Second page text", "Late news"), AppTestSupport.texts(pager));
    }

    @Test
    public void carouselPageLeftAndVisitedAgainShowsANewItemOnce() throws Exception {
        AppTestSupport.database(DATA);
        AppTestSupport.write("carousel/en/stories/items/p3", new JSONObject("{'order':3,'sectionName':'second'}"));
        AppTestSupport.write("carousel/en/stories/items/p4", new JSONObject("{'order':4,'sectionName':'second'}"));
        ActivityController<CarouselActivity> controller = start(CarouselActivity.class, "CAROUSEL", "stories");
        TabLayout tabs = controller.get().findViewById(R.id.tabLayout);
        View pager = controller.get().findViewById(R.id.viewPager);
        // Far from the first page, the pager drops its fragment; coming back creates it again.
        tabs.getTabAt(3).select();
        AppTestSupport.idle();
        tabs.getTabAt(0).select();
        AppTestSupport.idle();
        AppTestSupport.write("section/en/page1/items/b", new JSONObject("{'type':'text','order':2,'header':'Late news'}"));
        assertEquals(List.of("Page one text", "Late news"), AppTestSupport.texts(pager));
    }

    @Test
    public void everyTypeMakesItsItemAndLeaderOnlyItemsNeedLeaderMode() throws Exception {
        AppTestSupport.database("{'section':{'en':{'all':{'items':{"
                + "'a':{'type':'text','order':1,'header':'t'},"
                + "'b':{'type':'video','order':2,'url':'v1'},"
                + "'c':{'type':'video','order':3,'url':'v2','smallVideo':true,'header':'small'},"
                + "'d':{'type':'link','order':4,'header':'l','linkUrl':'https://example.com/l'},"
                + "'e':{'type':'appLink','order':5,'linkType':'series','thriveCategory':'walk',"
                + "  'seriesKey':'k','seriesTitle':'S'},"
                + "'f':{'type':'appLink','order':6,'linkType':'elsewhere'},"
                + "'g':{'type':'image','order':7,'url':'','height':120},"
                + "'h':{'type':'mystery','order':8},"
                + "'i':{'type':'setting','order':9,'key':'grid_mode','leaderModeOnly':true}}}}}}");
        SectionActivity section = open("all");
        assertEquals(List.of(TextItem.class, VideoItem.class, RowVideoItem.class, SectionLinkItem.class,
                AppLinkItem.class, ImageItem.class), classes(section));

        AppTestSupport.preference("leader_mode", true);
        section = open("all");
        assertEquals(SwitchSettingItem.class, classes(section).get(6));
    }

    @Test
    public void linkAppLinkAndVideoItemsOpenTheirTargets() throws Exception {
        AppTestSupport.database("{'section':{'en':{'taps':{'items':{"
                + "'a':{'type':'link','order':1,'header':'Plan','url':'','linkUrl':'https://example.com/plan'},"
                + "'b':{'type':'appLink','order':2,'header':'Go','linkType':'series','thriveCategory':'walk',"
                + "  'seriesKey':'k','seriesTitle':'Walk One','linkAppearance':'button'},"
                + "'c':{'type':'video','order':3,'url':'abc123','header':'Watch'}}}}}}");
        SectionActivity section = open("taps");

        row(section, 0).findViewById(R.id.linkButton).performClick();
        assertView("https://example.com/plan", shadowOf(section).getNextStartedActivity());

        row(section, 1).findViewById(R.id.app_link_button).performClick();
        Intent series = shadowOf(section).getNextStartedActivity();
        assertEquals(SeriesActivity.class.getName(), series.getComponent().getClassName());
        assertEquals("walk", series.getStringExtra("CATEGORY"));
        assertEquals("k", series.getStringExtra("SERIES_KEY"));
        assertEquals("Walk One", series.getStringExtra("SERIES_TITLE"));

        // A YouTube app takes the video; without one it opens in the browser.
        row(section, 2).performClick();
        assertView("vnd.youtube:abc123", shadowOf(section).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        shadowOf(section.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(section.getPackageManager()).addIntentFilterForActivity(browser, browserFilter());
        row(section, 2).performClick();
        assertView("http://www.youtube.com/watch?v=abc123", shadowOf(section).getNextStartedActivity());
    }

    @Test
    public void textItemsColourLinkCopyAndExpand() throws Exception {
        AppTestSupport.database(DATA);
        SectionActivity section = open("learn");

        // Highlighted words of header and details are coloured.
        View detail = row(section, 1);
        assertSpan(((TextView) detail.findViewById(R.id.headerText)).getText(), 11, 16);
        assertSpan(((TextView) detail.findViewById(R.id.detailsText)).getText(), 10, 14);

        // Tapping lists header then details words; a word opens its own URL.
        detail.performClick();
        AppTestSupport.idle();
        List<TextView> rows = sheetRows(section);
        assertEquals(List.of("grace", "hope"), textsOf(rows));
        rows.get(1).performClick();
        AppTestSupport.idle();
        assertView("https://example.com/hope", shadowOf(section).getNextStartedActivity());

        // A long press copies the title and says so.
        View regular = row(section, 0);
        regular.performLongClick();
        AppTestSupport.idle();
        ClipboardManager clipboard = section.getSystemService(ClipboardManager.class);
        assertEquals("Welcome to Learn", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(AppTestSupport.texts(section.getWindow().getDecorView()).contains("Copied to clipboard"));

        // The expandable item shows, then hides its details.
        row(section, 2).performClick();
        AppTestSupport.idle();
        assertTrue(AppTestSupport.texts(recycler(section)).contains("Hidden details"));
        row(section, 2).performClick();
        AppTestSupport.idle();
        assertFalse(AppTestSupport.texts(recycler(section)).contains("Hidden details"));
    }

    @Test
    public void linkSheetPairsWordsWithUrlsAndQuestionsOfferHeaderLinksOutsideLeaderMode() throws Exception {
        AppTestSupport.database("{'section':{'en':{'q':{'items':{"
                + "'a':{'type':'text','order':1,'style':'detail','question':true,'header':'Who is God',"
                + "  'details':'He is love','headerHighlights':['God'],'headerUrls':['https://example.com/god'],"
                + "  'detailsHighlights':['love'],'detailsUrls':['https://example.com/love','https://example.com/more']},"
                + "'b':{'type':'text','order':2,'header':'No links here'}}}}}}");
        SectionActivity section = open("q");
        row(section, 1).performClick();
        AppTestSupport.idle();
        assertNull(sheet(section));

        row(section, 0).performClick();
        AppTestSupport.idle();
        List<TextView> rows = sheetRows(section);
        assertEquals(List.of("God"), textsOf(rows));
        rows.get(0).performClick();
        AppTestSupport.idle();
        assertView("https://example.com/god", shadowOf(section).getNextStartedActivity());
        assertNull(sheet(section));

        // In leader mode both lists join; a URL without a word is listed by its address.
        AppTestSupport.preference("leader_mode", true);
        section = open("q");
        row(section, 0).performClick();
        AppTestSupport.idle();
        rows = sheetRows(section);
        assertEquals(List.of("God", "love", "https://example.com/more"), textsOf(rows));
        rows.get(2).performClick();
        assertView("https://example.com/more", shadowOf(section).getNextStartedActivity());
    }

    @Test
    public void textLayoutFollowsStyleDetailsQuestionExpandableAndLeaderMode() {
        assertEquals(R.layout.item_row_detail_text, layout("detail", "d", false, false, false));
        assertEquals(R.layout.item_row_bold_text, layout("detail", "", false, false, false));
        assertEquals(R.layout.item_row_bold_text, layout("detail", "d", true, false, false));
        assertEquals(R.layout.item_row_detail_text, layout("detail", "d", true, false, true));
        assertEquals(R.layout.item_row_detail_text, layout("detail", "d", false, true, false));
        assertEquals(R.layout.item_row_expandable_text, layout("detail", "d", false, true, true));
        assertEquals(R.layout.item_row_bold_text_orange, layout("detail_orange", "d", true, false, false));
        assertEquals(R.layout.item_row_detail_text_orange, layout("detail_orange", "d", true, false, true));
        assertEquals(R.layout.item_row_header_text, layout("header", "d", false, false, false));
        assertEquals(R.layout.item_row_regular_text, layout("unknown", "", false, false, false));
    }

    private static int layout(String style, String details, boolean question, boolean expandable, boolean leader) {
        TextItem item = new TextItem("t", details, style, "", false, question, expandable, new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), "1", "id");
        item.setLeaderMode(leader);
        return item.getLayoutRes();
    }

    /** Opens a section with the extras the app puts; the launcher runs first, as it sets up Fresco. */
    private static SectionActivity open(String name) {
        return start(SectionActivity.class, "SECTION", name).get();
    }

    /** Opens a section or carousel screen the same way; its controller can recreate it. */
    private static <T extends Activity> ActivityController<T> start(Class<T> type, String key, String name) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra(key, name).putExtra("TITLE", name);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        AppTestSupport.idle();
        return controller;
    }

    private static RecyclerView recycler(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static List<Class<?>> classes(Activity activity) {
        List<Class<?>> classes = new ArrayList<>();
        for (Object item : ((ExampleAdapter) recycler(activity).getAdapter()).getCurrentItems()) {
            classes.add(item.getClass());
        }
        return classes;
    }

    private static View row(Activity activity, int position) {
        return recycler(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static LinkBottomSheetDialog sheet(AppCompatActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LinkBottomSheetDialog && fragment.isAdded()) {
                return (LinkBottomSheetDialog) fragment;
            }
        }
        return null;
    }

    private static List<TextView> sheetRows(AppCompatActivity activity) {
        LinkBottomSheetDialog sheet = sheet(activity);
        assertNotNull("no link sheet", sheet);
        ViewGroup layout = (ViewGroup) sheet.getView();
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            rows.add((TextView) layout.getChildAt(i));
        }
        return rows;
    }

    private static List<String> textsOf(List<TextView> views) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private static void assertSpan(CharSequence text, int start, int end) {
        Spanned spanned = (Spanned) text;
        ForegroundColorSpan[] spans = spanned.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(start, spanned.getSpanStart(spans[0]));
        assertEquals(end, spanned.getSpanEnd(spans[0]));
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.colorPrimary), spans[0].getForegroundColor());
    }

    private static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static IntentFilter browserFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        return filter;
    }

    private static String log() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }
}
