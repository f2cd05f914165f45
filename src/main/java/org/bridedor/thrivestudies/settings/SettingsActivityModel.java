package org.bridedor.thrivestudies.settings;

import java.util.ArrayList;

/**
 * Holds the data for the settings screen.
 *
 */
public class SettingsActivityModel {
    /**
     * This is the array which holds the language options
     */
    ArrayList<LanguageOption> itemList = new ArrayList<>();
}
