/*
 * Presenter for the carousel screen: it creates its model when constructed and returns that
 * model's list itself, so every caller shares and can change the same list. Destroying it only
 * adds a debug log line.
 */
package org.bridedor.thrivestudies.home.carousel;

import android.util.Log;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;

import org.bridedor.thrivestudies.base.BasePresenter;

public class CarouselActivityPresenter extends BasePresenter<CarouselActivityContract.View> implements CarouselActivityContract.Presenter {

    private CarouselActivityModel model;

    private static final String TAG = "SectionActPresenter";

    CarouselActivityPresenter () {
        model = new CarouselActivityModel();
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
}
