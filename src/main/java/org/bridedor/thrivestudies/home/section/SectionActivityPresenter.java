/*
 * Presenter for the section screen that hands out the item list held by its own
 * SectionActivityModel and logs a debug line when it is destroyed.
 */
package org.bridedor.thrivestudies.home.section;

import android.util.Log;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;

import org.bridedor.thrivestudies.base.BasePresenter;

public class SectionActivityPresenter extends BasePresenter<SectionActivityContract.View>
        implements SectionActivityContract.Presenter {

    private static final String TAG = "SectionActPresenter";
    private SectionActivityModel model = new SectionActivityModel();

    SectionActivityPresenter() {}

    @Override
    public void onPresenterDestroy() {
        super.onPresenterDestroy();
        Log.d(TAG, "Presenter destroyed");
    }

    @Override
    public ArrayList<AbstractFlexibleItem> getItemList() {
        // Returns the model's list object itself, so changes the caller makes to it show up in the
        // model.
        return model.itemList;
    }
}
