package org.bridedor.thrivestudies.thrive;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;

import org.bridedor.thrivestudies.MainActivity;
import org.bridedor.thrivestudies.MainActivityPresenter;
import org.bridedor.thrivestudies.R;
import org.bridedor.thrivestudies.flexibleadapter.ExampleAdapter;

/**
 * One of the walk, run and guide pages: the series of its category as tiles under the category's
 * header image. MainActivity holds the lists and header URLs and calls reloadData and reloadHeader
 * when they change; this page only shows them. A tile opens its series itself.
 */
public class ThriveFragment extends Fragment {
    private static final String CATEGORY = "category";

    private String category;
    private ExampleAdapter mAdapter;
    private SwipeRefreshLayout refreshLayout;
    private SimpleDraweeView mCategoryImage;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;

    /**
     * Both reloads run synchronously, so the spinner is simply cleared after a fixed 500 ms.
     */
    private final SwipeRefreshLayout.OnRefreshListener onRefreshListener = () -> {
        reloadData();
        reloadHeader();
        new Handler(Looper.getMainLooper()).postDelayed(() -> refreshLayout.setRefreshing(false), 500);
    };

    public ThriveFragment() {
        // Required empty public constructor
    }

    /**
     * @param category MainActivityPresenter.WALK, RUN or GUIDE: which list and header to show.
     */
    public static ThriveFragment newInstance(String category) {
        ThriveFragment fragment = new ThriveFragment();
        Bundle args = new Bundle();
        args.putString(CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = getArguments().getString(CATEGORY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow_up, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            drawer = activity.findViewById(R.id.drawer_layout);
            toggle = new ActionBarDrawerToggle(activity, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();
            activity.setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(v -> drawer.open());
        }

        mCategoryImage = view.findViewById(R.id.thrive_category_image);

        mAdapter = new ExampleAdapter(new ArrayList<>(), this);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        recyclerView.setHasFixedSize(true);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(onRefreshListener);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reloadData();
        reloadHeader();
    }

    /**
     * The toggle was added to the activity's drawer, which outlives this view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (drawer != null) {
            drawer.removeDrawerListener(toggle);
        }
    }

    /**
     * Only the current page is resumed, so this picks up changes made while the page was not shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadData();
        reloadHeader();
    }

    /**
     * Shows the category's list as it is now; MainActivity keeps it sorted. Does nothing before
     * onCreateView has built the adapter, or while detached from the activity.
     */
    public void reloadData() {
        if (mAdapter != null && getActivity() instanceof MainActivity) {
            // A copy, so the adapter never changes MainActivity's list.
            mAdapter.updateDataSet(new ArrayList<>(seriesList((MainActivity) getActivity())));
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With no view or activity, or an empty URI, the header image stays as it was.
     */
    public void reloadHeader() {
        if (mCategoryImage != null && getActivity() instanceof MainActivity) {
            String imageUri = headerUrl((MainActivity) getActivity());
            if (imageUri != null && !imageUri.equals("")) {
                mCategoryImage.setImageURI(Uri.parse(imageUri));
            }
        }
    }

    private ArrayList<AbstractFlexibleItem> seriesList(MainActivity activity) {
        if (MainActivityPresenter.WALK.equals(category)) {
            return activity.displayThriveOneList();
        } else if (MainActivityPresenter.RUN.equals(category)) {
            return activity.displayThriveTwoList();
        } else if (MainActivityPresenter.GUIDE.equals(category)) {
            return activity.displayThriveThreeList();
        }
        return new ArrayList<>();
    }

    private String headerUrl(MainActivity activity) {
        if (MainActivityPresenter.WALK.equals(category)) {
            return activity.displayWalkHeader();
        } else if (MainActivityPresenter.RUN.equals(category)) {
            return activity.displayRunHeader();
        } else if (MainActivityPresenter.GUIDE.equals(category)) {
            return activity.displayGuideHeader();
        }
        return "";
    }
}
