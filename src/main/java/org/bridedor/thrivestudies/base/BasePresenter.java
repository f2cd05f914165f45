package org.bridedor.thrivestudies.base;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

/**
 * Common part of every presenter. It holds the attached view and observes the lifecycle it is
 * given, so the @OnLifecycleEvent methods of a subclass run as that lifecycle moves. The base
 * activity and fragment attach and detach both; the presenter itself outlives them in a
 * BaseViewModel.
 */
public abstract class BasePresenter<V extends BaseContract.View> implements LifecycleObserver, BaseContract.Presenter<V> {

    private Bundle stateBundle;
    private V view;

    @Override
    public V getView() {
        return view;
    }

    /**
     * Created on first use and kept until the presenter is destroyed.
     */
    @Override
    public Bundle getStateBundle() {
        if (stateBundle == null) {
            stateBundle = new Bundle();
        }
        return stateBundle;
    }

    @Override
    public boolean isViewAttached() {
        return view != null;
    }

    @Override
    public void attachLifecycle(Lifecycle lifecycle) {
        lifecycle.addObserver(this);
    }

    @Override
    public void detachLifecycle(Lifecycle lifecycle) {
        lifecycle.removeObserver(this);
    }

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void onPresenterCreated() {
    }

    /**
     * Called once, when the ViewModel holding this presenter is cleared.
     */
    @Override
    public void onPresenterDestroy() {
        if (stateBundle != null) {
            stateBundle.clear();
        }
    }
}
