/*
 * Shows a settings screen where the user picks the app language from the "languages" entries of
 * the Firebase Realtime Database and toggles a leader-mode flag kept in the default
 * SharedPreferences. onCreate reads the current app locale, starts loadData and wires up the
 * spinner and the switch. Each database child event then runs a task that builds a LanguageOption
 * off the main thread and updates the parallel lists languageOptions and optionNames on it. After
 * each update, updateSelection reselects the current locale's row by its label. A touch followed
 * by choosing another locale calls setNewLocale, which switches the locale and restarts the app.
 */
package org.bridedor.thrivestudies.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.os.LocaleListCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Locale;

import org.bridedor.thrivestudies.R;
import org.bridedor.thrivestudies.base.BaseActivity;
import org.bridedor.thrivestudies.utils.SplashActivity;

/**
 * Main Settings Activity. This implementation extends BaseActivity.
 *
 */
public class SettingsActivity extends BaseActivity<SettingsActivityContract.View, SettingsActivityContract.Presenter> implements SettingsActivityContract.View {
    /**
     * Preference key for the switch state; onCreate reads it with a default of false.
     */
    static final String LEADER_MODE = "leader_mode";
    private DatabaseReference databaseReference;
    private ChildEventListener languagesListener;
    private Spinner mSpinner;
    private TextView mHeader;
    private SwitchCompat mSwitch;
    private RelativeLayout mRelativeLayout;
    /**
     * Mirrors the switch's checked state. The click handler flips this value instead of reading
     * the switch, so it must start equal to the stored preference.
     */
    private Boolean switchState = false;
    private Boolean loaded = false;
    private String title = "Section";
    /**
     * languageOptions and optionNames are parallel: index i in both describes the same database
     * entry, and the adapter shows optionNames. Every add, set or remove must touch both lists at
     * the same index.
     */
    private ArrayList<LanguageOption> languageOptions = new ArrayList<>();
    private ArrayList<String> optionNames = new ArrayList<>();
    /**
     * Parts of the current app locale tag, such as "zh" and "CN" for "zh-CN", with the country set
     * to "" when the tag has none. They decide which language option names are shown in and which
     * row counts as current.
     */
    private String currentLanguageCode, currentCountryCode;

    ArrayAdapter<String> languageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        //setting up the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //enabling the back button in the navigation bar
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (savedInstanceState != null) {
            //restoring instance state variables
            loaded = savedInstanceState.getBoolean("LOADED");
        }

        mHeader = findViewById(R.id.text_header);
        mSpinner = findViewById(R.id.optionSpinner);

        // An empty tag string means no app-specific locale is set, so English is set explicitly
        // before the tag is split below.
        if (AppCompatDelegate.getApplicationLocales().toLanguageTags().equals("")) {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("en"));
        }

        // Splitting on "-" gives ["fr"] for "fr" and ["zh", "CN"] for "zh-CN"; only the first two
        // parts are used.
        String[] codes = AppCompatDelegate.getApplicationLocales().toLanguageTags().split("-");

        if (codes.length >= 1) currentLanguageCode = codes[0];
        else currentLanguageCode = "en";

        if (codes.length >= 2) currentCountryCode = codes[1];
        else currentCountryCode = "";

        //fetch data
        loadData();

        //creating a new arrayadapter that disables certain elements
        languageAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, optionNames) {
            // Disabled options stay in the lists so positions remain parallel, but their dropdown
            // row is a zero-height view with visibility GONE, so it takes no space. The enabled
            // branch passes null instead of convertView, so a recycled hidden row is never reused
            // for a visible option.
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View row;

                if (languageOptions.get(position).getEnabled()) {
                    row = super.getDropDownView(position, null, parent);
                } else {
                    TextView hiddenRow = new TextView(getContext());
                    row = hiddenRow;
                    hiddenRow.setHeight(0);
                    hiddenRow.setVisibility(View.GONE);
                }

                parent.setVerticalScrollBarEnabled(false);
                return row;
            }
        };

        // Every task's onPostExecute notifies this adapter and calls updateSelection, which reads
        // it, so the adapter has to be set up here before any database event is handled.
        mSpinner.setAdapter(languageAdapter);

        // Create a listener to change the selected language
        SpinnerInteractionListener listener = new SpinnerInteractionListener();
        // One object listens for both touches and selections: onTouch marks a user action, and
        // onItemSelected acts only after one.
        mSpinner.setOnTouchListener(listener);
        mSpinner.setOnItemSelectedListener(listener);

        // Load the saved preferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        // No option has arrived yet at this point, so getPosition finds no matching label and
        // returns -1.
        updateSelection();

        //getting the switch and layout and turning on/off switch depending on current preference
        //getting preferences
        mSwitch = findViewById(R.id.settingSwitch);
        mRelativeLayout = findViewById(R.id.settingsLayout);
        switchState = settings.getBoolean(LEADER_MODE, false);
        mSwitch.setChecked(switchState);

        //allowing whole row to be clickable
        mRelativeLayout.setOnClickListener(view -> mSwitch.performClick());
        // Each click toggles switchState and writes it back at once with apply. A click on the row
        // goes through performClick and takes this same path.
        mSwitch.setOnClickListener(view -> {
            switchState = !switchState;
            //saving the switch state back in the preference
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(LEADER_MODE, switchState);
            editor.apply();
        });
    }

    public class SpinnerInteractionListener
            implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

        /**
         * Set on touch and cleared after the selection it caused is handled. A touch that picks
         * nothing new leaves it set, so the current locale's row, the one updateSelection
         * selects, never changes the locale.
         */
        boolean userSelect = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the touch unconsumed, so the spinner still opens its
            // dropdown.
            userSelect = true;
            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

            // A row counts as current only when both language and country match, so "zh-CN" and
            // "zh-TW" are different choices.
            if (userSelect && !(languageOptions.get(position).getLanguage().equals(currentLanguageCode)
                    && languageOptions.get(position).getCountry().equals(currentCountryCode))) {
                // position indexes optionNames and is used directly on languageOptions because the
                // two lists are parallel.
                setNewLocale(adapterView.getContext(), languageOptions.get(position).getLanguage(), languageOptions.get(position).getCountry());
                userSelect = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    //make sure everything resumes on resume
    @Override
    protected void onResume() {
        super.onResume();

    }

    // A recreated activity loads again in onCreate, so this one stops listening for good
    @Override
    protected void onDestroy() {
        databaseReference.removeEventListener(languagesListener);
        super.onDestroy();
    }

    //create options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Option menu being created. This adds menu items to the app bar.
        return super.onCreateOptionsMenu(menu);
    }

    //adding functionality to all selectable options in the menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate arrives as android.R.id.home and acts like Back; super
        // is still called afterwards.
        if (item.getItemId() == android.R.id.home) {
            // Navigate to the previous screen using onBackPressed
            onBackPressed();
        }

        // Handle item selection
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected SettingsActivityContract.Presenter initPresenter() {
        return new SettingsActivityPresenter();
    }

    /**
     * Only loaded is carried across recreation; onCreate reads it back under the same "LOADED"
     * key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save the state of the loaded variable
        outState.putBoolean("LOADED", loaded);
        // Call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    /**
     * Attaches a single ChildEventListener to "languages", ordered by each child's "order" value.
     * Each callback hands its snapshot to a new task on AsyncTask.SERIAL_EXECUTOR, which runs
     * tasks one at a time in submission order, so an entry is always added before a later change
     * or removal of it is applied. Moves and cancellations are ignored.
     */
    @Override
    public void loadData() {

        //calling to Firebase's cloud database
        //use the method getReference() to get the initial location in your database where you want to write data
        databaseReference = FirebaseDatabase.getInstance().getReference("languages");
        //keep data synchronised
        databaseReference.keepSynced(true);

        // Add the listener to the database reference; onDestroy removes it
        languagesListener = databaseReference
                .orderByChild("order")
                .addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(@NonNull DataSnapshot snapshot, String previousChildName) {
                        new ItemAddedTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, snapshot);
                    }

                    @Override
                    public void onChildChanged(@NonNull DataSnapshot snapshot, String previousChildName) {
                        new ItemChangedTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, snapshot);
                    }

                    @Override
                    public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                        new ItemRemovedTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, snapshot);
                    }

                    @Override
                    public void onChildMoved(@NonNull DataSnapshot snapshot, String previousChildName) {

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    /**
     * Rebuilds the removed entry and deletes it at the index where indexOf finds an equal option,
     * using that same index in both parallel lists so they stay aligned.
     */
    public class ItemRemovedTask extends AsyncTask<DataSnapshot, Void, Boolean> {
        LanguageOption item;

        /**
         * Each task is given exactly one snapshot, so the loop leaves item set to it; the Boolean
         * result is not used.
         */
        @Override
        protected Boolean doInBackground(DataSnapshot... data) {
            for (DataSnapshot child : data) {
                item = createLanguageOption(child);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            int i = languageOptions.indexOf(item);
            languageOptions.remove(i);
            optionNames.remove(i);

            languageAdapter.notifyDataSetChanged();
            updateSelection();
        }
    }

    /**
     * Replaces the stored option equal to the rebuilt one, and its label at the same index, so a
     * renamed or re-enabled language updates its row in place.
     */
    public class ItemChangedTask extends AsyncTask<DataSnapshot, Void, Boolean> {
        LanguageOption item;

        @Override
        protected Boolean doInBackground(DataSnapshot... data) {
            for (DataSnapshot child : data) {
                item = createLanguageOption(child);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            int i = languageOptions.indexOf(item);

            languageOptions.set(i, item);
            optionNames.set(i, item.getLanguageName());

            languageAdapter.notifyDataSetChanged();
            updateSelection();
        }
    }

    /**
     * Appends the option and its label at the end of both lists together, so rows follow the order
     * in which the query delivers children.
     */
    public class ItemAddedTask extends AsyncTask<DataSnapshot, Void, Boolean> {
        LanguageOption item;

        @Override
        protected Boolean doInBackground(DataSnapshot... data) {
            for (DataSnapshot child : data) {
                item = createLanguageOption(child);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            languageOptions.add(item);
            optionNames.add(item.getLanguageName());

            languageAdapter.notifyDataSetChanged();
            updateSelection();
        }
    }

    /**
     * The child's key becomes the title, and any absent text field becomes "". The label is the
     * option locale's name in the current UI language, with the entry's country also used for the
     * display locale, and its first letter is upper-cased. For a non-English UI the English name
     * follows in parentheses, as "<name in UI language> (<English name>)". CN and TW get fixed
     * Simplified or Traditional Chinese wording.
     */
    private LanguageOption createLanguageOption(DataSnapshot item) {
        String title = item.getKey();
        String languageTitle = item.child("title").exists() ? item.child("title").getValue(String.class) : "";
        String header = item.child("header").exists() ? item.child("header").getValue(String.class) : "";
        String country = item.child("country").exists() ? item.child("country").getValue(String.class) : "";
        String language = "";
        String languageName = "";

        if (item.child("language").exists()) {
            language = item.child("language").getValue(String.class);

            if (!language.equals("")) {
                Locale displayLocale;
                Locale optionLocale;

                if (country.equals("")) {
                    displayLocale = new Locale(currentLanguageCode);
                    optionLocale = new Locale(language);
                } else {
                    displayLocale = new Locale(currentLanguageCode, country);
                    optionLocale = new Locale(language, country);
                }

                languageName = optionLocale.getDisplayName(displayLocale);
                languageName = languageName.substring(0, 1).toUpperCase() + languageName.substring(1);

                String ownLanguageName = optionLocale.getDisplayLanguage(optionLocale);
                ownLanguageName.substring(0, 1).toUpperCase();
                ownLanguageName.substring(1);

                if (currentLanguageCode.equals("en")) { // English
                    if (optionLocale.getCountry().equals("CN"))
                        languageName = "Chinese (Simplified)";
                    else if (optionLocale.getCountry().equals("TW"))
                        languageName = "Chinese (Traditional)";
                } else {
                    String englishName = optionLocale.getDisplayName(new Locale("en"));

                    if (optionLocale.getCountry().equals("CN"))
                        englishName = "Chinese (Simplified)";
                    else if (optionLocale.getCountry().equals("TW"))
                        englishName = "Chinese (Traditional)";

                    Log.d("Country", optionLocale.getCountry());

                    languageName = languageName + " (" +
                            englishName +
                            ")";
                }
            }
        }
        // An entry without "enabled" counts as disabled, so its row is hidden in the dropdown.
        Boolean isEnabled = item.child("enabled").exists() ? (Boolean) item.child("enabled").getValue() : Boolean.FALSE;

        return new LanguageOption(title, languageTitle, header, language, country, languageName, isEnabled);
    }

    /**
     * Rebuilds the current locale's label the same way option labels are built, because
     * getPosition finds the row only by an exact text match. For the matching entry, the display
     * locale in createLanguageOption equals this locale, so both produce the same wording.
     */
    void updateSelection() {
        // Labeling the spinner based on the current language code
        // Special handling for Chinese
        Locale locale;
        String languageName = null;

        if (currentCountryCode.equals(""))
            locale = new Locale(currentLanguageCode);
        else
            locale = new Locale(currentLanguageCode, currentCountryCode);

        if (currentLanguageCode.equals("en")) { // English
            languageName = locale.getDisplayName(locale);
        } else {
            Locale displayLocale = new Locale("en");
            languageName =
                    // Locale name in its own language first
                    locale.getDisplayName(locale)
                            // Then the locale name in English
                            + " ("
                            + locale.getDisplayName(displayLocale)
                            // End parenthesis
                            + ")";

            if (locale.getCountry().equals("CN"))
                languageName = locale.getDisplayName(locale) + " (Chinese (Simplified))";
            else if (locale.getCountry().equals("TW"))
                languageName = locale.getDisplayName(locale) + " (Chinese (Traditional))";
        }

        // "Restore" the capital letter in the name of the current Locale
        languageName = languageName.substring(0, 1).toUpperCase() + languageName.substring(1);

        // Set the selection in spinner based on the name
        int pos = languageAdapter.getPosition(languageName);
        // This selects the current locale's row, so the listener does not restart the app.
        mSpinner.setSelection(pos, false);

        // The title and header come from languageOptions at the selected position, since its
        // indexes match the adapter's.
        if (mSpinner.getSelectedItemPosition() >= 0 && mSpinner.getSelectedItemPosition() <= languageOptions.size()) {
            title = languageOptions.get(mSpinner.getSelectedItemPosition()).getTitle();
            mHeader.setText(languageOptions.get(mSpinner.getSelectedItemPosition()).getHeader());
        }
    }

    /**
     * Builds a tag such as "fr" or "pt-BR" and applies it app-wide. Starting SplashActivity with
     * CLEAR_TASK and NEW_TASK drops every existing activity, so the app is rebuilt from the splash
     * screen in the new locale.
     */
    private void setNewLocale(Context context, String language, String countryCode) {
        String newLocale = countryCode.equals("") ? language : language + "-" + countryCode;
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(newLocale));

        // Restart the app from the splash screen
        context.startActivity(
                new Intent(context, SplashActivity.class)
                        .addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
