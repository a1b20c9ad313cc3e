/*
 * Holds one cached payload with its MIME type, a gzip flag and the time it was saved. TO_STRING
 * decodes it as UTF-8, unzipping it first when it is gzipped. Callers either take the raw bytes or
 * read the decoded content through a fresh stream.
 */
package com.vallenex.android.utils.urlcache;

import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

public class Binary {

    /**
     * Gzipped payloads are decoded through getPayloadStream; all others are decoded straight from
     * the byte array.
     */
    public static Functions.F1<String, Binary> TO_STRING = new Functions.F1<String, Binary>() {
        @Override
        public String apply(final Binary b) {
            if (b.isGzipped()) {
                try {
                    return IOUtils.toString(b.getPayloadStream(), "utf-8");
                } catch (IOException e) {
                    throw new RuntimeException("Can't convert Binary to String", e);
                }
            }
            try {
                return new String(b.getPayload(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("WTE: What a Terrible Encoding", e);
            }
        }
    };

    private final String mimeType;
    private final byte[] payload;
    private final boolean isGzipped;
    private final long timestamp;  // time when data was fetched from server and saved to cache

    public Binary(final String mime, final byte[] buf, final boolean gzipped, final long timestamp) {
        mimeType = mime;
        // The array is stored without copying, so changes made by the caller show through
        // getPayload.
        payload = buf;
        this.isGzipped = gzipped;
        this.timestamp = timestamp;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Returns the stored bytes as they are, still compressed when isGzipped is true.
     */
    public byte[] getPayload() {
        return payload;
    }

    /**
     * Each call builds a new stream starting at byte 0, so the payload can be read more than once.
     */
    public InputStream getPayloadStream() {
        InputStream is = new ByteArrayInputStream(payload);
        if (isGzipped) {
            try {
                is = new GZIPInputStream(is);
            } catch (IOException e) {
                throw new RuntimeException("Error reading byte array input stream!", e);
            }
        }
        return is;
    }

    public boolean isGzipped() {
        return isGzipped;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
