/*
 * Holds one search hit: its title, description, series name and lesson key, read from a tagged
 * lesson in the database, plus a tags list. Its fields are final, so an item never changes after
 * construction, and the adapter reads them through the getters.
 */
package org.bridedor.thrivestudies.home.drawer;

import java.util.ArrayList;

/**
 * Points to the item shown in the search results list.
 */
public class SearchResultItem {

    // ============================================================================
    //     Variables
    // ============================================================================

    private final String title;
    private final String description;
    private final String seriesName;
    private final String lessonKey;
    /**
     * The list is kept as passed, not copied; the drawer passes a new empty list.
     */
    private final ArrayList<String> tags;

    // ============================================================================
    //    Constructor
    // ============================================================================

    public SearchResultItem(String newTitle, String newDescription, String newSeriesName, String newLessonKey, ArrayList<String> newTags) {
        // Values are stored as given; the drawer already substitutes "" for missing fields.
        this.title = newTitle;
        this.description = newDescription;
        this.seriesName = newSeriesName;
        this.lessonKey = newLessonKey;
        this.tags = newTags;
    }


    // ============================================================================
    //    Getter & Setters
    // ============================================================================


    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public String getLessonKey() {
        return lessonKey;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

}
