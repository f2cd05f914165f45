/*
 * Creates one model per presenter and hands out its item list by reference, so items the fragment
 * appends stay available for later onResume calls; destroying the presenter only adds a debug log.
 */
package org.bridedor.thrivestudies.home.carousel;

import android.util.Log;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;

import org.bridedor.thrivestudies.base.BasePresenter;

public class CarouselPageFragmentPresenter extends BasePresenter<CarouselPageFragmentContract.View>
        implements CarouselPageFragmentContract.Presenter {
    private static final String TAG = "SectionFragPresenter";
    private CarouselPageFragmentModel model;

    CarouselPageFragmentPresenter() {
        model = new CarouselPageFragmentModel();
    }

    @Override
    public void onPresenterDestroy() {
        super.onPresenterDestroy();
        Log.d(TAG, "Presenter destroyed");
    }

    @Override
    public ArrayList<AbstractFlexibleItem> getItemList() {
        // Returns the model's own list, so callers add to it in place.
        return model.itemList;
    }


}
