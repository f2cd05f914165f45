/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package org.bridedor.thrivestudies;

public class DataBindingTriggerClass {
}
