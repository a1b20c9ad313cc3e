// Stand-in for the player SDK: the subtitle renderer of the native engine; no subtitles are decoded, so it draws nothing.
package com.telvinex.OSMPSubTitle;

import android.graphics.Typeface;
import android.view.View;

public class VOSubtitleRender {
    private View mView;

    public void setSurfaceView(View view) { mView = view; }
    public void setSubtitleTrim(String trim) { }
    public void setTypeface(Typeface typeface) { }
    public void reset() { }
    public void unInit() { mView = null; }
}
