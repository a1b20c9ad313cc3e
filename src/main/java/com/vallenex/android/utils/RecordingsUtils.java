/*
 * Rebuilds a playable item from a stored URI by looking up the network recording behind it through
 * the recordings manager and waiting on each promise; when that fails, it falls back to a plain
 * object that carries the URI.
 */
package com.vallenex.android.utils;

import com.vallenex.android.ItvCommonObject;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.constants.ExternalSourceType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3;
import com.vallenex.android.remotescheduler.SingleRecording;
import com.vallenex.android.utils.async.SyncAdapter;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class RecordingsUtils {

    /**
     * The NETWORK_DVR prefix is removed to get the recording id; the chunk's uuid then fetches the
     * stored program, which is wrapped with the chunk's playable unit in a SingleRecording built
     * from an empty JSON object.
     */
    public static CommonInfo getMemorizedObject(String uri, String uriSource, RecordingsDataManager_v3 manager) {

        CommonInfo memorizedItem;
        JSONObject empty = new JSONObject();
        memorizedItem = null;

        try {

            RecordingsDataManager_v3.RecordChunk recordChunk =
                    SyncAdapter.valueForPromise(manager.getRecordingAssetById(uri.replace(PlaybackUtils.NETWORK_DVR, "")));

            if (recordChunk != null) {
                CommonInfo commonInfo = SyncAdapter.valueForPromise(manager.getMemorizedObjectPromise(recordChunk.uuid));

                if (commonInfo != null) {
                    SingleRecording singleRecording = new SingleRecording(ItvJSONParser.getInstance(SingleRecording.class), empty);
                    singleRecording.setSchedule((TvProgram) commonInfo);
                    singleRecording.setPlayableUnit(recordChunk.playableUnit);
                    memorizedItem = singleRecording;
                }
            }
        } catch (InstantiationException | NoSuchMethodException | InterruptedException | ExecutionException | TimeoutException e) {
            // falls back to a plain object below
        }

        // Reached when the lookup found nothing or threw one of the caught exceptions; the source
        // type is parsed from uriSource.
        if (memorizedItem == null) {
            ItvCommonObject commonObject = new ItvCommonObject();
            commonObject.setUri(uri);
            commonObject.setExternalSourceType(ExternalSourceType.parse(uriSource));

            memorizedItem = commonObject;
        }

        return memorizedItem;
    }
}
