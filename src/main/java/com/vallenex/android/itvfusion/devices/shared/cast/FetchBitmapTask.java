/*
 * Runs one HTTP request for the first Uri on AsyncTask's background thread and decodes the
 * response body. The resulting Bitmap or null goes to onPostExecute, which each subclass must
 * supply. No state outlives a run, because the connection is opened and closed inside
 * doInBackground.
 */
package com.vallenex.android.itvfusion.devices.shared.cast;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.vallenex.android.utils.ItvLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the image at the first Uri in the background; subclasses receive it (or null on failure)
 * in onPostExecute on the UI thread.
 */
public abstract class FetchBitmapTask extends AsyncTask<Uri, Void, Bitmap> {

    private static final String TAG = "FetchBitmapTask";

    @Override
    protected Bitmap doInBackground(Uri... uris) {
        // Only the first Uri is used; no Uri or a null first one returns null without touching the
        // network.
        if (uris.length == 0 || uris[0] == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uris[0].toString()).openConnection();
            connection.setDoInput(true);
            // Any status other than 200 returns null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream stream = connection.getInputStream()) {
                // decodeStream gives null for data that is not a decodable image, so callers can't
                // tell this from a network failure.
                return BitmapFactory.decodeStream(stream);
            }
        } catch (IOException e) {
            ItvLog.w(TAG, "Can't load " + uris[0] + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early returns and the caught IOException.
                connection.disconnect();
            }
        }
    }

    @Override
    protected abstract void onPostExecute(Bitmap bitmap);
}
