/*
 * Builds the media-route chooser dialog with the app's cast dialog theme and passes its show,
 * cancel and dismiss events on to optional caller listeners. Each listener is stored by its setter
 * and read only when the event happens, so a setter can be called before or after the dialog is
 * created; a null listener is skipped.
 */
package com.vallenex.android.itvfusion.devices.shared.cast.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.mediarouter.app.MediaRouteChooserDialog;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;

import com.vallenex.android.itvfusion.R;

public class ThemedMediaRouteChooserDialogFragment extends MediaRouteChooserDialogFragment
    implements DialogInterface.OnShowListener {
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnShowListener onShowListener;
    private DialogInterface.OnDismissListener fullscreenDialogsOnDismissListener;

    @Override
    public MediaRouteChooserDialog onCreateChooserDialog(Context context, Bundle bundle) {
        final MediaRouteChooserDialog dialog = super.onCreateChooserDialog(
                new ContextThemeWrapper(context, R.style.CCLCastDialog), bundle);
        // This fragment registers itself on the dialog; setOnShowListener below only stores the
        // caller's listener, which onShow then forwards.
        dialog.setOnShowListener(this);
        return dialog;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        this.onShowListener = listener;
    }

    public void setFullscreenDialogsOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.fullscreenDialogsOnDismissListener = listener;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        if (this.onShowListener != null) {
            this.onShowListener.onShow(dialogInterface);
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // The base fragment handles the cancel before the caller's listener runs.
        super.onCancel(dialogInterface);
        // Calls our custom cancel listener
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // calls our own custom dismiss action
        if (this.fullscreenDialogsOnDismissListener != null) {
            this.fullscreenDialogsOnDismissListener.onDismiss(dialogInterface);
        }
    }
}
