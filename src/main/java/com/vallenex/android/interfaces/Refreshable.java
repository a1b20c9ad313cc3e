package com.vallenex.android.interfaces;

/**
 * Interface determining objects able to perform a refresh on demand
 */

public interface Refreshable
{
    /**
     * A method to be implemented by an Object able to perform an update which matters to the application using it
     */
    void refresh();
}
