/*
 * Robolectric tests that check the settings screen: the language spinner built from the languages
 * node, its live updates as that node changes, option names in the UI language, and a pick by
 * touch that restarts the app. They also cover rebuild on rotation and the leader mode switch.
 * Each test seeds the database, then opens settings through the main screen. The spinner's adapter
 * and drop-down views are read to check names, selection and visibility. An @After step clears the
 * application locales so that a language picked in one test does not carry into the next.
 */
package org.bridedor.thrivestudies.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.os.LocaleListCompat;
import androidx.preference.PreferenceManager;

import org.bridedor.thrivestudies.AppTestSupport;
import org.bridedor.thrivestudies.MainActivity;
import org.bridedor.thrivestudies.R;
import org.bridedor.thrivestudies.flexibleadapter.items.SeriesImageItem;
import org.bridedor.thrivestudies.utils.ActiveLocaleManager;
import org.bridedor.thrivestudies.utils.SplashActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Issue 9: the settings screen's language list, language change and leader mode. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Keys are listed out of order, so the shown order es, en, zh-TW can only come from the order
     * field. zh-TW is disabled.
     */
    private static final String LANGUAGES = "'languages':{"
            + "'es':{'language':'es','country':'','header':'Idioma','enabled':true,'order':2},"
            + "'en':{'language':'en','country':'','header':'Language','enabled':true,'order':1},"
            + "'zh-TW':{'language':'zh','country':'TW','header':'語言','enabled':false,'order':3}}";

    @After
    public void resetLocale() {
        // Empties the application locale list after each test.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
    }

    @Test
    public void listShowsOptionsInOrderWithTheCurrentOneSelectedAndDisabledOnesHidden() throws Exception {
        AppTestSupport.database("{" + LANGUAGES + "}");
        SettingsActivity settings = openSettings();

        // Names come from the language and country fields. The disabled zh-TW is still listed,
        // after the two enabled options.
        assertEquals(List.of("English", "Spanish", "Chinese (Traditional)"), names(settings));
        // With no app locale set, English at position 0 is selected.
        assertEquals(0, spinner(settings).getSelectedItemPosition());
        // The header text comes from the selected option's header field.
        assertEquals("Language", header(settings));
        // A disabled option stays in the adapter but its drop-down row is not visible.
        assertEquals(List.of(true, true, false), shownInDropDown(settings));
    }

    @Test
    public void serverUpdatesAndRemovalsFindTheirOptionByKey() throws Exception {
        AppTestSupport.database("{" + LANGUAGES + "}");
        SettingsActivity settings = openSettings();

        // Each write targets an option by its key, so the es entry renames to Portuguese in place
        // and keeps its order.
        AppTestSupport.write("languages/es/language", "pt");
        AppTestSupport.write("languages/zh-TW/enabled", true);
        AppTestSupport.write("languages/en/header", "Languages");
        assertEquals(List.of("English", "Portuguese", "Chinese (Traditional)"), names(settings));
        assertEquals(List.of(true, true, true), shownInDropDown(settings));
        assertEquals("Languages", header(settings));

        // Writing null removes the es entry.
        AppTestSupport.write("languages/es", null);
        AppTestSupport.write("languages/fr", new JSONObject("{'language':'fr','order':4}"));
        assertEquals(List.of("English", "Chinese (Traditional)", "French"), names(settings));
        assertEquals(List.of(true, true, false), shownInDropDown(settings));
        // The selection stays on English after the removal above it.
        assertEquals(0, spinner(settings).getSelectedItemPosition());
    }

    @Test
    public void optionsAreNamedInTheUiLanguageThenInEnglish() throws Exception {
        // Enables zh-TW and adds an enabled zh-CN with order 4.
        AppTestSupport.database("{" + LANGUAGES.replace("'enabled':false,'order':3}",
                "'enabled':true,'order':3},'zh-CN':{'language':'zh','country':'CN','enabled':true,'order':4}") + "}");
        assertEquals(List.of("English", "Spanish", "Chinese (Traditional)", "Chinese (Simplified)"), names(openSettings()));
        // With Spanish as the app locale, each name shows in Spanish followed by the English name
        // in brackets.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("es"));
        SettingsActivity settings = openSettings();

        assertEquals(List.of("Inglés (English)", "Español (Spanish)", "Chino (Taiwán) (Chinese (Traditional))",
                "Chino (China) (Chinese (Simplified))"), names(settings));
        // Spanish, at position 1, is now the selected option.
        assertEquals(1, spinner(settings).getSelectedItemPosition());
        assertEquals("Idioma", header(settings));
    }

    @Test
    public void pickingALanguageByTouchRestartsTheAppUnderItButASelectionWithoutTouchDoesNot() throws Exception {
        AppTestSupport.database("{" + LANGUAGES + ","
                + "'series':{'es':{'walk':{'s':{'title':'Orar','category':'walk','order':1,'enabled':true}}}}}");
        SettingsActivity settings = openSettings();

        // A selection made in code, not by touch, starts nothing and keeps the active locale.
        spinner(settings).setSelection(2);
        AppTestSupport.idle();
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals("en", ActiveLocaleManager.getActiveLocale());

        pickByTouch(settings, 1);
        assertEquals("es", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        Intent restart = shadowOf(settings).peekNextStartedActivity();
        // Masks the flags so that only the clear-task and new-task bits are compared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        // Follows the restart through splash to main, which now lists the es series "Orar".
        SplashActivity splash = AppTestSupport.follow(settings, SplashActivity.class).get();
        MainActivity main = AppTestSupport.follow(splash, MainActivity.class).get();
        assertEquals("Orar", ((SeriesImageItem) main.displayThriveOneList().get(0)).getSeriesTitle());
    }

    @Test
    public void aCountryOptionSetsTheLanguageAndCountryTagAndIsSelectedAfterTheRestart() throws Exception {
        AppTestSupport.database("{" + LANGUAGES.replace("'enabled':false", "'enabled':true") + "}");
        // Position 2 is zh-TW once it is enabled.
        pickByTouch(openSettings(), 2);
        assertEquals("zh-TW", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        // The active locale is reported in lower case, joined by a hyphen.
        assertEquals("zh-tw", ActiveLocaleManager.getActiveLocale());

        SettingsActivity settings = openSettings();
        // After the restart the country option is selected, and its own header text shows.
        assertEquals(2, spinner(settings).getSelectedItemPosition());
        assertEquals("語言", header(settings));
    }

    @Test
    public void aRotatedScreenLoadsAgainAndTheDestroyedOneIsNoLongerUpdated() throws Exception {
        AppTestSupport.database("{" + LANGUAGES + "}");
        ActivityController<SettingsActivity> screen = settingsScreen();
        SettingsActivity old = screen.get();
        // Rebuilds the screen as on rotation. The old instance keeps its list, while only the new
        // one follows later writes.
        screen.recreate();
        AppTestSupport.idle();
        assertEquals(List.of("English", "Spanish", "Chinese (Traditional)"), names(screen.get()));

        AppTestSupport.write("languages/es/language", "pt");
        assertEquals(List.of("English", "Portuguese", "Chinese (Traditional)"), names(screen.get()));
        assertEquals(List.of("English", "Spanish", "Chinese (Traditional)"), names(old));
    }

    @Test
    public void leaderModeFlipsFromTheSwitchOrItsRowAndIsKept() throws Exception {
        AppTestSupport.database("{}");
        SettingsActivity settings = openSettings();
        SwitchCompat toggle = settings.findViewById(R.id.settingSwitch);
        assertFalse(toggle.isChecked());

        // A click on the switch and a click on its row both flip leader_mode, and the row click
        // also updates the switch.
        toggle.performClick();
        assertTrue(leaderMode());
        settings.findViewById(R.id.settingsLayout).performClick();
        assertFalse(leaderMode());
        assertFalse(toggle.isChecked());
        settings.findViewById(R.id.settingsLayout).performClick();
        assertTrue(leaderMode());

        // The saved value is read again when settings reopens.
        assertTrue(((SwitchCompat) openSettings().findViewById(R.id.settingSwitch)).isChecked());
    }

    /** Starts the app and opens the settings from the drawer's settings row. */
    private static SettingsActivity openSettings() {
        return settingsScreen().get();
    }

    /**
     * Returns the controller, so a test can recreate the screen.
     */
    private static ActivityController<SettingsActivity> settingsScreen() {
        MainActivity main = AppTestSupport.startApp().get();
        main.findViewById(R.id.settings_row).performClick();
        return AppTestSupport.follow(main, SettingsActivity.class);
    }

    /** Touches the spinner, which opens its drop-down, then taps the row at position. */
    private static void pickByTouch(SettingsActivity settings, int position) {
        Spinner spinner = spinner(settings);
        // Down and up share the same down time and the up comes 50 ms later at the centre, which
        // forms a single tap that opens the drop-down popup.
        long t = SystemClock.uptimeMillis();
        float x = spinner.getWidth() / 2f, y = spinner.getHeight() / 2f;
        spinner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        spinner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppTestSupport.idle();
        // The drop-down's list is searched inside the content of the most recent popup window.
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // Uses the list child at the same index as the position, so the row must already be laid
        // out among the first children.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        AppTestSupport.idle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The loop condition checks for a ViewGroup, so a leaf view ends the search with null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static Spinner spinner(SettingsActivity settings) {
        return settings.findViewById(R.id.optionSpinner);
    }

    private static List<String> names(SettingsActivity settings) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner(settings).getAdapter().getCount(); i++) {
            // Adapter items are the display names as strings.
            names.add((String) spinner(settings).getAdapter().getItem(i));
        }
        return names;
    }

    private static List<Boolean> shownInDropDown(SettingsActivity settings) {
        Spinner spinner = spinner(settings);
        List<Boolean> shown = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // A new drop-down view is made with no recycled view, and its visibility shows whether
            // that option is offered.
            shown.add(spinner.getAdapter().getDropDownView(i, null, spinner).getVisibility() == View.VISIBLE);
        }
        return shown;
    }

    private static String header(SettingsActivity settings) {
        return ((TextView) settings.findViewById(R.id.text_header)).getText().toString();
    }

    private static boolean leaderMode() {
        // Reads leader_mode from the default shared preferences, treating an unset value as false.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("leader_mode", false);
    }
}
