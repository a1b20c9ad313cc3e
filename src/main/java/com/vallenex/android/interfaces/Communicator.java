/*
 * Declares an HTTP client with GET, POST, PUT and DELETE calls that return an HttpResponse, plus a
 * connection timeout setter and three preset timeout values. HttpResponse wraps the status code,
 * the body stream and the optional HttpURLConnection behind it. Reading the body drains the stream
 * once, caches the bytes and the decoded text, and closes the stream and disconnects, so callers
 * read with readByes or read and then rely on the cached result.
 */
package com.vallenex.android.interfaces;

import com.vallenex.android.utils.ItvLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public interface Communicator {
    /**
     * Presets in milliseconds, the unit setConnectionTimeout takes: 60000 here, 30000 and 10000
     * below.
     */
    int DEFAULT_TIMEOUT = (int)TimeUnit.SECONDS.toMillis(60);
    int MEDIUM_TIMEOUT = (int)TimeUnit.SECONDS.toMillis(30);
    int SHORT_TIMEOUT = (int)TimeUnit.SECONDS.toMillis(10);

    HttpResponse get(URL url, Map<String, String> headers, String body) throws IOException;
    HttpResponse post(URL url, Map<String, String> headers, String body) throws IOException;
    HttpResponse put(URL url, Map<String, String> headers, String body) throws IOException;
    HttpResponse delete(URL url, Map<String, String> headers) throws IOException;

    void setConnectionTimeout(int millis);

    class HttpResponse implements Closeable{

        public final int code;
        public final InputStream stream;
        private final String contentEncoding;
        private final String mimeType;
        private final HttpURLConnection connection;
        /**
         * Both caches stay null until the first read or readByes call; toString prints the text
         * cache, so it shows "200 :: null" for a 200 response that was never read.
         */
        private String body = null;
        private URL url;
        private byte[] bodyBytes = null;

        public HttpResponse(int code, InputStream stream, HttpURLConnection connection, String contentEncoding, String mimeType, URL url) {
            this.code = code;
            this.stream = stream;
            this.contentEncoding = contentEncoding;
            this.mimeType = mimeType;
            this.connection = connection;
            this.url = url;
        }

        public HttpResponse(int code, InputStream stream, HttpURLConnection connection) {
            // Takes encoding, content type and URL from the connection; with a null connection all
            // three stay null.
            this(code, stream, connection, connection != null ? connection.getContentEncoding() : null, connection != null ? connection.getContentType() : null, connection != null ? connection.getURL() : null);
        }

        public String read() {
            if(body == null) {
                // Set before decoding so a failed decode leaves an empty body and later calls do
                // not retry.
                body = "";
                try {
                    body = new String(readByes(), "UTF-8");
                    printResponse(body, "" + getConnectionUrl());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return body;
        }

        // Reads the whole body as raw bytes and closes the response afterwards
        public byte[] readByes() {
            if (bodyBytes == null) {
                // A null stream leaves an empty array and skips closing; an IOException mid-read
                // also leaves the empty array, dropping any bytes already read.
                bodyBytes = new byte[0];
                if (stream != null) {
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] body_bytes = new byte[4096];
                        int read = stream.read(body_bytes);
                        while (read != -1) {
                            baos.write(body_bytes, 0, read);
                            read = stream.read(body_bytes);
                        }
                        bodyBytes = baos.toByteArray();
                    } catch (IOException e) {
                        ItvLog.w(getClass().getSimpleName(), e.toString());
                    } finally {
                        try {
                            // Closing here disconnects the connection after every read attempt, so
                            // the stream cannot be read a second time; the cached bytes serve
                            // later calls.
                            close();
                        } catch (IOException e) {
                            ItvLog.w(getClass().getSimpleName(), "closing response failed " + e.toString());
                        }
                    }
                }
            }
            return bodyBytes;
        }

        @SuppressWarnings("UnusedParameters")
        private void printResponse(String response, String url){}


        @Override
        public String toString() {
            return code+" :: "+body;
        }

        @Override
        public final void close() throws IOException {
            IOException exception = null;
            try {
                if(stream != null)
                    stream.close();
            } catch (IOException e) {
                exception = e;
            }
            // Disconnects even when closing the stream failed, then rethrows that first failure.
            if(connection != null){
                connection.disconnect();
            }
            if(exception != null)
                throw exception;
        }

        public String getMimeType() {
            String mimeType = this.mimeType;
            // Falls back to the live connection when no content type was captured at construction.
            if (mimeType == null && this.connection != null) {
                mimeType = connection.getContentType();
            }
            return mimeType;
        }

        public String getContentEncoding() {
            String encoding = this.contentEncoding;
            if (encoding == null && this.connection != null) {
                encoding = connection.getContentEncoding();
            }
            return encoding;
        }

        public boolean isSuccess() {
            // Only 2xx counts; for example 204 is success and 304 is not.
            return code >= 200 && code < 300;
        }

        public String getHeaderField(String field) {
            // Returns null, not an exception, when the response has no connection.
            return connection != null ? connection.getHeaderField(field) : null;
        }

        public Map<String, List<String>> getHeaderFields() {
            return connection != null ? connection.getHeaderFields() : null;
        }

        public URL getConnectionUrl() {
            URL connectionUrl = this.url;
            if (connectionUrl == null && connection != null ) {
                connectionUrl = connection.getURL();
            }
            return connectionUrl;
        }
    }
}
