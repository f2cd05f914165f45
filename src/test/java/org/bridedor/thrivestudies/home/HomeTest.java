package org.bridedor.thrivestudies.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import org.bridedor.thrivestudies.AppTestSupport;
import org.bridedor.thrivestudies.MainActivity;
import org.bridedor.thrivestudies.R;
import org.bridedor.thrivestudies.home.carousel.CarouselActivity;
import org.bridedor.thrivestudies.home.section.SectionActivity;
import org.bridedor.thrivestudies.lesson.LessonActivity;
import org.bridedor.thrivestudies.series.SeriesActivity;
import org.bridedor.thrivestudies.settings.SettingsActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.List;

/** The home page (issue 5): background, Learn and Lead, the two ad slots and the drawer button. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static final String AD = "https://example.com/ad.png";

    @Test
    public void backgroundComesFromTheDatabaseElseTheBundledImage() throws Exception {
        AppTestSupport.database("{home:{en:{backgroundUrl:'https://example.com/bg.jpg'}}}");
        SimpleDraweeView background = home(AppTestSupport.startApp().get()).findViewById(R.id.background_image);
        assertEquals(Uri.parse("https://example.com/bg.jpg"), uri(background));

        AppTestSupport.write("home/en/backgroundUrl", null);
        assertEquals("res", uri(background).getScheme());
        assertEquals("/" + R.drawable.orange_bulbs, uri(background).getPath());

        // Going to the Guide page destroys the home view; coming back rebuilds it.
        MainActivity main = (MainActivity) background.getContext();
        main.findViewById(R.id.action_3).performClick();
        AppTestSupport.idle();
        main.findViewById(R.id.action_home).performClick();
        AppTestSupport.idle();
        assertEquals("/" + R.drawable.orange_bulbs, uri(home(main).findViewById(R.id.background_image)).getPath());
    }

    @Test
    public void learnAndLeadOpenTheirSections() throws Exception {
        AppTestSupport.database("{}");
        MainActivity main = AppTestSupport.startApp().get();
        View home = home(main);

        home.findViewById(R.id.learn_thrive_button).performClick();
        assertSection(main, "learn", "Learn");
        home.findViewById(R.id.lead_thrive_button).performClick();
        assertSection(main, "lead", "Lead");
        assertEquals(List.of("section_name section_name=en-learn", "section_name section_name=en-lead"), AppTestSupport.events());
    }

    @Test
    public void toolbarButtonOpensTheDrawer() throws Exception {
        AppTestSupport.database("{}");
        MainActivity main = AppTestSupport.startApp().get();
        Toolbar toolbar = home(main).findViewById(R.id.toolbar);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);

        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        AppTestSupport.settle(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    /** The example: a series ad for all, a leader-only "applanguage" section ad. */
    @Test
    public void adSlotsShowByLeaderModeAndOpenTheirTargets() throws Exception {
        AppTestSupport.database("{home:{en:{"
                + "one:{type:'series',leaderOnly:false,adUrl:'" + AD + "',thriveCategory:'walk',seriesKey:'s1',seriesTitle:'Faith'},"
                + "two:{type:'section',leaderOnly:true,adUrl:'" + AD + "',sectionName:'applanguage',sectionHeader:'Language'}}}}");
        ActivityController<MainActivity> app = AppTestSupport.startApp();
        MainActivity main = app.get();
        View one = home(main).findViewById(R.id.ad_image);
        View two = home(main).findViewById(R.id.ad_image_two);

        assertShown(true, one);
        assertShown(false, two);
        one.performClick();
        Intent series = next(main, SeriesActivity.class);
        assertEquals("walk", series.getStringExtra("CATEGORY"));
        assertEquals("s1", series.getStringExtra("SERIES_KEY"));
        assertEquals("Faith", series.getStringExtra("SERIES_TITLE"));

        AppTestSupport.preference("leader_mode", true);
        app.pause().resume();
        AppTestSupport.idle();
        assertShown(true, two);
        two.performClick();
        assertEquals("Language", next(main, SettingsActivity.class).getStringExtra("TITLE"));
        assertEquals(List.of("home_ad home_ad=en-ad-1", "home_ad home_ad=en-ad-2"), AppTestSupport.events());
    }

    /** leaderOnly x leader_mode x empty adUrl, read again on data changes and on resume. */
    @Test
    public void slotVisibilityRules() throws Exception {
        AppTestSupport.database("{home:{en:{one:{type:'settings',leaderOnly:true},two:{type:'settings',adUrl:''}}}}");
        AppTestSupport.preference("leader_mode", true);
        ActivityController<MainActivity> app = AppTestSupport.startApp();
        View one = home(app.get()).findViewById(R.id.ad_image);
        View two = home(app.get()).findViewById(R.id.ad_image_two);
        // No image hides a slot even in leader mode.
        assertShown(false, one);
        assertShown(false, two);

        AppTestSupport.write("home/en/one/adUrl", AD);
        assertShown(true, one);

        AppTestSupport.preference("leader_mode", false);
        app.pause().resume();
        AppTestSupport.idle();
        assertShown(false, one);
        // Without leaderOnly the ad is for everyone.
        AppTestSupport.write("home/en/two/adUrl", AD);
        assertShown(true, two);
    }

    /** Each resume reads the ads again; no listener of an earlier resume outlives the page. */
    @Test
    public void adListenersEndWithThePage() throws Exception {
        AppTestSupport.database("{home:{en:{one:{type:'settings',adUrl:'" + AD + "'},two:{type:'settings',adUrl:'" + AD + "'}}}}");
        ActivityController<MainActivity> app = AppTestSupport.startApp();
        SimpleDraweeView one = home(app.get()).findViewById(R.id.ad_image);
        SimpleDraweeView two = home(app.get()).findViewById(R.id.ad_image_two);
        for (int i = 0; i < 3; i++) {
            app.pause().resume();
        }
        AppTestSupport.idle();
        app.pause().stop().destroy();

        AppTestSupport.write("home/en/one/adUrl", "https://example.com/new.png");
        AppTestSupport.write("home/en/two/adUrl", "https://example.com/new.png");
        assertEquals(Uri.parse(AD), uri(one));
        assertEquals(Uri.parse(AD), uri(two));
    }

    @Test
    public void adTapFollowsTheAdType() throws Exception {
        AppTestSupport.database("{feedback:{en:{feedback:'https://example.com/feedback'}}}");
        MainActivity main = AppTestSupport.startApp().get();
        View one = home(main).findViewById(R.id.ad_image);
        one.performClick();
        assertNull("no ad loaded yet", shadowOf(main).getNextStartedActivity());

        Intent intent = tap(main, one, "{type:'link',adLinkUrl:'https://example.com/page'}");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/page"), intent.getData());
        assertNull(tap(main, one, "{type:'video',adLinkUrl:''}"));

        intent = tap(main, one, "{type:'lesson',thriveCategory:'run',seriesKey:'s2',seriesTitle:'Hope',lessonKey:'l3',lessonTitle:'Rest'}");
        assertEquals(LessonActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(List.of("run", "s2", "Hope", "l3", "Rest"), List.of(intent.getStringExtra("CATEGORY"),
                intent.getStringExtra("SERIES_KEY"), intent.getStringExtra("SERIES_TITLE"),
                intent.getStringExtra("LESSON_KEY"), intent.getStringExtra("LESSON_TITLE")));

        assertEquals(SettingsActivity.class.getName(), tap(main, one, "{type:'settings'}").getComponent().getClassName());

        intent = tap(main, one, "{type:'feedback'}");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/feedback"), intent.getData());
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("feedback", "").commit();
        assertNull(tap(main, one, "{type:'feedback',leaderOnly:false}"));

        intent = tap(main, one, "{type:'section',sectionName:'prayer',sectionHeader:'Prayer'}");
        assertEquals(SectionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("prayer", intent.getStringExtra("SECTION"));
        assertEquals("Prayer", intent.getStringExtra("TITLE"));

        intent = tap(main, one, "{type:'carousel',carouselName:'videos',sectionHeader:'Videos'}");
        assertEquals(CarouselActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("videos", intent.getStringExtra("CAROUSEL"));
        assertEquals("Videos", intent.getStringExtra("TITLE"));
        assertEquals(SettingsActivity.class.getName(),
                tap(main, one, "{type:'carousel',carouselName:'applanguage'}").getComponent().getClassName());

        assertNull(tap(main, one, "{type:'poll'}"));
    }


    private static Intent tap(Activity main, View slot, String ad) throws Exception {
        JSONObject value = new JSONObject(ad).put("adUrl", AD);
        AppTestSupport.write("home/en/one", value);
        slot.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static View home(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return fragment.requireView();
            }
        }
        throw new AssertionError("no home page");
    }

    private static Uri uri(SimpleDraweeView view) throws Exception {
        Method mainUri = PipelineDraweeController.class.getDeclaredMethod("getMainUri");
        mainUri.setAccessible(true);
        return (Uri) mainUri.invoke(view.getController());
    }

    private static void assertShown(boolean shown, View slot) {
        assertEquals(shown ? View.VISIBLE : View.INVISIBLE, slot.getVisibility());
        assertEquals(shown, slot.isClickable());
    }

    private static Intent next(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void assertSection(Activity from, String section, String title) {
        Intent intent = next(from, SectionActivity.class);
        assertEquals(section, intent.getStringExtra("SECTION"));
        assertEquals(title, intent.getStringExtra("TITLE"));
    }
}
