/*
 * Holds the item list the presenter exposes; the constructor starts it as an empty list.
 */
package org.bridedor.thrivestudies.lesson;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;

public class LessonFragmentModel {

    // Model that stores the ItemList
    ArrayList<AbstractFlexibleItem> itemList;

    public LessonFragmentModel() {
        itemList = new ArrayList<>();
    }
}
