package org.bridedor.thrivestudies.series;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.bridedor.thrivestudies.AppTestSupport;
import org.bridedor.thrivestudies.R;
import org.bridedor.thrivestudies.flexibleadapter.ExampleAdapter;
import org.bridedor.thrivestudies.flexibleadapter.items.CreativeFeedbackItem;
import org.bridedor.thrivestudies.flexibleadapter.items.ExpandableTextItem;
import org.bridedor.thrivestudies.flexibleadapter.items.FeedbackItem;
import org.bridedor.thrivestudies.flexibleadapter.items.IdeaItem;
import org.bridedor.thrivestudies.flexibleadapter.items.ImageItem;
import org.bridedor.thrivestudies.flexibleadapter.items.LessonImageGridItem;
import org.bridedor.thrivestudies.flexibleadapter.items.LessonImageItem;
import org.bridedor.thrivestudies.flexibleadapter.items.TextItem;
import org.bridedor.thrivestudies.lesson.LessonActivity;
import org.bridedor.thrivestudies.lesson.LessonFragment;
import org.bridedor.thrivestudies.utils.FauxBackgroundColorSpan;
import org.bridedor.thrivestudies.utils.SplashActivity;
import org.bridedor.thrivestudies.utils.WrapContentDraweeView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The series and lesson screens (issue 8), on a tall screen so that every row is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class SeriesLessonTest {

    private static final String PRINT = "https://example.com/print.pdf";

    // The example: keys a, b, c hold lessons 3, 1, 2, so only the lesson number sorts them.
    private static final String DATA = "{'series':{'en':{'walk':{"
            + "'path':{'title':'Pathway','category':'walk','order':1,'enabled':true,'image':'',"
            + "  'video':'https://example.com/video.jpg','printUrl':'" + PRINT + "','studies':{"
            + "  'a':{'title':'Third','lesson':3,'description':'pray-serve'},"
            + "  'b':{'title':'First','lesson':1,'description':'read-pray','study':{"
            + "    's3':{'type':'text','order':3,'header':'Leader note','leaderModeOnly':true},"
            + "    's1':{'type':'text','order':1,'header':'Study one'},"
            + "    's2':{'type':'text','order':2,'style':'detail','header':'Study two','details':'More',"
            + "      'expandable':true}},"
            + "    'leadersGuide':{'g':{'type':'text','order':1,'header':'Guide text'}},"
            + "    'ideaBox':{'i1':{'type':'idea','order':1,'ideaStyle':'link','header':'Try this',"
            + "      'url':'https://example.com/idea','urlTitle':'Open'},"
            + "      'i2':{'type':'idea','order':2,'ideaStyle':'video','header':'Watch','url':'vid9'}}},"
            + "  'c':{'title':'Second','lesson':2,'description':''}},"
            + "  'reviewCards':{'r':{'type':'text','order':1,'style':'review','header':'Review one'}}},"
            + "'bare':{'title':'Bare','category':'walk','order':2,'studies':{"
            + "  'x':{'title':'Only','lesson':1,'study':{'s':{'type':'text','order':1,'header':'Bare text'}}}}}}}},"
            + "'header':{'en':{'leadersGuide':'https://example.com/h1.jpg','ideaBox':'https://example.com/h2.jpg',"
            + "  'reviewCards':'https://example.com/h3.jpg'}},"
            + "'feedback':{'en':{'feedback':'https://example.com/feedback'}}}";

    @Test
    public void seriesTileListsLessonsInOrderAndALessonShowsStudyAndReview() throws Exception {
        AppTestSupport.database(DATA);
        Activity main = AppTestSupport.startApp().get();
        main.findViewById(R.id.action_1).performClick();
        AppTestSupport.idle();
        clickRowWithText(main.getWindow().getDecorView(), "PATHWAY");
        SeriesActivity series = AppTestSupport.follow(main, SeriesActivity.class).get();

        assertEquals("Pathway", series.getSupportActionBar().getTitle());
        WrapContentDraweeView video = series.findViewById(R.id.series_video_image);
        assertTrue(video.isShown());
        assertTrue(String.valueOf(video.getController()).contains("https://example.com/video.jpg"));
        RecyclerView lessons = series.findViewById(R.id.recyclerView);
        assertFalse(lessons.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(List.of(LessonImageItem.class, LessonImageItem.class, LessonImageItem.class), classes(lessons));
        assertEquals(List.of("First", "Second", "Third"), titles(lessons, R.id.seriesTitle));

        ShadowLog.clear();
        lessons.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(log().contains("content_type=en-lesson"));
        LessonActivity lesson = AppTestSupport.follow(series, LessonActivity.class).get();

        assertEquals("First", lesson.getSupportActionBar().getTitle());
        assertEquals(List.of("Study", "Review Cards"), menuTitles(lesson));
        assertEquals(List.of("Study one", "Study two", "More"), AppTestSupport.texts(page(lesson, "study")));
        assertEquals(List.of(TextItem.class, TextItem.class), classes(recycler(lesson, "study")));

        tab(lesson, 2);
        assertEquals(List.of(ImageItem.class, TextItem.class, TextItem.class), classes(recycler(lesson, "reviewCards")));
        assertTrue(AppTestSupport.texts(page(lesson, "reviewCards")).contains("Review one"));
    }

    @Test
    public void leaderModeAddsGuideAndIdeaPagesLeaderTextsAndFeedback() throws Exception {
        AppTestSupport.database(DATA);
        AppTestSupport.preference("leader_mode", true);
        LessonActivity lesson = openLesson("b", "First");

        assertEquals(List.of("Study", "Leader's Guide", "Idea Box", "Review Cards"), menuTitles(lesson));
        assertEquals(List.of(TextItem.class, ExpandableTextItem.class, TextItem.class, FeedbackItem.class),
                classes(recycler(lesson, "study")));
        assertTrue(AppTestSupport.texts(page(lesson, "study")).contains("Leader note"));

        tab(lesson, 2);
        assertEquals(List.of(ImageItem.class, TextItem.class, FeedbackItem.class), classes(recycler(lesson, "leadersGuide")));
        tab(lesson, 3);
        assertEquals(List.of(ImageItem.class, TextItem.class, IdeaItem.class, IdeaItem.class, CreativeFeedbackItem.class),
                classes(recycler(lesson, "ideaBox")));
        assertTrue(AppTestSupport.texts(page(lesson, "ideaBox")).contains(
                lesson.getString(R.string.idea_box_info_message)));
        tab(lesson, 4);
        assertEquals(List.of(ImageItem.class, TextItem.class, TextItem.class), classes(recycler(lesson, "reviewCards")));

        // Each bottom-bar item selects its own page.
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) lesson.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void feedbackButtonsOpenTheFeedbackUrlAndAnEmptyValueShowsNone() throws Exception {
        AppTestSupport.database(DATA);
        AppTestSupport.preference("leader_mode", true);
        LessonActivity lesson = openLesson("b", "First");

        RecyclerView study = recycler(lesson, "study");
        study.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.feedback_button).performClick();
        assertView("https://example.com/feedback", shadowOf(lesson).getNextStartedActivity());
        tab(lesson, 3);
        RecyclerView ideas = recycler(lesson, "ideaBox");
        ideas.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.feedback_button).performClick();
        assertView("https://example.com/feedback", shadowOf(lesson).getNextStartedActivity());

        AppTestSupport.write("feedback/en/feedback", "");
        assertEquals(4, classes(ideas).size());
        // The study page's view was destroyed while the idea box showed; it is built anew on return.
        tab(lesson, 1);
        assertEquals(List.of(TextItem.class, ExpandableTextItem.class, TextItem.class), classes(recycler(lesson, "study")));
    }

    @Test
    public void ideaItemsOpenTheirLinkOrVideo() throws Exception {
        AppTestSupport.database(DATA);
        AppTestSupport.preference("leader_mode", true);
        LessonActivity lesson = openLesson("b", "First");
        tab(lesson, 3);
        RecyclerView ideas = recycler(lesson, "ideaBox");

        ideas.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ideaButton).performClick();
        assertView("https://example.com/idea", shadowOf(lesson).getNextStartedActivity());
        ideas.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.videoImage).performClick();
        assertView("vnd.youtube:vid9", shadowOf(lesson).getNextStartedActivity());
    }

    @Test
    public void printItemShowsOnlyWithAPrintUrlAndOpensIt() throws Exception {
        AppTestSupport.database(DATA);
        SeriesActivity series = openSeries("path");
        assertTrue(printItem(series).isVisible());
        ShadowLog.clear();
        shadowOf(series).clickMenuItem(R.id.action_print);
        assertTrue(log(), log().contains("content_type=en-print"));
        assertView(PRINT, shadowOf(series).getNextStartedActivity());

        LessonActivity lesson = openLesson("b", "First");
        assertTrue(printItem(lesson).isVisible());
        ShadowLog.clear();
        shadowOf(lesson).clickMenuItem(R.id.action_print);
        assertTrue(log().contains("content_type=en-print"));
        assertView(PRINT, shadowOf(lesson).getNextStartedActivity());

        assertFalse(printItem(openSeries("bare")).isVisible());
        Intent bare = new Intent(RuntimeEnvironment.getApplication(), LessonActivity.class)
                .putExtra("CATEGORY", "walk").putExtra("SERIES_KEY", "bare").putExtra("LESSON_KEY", "x");
        assertFalse(printItem(Robolectric.buildActivity(LessonActivity.class, bare).setup().get()).isVisible());
    }

    @Test
    public void gridModeShowsTwoColumnsOfCapitalTitlesAndBandedDescriptions() throws Exception {
        AppTestSupport.database(DATA);
        AppTestSupport.preference("grid_mode", true);
        SeriesActivity series = openSeries("path");

        RecyclerView lessons = series.findViewById(R.id.recyclerView);
        assertEquals(2, ((GridLayoutManager) lessons.getLayoutManager()).getSpanCount());
        assertEquals(List.of(LessonImageGridItem.class, LessonImageGridItem.class, LessonImageGridItem.class),
                classes(lessons));
        assertEquals(List.of("FIRST", "SECOND", "THIRD"), titles(lessons, R.id.seriesTitle));

        CharSequence description = ((TextView) lessons.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.lessonDescription)).getText();
        assertEquals("  READ  \n  PRAY  ", description.toString());
        Spanned spanned = (Spanned) description;
        FauxBackgroundColorSpan[] bands = spanned.getSpans(0, description.length(), FauxBackgroundColorSpan.class);
        assertEquals(1, bands.length);
        assertEquals(description.length(), spanned.getSpanEnd(bands[0]) - spanned.getSpanStart(bands[0]));

        lessons.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent third = shadowOf(series).getNextStartedActivity();
        assertEquals("a", third.getStringExtra("LESSON_KEY"));
        assertEquals(PRINT, third.getStringExtra("PRINT_URL"));
    }

    @Test
    public void printItemShowsWhenThePrintLinkArrivesAfterTheMenuIsBuilt() throws Exception {
        AppTestSupport.database(DATA);
        // The series is built in the background only after the screen and its menu are shown.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        SeriesActivity series = openSeries("path");
        assertFalse(printItem(series).isVisible());

        new ArrayList<>(background).forEach(Runnable::run);
        AppTestSupport.idle();
        assertTrue(printItem(series).isVisible());
    }

    @Test
    public void leavingALessonBeforeItsHeadersArriveDoesNotCrash() throws Exception {
        AppTestSupport.database(DATA);
        AppTestSupport.preference("leader_mode", true);
        SeriesActivity series = openSeries("path");
        ((RecyclerView) series.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<LessonActivity> lesson = AppTestSupport.follow(series, LessonActivity.class);

        // The review tab opens the idea box and review pages, whose header reads are still out.
        ((BottomNavigationView) lesson.get().findViewById(R.id.navigation)).findViewById(4).performClick();
        lesson.get().onBackPressed();
        lesson.pause().stop().destroy();
        AppTestSupport.idle();
        assertTrue(lesson.get().isDestroyed());
    }

    @Test
    public void aRotatedLessonShowsItsItemsOnce() throws Exception {
        AppTestSupport.database(DATA);
        SeriesActivity series = openSeries("path");
        ((RecyclerView) series.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<LessonActivity> lesson = AppTestSupport.follow(series, LessonActivity.class);
        lesson.recreate();
        AppTestSupport.idle();
        assertEquals(List.of("Study one", "Study two", "More"), AppTestSupport.texts(page(lesson.get(), "study")));
        tab(lesson.get(), 2);
        assertEquals(List.of(ImageItem.class, TextItem.class, TextItem.class), classes(recycler(lesson.get(), "reviewCards")));
    }

    private static SeriesActivity openSeries(String key) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeriesActivity.class)
                .putExtra("CATEGORY", "walk").putExtra("SERIES_TITLE", key).putExtra("SERIES_KEY", key);
        SeriesActivity activity = Robolectric.buildActivity(SeriesActivity.class, intent).setup().get();
        AppTestSupport.idle();
        return activity;
    }

    /** Opens a lesson of the "path" series from its series screen, as a tap on its row does. */
    private static LessonActivity openLesson(String key, String title) {
        SeriesActivity series = openSeries("path");
        RecyclerView lessons = series.findViewById(R.id.recyclerView);
        for (int i = 0; i < lessons.getAdapter().getItemCount(); i++) {
            View row = lessons.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.seriesTitle)).getText().toString().equalsIgnoreCase(title)) {
                row.performClick();
            }
        }
        LessonActivity lesson = AppTestSupport.follow(series, LessonActivity.class).get();
        assertEquals(key, lesson.getIntent().getStringExtra("LESSON_KEY"));
        return lesson;
    }

    private static void tab(LessonActivity lesson, int menuId) {
        ((BottomNavigationView) lesson.findViewById(R.id.navigation)).findViewById(menuId).performClick();
        AppTestSupport.idle();
    }

    private static List<String> menuTitles(LessonActivity lesson) {
        Menu menu = ((BottomNavigationView) lesson.findViewById(R.id.navigation)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    private static View page(LessonActivity lesson, String section) {
        for (Fragment fragment : lesson.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LessonFragment && ((LessonFragment) fragment).getSection().equals(section)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + section);
    }

    private static RecyclerView recycler(LessonActivity lesson, String section) {
        return page(lesson, section).findViewById(R.id.recyclerView);
    }

    private static List<Class<?>> classes(RecyclerView recycler) {
        List<Class<?>> classes = new ArrayList<>();
        ExampleAdapter adapter = (ExampleAdapter) recycler.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            classes.add(adapter.getItem(i).getClass());
        }
        return classes;
    }

    private static List<String> titles(RecyclerView recycler, int id) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) recycler.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return titles;
    }

    private static android.view.MenuItem printItem(AppCompatActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_print);
    }

    /** Taps the list row that shows text. */
    private static void clickRowWithText(View view, String text) {
        View found = find(view, text);
        while (!(found.getParent() instanceof RecyclerView)) {
            found = (View) found.getParent();
        }
        found.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static String log() {
        return String.join("\n", AppTestSupport.events());
    }
}
