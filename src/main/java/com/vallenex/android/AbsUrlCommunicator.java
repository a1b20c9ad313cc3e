/*
 * Sends GET, POST, PUT and DELETE requests over HttpURLConnection and wraps each result in an
 * HttpResponse holding the status code, body stream and live connection. Every request first looks
 * up a per host:port SSLPolicy. The policy can swap port 4446 for 4447 and can pick a socket
 * factory that trusts a bundled certificate. When a request fails, shouldRetry lets the policy
 * advance to the next trust option, after which the request method calls itself again. Failures
 * and status codes of 300 or above go to the Loggly client. A process-wide CompositeCookieManager
 * keeps HTTPS and non-HTTPS cookies apart.
 */
package com.vallenex.android;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.cachers.ImageCacher;
import com.vallenex.android.interfaces.Communicator;
import com.vallenex.android.third_party.loggly.LogglyClient;
import com.vallenex.android.third_party.loggly.LogglyModel;
import com.vallenex.android.utils.ItvLog;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class AbsUrlCommunicator implements Communicator {
    private static final String TAG = "AbsUrlCommunicator";

    /**
     * Chained redirects a request will follow. GET and POST stop following once numOfRedirects
     * reaches 5 and then return the last 3xx response as is.
     */
    private static final int MAX_REDIRECT_COUNT = 5;
    /**
     * Used for both the connect and read timeouts. It is applied in setupConnection, so a change
     * affects only connections opened afterwards.
     */
    protected int mTimeout = DEFAULT_TIMEOUT;

    /**
     * Because this is false, a direct call never retries on EOFException. Only a followed redirect
     * starts with EOF retry allowed, and that retry is itself made with retry turned off, so it
     * happens at most once.
     */
    private static final boolean RETRY_ON_EOF = false;
    /**
     * Decides whether FIDDLER is the last step of the certificate fallback chain. It is static and
     * shared by all instances, and every constructor call sets it back to false.
     */
    private static boolean FIDDLER_CERTIFICATE_ENABLED;
    protected static final String FIDDLER_CERTIFICATE_PATH = "/data/local/tmp/minerva10.pem";
    private final int mOldCertRes;
    private final Context mContext;

    private final PermissiveHostnameVerifier verifier = new PermissiveHostnameVerifier();
    /**
     * One cached factory for the whole instance. It is built from the policy of whichever request
     * needs it first and is set back to null whenever any policy moves to RETRY or RESET.
     */
    private SSLSocketFactory socketFactory;
    /**
     * Keyed by getKey ("host:port"). One SSLPolicy object can sit under both its 4446 key and its
     * 4447 key, so both ports share the same fallback state.
     */
    private final Map<String, SSLPolicy> sslPolicyMap = new ConcurrentHashMap<>(2);
    private String minervaComponent;

    /**
     * Static, so the first instance to be built installs it as the JVM-wide default CookieHandler.
     * Later instances reuse it, along with the Context of that first instance.
     */
    static CompositeCookieManager COOKIE_MANAGER;

    protected AbsUrlCommunicator(Context context, int oldCertRes, String minervaComponent) {
        super();

        // The null check keeps a second communicator from replacing the cookie store and dropping
        // the cookies already collected.
        if (COOKIE_MANAGER == null) {
            COOKIE_MANAGER = new CompositeCookieManager(context);
            CookieManager.setDefault(COOKIE_MANAGER);
        }

        FIDDLER_CERTIFICATE_ENABLED = false;

        mOldCertRes = oldCertRes;
        mContext = context;
        this.minervaComponent = minervaComponent;

    }
    public Context getContext() {
        return mContext;
    }

    /**
     * Gzip is allowed by default. The cls value only decides whether Loggly reporting is skipped.
     */
    @Override
    public final HttpResponse get(URL url, Map<String, String> header, String cls) throws IOException {
        return get(url, header, cls, true);
    }
    
    /**
     * Passing false for allowGzip sends "Accept-Encoding: identity". A caller header with the same
     * name still overrides it, because setHeaders runs later.
     */
    public final HttpResponse get(URL url, Map<String, String> header, String cls, boolean allowGzip) throws IOException {
        return tryGet(url, header, cls, RETRY_ON_EOF, allowGzip, 0);
    }

    @Override
    public final HttpResponse post(URL url, Map<String, String> headers, String entity) throws IOException {
        return tryPost(url, headers, entity, RETRY_ON_EOF, 0);
    }

    /**
     * Unlike GET and POST, PUT and DELETE follow no redirects, so any 3xx comes back to the caller
     * as it is.
     */
    @Override
    public final HttpResponse put(URL url, Map<String, String> headers, String entity) throws IOException {
        return tryPut(url, headers, entity, RETRY_ON_EOF);
    }

    @Override
    public HttpResponse delete(URL url, Map<String, String> headers) throws IOException {
        return tryDelete(url, headers, RETRY_ON_EOF);
    }

    @Override
    public void setConnectionTimeout(int timeout) {
        mTimeout = timeout;
    }

    /**
     * VALID policies keep the platform defaults. Any other policy on an HTTPS connection gets this
     * class's hostname verifier and the cached socket factory.
     */
    private void setupConnection(HttpURLConnection connection, SSLPolicy sslPolicy) {
        connection.setConnectTimeout(mTimeout);
        connection.setReadTimeout(mTimeout);
        if (sslPolicy.certificateType != SSLPolicy.CertificateType.VALID &&
                connection instanceof HttpsURLConnection) {
            HttpsURLConnection cnn = (HttpsURLConnection)connection;
            cnn.setHostnameVerifier(verifier);
            if (FIDDLER_CERTIFICATE_ENABLED) {
                // This installs the same factory as the default for every HttpsURLConnection
                // opened later in the process, not just this one.
                HttpsURLConnection.setDefaultSSLSocketFactory(getSocketFactory(sslPolicy));
            }
            cnn.setSSLSocketFactory(getSocketFactory(sslPolicy));
        }
    }

    /**
     * Lazily creates the factory. The sslPolicy argument matters only when nothing is cached yet,
     * so a factory built for one policy is reused until shouldRetry clears it.
     */
    private SSLSocketFactory getSocketFactory(SSLPolicy sslPolicy) {
        if (socketFactory == null) {
            socketFactory = getSslSocketFactory(mContext, sslPolicy);
        }
        return socketFactory;
    }

    /**
     * Recursive. It calls itself for each followed redirect, with numOfRedirects plus one, and
     * once more when shouldRetry allows it. A retry reuses the same redirect count, and the policy
     * it left behind is what limits further attempts.
     */
    private HttpResponse tryGet(URL url, Map<String, String> headers, String cls, boolean retryOnEof, boolean allowGzip, int numOfRedirects) throws IOException {
        HttpURLConnection connection = null;
        int statusCode = -1;
        InputStream is = null;
        printRequest("GET", url, headers, null);
        // The policy is looked up with the URL as given. The URL is then rewritten, so with the
        // tunnel enabled "h:4446/x" becomes "h:4447/x" before any connection opens.
        SSLPolicy policy = getPolicy(url);
        url = policy.resolve(url);

        try {
            System.currentTimeMillis();
            connection = (HttpURLConnection) url.openConnection();
            setupConnection(connection, policy);
            if (!allowGzip) {
                connection.setRequestProperty("Accept-Encoding", "identity");
            }
            connection.setRequestMethod("GET");
            setHeaders(connection, headers);
            connection.connect();
            statusCode = connection.getResponseCode();
            // Follows 301–399 except 304. A status of exactly 300 is not followed. The redirected
            // request always allows gzip and allows one EOF retry.
            if (statusCode > 300 && statusCode < 400 && statusCode != HttpURLConnection.HTTP_NOT_MODIFIED
                    && numOfRedirects < MAX_REDIRECT_COUNT) {
                String redirect = connection.getHeaderField("Location");
                connection.disconnect();
                ItvLog.d(TAG, "getUrl(): " + url + ", redirected to: "+ redirect + ", numOfRedirects : " + numOfRedirects);
                return tryGet(new URL(redirect), headers, cls, true, true, numOfRedirects + 1);
            }
            // Any failure while fetching the body leaves is null. The caller still receives the
            // status code and connection.
            try {
                is = getStream(statusCode, connection);
            } catch (Exception ignored) {
                // ignored
            }
            // Called only for responses that were not redirected. A 304, or a 3xx left once the
            // redirect limit is reached, still counts as 300 or above and is reported.
            processLogglyError(statusCode, url, cls);
            return new HttpResponse(statusCode, is, connection);
        } catch (IOException beforeStreamCaught) {
            // shouldRetry may change the policy and clear socketFactory even when it answers no.
            // The connection is closed before either a retry or a rethrow.
            boolean retry = shouldRetry(policy, beforeStreamCaught, retryOnEof, url);
            closeConnection(connection);
            if (!retry) {
                processLogglyError(beforeStreamCaught, url, cls);
                throw beforeStreamCaught;
            }
            // Do a retry
            return tryGet(url, headers, cls, false, allowGzip, numOfRedirects);
        }
    }

    /**
     * Follows only 307, where the same method and body are sent again to the new Location. The
     * body is encoded as UTF-8, and a null json throws NullPointerException before any connection
     * is opened.
     */
    private HttpResponse tryPost(URL url, Map<String, String> headers, String json, boolean retryOnEof, int numOfRedirects) throws IOException {
        SSLPolicy policy = getPolicy(url);
        url = policy.resolve(url);
        printRequest("POST", url, headers, json);
        HttpURLConnection connection = null;
        int statusCode = -1;
        InputStream is = null;
        try {
            System.currentTimeMillis();
            connection = (HttpURLConnection) url.openConnection();
            setupConnection(connection, policy);
            connection.setRequestMethod("POST");
            setHeaders(connection, headers);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            OutputStream output = null;
            byte[] jsonBytes = json.getBytes("UTF-8");

            // The fixed length is the UTF-8 byte count, not json.length(). For example, "é" is 1
            // char but 2 bytes, and a mismatch would break the write.
            connection.setFixedLengthStreamingMode(jsonBytes.length);
            connection.setRequestProperty("Connection", "close");
            output = connection.getOutputStream();
            output.write(jsonBytes);
            output.flush();
            statusCode = connection.getResponseCode();
            if (statusCode == 307 && numOfRedirects < MAX_REDIRECT_COUNT) {
                String redirect = connection.getHeaderField("Location");
                connection.disconnect();
                ItvLog.d(TAG, "getUrl(): " + url + ", redirected to: "+ redirect + ", numOfRedirects : " + numOfRedirects);
                return tryPost(new URL(redirect), headers, json, true, numOfRedirects + 1);
            }
            try {
                is = getStream(statusCode, connection);
            } catch (Exception ignored) {
                // ignore
            }
            processLogglyError(statusCode, url, null);
            return new HttpResponse(statusCode, is, connection);
        } catch (IOException beforeStreamCaught) {
            boolean retry = shouldRetry(policy, beforeStreamCaught, retryOnEof, url);
            closeConnection(connection);
            if (retry) {
                return tryPost(url, headers, json, false, numOfRedirects);
            }
            // An IOException whose message contains "authentication" becomes a 401 response with a
            // null stream and null connection, and it is not logged to Loggly.
            String message = beforeStreamCaught.getMessage();
            if (message != null && message.contains("authentication")) {
                return new HttpResponse(HttpURLConnection.HTTP_UNAUTHORIZED, null, null);
            }
            processLogglyError(beforeStreamCaught, url, null);
            throw beforeStreamCaught;
        }
    }

    /**
     * Has the same structure as tryPost but follows no redirects. A retry call does not carry a
     * redirect count.
     */
    private HttpResponse tryPut(URL url, Map<String, String> headers, String json, boolean retryOnEof) throws IOException {
        SSLPolicy policy = getPolicy(url);
        url = policy.resolve(url);
        printRequest("PUT", url, headers, json);

        HttpURLConnection connection = null;
        int statusCode = -1;
        InputStream is = null;
        try {
            System.currentTimeMillis();
            connection = (HttpURLConnection) url.openConnection();
            setupConnection(connection, policy);
            connection.setRequestMethod("PUT");
            setHeaders(connection, headers);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            OutputStream output = null;
            byte[] jsonBytes = json.getBytes("UTF-8");

            connection.setFixedLengthStreamingMode(jsonBytes.length);
            connection.setRequestProperty("Connection", "close");
            output = connection.getOutputStream();
            output.write(jsonBytes);
            output.flush();

            statusCode = connection.getResponseCode();
            try {
                is = getStream(statusCode, connection);
            } catch (Exception ignored) {
                // ignore
            }
            processLogglyError(statusCode, url, null);
            return new HttpResponse(statusCode, is, connection);
        } catch (IOException beforeStreamCaught) {
            boolean retry = shouldRetry(policy, beforeStreamCaught, retryOnEof, url);
            closeConnection(connection);
            if (retry) {
                return tryPut(url, headers, json, false);
            }
            processLogglyError(beforeStreamCaught, url, null);
            throw beforeStreamCaught;
        }
    }

    /**
     * Sends no body, so setDoOutput is never set. The response is read straight from
     * getResponseCode, which opens the connection implicitly.
     */
    private HttpResponse tryDelete(URL url, Map<String, String> headers, boolean retryOnEof) throws IOException {
        SSLPolicy policy = getPolicy(url);
        url = policy.resolve(url);
        printRequest("DELETE", url, headers, null);

        HttpURLConnection connection = null;
        int statusCode = -1;
        InputStream is = null;
        try {
            System.currentTimeMillis();
            connection = (HttpURLConnection) url.openConnection();
            setupConnection(connection, policy);
            connection.setRequestMethod("DELETE");
            setHeaders(connection, headers);
            connection.setDoInput(true);
            connection.setRequestProperty("Connection", "close");

            statusCode = connection.getResponseCode();
            try {
                is = getStream(statusCode, connection);
            } catch (Exception ignored) {
                // Do nothing
            }
            processLogglyError(statusCode, url, null);
            return new HttpResponse(statusCode, is, connection);
        } catch (IOException beforeStreamCaught) {
            boolean retry = shouldRetry(policy, beforeStreamCaught, retryOnEof, url);
            closeConnection(connection);
            if (retry) {
                return tryDelete(url, headers, false);
            }
            processLogglyError(beforeStreamCaught, url, null);
            throw beforeStreamCaught;
        }
    }

    /**
     * Null-tolerant because openConnection may have thrown before connection was assigned.
     */
    private void closeConnection(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Empty or null values are sent as "Unknown", so all three MN headers are always present.
     */
    private void addGeoHeader(HttpURLConnection connection, String key, String value) {
        connection.setRequestProperty(key, TextUtils.isEmpty(value) ? "Unknown" : value);
    }

    private void addGeoHeaders(HttpURLConnection connection) {
        String deviceId = null;
        String customerId = null;
        String regionId = null;

        // Session IDs are used only when an account ID exists. Without one, all three headers fall
        // back to "Unknown", even if a device ID is known.
        SessionDataManager manager = ItvSession.getInstance().getSessionData();
        if (manager != null && manager.getAccountId() != null) {
            deviceId = manager.getDeviceId();
            customerId = manager.getCustomerId();
            regionId = manager.getRegionId();
        }

        addGeoHeader(connection, "MN-DeviceID", deviceId);
        addGeoHeader(connection, "MN-CustomerID", customerId);
        addGeoHeader(connection, "MN-RegionID", regionId);
    }

    /**
     * Caller headers are applied first, then the geo headers. setRequestProperty replaces values,
     * so an MN-* key from the caller is overwritten.
     */
    private void setHeaders(HttpURLConnection connection, Map<String, String> map) {
        if (map != null) {
            for (String key : map.keySet()) {
                connection.setRequestProperty(key, map.get(key));
            }
        }
        addGeoHeaders(connection);
    }

    /**
     * For 200–399 it reads getInputStream and falls back to getErrorStream. For other codes the
     * order is reversed, because HttpURLConnection's getInputStream throws for error statuses.
     */
    private InputStream getStream(int statusCode, HttpURLConnection connection) throws IOException {
        InputStream is = null;
        if (statusCode >= 200 && statusCode < 400) {
            is = connection.getInputStream();
            if (is == null) {
                is = connection.getErrorStream();
            }
        }
        else {
            is = connection.getErrorStream();
            if (is == null) {
                is = connection.getInputStream();
            }
        }
        return is;
    }

    /**
     * Creates and stores a fresh VALID policy the first time a host:port is seen. After that,
     * every request to the same key shares its state.
     */
    private SSLPolicy getPolicy(URL url) {
        String key = SSLPolicy.getKey(url);
        SSLPolicy policy = sslPolicyMap.get(key);
        if (policy == null) {
            policy = new SSLPolicy();
            sslPolicyMap.put(key, policy);
        }
        return policy;
    }

    /**
     * Maps each trust level to a factory. VALID uses the platform default. SELF_SIGNED_NEW uses
     * the xtvfusion10ca raw resource. FIDDLER reads the PEM at FIDDLER_CERTIFICATE_PATH.
     */
    private SSLSocketFactory getSslSocketFactory(Context context, SSLPolicy sslPolicy) {
            switch (sslPolicy.certificateType) {
                case VALID:
                    return HttpsURLConnection.getDefaultSSLSocketFactory();
                case SELF_SIGNED_NEW:
                    return xtvFusionSslSocketFactory(context, R.raw.xtvfusion10ca);
                case SELF_SIGNED_OLD:
                    // Below Android Q, SELF_SIGNED_OLD loads the BKS keystore resource passed to
                    // the constructor. From Q on, it loads the xtvfusion5 certificate resource
                    // instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        return caSslSocketFactory(context, mOldCertRes);
                    } else {
                        return xtvFusionSslSocketFactory(context, R.raw.xtvfusion5);
                    }
            case FIDDLER:
                return xtvFusionSslSocketFactory(context, -1);
            default:
                return HttpsURLConnection.getDefaultSSLSocketFactory();
        }
    }

    /**
     * Loads a BKS keystore from a raw resource and hands it to UrlSslCertificateFactory. Any
     * failure is logged and null is returned.
     */
    private static SSLSocketFactory caSslSocketFactory(Context context, int res) {
        SSLSocketFactory factory = null;
        try {
            KeyStore trusted = KeyStore.getInstance("BKS");
            try (InputStream in = context.getResources().openRawResource(res)) {
                trusted.load(in, "M1nerVa".toCharArray());
                ItvLog.d(TAG, "caSslSocketFactory() alias=" + trusted.aliases().nextElement());
            }
            factory = new UrlSslCertificateFactory(trusted);
        } catch (Exception e) {
            ItvLog.e(TAG, "Can't create socket factory", e);
        }
        return factory;
    }

    /**
     * Builds a TLS context whose trust manager trusts exactly one certificate. A res of -1 means
     * the certificate is read from FIDDLER_CERTIFICATE_PATH instead of from resources. It returns
     * null on any failure.
     */
    private static SSLSocketFactory xtvFusionSslSocketFactory(Context context, int res) {
        try {
            //Trust xtvFusion CA
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca;
            InputStream in;
            if (res != -1) {
                in = context.getResources().openRawResource(res);
            }
            else {
                in = new BufferedInputStream(new FileInputStream(FIDDLER_CERTIFICATE_PATH));
            }
            try {
                ca = cf.generateCertificate(in);
                ItvLog.d(TAG, "xtvFusionSslSocketFactory() ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                in.close();
            }
            // Create a KeyStore containing our trusted CAs
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty keystore in memory. The single certificate is
            // then stored under the alias "ca".
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf;
            tmf = TrustManagerFactory.getInstance(tmfAlgorithm);

            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext context2 = SSLContext.getInstance("TLS");
            context2.init(null, tmf.getTrustManagers(), null);

            return context2.getSocketFactory();
        }
        catch (Exception e) {
            ItvLog.e(TAG, "Can't create socket factory", e);
        }
        return null;
    }

    /**
     * Retries on EOF when the caller allowed it. Otherwise the policy decides. RESET clears the
     * cached factory but still returns false, so the current call fails and the next call starts
     * from VALID.
     */
    private boolean shouldRetry(SSLPolicy policy, IOException e, boolean retryOnEof, URL url) {
        boolean retry = e instanceof EOFException && retryOnEof;
        if (!retry) {
            RetryType retryType = policy.shouldRetry(url, e);
            if (retryType == RetryType.RETRY || retryType == RetryType.RESET) {
                // the policy may now resolve to another port, so store it under that key too
                String key = SSLPolicy.getKey(policy.resolve(url));
                sslPolicyMap.put(key, policy);
                socketFactory = null;
            }
            retry = retryType == RetryType.RETRY;
        }
        return retry;
    }

    private static final class PermissiveHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return true;
        }
    }

    private enum RetryType {
        RETRY, RESET, DO_NOT_RETRY
    }

    /**
     * Mutable trust and port state for one host:port. It moves VALID, then SELF_SIGNED_NEW, then
     * SELF_SIGNED_OLD, then FIDDLER (only when enabled), one step per certificate-related
     * handshake failure.
     */
    private static class SSLPolicy {
        enum CertificateType {
            VALID,
            SELF_SIGNED_NEW,
            SELF_SIGNED_OLD,
            FIDDLER
        }

        CertificateType certificateType;
        boolean useSSLTunnel;

        public SSLPolicy() {
            reset();
        }

        private void reset() {
            certificateType = CertificateType.VALID;
            useSSLTunnel = false;
        }

        /**
         * Certificate failures are handshake failures caused by a CertificateException. They
         * advance certificateType while it is below the maximum. A handshake failure on port 4446
         * caused by an SSLProtocolException turns on the tunnel once.
         */
        public RetryType shouldRetry(URL  url, Exception e) {
            RetryType retryType = RetryType.DO_NOT_RETRY;
            // When FIDDLER is disabled, SELF_SIGNED_OLD is the last step. A failure at that level
            // no longer advances and goes to the reset branch.
            CertificateType maxCertType = FIDDLER_CERTIFICATE_ENABLED ? CertificateType.FIDDLER : CertificateType.SELF_SIGNED_OLD;
            if (certificateType != maxCertType && e instanceof SSLHandshakeException &&
                    e.getCause() instanceof CertificateException) {
                if (certificateType == CertificateType.VALID) {
                    certificateType = CertificateType.SELF_SIGNED_NEW;
                }
                else if (certificateType == CertificateType.SELF_SIGNED_NEW){
                    certificateType = CertificateType.SELF_SIGNED_OLD;
                }
                else if (FIDDLER_CERTIFICATE_ENABLED) {
                    certificateType = CertificateType.FIDDLER;
                }
                retryType = RetryType.RETRY;
            }
            else if (!useSSLTunnel && url.getPort() == 4446 && e instanceof SSLHandshakeException &&
                    e.getCause() instanceof SSLProtocolException) {
                // The tunnel switch also sets certificateType back to VALID, so certificate
                // fallback starts over on port 4447.
                reset();
                useSSLTunnel = true;
                retryType = RetryType.RETRY;
            }
            else if (certificateType == maxCertType) {
                // Any failure while at the maximum type restores the defaults, including
                // useSSLTunnel, and reports RESET so the caller gives up this time. This holds
                // even for failures unrelated to SSL.
                reset();
                retryType = RetryType.RESET;
            }
            return retryType;
        }

        /**
         * Only an explicit port 4446 is rewritten. The protocol, host and getFile() (path plus
         * query) are kept, but any #fragment is dropped. If the URL cannot be built, the original
         * is returned.
         */
        public URL resolve(URL url) {
            if (useSSLTunnel && url.getPort() == 4446) {
                try {
                    url = new URL(url.getProtocol(), url.getHost(), 4447, url.getFile());
                } catch (MalformedURLException e) {
                    ItvLog.w(TAG, "Can't set SSL tunnel port!", e);
                }
            }
            return url;
        }

        /**
         * Produces text like "(certificateType: VALID) (useSSLTunnel: false)".
         */
        public Object getState() {
            return String.format(Locale.ROOT,"(certificateType: %s) (useSSLTunnel: %s)", certificateType, useSSLTunnel);
        }

        public static String getKey(URL url) {
            return String.format(Locale.US,"%s:%d", url.getHost(), url.getPort());
        }
    }

    /**
     * Lets callers see the URL a request would really use. It creates a VALID policy for the key
     * if none exists yet.
     */
    public URL resolve(URL url) {
        return getPolicy(url).resolve(url);
    }

    /**
     * Requests tagged with ImageCacher.TAG are never reported. PUT, POST and DELETE pass null, so
     * they are always checked.
     */
    private void processLogglyError(int errorCode, URL url, String cls) {
        if(ImageCacher.TAG.equals(cls))
            return;

        if (errorCode >= 300) {
            sendLogglyError(errorCode, url, null);
        }
    }

    /**
     * Only SocketTimeoutException, ConnectException and SSLException are reported, with error code
     * 0. Any other IOException is rethrown without a report.
     */
    private void processLogglyError(IOException cause, URL url, String cls) {
        if(ImageCacher.TAG.equals(cls))
            return;

        // ConnectException is checked first. Every SSLException subtype, including handshake
        // failures, is labelled "SSLException", and only timeouts are left as "Timeout".
        if (cause instanceof SocketTimeoutException || cause instanceof ConnectException ||
                cause instanceof SSLException) {
            sendLogglyError(0, url,
                    cause instanceof ConnectException ? "FailedToConnect" :
                    cause instanceof SSLException ? "SSLException" : "Timeout");
        }
    }

    /**
     * Skips the report when there is no Loggly client or when the failing URL is the client's own.
     * Otherwise a failed log upload would trigger another log upload.
     */
    private void sendLogglyError(int errorCode, URL url, String message) {
        LogglyClient logglyClient = ItvSession.getInstance().getLogglyClient();
        //if the failed url belongs to loggly itself, just return.
        if (logglyClient == null || logglyClient.isOwnUrl(url+"")) {
            return;
        }
        // ANALYTICS errors are LOW. PRM errors that PRMManager.isExpectedError accepts are also
        // LOW. All others are HIGH.
        String severity = minervaComponent.equals("ANALYTICS") ? "LOW" : "HIGH";
        if ( minervaComponent.equals("PRM") && PRMManager.isExpectedError(errorCode)){
            severity = "LOW";
        }

        logglyClient.send(LogglyModel.forMinerva(ItvSession.getInstance().getSessionData(), TAG, null, errorCode+"",
                                                minervaComponent, severity, url+"", message));
    }

    private void printRequest(String method, URL url, Map<String, String> headers, String entity) {
    }

    /**
     * Splits cookies between two CookieManagers by URI scheme. Cookies received over "https" are
     * only sent to https URIs, and the same holds for http.
     */
    public static class CompositeCookieManager extends CookieManager {

        private static final String TAG = "CompositeCookieManager";

        private final CookieManager https = new CookieManager();
        private final CookieManager nonHttps = new CookieManager();
        private final Context mContext;

        public CompositeCookieManager(Context context) {
            mContext = context;
        }

        private CookieHandler getStore(URI uri) {
            // A scheme is matched by prefix, so "https" selects the https store and anything else,
            // such as "http", selects the non-HTTPS store.
            return uri.getScheme().startsWith("https") ? https : nonHttps;
        }

        @Override
        public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
            return getStore(uri).get(uri, requestHeaders);
        }

        @Override
        public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException  {
            getStore( uri).put(uri, responseHeaders);
        }

        /**
         * Clears both Java stores and then the WebView cookie store. The flush call writes that
         * cleared state through to persistent storage.
         */
        public void removeAllCookies() {
            https.getCookieStore().removeAll();
            nonHttps.getCookieStore().removeAll();

            ItvLog.d(TAG, "Using clearCookies code for API >=" + Build.VERSION_CODES.LOLLIPOP_MR1);
            android.webkit.CookieManager.getInstance().removeAllCookies(null);
            android.webkit.CookieManager.getInstance().flush();
        }
    }

}
