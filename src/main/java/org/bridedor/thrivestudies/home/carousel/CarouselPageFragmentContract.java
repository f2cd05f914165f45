/*
 * Declares the page's roles: the fragment loads and refreshes its list, and the presenter supplies
 * the item list it shows.
 */
package org.bridedor.thrivestudies.home.carousel;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;

import org.bridedor.thrivestudies.base.BaseContract;

public class CarouselPageFragmentContract {
    interface View extends BaseContract.View {
        void loadData(String section);
        void refreshData();
    }

    interface Presenter extends BaseContract.Presenter<View> {
        ArrayList<AbstractFlexibleItem> getItemList();
    }
}
