package org.bridedor.thrivestudies.base;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

/**
 * Pairs each screen's View with a Presenter that the base activity and fragment attach, detach and
 * keep across recreation.
 */
public interface BaseContract {

    interface View {
    }

    /**
     * Base Presenter pattern - Every presenter should extend this interface
     *
     */

    interface Presenter<V extends View> {

        V getView();

        Bundle getStateBundle();

        boolean isViewAttached();

        void attachLifecycle(Lifecycle lifecycle);

        void detachLifecycle(Lifecycle lifecycle);

        /**
         * Presenter needs a reference to the View interface so that it can send messages to
         * the View.
         */
        void attachView(V view);

        void detachView();

        /**
         * The base classes call this once, when the presenter is first stored, never on later
         * reattaches.
         */
        void onPresenterCreated();

        void onPresenterDestroy();

    }
}
