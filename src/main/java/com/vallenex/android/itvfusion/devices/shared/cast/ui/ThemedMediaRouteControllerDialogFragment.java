/*
 * Supplies the route controller dialog for the cast button, returning the themed dialog in place
 * of the stock one.
 */
package com.vallenex.android.itvfusion.devices.shared.cast.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.mediarouter.app.MediaRouteControllerDialog;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;

import com.vallenex.android.itvfusion.R;

public class ThemedMediaRouteControllerDialogFragment extends MediaRouteControllerDialogFragment {
    /**
     * {@inheritDoc}
     *
     * <p>This returns a {@link ThemedMediaRouteControllerDialog}
     */
    @Override
    public MediaRouteControllerDialog onCreateControllerDialog(
            Context context, Bundle savedInstanceState) {
        // The dialog reads castBackgroundColor from this wrapper's theme, so the style chosen here
        // sets its colors.
        ContextThemeWrapper wrapper =
                new ContextThemeWrapper(context, R.style.CCLCastDialog);
        return new ThemedMediaRouteControllerDialog(wrapper);
    }
}
