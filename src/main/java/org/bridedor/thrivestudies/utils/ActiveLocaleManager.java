package org.bridedor.thrivestudies.utils;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * The locale key of the app's content: database paths and analytics values are kept under it.
 */
public class ActiveLocaleManager {

    /**
     * The lowercased language tag of the application locales ("zh-TW" gives "zh-tw"), or "en" when
     * no per-app locale is set. NavigationDrawerFragment.loadLanguage computes the same key.
     */
    public static String getActiveLocale() {
        String tags = AppCompatDelegate.getApplicationLocales().toLanguageTags();
        if (tags.equals("")) {
            return "en";
        }
        return tags.toLowerCase();
    }
}
