/*
 * Creates a VOD data manager through the parent constructor and, when that produces a root, hands
 * the root to the session data manager's instantiation callback.
 */
package com.vallenex.android.backoffice.vod;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.session.SessionDataManager;

public class VodCategoriesManager extends VodDataManager {
    private static final String TAG = "VodDataManager";

    public VodCategoriesManager(ItvSession session, SessionDataManager sessionDataManager, ItvEdgeManager manager) throws InstantiationException {
        super(session, manager);

        if(getRoot() != null) {
            sessionDataManager.onDataManagerInstantiated(getRoot());
        }
    }
}
