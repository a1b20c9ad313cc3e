package com.vallenex.android.offline;

import android.os.Looper;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.impl.PlayableResourceImpl;

import org.json.JSONObject;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** VOD assets as the backend describes them, and a wait for the background work of the offline store. */
final class OfflineTestAssets {

    private OfflineTestAssets() {
    }

    /** A VOD asset parsed from backend JSON; extra holds further fields, e.g. "\"subscribed\":true". */
    static ItvVodAssetObject vod(String contentId, int runtime, String extra) throws Exception {
        // extra is spliced in as bare fields after runtime, with no escaping. For example,
        // vod("a1", 60, "\"price\":2.5") gives {"contentId":"a1","uri":"/vod/a1","title":"Title
        // a1","runtime":60,"price":2.5}.
        JSONObject json = new JSONObject("{\"contentId\":\"" + contentId + "\",\"uri\":\"/vod/" + contentId + "\",\"title\":\"Title " + contentId
                + "\",\"runtime\":" + runtime + (extra.isEmpty() ? "" : "," + extra) + "}");
        return ItvJSONParser.getInstance(ItvVodAssetObject.class).toModel(json);
    }

    static PlayableResource resource(boolean encrypted, String url) {
        return new PlayableResourceImpl(encrypted, PlayableResource.Protocol.HLS, url, "analytics", encrypted ? "vmx" : null, 0, 0, false);
    }

    /** Runs the main looper until done holds, while the pipelines work on their own threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // This runs at most 500 rounds of 10 ms, about 5 s. On timeout it returns without failing,
        // so callers must assert afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last run for work that was posted after done turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
