package com.vallenex.android.interfaces;

import com.vallenex.android.ManagerHolder;
import com.vallenex.android.utils.async.Promise;

/**
 * An object whose details can be fetched through a promise.
 */
public interface DetailsPromised {
    /**
     * Resolves this object's details asynchronously; the holder supplies the managers the lookup
     * needs.
     */
    Promise<VideoDetails> getDetailsPromise(ManagerHolder mc);
}
