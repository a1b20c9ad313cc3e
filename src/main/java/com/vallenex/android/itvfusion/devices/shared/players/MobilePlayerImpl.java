/*
 * Gives MobilePlayer a video surface built from voSurfaceView and forces a layout pass once the
 * surface exists. On the first call setupSurface creates the surface, marks it secure and inserts
 * it at index 0 of playerParent so it fills the parent behind the other children. It also attaches
 * the inherited holder callback and sets RGBA_8888. Later calls build no new surface.
 */
package com.vallenex.android.itvfusion.devices.shared.players;

import android.content.Context;
import android.graphics.PixelFormat;
import android.widget.RelativeLayout;

import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;
import com.telvinex.OSMPUtils.voSurfaceView;

public class MobilePlayerImpl extends MobilePlayer {

    private static final String TAG = "MobilePlayerImpl.VO";

    public MobilePlayerImpl(Context context, RelativeLayout relativeView, Promise.Holder hopes) {
        super(context, relativeView, hopes);
    }

    @Override
    protected void setupSurface() {
        ItvLog.d(TAG, "setupSurface()");
        //Handle SurfaceView
        if (null == m_svMain) {
            mSurfaceCreated = false;
            m_svMain = new voSurfaceView(mContext);
            m_svMain.setSecure(true);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            playerParent.addView(m_svMain, 0, layoutParams);
            m_svMain.setTag("SURFACE");

            m_shMain = m_svMain.getHolder();
            m_shMain.addCallback(m_cbSurfaceHolder);
            m_shMain.setFormat(PixelFormat.RGBA_8888);
        } else if (mSurfaceCreated) {
            // An existing surface that was already created is reused; its created-surface handling
            // is repeated by posting surfaceCreatedRunnable.
            relativeParent.post(surfaceCreatedRunnable);
        }
    }

    @Override
    protected void onSurfaceCreated() {
        super.onSurfaceCreated();
        // briefly change the padding to force a new layout pass
        playerParent.setPadding(1, 1, 1, 1);
        // Padding goes back to 0 in a later posted task, after the 1-pixel change has requested
        // the new layout.
        playerParent.post(() -> playerParent.setPadding(0, 0, 0, 0));
    }
}
