/*
 * Holds the presenter's list of adapter items, which starts empty.
 */
package org.bridedor.thrivestudies.home.carousel;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;

public class CarouselActivityModel {

    ArrayList<AbstractFlexibleItem> itemList = new ArrayList<>();

}
