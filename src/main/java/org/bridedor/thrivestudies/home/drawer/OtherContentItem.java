package org.bridedor.thrivestudies.home.drawer;

/**
 * One entry of other/<locale>/items shown under the drawer's fixed rows. Its type says whether a
 * tap opens a section (sectionName) or a carousel (carouselName).
 */
public class OtherContentItem {

    // ============================================================================
    //     Variables
    // ============================================================================

    // Read directly by NavigationItemAdapter.
    final String title;
    private final String key;
    private final String type;
    private final Boolean isVisible;
    /**
     * Kept as text; the drawer parses it as an integer when it sorts.
     */
    private final String order;
    private final String sectionName;
    private final String carouselName;

    // ============================================================================
    //    Constructor
    // ============================================================================

    public OtherContentItem(String title, String key, String type, Boolean isVisible, String order, String sectionName, String carouselName) {
        this.title = title;
        this.key = key;
        this.type = type;
        this.isVisible = isVisible;
        this.order = order;
        this.sectionName = sectionName;
        this.carouselName = carouselName;
    }

    // ============================================================================
    //    Getter & Setters
    // ============================================================================

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getOrder() {
        return order;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getCarouselName() {
        return carouselName;
    }
}
