/*
 * Pairs a carousel view that loads pages by section key with a presenter that exposes a list of
 * flexible-adapter items.
 */
package org.bridedor.thrivestudies.home.carousel;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;

import org.bridedor.thrivestudies.base.BaseContract;

public class CarouselActivityContract {

    interface View extends BaseContract.View {

        void loadPages(String section);

    }

    interface Presenter extends BaseContract.Presenter<View> {

        ArrayList<AbstractFlexibleItem> getItemList();

    }
}
