/*
 * Defines the view methods the series screen provides and the presenter type bound to it.
 */
package org.bridedor.thrivestudies.series;

import org.bridedor.thrivestudies.base.BaseContract;

public class SeriesActivityContract {

    interface View extends BaseContract.View {
        void refreshData();

        void loadData();

    }

    interface Presenter extends BaseContract.Presenter<SeriesActivityContract.View> {
    }
}
