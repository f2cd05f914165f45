/*
 * Shows the lesson images of the follow-up series that MainActivity supplies, as a single column
 * or a two-column grid chosen by the grid_mode shared preference. The presenter only stores the
 * series list. Each load fetches the list from the activity, expands every SeriesImageItem into
 * its lesson items and swaps them into the adapter. Items and the header image load when the view
 * is created, again on every resume and on swipe-to-refresh. The toolbar is tied to the activity's
 * navigation drawer while the view exists.
 */
package org.bridedor.thrivestudies.follow;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;

import org.bridedor.thrivestudies.MainActivity;
import org.bridedor.thrivestudies.R;
import org.bridedor.thrivestudies.base.BaseFragment;
import org.bridedor.thrivestudies.flexibleadapter.ExampleAdapter;
import org.bridedor.thrivestudies.flexibleadapter.items.SeriesImageItem;

public class FollowUpFragment extends BaseFragment<FollowUpFragmentContract.View, FollowUpFragmentContract.Presenter> implements FollowUpFragmentContract.View {
    private static final String CATEGORY = "category";
    /**
     * Preference key read when the view is created and on every reload; it defaults to list mode.
     */
    private static final String GRID_MODE = "grid_mode";

    private ExampleAdapter mAdapter;
    private Boolean gridMode;

    /**
     * Reloads items and header, then hides the spinner 500 ms later whatever the reload did.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            reloadData();
            reloadHeader();
            new Handler().postDelayed(() -> refreshLayout.setRefreshing(false),500);
        }
    };
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected FollowUpFragmentContract.Presenter initPresenter() {
        return new FollowUpFragmentPresenter();
    }

    RecyclerView mRecyclerView;
    SimpleDraweeView mCategoryImage;

    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle mToggle;

    public FollowUpFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onViewCreated, so the list loaded there is replaced with items that match the
        // current grid setting, and preference changes made elsewhere take effect on return.
        reloadData();
        reloadHeader();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_follow_up, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        // getActivity is cast straight to MainActivity, so this fragment must be hosted there. The
        // drawer setup is skipped while the fragment is detached.
        MainActivity activity = (MainActivity) getActivity();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(requireContext());
        gridMode = settings.getBoolean(GRID_MODE, false);

        if(activity != null) {
            mDrawer = activity.findViewById(R.id.drawer_layout);
            // The toggle attaches to the activity's drawer through this view's toolbar, and the
            // navigation click opens the drawer directly.
            mToggle = new ActionBarDrawerToggle(getActivity(), mDrawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            mDrawer.addDrawerListener(mToggle);
            mToggle.syncState();
            activity.setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDrawer.open();
                }
            });
        }

        mCategoryImage = view.findViewById(R.id.thrive_category_image);

        ArrayList<AbstractFlexibleItem> series = new ArrayList<>();

        //if list is empty then no items show
        mAdapter = new ExampleAdapter(series, this);
        mAdapter.addListener(this);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        if(gridMode) {
            // In grid mode every row is set to half the RecyclerView's height each time layout
            // params are checked. For a list 1200 px tall each cell is 600 px, so two rows fill
            // the screen.
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2){
                @Override
                public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                    lp.height = getHeight() / 2;
                    return true;
                }
            });
        } else {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true); //Size of RV will not change
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(onRefreshListener);

        return view;
    }

    /**
     * The toggle was added to the activity's drawer, which outlives this view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDrawer != null) {
            mDrawer.removeDrawerListener(mToggle);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This first fill always uses the list-style lesson items, even in grid mode; the
        // reloadData call from onResume then swaps in grid items when they are needed.
        MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity != null){
            String imageUri = mainActivity.displayStartHeader();
            if (!imageUri.equals("")) {
                Uri uri = Uri.parse(imageUri);
                mCategoryImage.setImageURI(uri);
            }

            presenter.setSeries(mainActivity.displayFollowUpList());
            ArrayList<AbstractFlexibleItem> series = new ArrayList<>();
            // Only SeriesImageItem entries contribute, and each one expands into its lesson items
            // in order. Any other item type in the activity's list is dropped.
            for (AbstractFlexibleItem item : presenter.getSeries()) {
                if (item instanceof SeriesImageItem) {
                    SeriesImageItem seriesItem = (SeriesImageItem) item;
                    series.addAll(seriesItem.getLessonImageItems());
                }
            }
            mAdapter.updateDataSet(series);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param category Parameter 1.
     * @return A new instance of fragment FollowUpFragment.
     */
    public static FollowUpFragment newInstance(String category) {
        FollowUpFragment fragment = new FollowUpFragment();
        Bundle args = new Bundle();
        args.putString(CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetches the series from the activity again and rebuilds the adapter contents. It does
     * nothing before onCreateView has created the adapter or while the fragment is detached.
     */
    public void reloadData(){
        MainActivity activity = (MainActivity) getActivity();
        if(mAdapter != null && activity != null) {
            presenter.setSeries(activity.displayFollowUpList());
            ArrayList<AbstractFlexibleItem> series = new ArrayList<>();
            for (AbstractFlexibleItem item : presenter.getSeries()) {
                if (item instanceof SeriesImageItem) {
                    SeriesImageItem seriesItem = (SeriesImageItem) item;
                    // The preference is read and the layout manager replaced once per series item,
                    // so the last series decides the final layout. With no SeriesImageItem
                    // present, the layout manager is left unchanged.
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(requireContext());
                    gridMode = settings.getBoolean(GRID_MODE, false);
                    if (gridMode) {
                        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2) {
                            @Override
                            public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                                lp.height = getHeight() / 2;
                                return true;
                            }
                        });
                        // Grid and list draw on different item lists from each series, so the
                        // items added here match the layout manager set just above.
                        series.addAll(seriesItem.getLessonImageGridItems());
                    } else {
                        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                        series.addAll(seriesItem.getLessonImageItems());
                    }
                }
            }
            // updateDataSet replaces the adapter's items with the new list, and the full notify
            // then redraws every row.
            mAdapter.updateDataSet(series);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reapplies the activity's header image; while the fragment is detached, nothing changes.
     */
    public void reloadHeader(){
        MainActivity activity = (MainActivity) getActivity();
        String imageUri = "";
        if(activity != null) {
            imageUri = activity.displayStartHeader();
        }
        if (!imageUri.equals("")) {
            Uri uri = Uri.parse(imageUri);
            mCategoryImage.setImageURI(uri);
        }
    }

    @Override
    public void refreshData(){
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }
}
