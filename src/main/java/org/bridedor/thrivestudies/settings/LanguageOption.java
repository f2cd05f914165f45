package org.bridedor.thrivestudies.settings;

/**
 * One child of "languages". title is the child's key (e.g. "zh-TW"); languageName is the label
 * the spinner shows, built by SettingsActivity.createLanguageOption.
 */
public class LanguageOption {

    private final String title;
    private final String languageTitle;
    private final String header;
    private final String language;
    private final String country;
    private final String languageName;
    private final Boolean isEnabled;

    public LanguageOption(String title, String languageTitle, String header, String language, String country, String languageName, Boolean isEnabled) {
        this.title = title;
        this.languageTitle = languageTitle;
        this.header = header;
        this.language = language;
        this.country = country;
        this.languageName = languageName;
        this.isEnabled = isEnabled;
    }

    public String getTitle() {
        return title;
    }

    public String getHeader() {
        return header;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguageName() {
        return languageName;
    }

    public Boolean getEnabled() {
        return isEnabled;
    }

    /**
     * Options are the same when their keys match, so SettingsActivity finds a changed or removed
     * option with indexOf on one freshly built from the database.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LanguageOption)) return false;
        LanguageOption other = (LanguageOption) o;
        return title != null ? title.equals(other.title) : other.title == null;
    }

    @Override
    public int hashCode() {
        return title != null ? title.hashCode() : 0;
    }
}
