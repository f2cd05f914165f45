/*
 * Shows one study series: it reads the series node for the active locale, category and series key
 * from Firebase, turns it into lesson items off the main thread, and shows them as a two-column
 * grid or a single list. The grid choice is read from shared preferences once in onCreate and
 * steers both the layout manager and which item list createSeriesChild fills, so the two always
 * agree. printUrl is shared state: LessonAddedTask writes it on a worker thread, and the print
 * menu reads it after the task asks for the menu to be rebuilt. Lesson taps and print opens are
 * logged to Firebase Analytics.
 */
package org.bridedor.thrivestudies.series;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bridedor.thrivestudies.R;
import org.bridedor.thrivestudies.base.BaseActivity;
import org.bridedor.thrivestudies.flexibleadapter.ExampleAdapter;
import org.bridedor.thrivestudies.flexibleadapter.items.LessonImageGridItem;
import org.bridedor.thrivestudies.flexibleadapter.items.LessonImageItem;
import org.bridedor.thrivestudies.flexibleadapter.items.SeriesVideoImageItem;
import org.bridedor.thrivestudies.utils.ActiveLocaleManager;
import org.bridedor.thrivestudies.utils.WrapContentDraweeView;

public class SeriesActivity extends BaseActivity<SeriesActivityContract.View, SeriesActivityContract.Presenter> implements SeriesActivityContract.View, LessonImageItem.LessonClickInterface, LessonImageGridItem.LessonClickInterface{

    /**
     * The category, title and key identify the series; onCreate fills them from the saved state or
     * the launching intent, and onSaveInstanceState writes them back under the same keys.
     */
    private String category="";
    private String seriesTitle="";
    private String seriesKey = "";
    /**
     * An empty string means there is no print link; the menu item stays hidden and a print tap
     * does nothing until createSeriesChild sets this.
     */
    private String printUrl = "";
    RecyclerView mRecyclerView;
    private DatabaseReference databaseReference;
    private ExampleAdapter mAdapter;
    private WrapContentDraweeView mSeriesVideoImage;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Read once in onCreate and not changed afterwards, so the layout, the parsed item type and
     * the adapter loop in onPostExecute all follow one value.
     */
    private Boolean gridMode;
    private FirebaseAnalytics mFirebaseAnalytics;
    private static final String GRID_MODE = "grid_mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // This has to run before the layout manager is chosen and before loadData, because both
        // depend on it; with no stored preference the screen uses the list layout.
        gridMode = sharedPrefs.getBoolean(GRID_MODE, false);

        //Setup FirebaseAnalytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // A saved state takes priority over the intent, so a recreated activity reloads the same
        // series even when the intent extras are gone.
        if (savedInstanceState != null){
            category = savedInstanceState.getString("CATEGORY");
            seriesTitle = savedInstanceState.getString("SERIES_TITLE");
            seriesKey = savedInstanceState.getString("SERIES_KEY");
        }else{

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                category = bundle.getString("CATEGORY");
                seriesTitle = bundle.getString("SERIES_TITLE");
                seriesKey = bundle.getString("SERIES_KEY");

            }
        }

        if (seriesTitle != null && actionBar != null) {
            actionBar.setTitle(seriesTitle);
        }

        // The adapter has to exist before loadData, because onPostExecute adds the parsed items to
        // it.
        final List<AbstractFlexibleItem> items = new ArrayList<>();
        mAdapter = new ExampleAdapter(items, this);
        mAdapter.addListener(this);
        mSeriesVideoImage = findViewById(R.id.series_video_image);
        mRecyclerView = findViewById(R.id.recyclerView);

        if(gridMode){
            // Each child's height is set to half the RecyclerView's height before it is laid out,
            // so two rows fill the view; for example, a 1200 px view gives 600 px cells.
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2){
                @Override
                public boolean checkLayoutParams(RecyclerView.LayoutParams lp){
                    lp.height = getHeight()/2;
                    return true;
                }
            });
        }else{
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);

        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(onRefreshListener);

        // The first load happens only here; onResume and pull-to-refresh just redraw the items
        // already in the adapter and do not query Firebase again.
        loadData();
    }

    @Override
    protected void onResume(){
        super.onResume();
        reloadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.print_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.action_print);
        if (menuItem != null){
            // Visibility reflects printUrl at the moment the menu is created; printUrl starts as
            // "" and is filled in later by createSeriesChild, after which LessonAddedTask
            // rebuilds the menu.
            if(!printUrl.equals("")){
                menuItem.setVisible(true);
                menuItem.setEnabled(true);
            }else{
                menuItem.setVisible(false);
                menuItem.setEnabled(false);
            }

        }

        return true;
    }

    /**
     * Pull-to-refresh only redraws the existing items and hides the spinner after a fixed 500 ms,
     * not when any data arrives.
     */
    OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            reloadData();
            new Handler().postDelayed(() -> refreshLayout.setRefreshing(false), 500);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.action_print){
            if (!printUrl.equals("")){
                // The content type is the locale plus "-print"; for example, "en" becomes
                // "en-print". The series title is logged as the item id.
                String seriesPrint = ActiveLocaleManager.getActiveLocale() + "-print";
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, seriesTitle);
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, seriesPrint);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(Color.WHITE);
                CustomTabsIntent customTabsIntent = builder.build();
                // The print link opens in a Custom Tab with a white toolbar instead of inside this
                // app.
                customTabsIntent.launchUrl(this, Uri.parse(printUrl));
            }
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected SeriesActivityContract.Presenter initPresenter() {
        // The base activity calls this to get the presenter it binds to this view.
        return new SeriesActivityPresenter();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle){
        bundle.putString("CATEGORY", category);
        bundle.putString("SERIES_TITLE", seriesTitle);
        bundle.putString("SERIES_KEY", seriesKey);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void loadData(){

        // The query path is series/<locale>/<category>/<seriesKey>. keepSynced keeps that node in
        // the local cache, and the single-value listener fires once with the current data.
        databaseReference = FirebaseDatabase.getInstance().getReference("series").child(ActiveLocaleManager.getActiveLocale()).child(category).child(seriesKey);
        databaseReference.keepSynced(true);
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                //Build the items in an AsyncTask
                new LessonAddedTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void refreshData(){
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Works the same way as refreshData: it only tells the adapter to redraw its current items.
     */
    public void reloadData(){
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }


    public void loadVideoImage(SeriesVideoImageItem seriesVideoImageItem){
        String videoImageUrl = seriesVideoImageItem.getUrl();
        // An empty URL leaves the header image unchanged.
        if (!videoImageUrl.equalsIgnoreCase("")) {
            Uri videoImageUri = Uri.parse(videoImageUrl);
            mSeriesVideoImage.setImageURI(videoImageUri);
        }


    }

    /**
     * Runs on a worker thread from LessonAddedTask and reads each optional field with a fallback
     * default. The local seriesKey and category come from the snapshot and hide the fields of the
     * same name. Only one of the two lesson lists is filled, chosen by gridMode; the other is
     * passed on empty.
     */
    private SeriesVideoImageItem createSeriesChild(DataSnapshot dataSnapshot){
        String seriesKey = dataSnapshot.getKey();
        String title = "";
        if (dataSnapshot.child("title").exists()){
            title = dataSnapshot.child("title").getValue().toString();
        }
        String video = "";
        if (dataSnapshot.child("video").exists()){
            video = dataSnapshot.child("video").getValue().toString();
        }
        String videoUrl = "";
        if (dataSnapshot.child("localVideo").exists()){
            String localVideo = dataSnapshot.child("localVideo").getValue().toString();
            // Spaces become underscores and the text is lowercased; for example, "Intro Video"
            // becomes "intro_video".
            videoUrl = localVideo.replaceAll(" ", "_").toLowerCase();
        }
        if(dataSnapshot.child("printUrl").exists()){
            // Writes the shared field from the background thread. Because this runs before the
            // study loops, every item built below gets the same print link.
            printUrl = dataSnapshot.child("printUrl").getValue().toString();
        }
        String order = "-1";
        if (dataSnapshot.child("order").exists()){
            order = dataSnapshot.child("order").getValue().toString();
        }
        String category = "";
        if (dataSnapshot.child("category").exists()) {
            category = dataSnapshot.child("category").getValue().toString();
        }
        String summary = "";
        if (dataSnapshot.child("summary").exists()){
            summary = dataSnapshot.child("summary").getValue().toString();
        }

        ArrayList<LessonImageGridItem> gridItems = new ArrayList<>();
        ArrayList<LessonImageItem> items = new ArrayList<>();

        if (gridMode) {
            for (DataSnapshot studyInfoSnapshot : dataSnapshot.child("studies").getChildren()) {

                String studyKey = studyInfoSnapshot.getKey();
                String studyTitle = "";
                if (studyInfoSnapshot.child("title").exists()){
                    studyTitle = studyInfoSnapshot.child("title").getValue(String.class);
                }
                String studyDescription = "";
                if (studyInfoSnapshot.child("description").exists()){
                    studyDescription = studyInfoSnapshot.child("description").getValue().toString();
                }
                String studyTitleSize = "";
                if (studyInfoSnapshot.child("titleSize").exists()){
                    studyTitleSize = studyInfoSnapshot.child("titleSize").getValue(String.class);
                }
                String lesson = "-1";
                if (studyInfoSnapshot.child("lesson").exists()) {
                    lesson = studyInfoSnapshot.child("lesson").getValue().toString();
                }
                String seriesImage="";
                if (studyInfoSnapshot.child("image").exists()) {
                    seriesImage = studyInfoSnapshot.child("image").getValue(String.class);
                }
                String seriesGridImage="";
                if (studyInfoSnapshot.child("gridImage").exists()) {
                    seriesGridImage = studyInfoSnapshot.child("gridImage").getValue(String.class);
                }
                String localImage="";
                if (studyInfoSnapshot.child("localImage").exists()) {
                    String storedLocalImage = studyInfoSnapshot.child("localImage").getValue(String.class);
                    // Uses the same spaces-to-underscores and lowercase rule as localVideo; a
                    // stored null turns into "".
                    localImage = (storedLocalImage != null) ? storedLocalImage.replaceAll(" ", "_").toLowerCase() : "";
                }
                LessonImageGridItem lessonImageGridItem = new LessonImageGridItem(seriesImage, seriesGridImage, localImage, lesson, category, title, seriesKey, studyTitle, studyKey, studyDescription, studyTitleSize, printUrl);
                lessonImageGridItem.setLessonClickInterface(this);
                gridItems.add(lessonImageGridItem);

            }
            // Sorts by parsing getOrder() as an int, so every item's order has to be an integer
            // string or the sort throws NumberFormatException.
            Collections.sort(gridItems, (gridItem1, gridItem2) -> Integer.compare(Integer.parseInt(gridItem1.getOrder()), Integer.parseInt(gridItem2.getOrder())));
        } else {
            for (DataSnapshot studyInfoSnapshot : dataSnapshot.child("studies").getChildren()) {

                String studyKey = studyInfoSnapshot.getKey();
                String studyTitle = "";
                if (studyInfoSnapshot.child("title").exists()){
                    studyTitle = studyInfoSnapshot.child("title").getValue(String.class);
                }
                String lesson = "-1";
                if (studyInfoSnapshot.child("lesson").exists()) {
                    lesson = studyInfoSnapshot.child("lesson").getValue().toString();
                }
                String seriesImage="";
                if (studyInfoSnapshot.child("image").exists()) {
                    seriesImage = studyInfoSnapshot.child("image").getValue(String.class);
                }
                String localImage="";
                if (studyInfoSnapshot.child("localImage").exists()) {
                    String storedLocalImage = studyInfoSnapshot.child("localImage").getValue(String.class);
                    localImage = (storedLocalImage != null) ? storedLocalImage.replaceAll(" ", "_").toLowerCase() : "";
                }
                LessonImageItem lessonImageItem = new LessonImageItem(seriesImage, localImage, lesson, category, title, seriesKey, studyTitle, studyKey, printUrl);
                lessonImageItem.setLessonClickInterface(this);
                items.add(lessonImageItem);
            }
            // Uses the same integer-order sort as the grid list.
            Collections.sort(items, (lessonImageItem1, lessonImageItem2) -> Integer.compare(Integer.parseInt(lessonImageItem1.getOrder()), Integer.parseInt(lessonImageItem2.getOrder())));

        }

        return new SeriesVideoImageItem(video, videoUrl, order, category, summary, items, gridItems);
    }

    /**
     * Parses on the thread pool and then updates the UI on the main thread in onPostExecute. Only
     * the last snapshot passed in is kept; loadData passes exactly one.
     */
    public class LessonAddedTask extends AsyncTask<DataSnapshot, Void, Boolean> {

        SeriesVideoImageItem seriesVideoImageItem;

        @Override
        protected Boolean doInBackground(DataSnapshot... params) {
            for (DataSnapshot dataSnapshot : params) {
                seriesVideoImageItem = createSeriesChild(dataSnapshot);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            loadVideoImage(seriesVideoImageItem);

            if (gridMode) {
                // Picks the list using the same gridMode that createSeriesChild used to fill it.
                for(LessonImageGridItem lessonImageGridItem : seriesVideoImageItem.getLessonImageGridItems()){
                    mAdapter.addItem(lessonImageGridItem);
                }
            } else {
                for(LessonImageItem lessonImageItem : seriesVideoImageItem.getLessonImageItems()){
                    mAdapter.addItem(lessonImageItem);
                }
            }
            // Rebuilds the menu so onCreateOptionsMenu sees the printUrl set during parsing and
            // shows or hides the print item to match.
            invalidateOptionsMenu();

        }
    }

    @Override
    public void lessonClicked(String lessonTitle) {

        // The analytics content type is the locale plus "-lesson", e.g. "en" becomes "en-lesson".
        String contentType = ActiveLocaleManager.getActiveLocale() + "-lesson";
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, lessonTitle);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
