/*
 * Defines the view and presenter pair for the lesson screen: the view can load a section and
 * refresh its list, and the presenter gives out and replaces the item list the view fills.
 */
package org.bridedor.thrivestudies.lesson;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;

import org.bridedor.thrivestudies.base.BaseContract;

public class LessonFragmentContract {

    interface View extends BaseContract.View {

        //Presenter to View communication methods
        void loadData(String section);
        void refreshData();

    }

    interface Presenter extends BaseContract.Presenter<View>{
        //View to Presenter communication methods

        ArrayList<AbstractFlexibleItem> getItemList();
        void setItemList(ArrayList<AbstractFlexibleItem> itemList);
    }

}
