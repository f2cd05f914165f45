/*
 * Presenter for the lesson screen that owns the item list through its model, so the list belongs
 * to the presenter rather than to the view. When its lifecycle reaches ON_CREATE with a view
 * attached, it asks the view to refresh; its other hooks only log or do nothing.
 */
package org.bridedor.thrivestudies.lesson;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;

import org.bridedor.thrivestudies.base.BasePresenter;

public class LessonFragmentPresenter extends BasePresenter<LessonFragmentContract.View> implements LessonFragmentContract.Presenter {

    private static final String TAG = "LessonFragmentPresenter";

    LessonFragmentModel model;

    private String activeLanguage;

    LessonFragmentPresenter(){
        model = new LessonFragmentModel();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected void onDestroy(){

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    protected void onCreate() {
        if (isViewAttached()) {
            // refreshData only renotifies the adapter; it does not read the database again.
            getView().refreshData();
        }
    }

    @Override
    public void onPresenterDestroy() {
        super.onPresenterDestroy();
        Log.d(TAG, "Presenter destroyed");
    }

    @Override
    public ArrayList<AbstractFlexibleItem> getItemList() {
        return model.itemList;
    }

    @Override
    public void setItemList(ArrayList<AbstractFlexibleItem> itemList) {
        // Replaces the reference, so any list obtained earlier from getItemList is no longer the
        // model's list.
        model.itemList = itemList;
    }
}
