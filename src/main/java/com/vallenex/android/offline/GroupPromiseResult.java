/*
 * Plain mutable holder with two public fields: a content source resource and a pair of video
 * details and playable.
 */
package com.vallenex.android.offline;

import androidx.core.util.Pair;

import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.VideoDetails;

public class GroupPromiseResult {

    public PlayableResource prmContentSourceResult;
    public Pair<VideoDetails, Playable> freeVodPurchaseResult;
}
