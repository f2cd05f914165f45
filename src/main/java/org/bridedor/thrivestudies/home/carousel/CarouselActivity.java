/*
 * Shows one section's pages as a swipeable carousel with a tab strip. The section key and title
 * come from saved state or from the launching intent. onCreate links a ViewPager2 to the tabs,
 * then loadPages attaches a Firebase child listener under carousel/locale/section/items, ordered
 * by "order". Each added child becomes a page fragment in an ItemAddedTask, which appends it to
 * the adapter on the main thread. onDestroy detaches that listener.
 */
package org.bridedor.thrivestudies.home.carousel;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import org.bridedor.thrivestudies.R;
import org.bridedor.thrivestudies.base.BaseActivity;
import org.bridedor.thrivestudies.utils.ActiveLocaleManager;

public class CarouselActivity extends BaseActivity<CarouselActivityContract.View, CarouselActivityContract.Presenter> implements FlexibleAdapter.OnItemClickListener, CarouselActivityContract.View {

    private SharedPreferences prefs;
    /**
     * Defaults used when the activity starts without extras; a bundle that lacks a key makes
     * getString return null, which replaces them.
     */
    private String section = "";
    private String title = "Section";
    private Boolean loaded;
    /**
     * The chained assignment sets both loaded and leaderMode to false; onCreate then reads
     * leaderMode from preferences.
     */
    private Boolean leaderMode = loaded = false;
    TabLayout tabLayout;
    ViewPager2 viewPager;
    CarouselViewPager2Adapter viewPagerAdapter;
    /**
     * Set by loadPages and read again in onDestroy, so the listener is removed from the same
     * reference it was added to.
     */
    private DatabaseReference databaseReference;
    private ChildEventListener pagesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_carousel);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A restored instance reads back what onSaveInstanceState stored, so rotation keeps the
        // same section and title.
        if (savedInstanceState != null) {
            section = savedInstanceState.getString("CAROUSEL");
            // The title is read only when there is an action bar to show it; otherwise it keeps
            // its default, and that default is what gets saved.
            if (actionBar != null) {
                title = savedInstanceState.getString("TITLE");
                actionBar.setTitle(title);
            }
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                section = extras.getString("CAROUSEL");
                if (actionBar != null) {
                    title = extras.getString("TITLE");
                    actionBar.setTitle(title);
                }
            }
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read before pages load, so every fragment gets the value current at creation.
        leaderMode = prefs.getBoolean("leader_mode", false);


        // Set up ViewPager and TabLayout
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        viewPagerAdapter = new CarouselViewPager2Adapter(this);
        viewPager.setAdapter(viewPagerAdapter);
        // The strategy leaves every tab unlabelled; attach makes one tab per adapter page and
        // follows pages added later.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {

            }
        }).attach();

        // Queries once per instance: onDestroy removes the listener, so a recreated instance
        // queries again to fill its new adapter.
        if (!loaded) {
            loadPages(section);
            loaded = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No more pages are added to the adapter of this finished or replaced instance.
        databaseReference.removeEventListener(pagesListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow acts as Back, and the call still reaches the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys match the ones onCreate reads from the saved bundle.
        outState.putString("CAROUSEL", this.section);
        outState.putString("TITLE", this.title);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected CarouselActivityContract.Presenter initPresenter() {
        return new CarouselActivityPresenter();
    }

    @Override
    public void loadPages(String section) {
        // Path example: locale "en" and section "intro" give carousel/en/intro/items.
        databaseReference = FirebaseDatabase.getInstance().getReference("carousel")
                .child(ActiveLocaleManager.getActiveLocale())
                .child(section)
                .child("items");

        // Keeps a local copy of this node in sync, so cached pages can show without a fresh fetch.
        databaseReference.keepSynced(true);
        // With this ordering, onChildAdded reports children in ascending "order". Children with
        // order 2 and then 1 arrive as 1, then 2, and the pages are appended in that order.
        pagesListener = databaseReference.orderByChild("order").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {
                // The serial executor runs one task at a time in submission order, so pages reach
                // the adapter in the order Firebase reported them.
                new ItemAddedTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, dataSnapshot);
            }

            // Only additions are handled; changes, removals, moves and cancellation leave the
            // pages already shown as they are.
            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * A child with no sectionName gets an empty string. The locale and leaderMode are taken at the
     * moment the page is built.
     */
    private CarouselPageFragment createPageFragment(DataSnapshot dataSnapshot) {
        return CarouselPageFragment.newInstance(
                dataSnapshot.child("sectionName").exists() ?
                        dataSnapshot.child("sectionName")
                                .getValue(String.class) : "",
                ActiveLocaleManager.getActiveLocale(),
                leaderMode
        );
    }

    @Override
    public boolean onItemClick(View view, int position) {
        return true;
    }

    /**
     * One task per added child: it builds the fragment off the main thread and adds it on the main
     * thread.
     */
    public class ItemAddedTask extends AsyncTask<DataSnapshot, Void, Boolean> {

        CarouselPageFragment carouselPageFragment;

        @Override
        protected Boolean doInBackground(DataSnapshot... dataSnapshots) {
            // Only the last snapshot's fragment is kept; loadPages passes exactly one.
            for (DataSnapshot dataSnapshot : dataSnapshots) {
                carouselPageFragment = createPageFragment(dataSnapshot);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // onPostExecute runs on the main thread, so the adapter is changed there.
            if (carouselPageFragment != null) {
                viewPagerAdapter.add(carouselPageFragment);
            }
        }
    }
}
