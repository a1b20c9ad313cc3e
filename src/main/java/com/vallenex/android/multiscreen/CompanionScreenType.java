/*
 * A fixed set of three companion screen type constants.
 */
package com.vallenex.android.multiscreen;

public enum CompanionScreenType {

    LOCAL,
    COMPANION,
    UNAVAILABLE
}
