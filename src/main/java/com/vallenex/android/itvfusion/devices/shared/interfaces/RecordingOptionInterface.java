/*
 * Drives the confirmation dialogs for cancelling, deleting and unprotecting recordings, and leaves
 * the actual actions to implementors. removeRecording is the entry point; it picks a dialog from
 * whether a name is given and whether the recording is unprotected. A protected recording first
 * gets the unprotect dialog, whose positive button passes every argument on to unprotectRecording
 * so the implementor can resume the removal. The confirm dialog ends in deleteRecordingConfirmed
 * or cancelRecordConfirmed, depending on addNewRecord.
 */
package com.vallenex.android.itvfusion.devices.shared.interfaces;

import android.content.Context;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.remotescheduler.ChoiceDefinition;

public interface RecordingOptionInterface {

    /**
     * Cancels a recording after confirmation
     * @param unprotected - whether recording is protected or not
     */
    void cancelRecordConfirmed( boolean unprotected, ChoiceDefinition item);

    /**
     * Deletes a recording after confirmation
     * @param unprotected - whether recording is protected or not
     */
    void deleteRecordingConfirmed(boolean unprotected, ChoiceDefinition item);

    void recordConfirmed(ChoiceDefinition item, boolean unprotected);

    /**
     * Called from the unprotect dialog's positive button press
     */
    void unprotectRecording(String recordingId, String recordingName, int messageId, boolean unprotected,
                            ChoiceDefinition item, boolean addNewRecord, Context context);


    /**
     * There are three cases. A named, unprotected recording goes straight to the delete
     * confirmation. A named, protected one must be unprotected first. With no name, the
     * confirmation shows the recording id as its message, with yes and no buttons.
     */
    default void removeRecording(final String recordingId, final String recordingName, final int messageId,
                         final boolean unprotected, ChoiceDefinition item, boolean addNewRecord, Context context) {
        if (recordingName != null) {
            if (unprotected) {
                showConfirmDeleteDialog(recordingName, messageId, unprotected, item, addNewRecord, context,
                        R.string.rec_btn_delete_unprotected, R.string.generic_btn_cancel);
            } else {
                unprotectSingleDialog(recordingId, recordingName, messageId, unprotected, item, addNewRecord, context);
            }
        } else {
            showConfirmDeleteDialog(recordingId, messageId, unprotected, item, addNewRecord, context,
                    R.string.generic_btn_yes, R.string.generic_btn_no);
        }
    }

    /**
     * Shows alert dialog with option to cancel or delete a recording
     */
    default void showConfirmDeleteDialog(String recordingName, int messageId, boolean unprotected, ChoiceDefinition item, boolean addNewRecord, Context context, int positiveButtonMessage, int negativeButtonMessage) {
        AlertDialog.Builder unprotectDialog = new AlertDialog.Builder(context);
        unprotectDialog.setTitle(messageId);
        // The text is parsed as HTML, so markup in the name is rendered rather than shown
        // literally.
        unprotectDialog.setMessage(Html.fromHtml(recordingName));
        // The dialog performs no removal itself. The chosen callback receives the same unprotected
        // flag and item that reached removeRecording.
        unprotectDialog.setPositiveButton(positiveButtonMessage, (dialog, which) -> {
            if (addNewRecord) {
                deleteRecordingConfirmed(unprotected, item);
            } else {
                cancelRecordConfirmed(unprotected, item);
            }
        });
        // The negative button only dismisses, so no callback runs and nothing changes.
        unprotectDialog.setNegativeButton(negativeButtonMessage, (dialog, which) -> dialog.dismiss());
        unprotectDialog.create().show();
    }

    /**
     * Shows alert dialog with option to unprotect a recording
     */
    default void unprotectSingleDialog(String recordingId, String recordingName, int messageId, boolean unprotected, ChoiceDefinition item, boolean addNewRecord, Context context) {
        AlertDialog.Builder unprotectDialog = new AlertDialog.Builder(context);
        unprotectDialog.setTitle(R.string.rec_lbl_unprotect_title);
        unprotectDialog.setMessage(Html.fromHtml(recordingName));
        // unprotectRecording gets the unchanged removal arguments, including messageId and
        // addNewRecord, so the implementor can continue into the delete dialog once the recording
        // is unprotected.
        unprotectDialog.setPositiveButton(R.string.rec_btn_unprotect_alert, (dialog, which) -> unprotectRecording(recordingId, recordingName, messageId, unprotected, item, addNewRecord, context));
        unprotectDialog.setNegativeButton(R.string.generic_btn_cancel, (dialog, which) -> dialog.dismiss());
        unprotectDialog.create().show();
    }
}
