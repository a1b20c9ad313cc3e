/*
 * Handles clicks on recording option buttons, switching on the clicked view's id: a string
 * resource id or one of the literals -401 and -402. Record choices set the bundle's series flag
 * and go straight to recordConfirmed. Delete, stop and cancel choices gather a dialog title, a
 * title resource, an optional warning for protected recordings and two visibility flags, build the
 * message through SharedUtils and pass everything to removeRecording. Both paths hand over the
 * ChoiceDefinition stored in the view's tag under R.id.detailed_object.
 */
package com.vallenex.android.itvfusion.devices.shared.utils;

import android.content.Context;
import android.view.View;

import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.interfaces.TvAsset;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.interfaces.RecordingOptionInterface;
import com.vallenex.android.remotescheduler.ChoiceDefinition;
import com.vallenex.android.remotescheduler.RecordingInfoBundleObject;
import com.vallenex.android.remotescheduler.SingleRecording;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.SharedUtils;

public class RecordingOptionClickListener implements View.OnClickListener {


    private Context context;
    private RecordingOptionInterface recordingOptionInterface;
    private RecordingInfoBundleObject recordingInfoBundleObject;

    private DetailedInfoProvider detailedInfoProvider;

    public RecordingOptionClickListener(Context context, RecordingOptionInterface recordingOptionInterface, RecordingInfoBundleObject recordingInfoBundleObject,
                                        DetailedInfoProvider detailedInfoProvider) {
        this.context = context;
        this.recordingOptionInterface = recordingOptionInterface;
        this.recordingInfoBundleObject = recordingInfoBundleObject;
        this.detailedInfoProvider = detailedInfoProvider;
    }

    @Override
    public void onClick(View v) {

        // These defaults apply to any id not matched below. Such an id still reaches
        // removeRecording with empty texts, the empty_message title and both flags true.
        String remDetailsMsg = "";
        String extraMsg = "";
        String title = "";
        int titleID = R.string.empty_message;
        boolean showRemDefAndToggle = true;
        boolean showRemDefOthers = true;
        String warningMessage = null;

        switch (v.getId()) {
            case R.string.rec_btn_update_options:
            case R.string.rec_btn_record_series: {
                // The series flag is written to the bundle's record parameters before
                // recordConfirmed runs, so it is already in place during confirmation.
                recordingInfoBundleObject.getRecordParameters().isSeries = true;
                recordingOptionInterface.recordConfirmed((ChoiceDefinition) v.getTag(R.id.detailed_object), false);
                // Returning here skips the removal dialog entirely for record choices.
                return;
            }
            case -401:
            case R.string.rec_btn_record_dip:
            case R.string.rec_btn_rec_episode: {
                recordingInfoBundleObject.getRecordParameters().isSeries = false;
                recordingOptionInterface.recordConfirmed((ChoiceDefinition) v.getTag(R.id.detailed_object), false);
                return;
            }
            case R.string.rec_btn_delete_single: {
                titleID =  R.string.rec_btn_msg_title_delete;
                title = recordingInfoBundleObject.getSingleRecordingDisplayTitle(context);
                extraMsg = getExtraMessage();

                // A recording counts as protected when the selection is a protected
                // SingleRecording. It also counts when the selection is a TV asset object whose
                // recording asset has the protected flag.
                if (((recordingInfoBundleObject.getSelectedAsset() instanceof SingleRecording
                        && ((SingleRecording) recordingInfoBundleObject.getSelectedAsset()).isProtected()))
                        || ((recordingInfoBundleObject.getSelectedAsset() instanceof ItvTvAssetObject
                        && recordingInfoBundleObject.getRecordingAsset() != null
                        && recordingInfoBundleObject.getRecordingAsset().isProtected))) {

                    // When the title is the missing-episode-name placeholder, the warning uses the
                    // capitalized episode label instead of the placeholder.
                    warningMessage = context.getString(R.string.rec_msg_wr_deletion_protected_asset, title.
                            equals(context.getString(R.string.rec_lbl_confirm_del_episode_name_missing)) ?
                            context.getString(R.string.rec_lbl_capital_the_episode) : title);
                }
                // Single deletions hide the first option group but keep showRemDefOthers true.
                showRemDefAndToggle = false;
                break;
            }
            case R.string.rec_btn_delete_series: {
                // The warning names the series in bold, but only when at least one of its episodes
                // is protected.
                if (recordingInfoBundleObject.seriesHasProtectedEpisodes()){
                    warningMessage = context.getString(R.string.rec_msg_wr_deletion_protected_series,
                            recordingInfoBundleObject.addBoldHTMLtags(recordingInfoBundleObject.getSelectedAsset().getTitle()));
                }

                titleID =  R.string.rec_btn_msg_title_delete;
                title = recordingInfoBundleObject.addBoldHTMLtags(recordingInfoBundleObject.getSelectedAsset().getTitle());
                break;
            }
            case R.string.rec_btn_delete_season: {

                if (recordingInfoBundleObject.seasonHasProtectedEpisodes()) {
                    warningMessage = context.getString(R.string.rec_msg_wr_deletion_protected_series_asset,
                            recordingInfoBundleObject.addBoldHTMLtags(detailedInfoProvider.getSeasonString(recordingInfoBundleObject.getSelectedAsset())),
                            recordingInfoBundleObject.addBoldHTMLtags(recordingInfoBundleObject.getSeasonTitle()));
                }

                // The lower-case season string is passed as the details message, and the season
                // title becomes the dialog title, both in bold.
                remDetailsMsg = recordingInfoBundleObject.addBoldHTMLtags(detailedInfoProvider.getSeasonStringLowerCase(recordingInfoBundleObject.getSelectedAsset()));
                title = recordingInfoBundleObject.addBoldHTMLtags(recordingInfoBundleObject.getSeasonTitle());

                titleID =  R.string.rec_btn_msg_title_delete;
                showRemDefAndToggle = true;
                break;
            }
            case R.string.rec_btn_stop_single_dip: {
                title = recordingInfoBundleObject.getSingleRecordingDisplayTitle(context);
                extraMsg = getExtraMessage();

                // The same placeholder swap as single deletion, but with the lower-case episode
                // label.
                if (title.equals(context.getString(R.string.rec_lbl_confirm_del_episode_name_missing))) {
                    title = context.getString(R.string.rec_lbl_the_episode);
                }
                titleID = R.string.rec_lbl_stop_recording_title;
                showRemDefAndToggle = false;
                break;
            }
            case -402:
            case R.string.rec_btn_cancel_single:
            case R.string.rec_btn_cancel_episode: {
                title = recordingInfoBundleObject.getSingleRecordingDisplayTitle(context);

                if (title.equals(context.getString(R.string.rec_lbl_confirm_del_episode_name_missing))) {
                    title = context.getString(R.string.rec_lbl_the_episode);
                }
                titleID = R.string.rec_lbl_msg_title_cancellation;
                // Single cancellation hides both option groups, while series cancellation below
                // keeps the first one visible.
                showRemDefAndToggle = false;
                showRemDefOthers = false;
                break;
            }
            case R.string.rec_btn_cancel_series: {
                title = recordingInfoBundleObject.addBoldHTMLtags(recordingInfoBundleObject.getSelectedAsset().getTitle());
                titleID = R.string.rec_lbl_msg_title_cancellation;
                showRemDefAndToggle = true;
                showRemDefOthers = false;
                break;
            }
        }
        // The clicked id goes to SharedUtils along with the texts, so the message can differ per
        // action. extraMsg and remDetailsMsg stay empty unless set above.
        String message = SharedUtils.getRecordingDialogConfirmationMessage(context, title, v.getId(), extraMsg, remDetailsMsg);

        recordingOptionInterface.removeRecording(message, warningMessage, titleID, showRemDefAndToggle, (ChoiceDefinition) v.getTag(R.id.detailed_object), showRemDefOthers, context);
    }

    private String getExtraMessage() {
        // Returns "IS_EPISODIC" only for a TV asset that has a season object; any other selection
        // gives an empty string.
        return recordingInfoBundleObject.getSelectedAsset() instanceof TvAsset
                && ((TvAsset) recordingInfoBundleObject.getSelectedAsset()).getSeasonObject() != null ? "IS_EPISODIC" : "";
    }

    /**
     * Later clicks use the new bundle, while context, interface and info provider stay as given to
     * the constructor.
     */
    public void setRecordingInfoBundleObject(RecordingInfoBundleObject recordingInfoBundleObject){
        this.recordingInfoBundleObject = recordingInfoBundleObject;
    }
}
