package com.vallenex.android.interfaces;

/**
 * Interface determining an entity storing reference to a particular source
 */

public interface SourcedItem
{
    /**
     * Source chosen among MultipleAvailableSources.
     */
    void setSource(MultipleAvailableSources.Source source);
    MultipleAvailableSources.Source getSource();
}
