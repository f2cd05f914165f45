/*
 * Holds the presenter's series list, which setSeries replaces wholesale.
 */
package org.bridedor.thrivestudies.follow;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;

public class FollowUpFragmentModel {
    ArrayList<AbstractFlexibleItem> series = new ArrayList<>();

}
