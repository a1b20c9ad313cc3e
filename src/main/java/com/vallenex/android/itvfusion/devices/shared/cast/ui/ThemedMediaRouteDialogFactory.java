/*
 * Creates the two media-route dialog fragments and reports each one to analytics. The chooser
 * fragment is a themed subclass that receives the three listeners given to the constructor. The
 * controller fragment is the themed one that builds ThemedMediaRouteControllerDialog. Each
 * creation reports a screen name: "small" for the chooser and "large" for the controller.
 */
package com.vallenex.android.itvfusion.devices.shared.cast.ui;

import android.content.DialogInterface;

import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.utils.ItvLog;

public class ThemedMediaRouteDialogFactory extends MediaRouteDialogFactory {

    /**
     * Stored once and handed to every chooser fragment this factory creates, so all choosers share
     * the same cancel, show and dismiss handling.
     */
    private final DialogInterface.OnCancelListener chooserCancelListener;
    private final DialogInterface.OnShowListener chooserShowListener;
    private final DialogInterface.OnDismissListener fullscreenDialogsOnDismissListener;

    public ThemedMediaRouteDialogFactory(DialogInterface.OnCancelListener chooserCancelListener,
                                         DialogInterface.OnShowListener chooserShowListener,
                                         DialogInterface.OnDismissListener fullscreenDialogsOnDismissListener) {
        this.chooserCancelListener = chooserCancelListener;
        this.chooserShowListener = chooserShowListener;
        this.fullscreenDialogsOnDismissListener = fullscreenDialogsOnDismissListener;
    }

    @Override
    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        AnalyticsEventListenerImpl.screenPresented("ChromecastControllerSmall");
        // The fragment is declared as the base type, so each setter call below needs a cast to the
        // themed subclass.
        MediaRouteChooserDialogFragment chooserDialogFragment = new ThemedMediaRouteChooserDialogFragment();
        ((ThemedMediaRouteChooserDialogFragment) chooserDialogFragment).setOnCancelListener(chooserCancelListener);
        ((ThemedMediaRouteChooserDialogFragment) chooserDialogFragment).setOnShowListener(chooserShowListener);
        ((ThemedMediaRouteChooserDialogFragment) chooserDialogFragment).setFullscreenDialogsOnDismissListener(fullscreenDialogsOnDismissListener);
        ItvLog.d("ThemedMediaRouteDialogFactory", "onCreateChooserDialogFragment");
        return chooserDialogFragment;
    }

    @Override
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        AnalyticsEventListenerImpl.screenPresented("ChromecastControllerLarge");
        return new ThemedMediaRouteControllerDialogFragment();
    }
}
