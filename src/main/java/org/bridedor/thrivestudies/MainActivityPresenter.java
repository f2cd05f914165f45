/*
 * Keeps the main screen's state: four item lists and four header URL strings, each behind a getter
 * and, for the URLs, a setter. When BasePresenter's creation hook runs and a view is attached, it
 * asks the view to load feedback, grid mode and headers, then each of the four lists, tagging
 * every list call with a series key. sortList orders a list by each item's numeric order.
 */
package org.bridedor.thrivestudies;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.Collections;

import org.bridedor.thrivestudies.base.BasePresenter;
import org.bridedor.thrivestudies.flexibleadapter.items.SeriesImageItem;

public class MainActivityPresenter extends BasePresenter<MainActivityContract.View> implements MainActivityContract.Presenter{

    private static final String TAG = "MainActivityPresenter";

    /**
     * These are the series keys passed, one per list, to the view's load calls in
     * onPresenterCreated: START for follow-up, WALK for thrive one, RUN for thrive two and GUIDE
     * for thrive three.
     */
    public static final String START = "start";
    public static final String WALK = "walk";
    public static final String RUN = "run";
    public static final String GUIDE = "guide";

    private ArrayList<AbstractFlexibleItem> followUpList = new ArrayList<>();
    private ArrayList<AbstractFlexibleItem> thriveOneList = new ArrayList<>();
    private ArrayList<AbstractFlexibleItem> thriveTwoList = new ArrayList<>();
    private ArrayList<AbstractFlexibleItem> thriveThreeList = new ArrayList<>();

    /**
     * These start as empty strings, not null, so the getters return empty text until a setter
     * replaces them.
     */
    private String startHeaderUrl = "";
    private String walkHeaderUrl = "";
    private String runHeaderUrl = "";
    private String guideHeaderUrl = "";

    MainActivityPresenter() {}

    @Override
    public void onPresenterCreated() {
        super.onPresenterCreated();
        // When no view is attached, every load call is skipped, and nothing in this class retries
        // them later.
        if(isViewAttached()) {
            getView().loadFeedback();
            getView().loadGridMode();
            getView().loadHeaders();
            getView().loadFollowUp(START);
            getView().loadThriveOne(WALK);
            getView().loadThriveTwo(RUN);
            getView().loadThriveThree(GUIDE);
        }
    }

    @Override
    public void onPresenterDestroy() {
        super.onPresenterDestroy();
        Log.d(TAG, "Presenter destroyed");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    protected void onCreate() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected void onDestroy() {}


    @Override
    public ArrayList<AbstractFlexibleItem> getFollowUpList() {
        // Returns the stored list itself, not a copy, so items added through it change this
        // presenter's state.
        return followUpList;
    }

    @Override
    public ArrayList<AbstractFlexibleItem> getThriveOneList() {
        return thriveOneList;
    }

    @Override
    public ArrayList<AbstractFlexibleItem> getThriveTwoList() {
        return thriveTwoList;
    }

    @Override
    public ArrayList<AbstractFlexibleItem> getThriveThreeList() {
        return thriveThreeList;
    }

    @Override
    public String getStartHeaderUrl() {
        return startHeaderUrl;
    }

    @Override
    public String getWalkHeaderUrl() {
        return walkHeaderUrl;
    }

    @Override
    public String getRunHeaderUrl() {
        return runHeaderUrl;
    }

    @Override
    public String getGuideHeaderUrl() {
        return guideHeaderUrl;
    }

    @Override
    public void setStartHeaderUrl(String startHeaderUrl) {
        this.startHeaderUrl = startHeaderUrl;
    }

    @Override
    public void setWalkHeaderUrl(String walkHeaderUrl) {
        this.walkHeaderUrl = walkHeaderUrl;
    }

    @Override
    public void setRunHeaderUrl(String runHeaderUrl) {
        this.runHeaderUrl = runHeaderUrl;
    }

    @Override
    public void setGuideHeaderUrl(String guideHeaderUrl) {
        this.guideHeaderUrl = guideHeaderUrl;
    }

    @Override
    public void sortList(ArrayList<AbstractFlexibleItem> list) {
        // Sorts in place, ascending by each item's order text parsed as an int, so orders "10" and
        // "2" end as 2 then 10 rather than in text order. Every item must be a SeriesImageItem
        // with a parseable order, or the cast or parseInt throws.
        Collections.sort(list, (t1, t2) -> {
            SeriesImageItem series1 = ((SeriesImageItem) t1);
            SeriesImageItem series2 = ((SeriesImageItem) t2);

            return Integer.compare(Integer.parseInt(series1.getOrder()), Integer.parseInt(series2.getOrder()));

        });
    }
}
