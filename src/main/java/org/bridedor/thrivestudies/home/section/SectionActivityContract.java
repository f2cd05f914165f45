/*
 * Defines the presenter and view roles for a section screen: the presenter keeps the item list,
 * and the view fills it from the database and redraws it.
 */
package org.bridedor.thrivestudies.home.section;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;

import org.bridedor.thrivestudies.base.BaseContract;

/**
 * Abstract MVP architecture for SectionActivity
 *
 */
public class SectionActivityContract {
    //sectionactivity presenter contract
    interface Presenter extends BaseContract.Presenter<View> {
        /**
         * The view appends fetched items to this list and clears it directly.
         */
        ArrayList<AbstractFlexibleItem> getItemList();
    }

    //sectionactivity view contract
    interface View extends BaseContract.View {
        void refreshData();
        void loadData(String id);
    }
}
