package com.vallenex.android;

import com.vallenex.android.interfaces.CommonInfo;

/**
 * Callback for the result of a data manager operation; error is the failure reason.
 */
public interface DataUpdateListener {
	
    /**
     * Provides a callback to receive data result
     * @param dataManager data manager
     * @param error failure reason
     */
	void onDataManagerUpdate(AbsDataManager dataManager, CommonInfo object, Exception error);
}
