/*
 * Contract for playing several synchronized views at once, one of which is the main view. init
 * comes first, then views are added, then start binds each view's surface so that its content
 * opens. play, pause, seek and stop act on every view together. switchView moves the main role,
 * queryView reports whether a view id is main, and changeContent replaces one view's stream. The
 * per-view outcome of an add or a content change is reported through a CompletionHandler.
 */
package com.telvinex.OSMPPlayerImpl.OSMPMultiViews;

import android.content.Context;

import com.telvinex.OSMPPlayerImpl.OSMPMultiViews.entity.VOOSMPMultiViewsContentConfiguration;
import com.telvinex.OSMPPlayerImpl.OSMPMultiViews.entity.VOOSMPMultiViewsInitOptions;
import com.telvinex.OSMPPlayerImpl.OSMPMultiViews.entity.VOOSMPMultiViewsInitParams;
import com.telvinex.OSMPPlayerImpl.OSMPMultiViews.entity.VOOSMPMultiViewsPlayerConfiguration;
import com.telvinex.OSMPPlayerImpl.OSMPMultiViews.entity.VOOSMPMultiViewsScreenConfiguration;

public interface VOOSMPMultiViews {
    void init(Context context, VOOSMPMultiViewsListener listener, VOOSMPMultiViewsInitParams params,
              VOOSMPMultiViewsInitOptions options);

    void destroy();

    void start();

    void play();

    void pause();

    void seek(long position);

    void stop();

    void addView(VOOSMPMultiViewsScreenConfiguration screenConfiguration, VOOSMPMultiViewsPlayerConfiguration playerConfiguration,
                 VOOSMPMultiViewsContentConfiguration contentConfiguration, CompletionHandler completionHandler);

    void removeView(int vid);

    void switchView(int vid);

    boolean queryView(int vid);

    void changeContent(int vid, VOOSMPMultiViewsContentConfiguration contentConfiguration, CompletionHandler completionHandler);
}
