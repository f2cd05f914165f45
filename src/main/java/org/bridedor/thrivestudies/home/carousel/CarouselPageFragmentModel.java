/*
 * Holds one carousel page's list of adapter items, which starts empty.
 */
package org.bridedor.thrivestudies.home.carousel;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;

public class CarouselPageFragmentModel {
    ArrayList<AbstractFlexibleItem> itemList;

    public CarouselPageFragmentModel() {
        itemList = new ArrayList<>();
    }
}
