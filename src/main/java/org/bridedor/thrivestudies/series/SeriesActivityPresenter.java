/*
 * Presenter for the series screen. It reacts to lifecycle events through the OnLifecycleEvent
 * annotations and calls back to the view only while the view is attached. It creates a model when
 * it is constructed.
 */
package org.bridedor.thrivestudies.series;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import org.bridedor.thrivestudies.base.BasePresenter;

public class SeriesActivityPresenter extends BasePresenter<SeriesActivityContract.View> implements SeriesActivityContract.Presenter {
    private static final String TAG = "FollowFragmentPresenter";
    private SeriesActivityModel model;

//when initializing, we can create a model at this point

    SeriesActivityPresenter() {

        model = new SeriesActivityModel();

    }

    /**
     * On the ON_CREATE lifecycle event, an attached view is asked to redraw its adapter; if the
     * view is detached, nothing happens.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    protected void onCreate() {
        if (isViewAttached()) {
            getView().refreshData();
        }

    }

    @Override
    public void onPresenterDestroy() {
        // Runs the base cleanup first, then writes a debug log line.
        super.onPresenterDestroy();
        Log.d(TAG, "Presenter destroyed");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected void onDestroy() {

    }

}
