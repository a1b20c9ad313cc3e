/*
 * Parent object whose listing is a single page of titles similar to contentId. The page is fetched
 * from the edge manager with the session's current parental-lock state and the PPV flag.
 */
package com.vallenex.android;

import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SimilarObject extends ItvParentObject {
    private final String contentId;
    private final boolean isPPV;

    public SimilarObject(ItvObjectType type, String contentId, boolean isPPV) {
        super(type);
        this.contentId = contentId;
        this.isPPV = isPPV;
    }

    @Override
    public PagerPromise.PageFactory<List<CommonInfo>> makePagerFactory() {
        ItvSession session = ItvSession.getInstance();
        // The category factory is returned through the raw PageFactory type as a
        // list-of-CommonInfo factory, which is an unchecked cast.
        return (PagerPromise.PageFactory<List<CommonInfo>>) (PagerPromise.PageFactory) new SimilarPageFactory(session, this);
    }

    private class SimilarPageFactory extends PagerPromise.CategoryPageFactory {
        SimilarPageFactory(ItvSession session, ItvParentObject parent) {
            super(session, parent);
        }


        @Override
        public List<CommonInfo> getPage(int pageIndex, int cpp, List<? extends CommonInfo> cur, AtomicInteger total) throws Exception {
            // only the first page carries results
            if(pageIndex != 0) {
                return Collections.emptyList();
            }
            // The lock state is read on every fetch, so a change in parental lock takes effect on
            // the next load of page 0.
            return session.getEdgeManager()
                    .getSimilarTitles(SimilarObject.this.getType(), contentId, session.getParental().isLocked(), isPPV);
        }

        @Override
        public boolean getCallSuspend() {
            return false;
        }

    }
}
