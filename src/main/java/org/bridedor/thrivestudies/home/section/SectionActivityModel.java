package org.bridedor.thrivestudies.home.section;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;

/**
 * Holds the items shown in a section
 *
 */
public class SectionActivityModel {
    /**
     * Starts empty and is only appended to; items are never removed or reordered.
     */
    ArrayList<AbstractFlexibleItem> itemList = new ArrayList<>();
}
