/*
 * Presenter for the settings screen that owns a SettingsActivityModel and returns its language
 * list from getItemList. The activity fills its own lists from the database and adds nothing to
 * this one. The lifecycle hooks are empty, and destruction is only logged.
 */
package org.bridedor.thrivestudies.settings;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.ArrayList;

import org.bridedor.thrivestudies.base.BasePresenter;

/**
 * Presenter for the settings screen
 *
 */
public class SettingsActivityPresenter extends BasePresenter<SettingsActivityContract.View> implements SettingsActivityContract.Presenter {
    private final static String TAG = "SettingActPresenter";
    private SettingsActivityModel model = new SettingsActivityModel();

    /**
     * Implementations of the SettingsActivityPresenter class calls this custom constructor.
     */
    SettingsActivityPresenter() {
        super();
    }

    @Override
    public void onPresenterDestroy() {
        super.onPresenterDestroy();
        Log.d(TAG, "Presenter destroyed");
    }

    @Override
    public ArrayList<LanguageOption> getItemList() {
        // Returns the model's list itself, so any change a caller makes lands in the model.
        return model.itemList;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    protected void onCreate() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected void onDestroy() {
    }
}
