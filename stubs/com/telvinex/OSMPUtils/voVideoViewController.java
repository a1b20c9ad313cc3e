// Stand-in for the player SDK: the native engine's video view controller; there is no native video to place, so it only keeps the sizes it is given.
package com.telvinex.OSMPUtils;

import android.content.Context;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;

import com.telvinex.OSMPPlayer.VOOSMPSphericalVideoView;

public class voVideoViewController {
    public interface onViewChangeListener {
        int onSetParam(long id, Object value);
    }

    private onViewChangeListener mListener;
    private Context mContext;
    private View mView;
    private int mViewWidth, mViewHeight, mVideoWidth, mVideoHeight, mZoomMode;

    public void setViewChangeListener(onViewChangeListener listener) { mListener = listener; }
    public voVideoViewController withEnforceSWVideoScaling(boolean enforce) { return this; }
    public voVideoViewController withContext(Context context) { mContext = context; return this; }
    public voVideoViewController withSurfaceView(View view, SurfaceHolder holder) { mView = view; return this; }
    public int SetParam(long id, Object value) { return 0; }
    public void reset() { mVideoWidth = mVideoHeight = 0; }
    public void stop() { }
    public void destroy() { mView = null; mListener = null; }
    public void setViewSize(int width, int height) { mViewWidth = width; mViewHeight = height; }
    public void setVideoSize(int width, int height) { mVideoWidth = width; mVideoHeight = height; }
    public void setZoomMode(int mode) { mZoomMode = mode; }
    public void setVideoDestBox(voOSRect rect, int flag) { }
    public int setSphericalVideoView(float downHeight, float maxHeight, float maxWidth) { return 0; }
    public int setSphericalVideoView(VOOSMPSphericalVideoView view) { return 0; }
    public void handleExternalMessage(Message msg) { }
    public void setCardBoardEnable(boolean enable) { }
    public void setSphericalEnable(boolean enable) { }
    public void setCubemapEnable(boolean enable) { }
    public void setSecure(boolean secure) { }
}
