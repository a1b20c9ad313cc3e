/*
 * Parent object whose listing is the trailers for trailerUri. The trailers are fetched from the
 * edge manager as a single page, keyed by this object's type. The constructor that takes a Context
 * sets a title and falls back to the localized trailers string when the given title is null or
 * empty. The other constructor sets no title.
 */
package com.vallenex.android;

import android.content.Context;
import android.text.TextUtils;

import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TrailerStripeObject extends ItvParentObject {

    private final String trailerUri;

    public TrailerStripeObject(ItvObjectType type, String trailerUri) {
        super(type);
        this.trailerUri = trailerUri;
    }

    public TrailerStripeObject(Context context, ItvObjectType type, String title, String trailerUri) {
        super(type);
        if (TextUtils.isEmpty(title)) {
            title =  context.getString(R.string.trailers);
        }
        setTitle(title);
        this.trailerUri = trailerUri;
    }

    @Override
    public PagerPromise.PageFactory<List<CommonInfo>> makePagerFactory() {
        ItvSession session = ItvSession.getInstance();
        // The category factory is returned through the raw PageFactory type as a
        // list-of-CommonInfo factory, which is an unchecked cast.
        return (PagerPromise.PageFactory<List<CommonInfo>>) (PagerPromise.PageFactory) new TrailerPageFactory(session, this);
    }

    private class TrailerPageFactory extends PagerPromise.CategoryPageFactory {

        TrailerPageFactory(ItvSession session, ItvParentObject parent) {
            super(session, parent);
        }

        @Override
        public boolean getCallSuspend() {
            return false;
        }

        @Override
        public List<CommonInfo> getPage(int pageIndex, int cpp, List<? extends CommonInfo> cur, AtomicInteger total) throws Exception {
            // only the first page carries results
            if(pageIndex != 0) {
                // Pages after the first return an empty list without a network call, so the whole
                // trailer list must arrive in page 0.
                return Collections.emptyList();
            }
            return session.getEdgeManager()
                    .getPurchasePageTrailers(TrailerStripeObject.this.getType(), trailerUri);
        }
    }
}
