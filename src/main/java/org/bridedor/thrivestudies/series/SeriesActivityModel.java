package org.bridedor.thrivestudies.series;

/**
 * Holds no state; its only member is an empty constructor.
 */
public class SeriesActivityModel {

    public SeriesActivityModel() {
    }
}
