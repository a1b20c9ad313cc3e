/*
 * Declares one constant, _all, equal to 0, the same id that InnerBrLookup maps to "_all".
 */
package com.vallenex.android.itvfusion;

public class BR {
  public static final int _all = 0;
}
