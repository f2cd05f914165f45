/*
 * Pairs the follow-up screen with its presenter: the view exposes a redraw hook, and the presenter
 * holds the series list the view expands.
 */
package org.bridedor.thrivestudies.follow;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;

import org.bridedor.thrivestudies.base.BaseContract;

public class FollowUpFragmentContract {

    interface View extends BaseContract.View {
        public void refreshData();

    }
    interface Presenter extends BaseContract.Presenter<View> {
        public void setSeries(ArrayList<AbstractFlexibleItem> series);
        ArrayList<AbstractFlexibleItem> getSeries();
    }
}
