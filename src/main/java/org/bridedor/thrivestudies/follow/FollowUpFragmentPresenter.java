/*
 * Stores the follow-up series in its model for the fragment to read, and asks the attached view to
 * redraw when a lifecycle ON_CREATE event arrives.
 */
package org.bridedor.thrivestudies.follow;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;

import org.bridedor.thrivestudies.base.BasePresenter;

public class FollowUpFragmentPresenter extends BasePresenter<FollowUpFragmentContract.View> implements FollowUpFragmentContract.Presenter {
    FollowUpFragmentModel model;
    private static final String TAG = "FollowFragmentPresenter";

    FollowUpFragmentPresenter() {
        this.model = new FollowUpFragmentModel();
    }

    @Override
    public void onPresenterDestroy() {
        super.onPresenterDestroy();
        Log.d(TAG, "Presenter destroyed");
    }

    @Override
    public void setSeries(ArrayList<AbstractFlexibleItem> series) {
        // Keeps the caller's list reference rather than a copy, so getSeries returns that same
        // list.
        model.series = series;
    }

    @Override
    public ArrayList<AbstractFlexibleItem> getSeries() {
        return model.series;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    protected void onCreate() {
        // With no view attached there is nothing to redraw, so the event is ignored.
        if (isViewAttached()) {
            getView().refreshData();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected void onDestroy() {

    }
}
