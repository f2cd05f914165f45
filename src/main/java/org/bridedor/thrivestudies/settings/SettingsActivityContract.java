package org.bridedor.thrivestudies.settings;

import java.util.ArrayList;

import org.bridedor.thrivestudies.base.BaseContract;

/**
 * Defines the methods overview for the settings activity and its presenters.
 *
 */
public class SettingsActivityContract {
    /**
     * Defines the project specific operations to render to the screen.
     */
    interface View extends BaseContract.View {
        /**
         * Method for requesting data to render to the screen.
         */
        void loadData();
    }

    /**
     * Actions the Settings presenter should implement
     */
    interface Presenter extends BaseContract.Presenter<View> {
        /**
         * Returns the model's own list rather than a copy, so callers read and modify the same
         * ArrayList the presenter holds.
         */
        ArrayList<LanguageOption> getItemList();
   }
}
