/*
 * Builds plain AlertDialogs with an optional title, an optional message and up to two buttons, and
 * reports button clicks through the Callbacks interface. The two shorter createNew overloads pass
 * their arguments on to the six-argument one. The constructors only pass through to AlertDialog.
 */
package com.vallenex.android.itvfusion.devices.shared.fragments;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.vallenex.android.itvfusion.R;

public class CommonDialog extends AlertDialog {
    private Callbacks callbacks;

    public static AlertDialog createNew(Context context, CharSequence title, CharSequence message) {
        // The shortest form gives a single OK button and no callbacks, so tapping it just
        // dismisses the dialog.
        return createNew(context, title, message, context.getString(R.string.generic_btn_ok), null, null);
    }

    public static AlertDialog createNew(Context context, CharSequence title, CharSequence message, String positive, Callbacks callbacks) {
        return createNew(context, title, message, positive, null, callbacks);
    }

    public static AlertDialog createNew(Context context, CharSequence title, CharSequence message, String positive, String negative, Callbacks callbacks) {
        AlertDialog.Builder alertDialogBuilders = new AlertDialog.Builder(context);
        // Null arguments are skipped, so a null positive or negative label leaves that button out.
        if (title != null)
            alertDialogBuilders.setTitle(title);
        if (message != null)
            alertDialogBuilders.setMessage(message);
        if (positive != null) {
            alertDialogBuilders.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // callbacks may be null, in which case the click only dismisses the dialog.
                    if (callbacks != null)
                        callbacks.onPositiveClick();
                }
            });
        }
        if (negative != null)
            alertDialogBuilders.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callbacks != null)
                        callbacks.onNegativeClick();
                }
            });

        return alertDialogBuilders.create();
    }

    protected CommonDialog(Context context) {
        super(context);
    }

    protected CommonDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Implementers must provide both methods even when only one button is shown; onNegativeClick
     * is reached only when a negative label was given.
     */
    public interface Callbacks {
        void onPositiveClick();

        void onNegativeClick();
    }
}
