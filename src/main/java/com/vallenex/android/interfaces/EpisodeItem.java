package com.vallenex.android.interfaces;

/** Various semantics for a software item that represents an episode.
 */
public interface EpisodeItem extends CommonInfo, NumberedItem, MultipleAvailableSources {
}
