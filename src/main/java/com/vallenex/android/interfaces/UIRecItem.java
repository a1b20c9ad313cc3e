package com.vallenex.android.interfaces;

import java.util.ArrayList;

/**
 * API for creating tree objects corresponding to record tasks in a series.  The isMasterTask() and
 * isCurrentTask() methods refer specifically to series-level relationships. Hence interfaces
 * such as this that extend TvRecording but implement slightly different behavior.
 */
public interface UIRecItem extends TvRecording {
    /**
     * Adds a recording as a child.
     * @param item the child recording
     */
    void addChild (UIRecItem item);

    /**
     * Referring to series-level status, returns true, if this master has associated episode tasks.
     * @return master task state.
     */
    boolean isMasterTask();

    /**
     *  Referring to series-level status, returns true in the case that this is a current episode,
     *  corresponding to a task, ready to be acted upon.
     * @return current task state.
     */
    boolean isCurrentTask();

    /**
     * True, if the record options were manually set to FORCE_TO_SINGLE.
     */

    boolean isForcedToSingle();

    /**
     * The caller should hold an accurate copy of the series structure and be able to connect
     * recordings to the parent to test here for the correct placement.
     * @param item the recording to test
     * @return true if the given item is a child of this one, false
     * if not.
     */
    boolean isMasterFor(TvRecording item);
    /**
     * Children added through addChild; the list type is fixed as ArrayList for callers.
     */
    ArrayList<UIRecItem>getRecChildren();
}
