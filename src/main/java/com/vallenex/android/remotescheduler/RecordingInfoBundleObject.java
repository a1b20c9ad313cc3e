/*
 * Holds the recording state gathered for one selected program or recording and turns it into menu
 * choices for recording actions and series-recording settings. Callers fill it through the setters
 * (selected asset, recording task, single and season recordings, series schedule, recDetails) and
 * then call generateRecordingOptions. That method builds working RecordParameters, then
 * buttonChoices ranked by OPTIONS_MENU_ORDER, then titled recordingSettingsChoices. The source,
 * episode-type and keep sub-menus read the same recordParameters to mark the current setting, so
 * generateRecordingOptions or setRecordParameters must run before them. Helper queries say whether
 * season or series deletion applies, whether episodes are protected, and which titles to show.
 */
package com.vallenex.android.remotescheduler;

import android.content.Context;
import android.text.TextUtils;

import com.vallenex.android.R;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Episodic;
import com.vallenex.android.interfaces.TvAsset;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3.RecordChunk;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3.RecordParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.vallenex.android.constants.ScheduleStatus.ONGOING;
import static com.vallenex.android.constants.ScheduleStatus.OPERATIONAL;
import static com.vallenex.android.constants.ScheduleStatus.TASK_DISABLED;
import static com.vallenex.android.remotescheduler.RecordingsDataManager_v3.getSeriesId;
import static com.vallenex.android.remotescheduler.RecordingsDataManager_v3.isRecordable;
import static com.vallenex.android.utils.DetailedInfoProvider.getSeasonEpisodeFullTitleStatic;

public class RecordingInfoBundleObject {

    /**
     * Choice ids for entries with no string resource of their own; negative values keep them apart
     * from the R.string ids that share the same id space in ChoiceDefinition and
     * OPTIONS_MENU_ORDER.
     */
    public static final int RECORD_SERIES_SOURCE = -100;
    /**
     * Id of the "from current channel" entry built by recordSeriesSourceSettings; it is not in
     * OPTIONS_MENU_ORDER.
     */
    public static final int RECORD_SERIES_SOURCE_CURRENT_CHANNEL = 101;
    public static final int RECORD_SERIES_EPISODES_TYPE = -200;
    public static final int RECORD_SERIES_KEEP_TYPE = -300;
    /**
     * Ids for re-enabling a disabled recording task or disabling a pending one under a series
     * schedule; generateRecordingOptions pairs them with episode wording.
     */
    public static final int ENABLE_EPISODE_RECORDING = -401;
    public static final int DISABLE_EPISODE_RECORDING = -402;

    /**
     * Sort key for menu choices: a choice's position here is its rank. Each id appears once, so
     * indexOf gives its position directly.
     */
    private static final List<Integer> OPTIONS_MENU_ORDER = Arrays.asList(
            R.string.rec_btn_delete_single,
            R.string.rec_btn_cancel_episode,
            DISABLE_EPISODE_RECORDING,
            R.string.rec_btn_cancel_single,
            R.string.rec_btn_stop_single_dip,
            R.string.rec_btn_stop_episode,
            R.string.rec_btn_stop_episode_long,
            ENABLE_EPISODE_RECORDING,
            R.string.rec_btn_record_dip,
            R.string.rec_btn_rec_episode,
            R.string.rec_btn_delete_season,
            R.string.rec_btn_delete_season_long,
            R.string.rec_btn_cancel_series,
            R.string.rec_btn_delete_series,
            R.string.rec_btn_delete_series_long,
            R.string.rec_btn_record_series,
            RecordingInfoBundleObject.RECORD_SERIES_SOURCE,
            RecordingInfoBundleObject.RECORD_SERIES_EPISODES_TYPE,
            RecordingInfoBundleObject.RECORD_SERIES_KEEP_TYPE
    );

    public enum RecordingButtonState {
        MISSING,
        EDIT,
        RECORDING;
    }

    /**
     * Starts as MISSING and changes only through setButtonState.
     */
    private RecordingButtonState buttonState = RecordingButtonState.MISSING;

    /**
     * The program or recording the menu is built for; getMatchingChannelId, getChannelCallsign and
     * the protected-episode checks branch on its runtime type.
     */
    private CommonInfo selectedAsset;
    /**
     * An ONGOING status here blocks the single-record choice, and a non-null value alone is enough
     * to offer deletion when nothing is ongoing.
     */
    private RecordChunk recordingAsset;

    /**
     * Its status drives the enable, disable, cancel and stop choices, and its id is matched
     * against a selected SingleRecording's task id.
     */
    private RecordChunk recordingTask;

    private ScheduleBrowse recordingSchedule;

    /**
     * When set, it supplies the record parameters and channel for series settings and turns the
     * series choice from record into update and cancel.
     */
    private ScheduleBrowse seriesRecordingSchedule;

    private SingleRecording singleRecording;

    /**
     * Must be non-null before generateRecordingOptions, hasSeriesOptions or hasSeasonOptions,
     * which call size() on it; more than one entry enables series deletion.
     */
    private List<SeasonRecording> seasonRecordings;
    /**
     * Looked up as seriesId + "_" + seasonNumber in hasSeasonOptions, so series "S1" season 2
     * gives "S1_2"; a lone entry is used whatever its key.
     */
    private Map<String, SeasonRecording> recDetails;

    /**
     * Working settings for the series sub-menus; generateRecordingOptions replaces it on every
     * call.
     */
    private RecordParameters recordParameters;
    /**
     * Both choice lists stay null until generateRecordingOptions builds them, and each call
     * rebuilds them from scratch.
     */
    private ArrayList<ChoiceDefinition> buttonChoices;
    private ArrayList<ChoiceDefinition> recordingSettingsChoices;
    private List<CommonInfo> rsSchedules;

    public CommonInfo getSelectedAsset() {
        return selectedAsset;
    }

    public void setSelectedAsset(CommonInfo selectedAsset) {
        this.selectedAsset = selectedAsset;
    }

    public RecordChunk getRecordingAsset() {
        return recordingAsset;
    }

    public void setRecordingAsset(RecordChunk recordingAsset) {
        this.recordingAsset = recordingAsset;
    }

    public RecordChunk getRecordingTask() {
        return recordingTask;
    }

    public void setRecordingTask(RecordChunk recordingTask) {
        this.recordingTask = recordingTask;
    }

    public ScheduleBrowse getRecordingSchedule() {
        return recordingSchedule;
    }

    public void setRecordingSchedule(ScheduleBrowse recordingSchedule) {
        this.recordingSchedule = recordingSchedule;
    }

    public ScheduleBrowse getSeriesRecordingSchedule() {
        return seriesRecordingSchedule;
    }

    public void setSeriesRecordingSchedule(ScheduleBrowse seriesRecordingSchedule) {
        this.seriesRecordingSchedule = seriesRecordingSchedule;
    }

    public SingleRecording getSingleRecording() {
        return singleRecording;
    }

    public void setSingleRecording(SingleRecording singleRecording) {
        this.singleRecording = singleRecording;
    }

    public List<SeasonRecording> getSeasonRecordings() {
        return seasonRecordings;
    }

    public void setSeasonRecordings(List<SeasonRecording> seasonRecordings) {
        this.seasonRecordings = seasonRecordings;
    }

    public Map<String, SeasonRecording> getRecDetails() {
        return recDetails;
    }

    /**
     * Requires an Episodic selected asset (otherwise the cast throws ClassCastException) and a
     * non-null recDetails; returns the only season if there is one, else the one with the same
     * season number, else null.
     */
    public SeasonRecording getSelectedAssetRecDetails() {
        return getSeasonRecording(((Episodic) getSelectedAsset()), getRecDetails().values());
    }

    public void setRecDetails(Map<String, SeasonRecording> recDetails) {
        this.recDetails = recDetails;
    }

    public RecordingButtonState getButtonState() {
        return buttonState;
    }

    public void setButtonState(RecordingButtonState buttonState) {
        this.buttonState = buttonState;
    }

    public RecordParameters getRecordParameters() {
        return recordParameters;
    }

    public void setRecordParameters(RecordParameters recordParameters) {
        this.recordParameters = recordParameters;
    }

    public ArrayList<ChoiceDefinition> getButtonChoices() {
        return buttonChoices;
    }

    public ArrayList<ChoiceDefinition> getRecordingSettingsChoices() {
        return recordingSettingsChoices;
    }

    public List<CommonInfo> getRsSchedules() {
        return rsSchedules;
    }

    public void setRsSchedules(List<CommonInfo> rsSchedules) {
        this.rsSchedules = rsSchedules;
    }

    /**
     * Builds parameters first, then button choices, then settings choices; epgDataManager supplies
     * the device type and channel lookup, and setIndent is applied to every settings entry.
     */
    public void generateRecordingOptions(EpgDataManager epgDataManager, int setIndent, Context context){
        // Reset first so a schedule without parameters falls back to fresh defaults instead of
        // keeping the previous call's values.
        recordParameters = null;
        if (seriesRecordingSchedule != null && seriesRecordingSchedule.getRecordParameters() != null) {
            recordParameters = seriesRecordingSchedule.getRecordParameters().clone();
        }
        if (recordParameters == null) {
            recordParameters = new RecordParameters();
            recordParameters.matchingChannelId = getMatchingChannelId();
            recordParameters.recordNewEpisodesOnly = false;
        }
        buttonChoices = new ArrayList<ChoiceDefinition>();

        // Single record is offered only for a recordable TvProgram with no single recording and no
        // task, whose recording asset is absent or not ONGOING; failing that, a TASK_DISABLED task
        // gets a re-enable choice instead.
        if (isRecordable(getSelectedAsset()) && (getSelectedAsset() instanceof TvProgram) && singleRecording == null && recordingTask == null && (recordingAsset == null || recordingAsset.status != ONGOING)){
            buttonChoices.add(new ChoiceDefinition(getSingleRecordTitle()));
        } else if (recordingTask != null && recordingTask.status == TASK_DISABLED) {
            buttonChoices.add(new ChoiceDefinition(ENABLE_EPISODE_RECORDING, R.string.rec_btn_rec_episode));
        }
        // With a series schedule, cancel-series is always added, plus disable-episode when the
        // task is neither disabled nor ongoing; without one, a non-ongoing task gets cancel with
        // episode or single wording according to isSeries.
        if ((recordingTask != null && recordingTask.status != ONGOING) || seriesRecordingSchedule != null) {
            if (seriesRecordingSchedule != null) {
                if (recordingTask != null && recordingTask.status != TASK_DISABLED && recordingTask.status != ONGOING) {
                    buttonChoices.add(new ChoiceDefinition(DISABLE_EPISODE_RECORDING, R.string.rec_btn_cancel_episode));
                }
                buttonChoices.add(new ChoiceDefinition(R.string.rec_btn_cancel_series));
            } else {
                buttonChoices.add(new ChoiceDefinition(isSeries() ? R.string.rec_btn_cancel_episode : R.string.rec_btn_cancel_single));
            }
        }

        // An ongoing task applies to a selected SingleRecording only when its srs task id equals
        // the task id; for other asset types the task status alone decides.
        boolean ongoing = recordingTask != null && recordingTask.status == ONGOING;
        CommonInfo selectedAsset = getSelectedAsset();
        if (selectedAsset instanceof SingleRecording) {
            ongoing = ongoing && TextUtils.equals(((SingleRecording) selectedAsset).getSrsRecordTaskId(), recordingTask.id);
        }
        // Series items get the short episode wording on mobile devices and the long one elsewhere;
        // non-series items pass rec_btn_stop_single_dip for both arguments.
        if (ongoing) {
            if (isSeries()) {
                if (!epgDataManager.getSession().isMobileDevice()){
                    buttonChoices.add(new ChoiceDefinition(R.string.rec_btn_stop_single_dip, R.string.rec_btn_stop_episode_long));
                } else {
                    buttonChoices.add(new ChoiceDefinition(R.string.rec_btn_stop_single_dip, R.string.rec_btn_stop_episode));
                }
            } else {
                buttonChoices.add(new ChoiceDefinition(R.string.rec_btn_stop_single_dip, R.string.rec_btn_stop_single_dip));
            }
        } else {
            // The first argument stays rec_btn_delete_single, so the entry keeps its rank at index
            // 0; only the second switches to episode wording when seasonRecordings has any entry.
            if (singleRecording != null || recordingAsset != null) {
                int deleteText = R.string.rec_btn_delete_single;
                if (seasonRecordings.size() > 0) {
                    deleteText = R.string.rec_btn_delete_episode;
                }
                buttonChoices.add(new ChoiceDefinition(R.string.rec_btn_delete_single, deleteText));
            }
        }

        // Same test as showRecordingOption: series choices appear only for series items that are
        // recordable or already scheduled, and an existing schedule gets update wording sized for
        // the device.
        if ((isRecordable(getSelectedAsset()) || seriesRecordingSchedule != null) && isSeries()) {
            if (seriesRecordingSchedule != null) {
                if (epgDataManager.getSession().isMobileDevice()){
                    buttonChoices.add(new ChoiceDefinition(R.string.rec_btn_update_options));
                } else {
                    buttonChoices.add(new ChoiceDefinition(R.string.rec_btn_update_options_long));
                }
            } else {
                buttonChoices.add(new ChoiceDefinition(R.string.rec_btn_record_series));
            }
        }

        if (hasSeasonOptions()) {
            if (epgDataManager.getSession().isMobileDevice()){
                buttonChoices.add(new ChoiceDefinition(R.string.rec_btn_delete_season));
            } else {
                buttonChoices.add(new ChoiceDefinition(R.string.rec_btn_delete_season_long));
            }
        }
        if (hasSeriesOptions()) {
            if (epgDataManager.getSession().isMobileDevice()){
                buttonChoices.add(new ChoiceDefinition(R.string.rec_btn_delete_series));
            } else {
                buttonChoices.add(new ChoiceDefinition(R.string.rec_btn_delete_series_long));
            }
        }
        // Example: DISABLE_EPISODE_RECORDING (index 2) sorts before rec_btn_cancel_series (index
        // 12). Ids not in the list, such as the update-options strings, give indexOf -1 and sort
        // ahead of every listed id; Collections.sort is stable, so equal ranks keep insertion
        // order.
        Collections.sort(buttonChoices, (definition1, definition2) -> OPTIONS_MENU_ORDER.indexOf(definition1.getChoiceId()) - OPTIONS_MENU_ORDER.indexOf(definition2.getChoiceId()));
        recordingSettingsChoices = new ArrayList<ChoiceDefinition>();
        // The source entry responds to the right key only when a callsign resolves; otherwise it
        // is added as a header, so the settings list still has three entries.
        if (getChannelCallsign(epgDataManager) != null) {
            recordingSettingsChoices.add(new ChoiceDefinition(RECORD_SERIES_SOURCE).rightIcon("\ue984").respondOnKeyRight(true).indent(setIndent));
        } else {
            ChoiceDefinition disabledChoice = new ChoiceDefinition(RECORD_SERIES_SOURCE).rightIcon("\ue984").respondOnKeyRight(false).asHeader().indent(setIndent);
            recordingSettingsChoices.add(disabledChoice);
        }
        recordingSettingsChoices.add(new ChoiceDefinition(RECORD_SERIES_EPISODES_TYPE).rightIcon("\ue984").respondOnKeyRight(true).indent(setIndent));
        recordingSettingsChoices.add(new ChoiceDefinition(RECORD_SERIES_KEEP_TYPE).rightIcon("\ue984").respondOnKeyRight(true).indent(setIndent));
        Collections.sort(buttonChoices, (definition1, definition2) -> OPTIONS_MENU_ORDER.indexOf(definition1.getChoiceId()) - OPTIONS_MENU_ORDER.indexOf(definition2.getChoiceId()));
        // provideChoices reads recordParameters, which is why it runs after the parameters were
        // set at the top of this method.
        recordingSettingsChoices = provideChoices(recordingSettingsChoices, epgDataManager, context);
    }


    /**
     * Takes the channel id from the selected program's channel, otherwise from the series
     * schedule's parameters; returns "" when there is no channel, no schedule or no parameters.
     */
    public String getMatchingChannelId(){
        if (getSelectedAsset() instanceof TvProgram) {
            TvProgram selectedProgram = (TvProgram) getSelectedAsset();
            TvChannel selectedChannel = selectedProgram.getChannel();
            return selectedChannel != null ? selectedChannel.getChannelId() : "";
        } else {
            if (seriesRecordingSchedule != null) {
                RecordParameters rp = seriesRecordingSchedule.getRecordParameters();
                if (rp != null) {
                    return rp.matchingChannelId;
                } else {
                    return "";
                }
            } else {
                return "";
            }
        }
    }

    /**
     * Wording for the single-record button: rec_btn_rec_episode for series items,
     * rec_btn_record_dip otherwise.
     */
    private int getSingleRecordTitle() {
        return isSeries() ? R.string.rec_btn_rec_episode : R.string.rec_btn_record_dip;
    }

    /**
     * Null and "" from getSeriesId both count as not a series.
     */
    private boolean isSeries() {
        return !TextUtils.isEmpty(getSeriesId(selectedAsset));
    }

    /**
     * A program uses its own channel; any other asset resolves the schedule's matching channel id
     * through epgDataManager. A null result makes the source entry a header and drops the
     * current-channel option in recordSeriesSourceSettings.
     */
    public String getChannelCallsign(EpgDataManager epgDataManager) {
        TvChannel selectedChannel = null;
        if (getSelectedAsset() instanceof TvProgram) {
            TvProgram selectedProgram = (TvProgram) getSelectedAsset();
            selectedChannel = selectedProgram.getChannel();
        } else if (seriesRecordingSchedule != null) {
            if(seriesRecordingSchedule.getRecordParameters() != null) {
                selectedChannel = epgDataManager.findChannelById(seriesRecordingSchedule.getRecordParameters().matchingChannelId);
            }
        }
        return selectedChannel != null ? selectedChannel.getCallSign() : null;
    }

    /**
     * True only with two or more season recordings.
     */
    public boolean hasSeriesOptions() {
        return seasonRecordings.size() > 1;
    }

    /**
     * True if the single recording's parent season holds more than one recording; otherwise checks
     * the season of a selected ItvTvAssetObject for operational recordings.
     */
    public boolean hasSeasonOptions() {
        if (singleRecording != null && singleRecording.getParentSeason() != null && singleRecording.getParentSeason().getRecordings().size() > 1) {
            return true;
        } else if (seasonRecordings.size() > 0 && getSelectedAsset() instanceof ItvTvAssetObject) {
            ItvTvAssetObject selectedAsset = (ItvTvAssetObject) getSelectedAsset();
            // A lone recDetails entry is used regardless of key; otherwise the key is
            // seriesId_seasonNumber, and a miss gives null and so false.
            SeasonRecording seasonRecording = recDetails.size() == 1 ? recDetails.values().iterator().next() : recDetails.get(selectedAsset.getSeriesId() + "_" + selectedAsset.getSeasonNumber());
            if (seasonRecording != null) { //need to make sure that season has at least one operational recording, to show Delete Season option
                int operationalSeasonsCount = 0;
                for (SingleRecording singleRecording_ : seasonRecording.getRecordings()) {
                    if (singleRecording_.getStatus() == OPERATIONAL) operationalSeasonsCount++;
                }
                // True when some recording is operational, unless exactly one is and the season's
                // first recording is the selected episode and operational. Example: [ep3
                // OPERATIONAL, ep4 not operational], selected ep3 gives count 1 and a matching
                // first entry, so false; selected ep5 gives true.
                return operationalSeasonsCount > 0 && (operationalSeasonsCount != 1 || seasonRecording.getRecordings().get(0).getEpisodeNumber() != selectedAsset.getEpisodeNumber() || seasonRecording.getRecordings().get(0).getStatus() != OPERATIONAL);
            }
        }
        return false;
    }

    /**
     * Sets each settings entry's title from recordParameters; an episodesCount other than 5, 10 or
     * -1 leaves the title as constructed, and the source title formats the callsign into the
     * current-channel string.
     */
    private ArrayList<ChoiceDefinition> provideChoices(ArrayList<ChoiceDefinition> choices, EpgDataManager epgDataManager, Context context) {
        for (ChoiceDefinition choice : choices) {
            switch (choice.getChoiceId()) {
                case RecordingInfoBundleObject.RECORD_SERIES_KEEP_TYPE:
                    switch (recordParameters.episodesCount) {
                        case 5:
                            choice.titleId(R.string.rec_opt_keep_5_episodes);
                            break;
                        case 10:
                            choice.titleId(R.string.rec_opt_keep_10_episodes);
                            break;
                        case -1:
                            choice.titleId(R.string.rec_opt_keep_all_episodes);
                            break;
                        default:
                            break;
                    }
                    break;
                case RecordingInfoBundleObject.RECORD_SERIES_EPISODES_TYPE:
                    if (recordParameters.recordNewEpisodesOnly) {
                        choice.titleId(R.string.rec_opt_record_new_episodes_only);
                    } else {
                        choice.titleId(R.string.rec_opt_record_all_episodes);
                    }
                    break;
                case RecordingInfoBundleObject.RECORD_SERIES_SOURCE:
                    if (recordParameters.shouldRecordFromCurrentChannel()) {
                        choice.title(context.getString(R.string.rec_opt_from_current_channel, getChannelCallsign(epgDataManager)));
                    } else {
                        choice.titleId(R.string.rec_opt_from_all_channels);
                    }
                    break;
            }
        }
        return choices;
    }

    /**
     * Adds the current-channel entry only when a callsign resolves, and marks whichever entry
     * matches shouldRecordFromCurrentChannel; if current channel is chosen but no callsign
     * resolves, no entry is marked.
     */
    public ArrayList<ChoiceDefinition> recordSeriesSourceSettings(EpgDataManager epgDataManager, Context context) {
        ArrayList<ChoiceDefinition> choices = new ArrayList<ChoiceDefinition>();
        String channelCallsign = getChannelCallsign(epgDataManager);
        if (channelCallsign != null) {
            ChoiceDefinition currentChannel = new ChoiceDefinition(RECORD_SERIES_SOURCE_CURRENT_CHANNEL)
                    .title(context.getString(R.string.rec_opt_from_current_channel, channelCallsign))
                    .leftIcon(recordParameters.shouldRecordFromCurrentChannel() ? "\ue97f" : null);
            choices.add(currentChannel);
        }
        ChoiceDefinition allChannels = new ChoiceDefinition(R.string.rec_opt_from_all_channels)
                .leftIcon(recordParameters.shouldRecordFromCurrentChannel() ? null : "\ue97f");
        choices.add(allChannels);
        return choices;
    }

    /**
     * Exactly one of the two entries is marked, since the flag is a boolean; recordParameters must
     * already be set.
     */
    public ArrayList<ChoiceDefinition> recordSeriesEpisodesTypeSettings() {
        ArrayList<ChoiceDefinition> choices = new ArrayList<ChoiceDefinition>();

        ChoiceDefinition newEpisodesOnly = new ChoiceDefinition(R.string.rec_opt_record_new_episodes_only)
                .leftIcon(recordParameters.recordNewEpisodesOnly ? "\ue97f" : null);
        choices.add(newEpisodesOnly);

        ChoiceDefinition allEpisodes = new ChoiceDefinition(R.string.rec_opt_record_all_episodes)
                .leftIcon(recordParameters.recordNewEpisodesOnly ? null : "\ue97f");
        choices.add(allEpisodes);

        return choices;
    }

    /**
     * At most one entry is marked; an episodesCount outside 5, 10 and -1 marks none.
     */
    public ArrayList<ChoiceDefinition> recordSeriesKeepSettings() {
        ArrayList<ChoiceDefinition> choices = new ArrayList<ChoiceDefinition>();

        ChoiceDefinition keep5Episodes = new ChoiceDefinition(R.string.rec_opt_keep_5_episodes)
                .leftIcon(recordParameters.episodesCount == 5 ? "\ue97f" : null);
        choices.add(keep5Episodes);

        ChoiceDefinition keep10Episodes = new ChoiceDefinition(R.string.rec_opt_keep_10_episodes)
                .leftIcon(recordParameters.episodesCount == 10 ? "\ue97f" : null);
        choices.add(keep10Episodes);

        ChoiceDefinition keepAllEpisodes = new ChoiceDefinition(R.string.rec_opt_keep_all_episodes)
                .leftIcon(recordParameters.episodesCount == -1 ? "\ue97f" : null);
        choices.add(keepAllEpisodes);

        return choices;
    }

    /**
     * Uses the seasonRecordings field, which must be non-null.
     */
    public SeasonRecording getSeasonRecording(Episodic asset) {
        return getSeasonRecording(asset, getSeasonRecordings());
    }

    /**
     * With exactly one season, that season is returned whatever its number and asset is not read;
     * otherwise the first with an equal season number, or null when empty or unmatched.
     */
    public static SeasonRecording getSeasonRecording(Episodic asset, Collection<SeasonRecording> seasonRecordings) {
        if (seasonRecordings.size() == 1) {
            return seasonRecordings.iterator().next();
        } else {
            for (SeasonRecording seasonRecording : seasonRecordings) {
                if (seasonRecording.getSeasonNumber() == asset.getSeasonNumber()) {
                    return seasonRecording;
                }
            }
            return null;
        }
    }

    /**
     * Returns null unless hasSeasonOptions is true; prefers the single recording's parent season
     * title, else the season matching the selected asset, which must then be Episodic.
     */
    public String getSeasonTitle() {
        if (!hasSeasonOptions()) return null;
        if (singleRecording != null && singleRecording.getParentSeason() != null) {
            return singleRecording.getParentSeason().getTitle();
        } else {
            SeasonRecording seasonRecording = getSeasonRecording((Episodic) selectedAsset, seasonRecordings);
            if (seasonRecording != null) {
                return seasonRecording.getTitle();
            }
        }
        return null;
    }

    /**
     * True for series items that are recordable or already have a series schedule.
     */
    public boolean showRecordingOption() {
        return (isRecordable(selectedAsset) || seriesRecordingSchedule != null) && isSeries();
    }

    /**
     * A selected SingleRecording needs a non-null parent season; other Episodic assets are checked
     * through recDetails, and any other type gives false.
     */
    public boolean seasonHasProtectedEpisodes() {
        if (getSelectedAsset() instanceof SingleRecording) {
            List<SingleRecording> recordings = ((SingleRecording) getSelectedAsset()).getParentSeason().getRecordings();
            if (recordings != null && recordings.size() > 0) {
                for (SingleRecording singleRecording : recordings) {
                    if (singleRecording != null && singleRecording.isProtected()) {
                        return true;
                    }
                }
            }
        } else if (getSelectedAsset() instanceof Episodic) {
            SeasonRecording recording = getSelectedAssetRecDetails();
            if (recording != null) {
                List<SingleRecording> recordings = recording.getRecordings();
                if (recordings != null && recordings.size() > 0) {
                    for (SingleRecording singleRecording : recordings) {
                        if (singleRecording != null && singleRecording.isProtected()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * Checks the selected season first, then every season in recDetails, which must be non-null;
     * null recordings are skipped.
     */
    public boolean seriesHasProtectedEpisodes() {
        if (seasonHasProtectedEpisodes()) return true;
        for (Map.Entry<String, SeasonRecording> entry : getRecDetails().entrySet()) {
            List<SingleRecording> recordings = entry.getValue().getRecordings();
            if (recordings != null && recordings.size() > 0) {
                for (SingleRecording singleRecording : recordings) {
                    if (singleRecording != null && singleRecording.isProtected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * When the season-episode title is empty, a TvAsset with a series id gets the fixed
     * missing-name string, returned without bold tags; anything else falls back to the plain asset
     * title.
     */
    public String getSingleRecordingDisplayTitle(Context context) {
        String title = getSeasonEpisodeFullTitleStatic(context, getSelectedAsset());
        if (TextUtils.isEmpty(title)) {
            if (getSelectedAsset() instanceof TvAsset && !TextUtils.isEmpty(((TvAsset) getSelectedAsset()).getTvAssetUnit().getSeriesId())) {
                return context.getString(R.string.rec_lbl_confirm_del_episode_name_missing);
            } else {
                title = getSelectedAsset().getTitle();
            }
        }
        return addBoldHTMLtags(title);
    }

    /**
     * The title must be non-null; "" comes back unchanged and "News" becomes "<b>News</b>".
     */
    public String addBoldHTMLtags(String title){
        if (!title.isEmpty()){
            title = "<b>" + title + "</b>";
        }
        return title;
    }

    /**
     * Copies buttonChoices, so generateRecordingOptions must run first. Settings ids rank 16 to
     * 18, so they follow every listed button, while update-options entries rank -1 and come first.
     */
    public ArrayList<ChoiceDefinition> getAtvChoice(){
        ArrayList<ChoiceDefinition> atvChoice = new ArrayList<>(getButtonChoices());
        if ((isRecordable(getSelectedAsset()) || getSeriesRecordingSchedule() != null) && isSeries()){
            atvChoice.addAll(getRecordingSettingsChoices());
        }
        Collections.sort(atvChoice, (definition1, definition2) -> OPTIONS_MENU_ORDER.indexOf(definition1.getChoiceId()) - OPTIONS_MENU_ORDER.indexOf(definition2.getChoiceId()));
        return atvChoice;
    }
}
