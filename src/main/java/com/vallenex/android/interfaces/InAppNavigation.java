package com.vallenex.android.interfaces;

/**
 * Marker interface for in-app navigation.
 */
public interface InAppNavigation {
}
