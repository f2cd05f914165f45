/*
 * Declares a single int constant, _all, fixed at zero.
 */
package org.bridedor.thrivestudies;

public class BR {
  public static final int _all = 0;
}
