// Stand-in for the operator's backoffice (Edge REST API, M11 platform config and operations, sign-in page, HLS streams): a small HTTP server on 127.0.0.1 serving the catalogue in catalogue.json.
package com.vallenex.backoffice.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One server answers both backends: the Edge REST API under /api (API level below 8) and, for the
 * M11 SDK, /sdkConfig plus one POST operation per collection under /m11/&lt;namespace&gt;/&lt;name&gt;
 * (the config is REST only, no socket service). The API level it reports is a start option.
 * Sessions, per-account favourites, bookmarks, PINs and recordings live in memory. A title of the
 * subscription is granted; rentals and PPV are answered unpaid, and only {@link #setPaid(String)}, a
 * test's own call, makes one paid. Sign-in
 * (/oauth/login) is a plain page that redirects to the app with a token for a known user.
 */
public class BackofficeStub implements Closeable {

    private static final long MINUTE = TimeUnit.MINUTES.toMillis(1);
    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    private static final String SCHEDULE = "TV_SCHEDULE";
    private static final String[] M11_COLLECTIONS = {
            "client.device", "edge.session", "edge.searchContent", "edge-cache.getPage", "epg.channels",
            "config-ui.vod", "config-ui.series", "config-ui.channels", "config-ui.search", "config-ui.favorites", "config-ui.smart_highlights",
            "recordings.allRecordings", "recordings.singleRecordings", "recordings.seasonRecordings", "recordings.allSchedules",
            "analytics.ingest", "analytics.getUUID", "mscs.list", "mscs.write", "mscs.read", "mscs.unregister",
            "rs.listSchedules", "rs.findSchedule", "rs.getQuota", "rs.status", "rs.deleteSchedule", "rs.stopRecording",
            "rs.editTask", "rs.protectRecording", "rs.scheduleSeriesRecording", "rs.scheduleSingleRecording",
            "rs.deleteRecording", "rs.listRecordings", "rs.listTasks"};
    private static final String[] PRM_OPERATIONS = {"registerInfo", "contentSource", "recordingSource", "contentSourceError",
            "recordingSourceError", "pcaBridge", "concurrencyCheck", "accessError", "drmProxyError"};

    private final HttpServer server;
    private final int apiLevel;
    private final JSONObject catalogue;
    private final Map<String, JSONObject> items = new LinkedHashMap<>();
    private final Map<String, Login> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> signInTokens = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final Map<String, Set<String>> favourites = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Integer>> bookmarks = new ConcurrentHashMap<>();
    private final Map<String, Map<String, JSONObject>> recordings = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();
    /** The customer user each device has signed in as; kept when its sessions end (expiry ends sessions, not the device's registration). */
    private final Map<String, String> customerDevices = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> inboxes = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> analyticsEvents = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> paid = Collections.synchronizedSet(new LinkedHashSet<>());
    /** GetBoughtPPV rows: channel number|air time (s)|duration|rent id|transaction id|played|share|content. */
    private final List<String> boughtPpv = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger tokenCount = new AtomicInteger();

    /** A signed-in device: the user, the account it chose, its bearer token and its device id (from the uuid it sends). */
    private static final class Login {
        final String user;
        final String token;
        final String deviceId;
        String accountId;
        JSONObject device;

        Login(String user, String accountId, String uuid) {
            this.user = user;
            this.accountId = accountId;
            this.token = UUID.randomUUID().toString();
            this.deviceId = "dev-" + (uuid.isEmpty() ? token : uuid);
        }
    }

    /** An answer with an HTTP status other than 200 (the AI stand-in answers with it too). */
    static final class Answer extends Exception {
        final int status;

        Answer(int status, String body) {
            super(body);
            this.status = status;
        }
    }

    private BackofficeStub(int port, int apiLevel) throws IOException, JSONException {
        this.apiLevel = apiLevel;
        catalogue = readCatalogue();
        indexCatalogue();
        server = serve(port, Executors.newFixedThreadPool(4), this::handle);
    }

    /** catalogue.json, which the stand-ins answer from. */
    static JSONObject readCatalogue() throws IOException, JSONException {
        try (InputStream in = BackofficeStub.class.getResourceAsStream("catalogue.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A server started on 127.0.0.1 (port 0 takes a free one) that hands each request to handler, on executor (null: its own thread). */
    static HttpServer serve(int port, java.util.concurrent.Executor executor, com.sun.net.httpserver.HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        // as HTTP/1.1 servers do, a request's "Connection: close" is answered with it: the client then never sends its next request on a connection being closed
        server.createContext("/", exchange -> {
            if ("close".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Connection"))) exchange.getResponseHeaders().add("Connection", "close");
            handler.handle(exchange);
        });
        server.start();
        return server;
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static BackofficeStub start(int port, int apiLevel) throws IOException {
        try {
            return new BackofficeStub(port, apiLevel);
        } catch (JSONException e) {
            throw new IOException("Broken catalogue", e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address the app is told: http://127.0.0.1:&lt;port&gt;. */
    public String getAddress() {
        return "http://127.0.0.1:" + getPort();
    }

    /** "METHOD /path" of every request served so far, oldest first; tests read which operation the app chose. */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    /** The analytics events the app has sent (ingest), oldest first, as it sent them. */
    public List<JSONObject> getAnalyticsEvents() {
        return new ArrayList<>(analyticsEvents);
    }

    /** Makes one purchase succeed; only a test calls this, nothing on the wire can. */
    public void setPaid(String contentId) {
        paid.add(contentId);
    }

    /** Ends every signed-in session, as the backoffice does when they expire; a test's own call. */
    public void endSessions() {
        sessions.clear();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** java ... BackofficeStub [--port N] [--api-level N] */
    public static void main(String[] args) throws IOException {
        int port = 8080;
        int level = 4;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--port".equals(args[i])) port = Integer.parseInt(args[i + 1]);
            else if ("--api-level".equals(args[i])) level = Integer.parseInt(args[i + 1]);
            else throw new IllegalArgumentException("Unknown option " + args[i]);
        }
        BackofficeStub stub = start(port, level);
        System.out.println("Backoffice stand-in on " + stub.getAddress() + " (API level " + level + "), user demo/demo");
    }

    // ------------------------------------------------------------------ catalogue

    private void indexCatalogue() throws JSONException {
        JSONArray vod = catalogue.getJSONArray("vod");
        for (int i = 0; i < vod.length(); i++) {
            JSONObject asset = vod.getJSONObject(i);
            // the titles of the Downloadable filter (1201) may be downloaded
            items.put(asset.getString("id"), describe(asset, "ASSET").put("downloadAllowed", asset.optString("filterIds").contains("\"1201\"")));
        }
        JSONArray series = catalogue.getJSONArray("series");
        for (int i = 0; i < series.length(); i++) {
            JSONObject show = series.getJSONObject(i);
            JSONObject seriesItem = describe(show, "VOD_SERIES");
            seriesItem.remove("seasons");
            seriesItem.put("children", "/api/content/list/seasons/" + show.getString("id"));
            items.put(show.getString("id"), seriesItem);
            JSONArray seasons = show.getJSONArray("seasons");
            for (int s = 0; s < seasons.length(); s++) {
                JSONObject season = seasons.getJSONObject(s);
                JSONObject seasonItem = describe(season, "VOD_SEASON");
                seasonItem.remove("episodes");
                seasonItem.put("title", show.getString("title") + " " + season.getInt("number"));
                seasonItem.put("seasonNumber", season.getInt("number"));
                seasonItem.put("seriesURI", seriesItem.getString("uri"));
                seasonItem.put("children", "/api/content/list/episodes/" + season.getString("id"));
                items.put(season.getString("id"), seasonItem);
                JSONArray episodes = season.getJSONArray("episodes");
                for (int e = 0; e < episodes.length(); e++) {
                    JSONObject episode = describe(episodes.getJSONObject(e), "ASSET");
                    episode.put("episodeTitle", episode.getString("title"));
                    episode.put("episodeNumber", episode.getInt("number"));
                    episode.put("seasonNumber", season.getInt("number"));
                    episode.put("seriesTitle", show.getString("title"));
                    episode.put("seriesURI", seriesItem.getString("uri"));
                    episode.put("seasonURI", seasonItem.getString("uri"));
                    episode.put("subscribed", true);
                    items.put(episode.getString("id"), episode);
                }
            }
        }
        JSONArray channels = allChannels();
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = describe(channels.getJSONObject(i), "TV_CHANNEL");
            channel.remove("schedule");
            channel.put("channelRules", new JSONObject().put("catchupTv", true).put("networkRecordable", true));
            items.put(channel.getString("id"), channel);
        }
        JSONArray list = catalogue.getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            accounts.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        }
    }

    private static JSONObject describe(JSONObject source, String type) throws JSONException {
        JSONObject item = new JSONObject(source.toString());
        String id = source.getString("id");
        item.put("contentId", id).put("resourceId", id).put("contentType", type).put("thumbnail", id)
                .put("uri", "/api/content/item/" + type + "/" + id);
        return item;
    }

    /** Programmes of a channel that overlap [from, to): its schedule repeats from each UTC midnight. */
    private List<JSONObject> programmes(String channelId, long from, long to) throws JSONException {
        JSONObject channel = findChannel(channelId);
        JSONArray schedule = channel.getJSONArray("schedule");
        List<JSONObject> result = new ArrayList<>();
        long start = from - Math.floorMod(from, DAY);
        for (int i = 0; start < to; i = (i + 1) % schedule.length()) {
            long end = start + schedule.getJSONObject(i).getInt("minutes") * MINUTE;
            if (end > from) {
                JSONObject programme = programme(channel, schedule.getJSONObject(i).getString("title"), start, end);
                // an episode of a series (showType SE, SS or SM) as the app reads it: episodic, with its season's uri
                if (schedule.getJSONObject(i).has("showType")) programme.put("showType", schedule.getJSONObject(i).getString("showType"))
                        .put("episodic", true).put("seasonUri", "/api/content/item/season/" + programme.getString("seriesId"));
                result.add(programme);
            }
            start = end;
        }
        return result;
    }

    private JSONObject programme(JSONObject channel, String title, long start, long end) throws JSONException {
        String id = channel.getString("id") + "-" + start;
        return new JSONObject().put("contentId", id).put("programId", id).put("title", title)
                .put("contentType", SCHEDULE).put("uri", "/api/content/item/" + SCHEDULE + "/" + id)
                .put("channelId", channel.getString("id")).put("startDateTime", start).put("endDateTime", end)
                .put("duration", (end - start) / 1000).put("catchupTv", end < System.currentTimeMillis())
                .put("catchupTvExpire", catalogue.getInt("reverseEpgDays") * DAY / 1000) // seconds from its start: the reverse EPG window
                .put("restartTV", true).put("ndvrAllowed", true).put("thumbnail", channel.getString("id")).putOpt("price", channel.opt("price"))
                .put("seriesId", channel.getString("id") + "-" + title.toLowerCase(Locale.ROOT).replace(' ', '-'));
    }

    /**
     * A programme's details' sources, as the app's mappers read them ({source: [{type, content: [programmes]}]}): the airings of its series
     * in the EPG window, by when they air (CATCHUP_TV ended, LIVE_TV running, FUTURE_LIVE_TV to come), itself among them.
     */
    private JSONObject airings(JSONObject programme, Login login) throws JSONException {
        long now = System.currentTimeMillis();
        long from = now - catalogue.getInt("reverseEpgDays") * DAY;
        Map<String, JSONArray> byType = new LinkedHashMap<>();
        for (JSONObject p : programmes(programme.getString("channelId"), from, now + catalogue.getInt("futureEpgDays") * DAY)) {
            if (!p.getString("seriesId").equals(programme.getString("seriesId")) || p.getLong("startDateTime") < from) continue;
            String type = p.getBoolean("catchupTv") ? "CATCHUP_TV" : p.getLong("startDateTime") <= now ? "LIVE_TV" : "FUTURE_LIVE_TV";
            byType.computeIfAbsent(type, t -> new JSONArray()).put(rate(p, login));
        }
        JSONArray sources = new JSONArray();
        for (Map.Entry<String, JSONArray> source : byType.entrySet()) {
            sources.put(new JSONObject().put("type", source.getKey()).put("content", source.getValue()));
        }
        return new JSONObject().put("source", sources);
    }

    /** The lineup's channels, then the PPV channels (catalogue's ppvChannels). */
    private JSONArray allChannels() throws JSONException {
        JSONArray all = new JSONArray(catalogue.getJSONArray("channels").toString());
        JSONArray ppv = catalogue.getJSONArray("ppvChannels");
        for (int i = 0; i < ppv.length(); i++) all.put(ppv.getJSONObject(i));
        return all;
    }

    private JSONObject findChannel(String channelId) throws JSONException {
        JSONArray channels = allChannels();
        for (int i = 0; i < channels.length(); i++) {
            if (channels.getJSONObject(i).getString("id").equals(channelId)) return channels.getJSONObject(i);
        }
        throw new JSONException("No channel " + channelId);
    }

    /** An item as the signed-in account sees it: favourite flag, bookmark, purchase and stream. */
    private JSONObject item(String id, Login login, String base) throws JSONException, Answer {
        JSONObject item;
        int dash = id.lastIndexOf('-');
        if (dash > 0 && items.get(id) == null) {
            long start = Long.parseLong(id.substring(dash + 1));
            item = null;
            for (JSONObject p : programmes(id.substring(0, dash), start, start + 1)) {
                if (p.getString("contentId").equals(id)) item = p;
            }
            if (item == null) throw new Answer(404, error(404, "No programme " + id));
            item.put("sources", airings(item, login));
        } else if (items.get(id) != null) {
            item = new JSONObject(items.get(id).toString());
        } else {
            throw new Answer(404, error(404, "No item " + id));
        }
        String accountId = login.accountId;
        item.put("isFavorite", favouritesOf(accountId).contains(id));
        Integer position = bookmarksOf(accountId).get(item.getString("uri"));
        if (position != null) item.put("bookmarkPosition", position);
        if (paid.contains(id)) {
            item.put("resource", new JSONObject().put("rentId", "rent-" + id)
                    .put("dueDate", System.currentTimeMillis() + 48 * 60 * MINUTE));
        }
        // The stream as the RESP_MAPPER tables read it: playbackResources.resource[]; a rental has its url only once paid
        JSONObject stream = new JSONObject().put("protocol", "HLS").put("encryption", "None");
        if (!isRental(id) || paid.contains(id)) stream.put("url", base + "/hls/" + id + ".m3u8");
        item.put("protocol", "HLS").put("playbackResources", new JSONObject().put("resource", new JSONArray().put(stream)));
        return rate(item, login);
    }

    /**
     * parentalLevel as the app reads it: the title's rating (a programme has its channel's) on the catalogue's scales,
     * restricted when above the account's limit (parentalData movieRatingId / tvRatingId).
     */
    private JSONObject rate(JSONObject item, Login login) throws JSONException {
        String rating = item.has("channelId") ? findChannel(item.getString("channelId")).optString("rating") : item.optString("rating");
        JSONObject limits = accounts.getOrDefault(login.accountId, catalogue.getJSONObject("anonymous").getJSONObject("account"))
                .getJSONObject("parentalData");
        for (String type : new String[]{"MOVIE", "TV"}) {
            JSONArray scale = catalogue.getJSONObject("ratings").getJSONArray(type);
            int allowed = -1;
            for (int i = 0; i < scale.length(); i++) {
                if (scale.getString(i).equals(limits.optString(type.equals("MOVIE") ? "movieRatingId" : "tvRatingId"))) allowed = i;
            }
            for (int i = 0; i < scale.length(); i++) {
                if (scale.getString(i).equals(rating)) {
                    item.put("parentalLevel", new JSONObject().put("rating", rating).put("ratingType", type).put("ratingId", i)
                            .put("restricted", i > allowed));
                }
            }
        }
        return item;
    }

    /** A title outside the subscription (subscribed false) that the account must rent. */
    private boolean isRental(String id) {
        JSONObject item = items.get(id);
        return item != null && !item.optBoolean("subscribed", true);
    }

    /** A PPV channel (catalogue's ppvChannels) or one of its events (&lt;channel&gt;-&lt;start&gt;): paid only through setPaid. */
    private boolean isPpv(String id) throws JSONException {
        JSONArray channels = catalogue.getJSONArray("ppvChannels");
        for (int i = 0; i < channels.length(); i++) {
            String channel = channels.getJSONObject(i).getString("id");
            if (id.equals(channel) || id.startsWith(channel + "-")) return true;
        }
        return false;
    }

    /** The id whose purchase grants playback: a PPV channel plays while its running event (&lt;channel&gt;-&lt;slot start&gt;) is paid; any other id is its own. */
    private String runningEvent(String id) throws JSONException {
        if (!isPpv(id) || id.contains("-")) return id;
        long now = System.currentTimeMillis();
        return programmes(id, now, now + 1).get(0).getString("contentId");
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json";
        byte[] out;
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            requests.add(exchange.getRequestMethod() + " " + path);
            Map<String, String> query = query(uri.getRawQuery());
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/hls/")) {
                String id = path.substring(5).replace(".m3u8", "");
                if (path.endsWith(".m3u8") && (isRental(id) || isPpv(id))) purchase(runningEvent(id)); // unpaid: 402
                type = "application/x-mpegURL";
                out = hls(path.substring(5), base).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/images/")) {
                type = "image/png";
                out = PNG;
            } else if (path.equals("/oauth/login")) {
                String target = signIn(query);
                exchange.getResponseHeaders().add("Location", target);
                type = "text/html";
                status = 302;
                out = ("<html><body><a href=\"" + target + "\">Continue</a></body></html>").getBytes(StandardCharsets.UTF_8);
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Object result = route(exchange.getRequestMethod(), path, query, body.isEmpty() ? new JSONObject()
                        : new JSONObject(body), exchange.getRequestHeaders().getFirst("Authorization"), base);
                out = String.valueOf(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Answer answer) {
            status = answer.status;
            out = answer.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | RuntimeException e) {
            status = 400;
            out = error(400, String.valueOf(e.getMessage())).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(String method, String path, Map<String, String> query, JSONObject body, String auth, String base)
            throws JSONException, Answer {
        String[] p = path.substring(1).split("/");
        if (path.equals("/api/version")) return new JSONObject().put("apiLevel", apiLevel);
        if (path.equals("/sdkConfig")) return sdkConfig(base);
        if (path.equals("/api/operators")) return operator(query.get("operator"), base);
        if (path.equals("/api/login") || path.equals("/m11/auth/login")) return login(data(body), base);
        Login login = authorize(auth);
        if (p[0].equals("m11") && p.length == 3) return m11(p[1], p[2], data(body), login, base);
        switch (p.length > 1 ? p[1] : "") {
            case "session":
                return sessionJson(login, base);
            case "customer":
                return customer(login);
            case "accounts":
                return accounts(method, p.length > 2 ? p[2] : null, query, body, login);
            case "device":
                return new JSONObject().put("vuid", "vuid-" + login.user);
            case "settings":
                return p[2].equals("videoQuality") ? catalogue.getJSONArray("videoQuality") : new JSONObject();
            case "apps":
                return new JSONArray();
            case "navigation":
                return catalogue.getJSONObject("navigation");
            case "pages":
                return p.length > 2 ? page(p[2]) : new JSONObject().put("pages", catalogue.getJSONArray("pages"));
            case "stripes":
                return stripe(p[2]);
            case "content":
                return content(p, query, login, base);
            case "epg":
                List<JSONObject> schedule = programmes(p[2], Long.parseLong(query.get("from")), Long.parseLong(query.get("to")));
                for (JSONObject programme : schedule) rate(programme, login);
                return list(schedule, query);
            case "favorites":
                return favourites(method, p, query, login, base);
            case "bookmarks":
                return bookmark(method, p, body, login);
            case "ppv":
                if (p[2].equals("cancel")) {
                    boughtPpv.removeIf(row -> row.split("\\|")[3].equals(body.optString("rentId")));
                    return new JSONObject().put("cancelled", true);
                }
                JSONObject bought = purchase(body.optString("uri", body.optString("contentId")), login);
                if (body.has("airDatetime")) bought.put("ppvPurchase", buyPpv(body));
                return bought;
            case "purchases":
                return purchase(body.optString("uri", body.optString("contentId")), login);
            case "tracking":
                return new JSONObject().put("playbackSession", new JSONObject().put("allowed", true));
            case "asq":
                return asq(p[2]);
            case "highlights":
                return highlights(p[2], base);
            case "recordings":
                for (JSONObject recording : recordingItems(login, base, null)) {
                    long start = recording.getLong("startDateTime");
                    // its details: the programme recorded, as contents.content[]
                    if (recording.getString("id").equals(p[2])) return recording.put("contents", new JSONObject()
                            .put("content", new JSONArray(programmes(recording.getString("channelId"), start, start + 1))));
                }
                throw new Answer(404, error(404, "No recording " + p[2]));
            default:
                throw new Answer(404, error(404, "No such path " + path));
        }
    }

    private static JSONObject data(JSONObject body) {
        JSONObject data = body.optJSONObject("data");
        return data != null ? data : body;
    }

    // ------------------------------------------------------------------ sign-in, session, customer, accounts

    /** Checks user and password (or a token from the sign-in page) and opens a session. */
    private JSONObject login(JSONObject credentials, String base) throws JSONException, Answer {
        String user = credentials.optString("username");
        String password = credentials.optString("password");
        String viaSignIn = signInTokens.get(user);
        String accountId = credentials.optString("accountId", "");
        String onDevice = userOnDevice(credentials);
        if (viaSignIn != null) {
            user = viaSignIn;
        } else if ("ACCOUNT_ID".equals(credentials.optString("type")) && accounts.containsKey(user) && password.isEmpty() && onDevice != null) {
            accountId = user; // a profile (its account id) signed in from a device its customer has signed in on
            user = onDevice;
        } else if (!(user + password).isEmpty() && !password.equals(passwordOf(user))) { // blank: the anonymous (browse) login
            throw new Answer(401, error(401, "Login failed"));
        }
        String guest = catalogue.getJSONObject("anonymous").getJSONObject("account").getString("id");
        JSONObject device = credentials.optJSONObject("deviceInfo") != null ? credentials.getJSONObject("deviceInfo").optJSONObject("device") : null;
        Login login = new Login(user, user.isEmpty() ? guest : accounts.containsKey(accountId) ? accountId
                : catalogue.getJSONObject("customer").getString("mainAccountId"), device != null ? device.optString("uuid") : "");
        sessions.put(login.token, login);
        if (!login.user.isEmpty()) customerDevices.put(login.deviceId, login.user);
        register(login.deviceId, login.device = new JSONObject().put("deviceId", login.deviceId)
                .put("deviceType", credentials.optString("deviceType", "ANDROID_PHONE")).put("deviceName", credentials.optString("device")));
        return sessionJson(login, base);
    }

    /** The customer user that the device sending these credentials (deviceInfo's device uuid) has signed in as, or null. */
    private String userOnDevice(JSONObject credentials) {
        JSONObject info = credentials.optJSONObject("deviceInfo");
        String uuid = info != null && info.optJSONObject("device") != null ? info.optJSONObject("device").optString("uuid") : "";
        return uuid.isEmpty() ? null : customerDevices.get("dev-" + uuid);
    }

    private String passwordOf(String user) throws JSONException {
        JSONArray users = catalogue.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("username").equals(user)) return users.getJSONObject(i).getString("password");
        }
        return null;
    }

    private Login authorize(String header) throws Answer {
        String token = header == null ? "" : header.replaceFirst("^Bearer ", "");
        Login login = sessions.get(token);
        if (login == null) throw new Answer(401, error(401, "Token expired"));
        return login;
    }

    private JSONObject sessionJson(Login login, String base) throws JSONException {
        JSONObject providers = new JSONObject();
        for (String name : new String[]{"edge", "imagesvc", "prm", "rs", "mscs", "analytics"}) {
            providers.put(name, new JSONObject().put("name", name).put("auth", "token")
                    .put("baseUrl", base + ("imagesvc".equals(name) ? "/images" : "")).put("parameters", new JSONObject()));
        }
        // analytics: send every <frequency> minutes or at numEvent queued events, signed with privateKey
        providers.getJSONObject("analytics").put("parameters", new JSONObject().put("frequency", 15).put("numEvent", 50)
                .put("privateKey", "stub-analytics-key"));
        return new JSONObject().put("token", login.token).put("purchaseAllowed", !login.user.isEmpty())
                .put("serverData", new JSONObject().put("serverVersion", catalogue.getString("serverVersion"))
                        .put("apiLevel", apiLevel).put("reverseEpg", catalogue.getInt("reverseEpgDays"))
                        .put("futureEpg", catalogue.getInt("futureEpgDays")).put("systemEnabledPPV", true)
                        .put("quotaWarningThreshold", 90).put("playReportTimeInterval", 60))
                .put("providers", providers)
                .put("tokens", new JSONObject().put("session", login.token))
                .put("cacheTokens", new JSONObject().put("imagesCacheTimestamp", "1"))
                .put("deviceInfo", new JSONObject().put("legacyId", login.deviceId).put("vuid", "vuid-" + login.user)
                        .put("deviceName", "Stand-in device"));
    }

    /** The customer with fresh playback tokens, valid for refreshAfter seconds; an anonymous login sees only the browse services. */
    private JSONObject customer(Login login) throws JSONException {
        String stamp = System.currentTimeMillis() + "-" + tokenCount.incrementAndGet();
        JSONObject customer = new JSONObject(catalogue.getJSONObject("customer").toString());
        JSONArray services = customer.getJSONArray("subscribedServices");
        String browse = catalogue.getJSONObject("anonymous").getJSONArray("services").toString();
        for (int i = services.length() - 1; i >= 0 && login.user.isEmpty(); i--) {
            if (!browse.contains("\"" + services.getJSONObject(i).getString("name") + "\"")) services.remove(i);
        }
        return customer.put("tokens", new JSONObject().put("customer", "c-" + stamp).put("packages", "p-" + stamp).put("services", "s-" + stamp));
    }

    private Object accounts(String method, String id, Map<String, String> query, JSONObject body, Login login)
            throws JSONException, Answer {
        synchronized (accounts) {
            if (id == null && "GET".equals(method)) {
                JSONArray list = new JSONArray();
                if (login.user.isEmpty()) return list.put(listed(catalogue.getJSONObject("anonymous").getJSONObject("account")));
                for (JSONObject account : accounts.values()) list.put(listed(account));
                return list;
            }
            if (id == null && "POST".equals(method)) {
                checkPin(body.optString("masterPin", body.optString("pin")));
                JSONObject account = new JSONObject(body.toString()).put("id", "acc-" + (accounts.size() + 1))
                        .put("accountType", "S").put("isPrimary", false)
                        .put("parentalControlDefault", body.optBoolean("parentalControlDefault"));
                account.put("pin", account.optString("accountPin", account.optString("pin", "0000")));
                accounts.put(account.getString("id"), account);
                resync(login, 5);
                return full(account);
            }
            JSONObject account = accounts.get(id);
            if (account == null) throw new Answer(404, error(404, "No account " + id));
            switch (method) {
                case "GET":
                    return full(account);
                case "PUT":
                    checkPin(body.optString("masterPin"));
                    for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        if (!key.equals("masterPin") && !key.equals("id")) account.put(key, body.get(key));
                    }
                    if (body.has("accountPin")) account.put("pin", body.getString("accountPin"));
                    resync(login, 5);
                    return full(account);
                default:
                    checkPin(query.get("pin"));
                    accounts.remove(id);
                    resync(login, 5);
                    return new JSONObject().put("id", id);
            }
        }
    }

    private void checkPin(String pin) throws Answer, JSONException {
        String primary = accounts.get(catalogue.getJSONObject("customer").getString("mainAccountId")).getString("pin");
        if (!primary.equals(pin)) throw new Answer(403, error(403, "Wrong PIN"));
    }

    /** An account as the accounts list carries it: name as "login", avatar id as imageUnfocused.URLsuffix, accountLoginRequired as loginRequired. */
    private static JSONObject listed(JSONObject account) throws JSONException {
        return new JSONObject(account.toString()).put("login", account.optString("userName"))
                .put("loginRequired", account.optBoolean("accountLoginRequired"))
                .put("imageUnfocused", new JSONObject().put("URLsuffix", account.optString("imageIdUnfocused")));
    }

    private static JSONObject full(JSONObject account) throws JSONException {
        return new JSONObject(account.toString()).put("accountPin", account.getString("pin")).put("password", account.optString("password"))
                .put("accountLoginRequired", account.optBoolean("accountLoginRequired"));
    }

    /** The sign-in page: known provider, known user, then back to the app's state.web_endPoint with a token. */
    private String signIn(Map<String, String> query) throws Answer {
        try {
            JSONObject state = new JSONObject(query.getOrDefault("state", "{}"));
            String redirect = state.optString("web_endPoint");
            String user = query.get("user");
            if (redirect.isEmpty() || passwordOf(user) == null) throw new Answer(400, "Unknown user or no redirect");
            String token = UUID.randomUUID().toString();
            signInTokens.put(token, user);
            JSONObject credentials = new JSONObject().put("mnEdgeEndPoint", query.get("server"))
                    .put("mnToken", token).put("mnProviderId", query.get("client_id"));
            return redirect + "?token=" + URLEncoder.encode(credentials.toString(), StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new Answer(400, error(400, e.getMessage()));
        }
    }

    private JSONObject operator(String id, String base) throws JSONException, Answer {
        JSONArray operators = catalogue.getJSONArray("operators");
        for (int i = 0; i < operators.length(); i++) {
            JSONObject operator = operators.getJSONObject(i);
            if (!operator.getString("id").equals(id)) continue;
            JSONArray providers = new JSONArray();
            JSONArray list = operator.getJSONArray("providers");
            for (int j = 0; j < list.length(); j++) {
                JSONObject provider = new JSONObject(list.getJSONObject(j).toString());
                String page = base + "/oauth/login?client_id=" + provider.getString("clientId") + "&user=" + provider.remove("user")
                        + "&server=" + URLEncoder.encode(base, StandardCharsets.UTF_8) + "&state=%7B%7D";
                providers.put(provider.put("loginPageUrl", page));
            }
            return new JSONObject().put("providers", providers);
        }
        throw new Answer(404, error(404, "Operator not configured"));
    }

    // ------------------------------------------------------------------ content

    private Object content(String[] p, Map<String, String> query, Login login, String base) throws JSONException, Answer {
        switch (p[2]) {
            case "root":
                String type = p[3];
                return new JSONObject().put("contentType", type).put("uri", "/api/content/root/" + type).put("title", type)
                        .put("children", "/api/content/list/" + ("LIVE_TV".equals(type) ? "channels" : "vod"))
                        .put("search", "/api/content/search");
            case "item":
                return item(p[4], login, base);
            case "list":
                JSONObject listed = list(listOf(p, query, login, base), query);
                // a series' seasons and a season's episodes name the one to open (suggIdx, one-based)
                return p[3].matches("seasons|episodes") ? listed.put(p[3].equals("seasons") ? "series" : "season", new JSONObject()
                        .put("contentId", p[4]).put("suggIdx", suggested(listed.getJSONArray("content"), login))) : listed;
            case "search":
                return list(search(query, login, base), query);
            case "filter":
                List<JSONObject> found = listOf(new String[]{"api", "content", "list", "vod"}, query, login, base);
                JSONArray groups = catalogue.getJSONArray("vodFilters");
                JSONArray active = new JSONArray();
                List<String> chosen = java.util.Arrays.asList(query.getOrDefault("filters", "").split(","));
                for (int g = 0; g < groups.length(); g++) {
                    JSONArray filters = groups.getJSONObject(g).getJSONArray("vodFilters");
                    for (int f = 0; f < filters.length(); f++) {
                        String id = filters.getJSONObject(f).getString("id");
                        if (!chosen.contains(id)) continue;
                        active.put(filters.getJSONObject(f));
                        found.removeIf(i -> !i.optString("filterIds").contains("\"" + id + "\""));
                    }
                }
                JSONObject page = list(found, query);
                return new JSONObject().put("matchingVods", found.size()).put("filteredVods", page.getJSONArray("content"))
                        .put("activeVodFilters", active).put("availableVodFilters", groups);
            case "bulk":
                List<JSONObject> bulk = new ArrayList<>();
                for (String uri : query.getOrDefault("uris", "").split(",")) {
                    if (!uri.isEmpty()) bulk.add(item(uri.substring(uri.lastIndexOf('/') + 1), login, base));
                }
                return list(bulk, new HashMap<>());
            case "similar":
                List<JSONObject> similar = listOf(new String[]{"api", "content", "list", "vod"}, query, login, base);
                similar.removeIf(i -> i.optString("contentId").equals(p[4]));
                return list(similar, query);
            case "next":
                return next(query.get("uri"), login, base);
            default:
                throw new Answer(404, error(404, "No content " + p[2]));
        }
    }

    /** The items of a named list: vod, series, channels, seasons/&lt;series&gt;, episodes/&lt;season&gt;. */
    private List<JSONObject> listOf(String[] p, Map<String, String> query, Login login, String base) throws JSONException, Answer {
        List<JSONObject> result = new ArrayList<>();
        String name = p[3];
        JSONArray source;
        if (name.equals("vod") || name.equals("series")) {
            for (JSONObject item : items.values()) {
                String type = item.getString("contentType");
                boolean episode = item.has("episodeNumber");
                if ((name.equals("vod") && type.equals("ASSET") && !episode) || type.equals("VOD_SERIES")) {
                    if (name.equals("vod") || type.equals("VOD_SERIES")) result.add(item(item.getString("contentId"), login, base));
                }
            }
        } else if (name.equals("channels")) {
            source = catalogue.getJSONArray("channels");
            for (int i = 0; i < source.length(); i++) result.add(item(source.getJSONObject(i).getString("id"), login, base));
        } else if (name.equals("seasons") || name.equals("episodes")) {
            String parentUri = items.get(p[4]).getString("uri");
            for (JSONObject item : items.values()) {
                if (parentUri.equals(item.optString(name.equals("seasons") ? "seriesURI" : "seasonURI"))
                        && (name.equals("episodes") || item.getString("contentType").equals("VOD_SEASON"))) {
                    result.add(item(item.getString("contentId"), login, base));
                }
            }
        } else if (name.equals("smart_highlights")) {
            for (JSONObject game : games()) result.add(rate(game, login));
        } else {
            throw new Answer(404, error(404, "No list " + name));
        }
        if ("true".equals(query.get("restricted"))) result.removeIf(i -> i.optBoolean("adult"));
        return result;
    }

    /** Titles containing the query, of VOD or of the programmes in the EPG window. */
    private List<JSONObject> search(Map<String, String> query, Login login, String base) throws JSONException, Answer {
        String text = query.getOrDefault("query", "").replace("\"", "").toLowerCase(Locale.ROOT);
        // a search in filters (genres, cast,crew) matches those fields instead of the title
        String[] fields = query.getOrDefault("filters", "title").replace("genres", "genre").split(",");
        List<JSONObject> candidates = new ArrayList<>();
        String type = query.getOrDefault("type", query.getOrDefault("contentType", "VOD"));
        if (type.equals("LIVE_TV") || type.equals("tv_schedule")) {
            long now = System.currentTimeMillis();
            JSONArray channels = catalogue.getJSONArray("channels");
            for (int i = 0; i < channels.length(); i++) {
                candidates.addAll(programmes(channels.getJSONObject(i).getString("id"),
                        now - catalogue.getInt("reverseEpgDays") * DAY, now + catalogue.getInt("futureEpgDays") * DAY));
            }
        } else if (type.equals("customer_recording")) {
            candidates.addAll(recordingItems(login, base, null));
        } else {
            for (JSONObject item : items.values()) {
                if (!item.getString("contentType").matches("TV_CHANNEL|VOD_SEASON")) candidates.add(item(item.getString("contentId"), login, base));
            }
        }
        candidates.removeIf(i -> java.util.Arrays.stream(fields).noneMatch(f -> i.optString(f).toLowerCase(Locale.ROOT).contains(text)));
        return candidates;
    }

    /** Of seasons or episodes, the one to open (one-based): the first holding an episode the account has a bookmark in, else the first. */
    private int suggested(JSONArray listed, Login login) throws JSONException {
        for (int i = 0; i < listed.length(); i++) {
            String uri = listed.getJSONObject(i).getString("uri");
            for (String marked : bookmarksOf(login.accountId).keySet()) {
                JSONObject episode = items.get(marked.substring(marked.lastIndexOf('/') + 1));
                if (marked.equals(uri) || episode != null && uri.equals(episode.optString("seasonURI"))) return i + 1;
            }
        }
        return 1;
    }

    /** The episode after the given one in its series (binge watching). */
    private JSONObject next(String uri, Login login, String base) throws JSONException, Answer {
        boolean found = false;
        for (JSONObject item : items.values()) {
            if (found && item.has("episodeNumber")) return item(item.getString("contentId"), login, base);
            found |= item.optString("uri").equals(uri);
        }
        throw new Answer(404, error(404, "No next episode"));
    }

    /** One page of a list: page and size from the query (all when absent). */
    private static JSONObject list(List<JSONObject> all, Map<String, String> query) throws JSONException {
        int size = Math.max(1, Integer.parseInt(query.getOrDefault("size", String.valueOf(all.size()))));
        int page = Integer.parseInt(query.getOrDefault("page", "0"));
        int from = Math.min(all.size(), page * size);
        return new JSONObject().put("content", new JSONArray(all.subList(from, Math.min(all.size(), from + size))))
                .put("total", all.size()).put("page", page).put("totalPages", (all.size() + size - 1) / size);
    }

    private JSONObject page(String id) throws JSONException, Answer {
        JSONArray pages = catalogue.getJSONArray("pages");
        for (int i = 0; i < pages.length(); i++) {
            if (pages.getJSONObject(i).getString("id").equals(id)) return pages.getJSONObject(i);
        }
        throw new Answer(404, error(404, "No page " + id));
    }

    /** A page slot in the backoffice stripe form: titles per language, a source paged from /api/content/list. */
    private JSONObject stripe(String id) throws JSONException, Answer {
        JSONArray pages = catalogue.getJSONArray("pages");
        for (int i = 0; i < pages.length(); i++) {
            JSONArray slots = pages.getJSONObject(i).getJSONArray("slots");
            for (int j = 0; j < slots.length(); j++) {
                JSONObject fields = slots.getJSONObject(j).getJSONObject("fields");
                if (!slots.getJSONObject(j).getString("id").equals(id)) continue;
                String source = fields.getString("dataSourceType");
                JSONArray titles = new JSONArray();
                for (Iterator<String> keys = fields.getJSONObject("name").keys(); keys.hasNext(); ) {
                    String language = keys.next();
                    titles.put(new JSONObject().put("language", language).put("title", fields.getJSONObject("name").getString(language)));
                }
                return new JSONObject().put("id", id).put("titles", titles).put("stripeType", "default")
                        .put("contentType", source.equals("channels") ? "LiveTV" : "VOD")
                        .put("sourceInfo", new JSONObject().put("sourceType", source).put("uri", "/api/content/list/" + source));
            }
        }
        throw new Answer(404, error(404, "No stripe " + id));
    }

    /** The games of smartHighlights (its channel's programmes of that title) begun in the reverse EPG window, oldest first, with the uri of their highlights. */
    private List<JSONObject> games() throws JSONException {
        JSONObject sport = catalogue.getJSONObject("smartHighlights");
        long now = System.currentTimeMillis();
        List<JSONObject> games = new ArrayList<>();
        for (JSONObject p : programmes(sport.getString("channel"), now - catalogue.getInt("reverseEpgDays") * DAY, now)) {
            if (p.getString("title").equals(sport.getString("game"))) games.add(p.put("uri", "/api/highlights/" + p.getString("contentId")));
        }
        return games;
    }

    /** A game's highlights as ItvSmartHighlightData reads them: a recap clip per period begun, the plays made by now, the players who made them. */
    private JSONObject highlights(String id, String base) throws JSONException, Answer {
        JSONObject sport = catalogue.getJSONObject("smartHighlights");
        for (JSONObject game : games()) {
            if (!game.getString("contentId").equals(id)) continue;
            long played = Math.min(System.currentTimeMillis(), game.getLong("endDateTime")) - game.getLong("startDateTime");
            String stream = base + "/hls/" + id + ".m3u8";
            long period = sport.getInt("periodMinutes") * MINUTE;
            JSONArray recap = new JSONArray();
            for (long at = 0; at < played; at += period) {
                long end = Math.min(played, at + period);
                recap.put(new JSONObject().put("name", at / MINUTE + "'-" + end / MINUTE + "'").put("duration_in_minutes", String.valueOf(end / MINUTE))
                        .put("duration", clock((end - at) / 10_000)).put("stream", stream));
            }
            JSONArray plays = new JSONArray();
            Map<String, Integer> scored = new LinkedHashMap<>();
            JSONArray all = sport.getJSONArray("plays");
            for (int i = 0; i < all.length() && all.getJSONObject(i).getInt("minute") * MINUTE <= played; i++) {
                JSONObject play = all.getJSONObject(i);
                plays.put(new JSONObject().put("name", play.getString("name") + " " + play.getInt("minute") + "'").put("duration", clock(30))
                        .put("stream", stream));
                scored.merge(play.getString("player"), 1, Integer::sum);
            }
            JSONArray players = new JSONArray();
            JSONArray squad = sport.getJSONArray("players");
            for (int i = 0; i < squad.length(); i++) {
                Integer count = scored.get(squad.getJSONObject(i).getString("id"));
                if (count != null) players.put(new JSONObject(squad.getJSONObject(i).toString()).put("duration", clock(30 * count)).put("stream", stream));
            }
            JSONArray teams = new JSONArray();
            for (int i = 0; i < sport.getJSONArray("teams").length(); i++) {
                JSONObject team = sport.getJSONArray("teams").getJSONObject(i);
                teams.put(new JSONObject(team.toString()).put("logo", base + "/images/" + team.getString("id") + "_{$width}"));
            }
            return new JSONObject().put("title", game.getString("title")).put("poster_horizontal", base + "/images/" + id + "_{$width}")
                    .put("sport_watermark", base + "/images/" + sport.getString("channel") + "_{$width}").put("encrypted", false).put("teams", teams)
                    .put("smart_highlights", new JSONObject().put("highlights", new JSONObject().put("name", "Game recap").put("items", recap))
                            .put("plays", new JSONObject().put("name", "Plays").put("items", plays))
                            .put("players", new JSONObject().put("name", "Players").put("items", players)));
        }
        throw new Answer(404, error(404, "No highlights of " + id));
    }

    private static String clock(long seconds) {
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    // ------------------------------------------------------------------ per account

    private Set<String> favouritesOf(String accountId) {
        return favourites.computeIfAbsent(accountId, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    private Map<String, Integer> bookmarksOf(String accountId) {
        return bookmarks.computeIfAbsent(accountId, k -> new ConcurrentHashMap<>());
    }

    private Map<String, JSONObject> recordingsOf(String accountId) {
        return recordings.computeIfAbsent(accountId, k -> new ConcurrentHashMap<>());
    }

    private Object favourites(String method, String[] p, Map<String, String> query, Login login, String base)
            throws JSONException, Answer {
        Set<String> ids = favouritesOf(login.accountId);
        if (p.length > 2 && p[2].equals("labels")) {
            List<JSONObject> content = new ArrayList<>();
            synchronized (ids) {
                for (String id : ids) content.add(item(id, login, base));
            }
            if (p.length > 3) return list(content, query);
            return new JSONArray().put(new JSONObject().put("id", "favorites").put("name", "Favourites")
                    .put("channels", new JSONArray(ids)));
        }
        item(p[2], login, base);
        if ("DELETE".equals(method)) ids.remove(p[2]);
        else ids.add(p[2]);
        resync(login, 901);
        return new JSONObject().put("id", p[2]).put("isFavorite", ids.contains(p[2]));
    }

    private JSONObject bookmark(String method, String[] p, JSONObject body, Login login) throws JSONException {
        Map<String, Integer> marks = bookmarksOf(login.accountId);
        if ("GET".equals(method)) {
            for (Map.Entry<String, Integer> e : marks.entrySet()) {
                if (e.getKey().endsWith("/" + p[2])) return new JSONObject().put("uri", e.getKey()).put("position", e.getValue());
            }
            return new JSONObject().put("position", 0);
        }
        JSONArray list = body.has("bookmarks") ? body.getJSONArray("bookmarks") : new JSONArray().put(body);
        for (int i = 0; i < list.length(); i++) {
            marks.put(list.getJSONObject(i).getString("uri"), list.getJSONObject(i).optInt("position"));
        }
        resync(login, 7);
        return new JSONObject().put("saved", list.length());
    }

    /** A purchase of a signed-in customer's session; an anonymous (browse-only) session buys nothing (403). */
    private JSONObject purchase(String uri, Login login) throws JSONException, Answer {
        if (login.user.isEmpty()) throw new Answer(403, error(403, "Purchases not allowed"));
        return purchase(uri);
    }

    /**
     * Granted for a title of the subscription; rentals, PPV channels and events are unpaid unless a test marked them
     * paid: the billing error the app knows (0001-1201).
     */
    private JSONObject purchase(String uri) throws JSONException, Answer {
        String id = uri.substring(uri.lastIndexOf('/') + 1);
        if (!paid.contains(id) && (isRental(id) || isPpv(id) || !items.containsKey(id))) {
            throw new Answer(402, new JSONObject().put("code", "0001-1201").put("message", "Not paid").toString());
        }
        paid.add(id); // a granted title keeps its rent: its details carry it from now on
        return new JSONObject().put("ppvPurchase", new JSONObject().put("contentId", id).put("rentId", "rent-" + id)
                .put("status", "PAID"));
    }

    /** A paid PPV event joins the bought list; answered as the app's purchase flow reads it. */
    private JSONObject buyPpv(JSONObject body) throws JSONException {
        long rentId = tokenCount.incrementAndGet();
        String content = body.getString("contentId");
        boughtPpv.add(body.optInt("channelNum") + "|" + body.getLong("airDatetime") + "|0|" + rentId + "|" + rentId + "|N|N|" + content);
        return new JSONObject().put("airDatetime", body.getLong("airDatetime")).put("rentId", rentId).put("content", content).put("share", false);
    }

    /** ASQ text: eight header lines (title, version, status, counts), then "index|field|…" a row. */
    private String asq(String id) throws JSONException {
        List<String> rows = new ArrayList<>();
        if (id.equals("GetBoughtPPV")) {
            rows.addAll(boughtPpv);
        } else if (id.equals("GetChannelRecords")) {
            JSONArray channels = catalogue.getJSONArray("ppvChannels");
            for (int i = 0; i < channels.length(); i++) {
                JSONObject channel = channels.getJSONObject(i);
                String[] fields = new String[25];
                java.util.Arrays.fill(fields, "");
                fields[0] = channel.getString("number");
                fields[1] = channel.getString("channelType");
                fields[5] = channel.getString("previewMinutes");
                fields[6] = channel.getString("impulseMinutes");
                fields[7] = channel.getString("previewMode");
                fields[24] = channel.getString("id");
                rows.add(String.join("|", fields));
            }
        } else {
            return "";
        }
        StringBuilder text = new StringBuilder("<" + id + ">\nversion=1\nstatus=pass\nnResults=" + rows.size() + "\nnCol="
                + (rows.isEmpty() ? 0 : rows.get(0).split("\\|").length) + "\nnRow=" + rows.size() + "\nsize=0\ndata");
        for (int i = 0; i < rows.size(); i++) text.append('\n').append(i).append('|').append(rows.get(i));
        return text.toString();
    }

    // ------------------------------------------------------------------ M11

    /** The SDK config: one REST service back to this server, one collection per operation the app asks. */
    private JSONObject sdkConfig(String base) throws JSONException {
        JSONObject operations = new JSONObject();
        JSONArray collections = new JSONArray();
        List<String> names = new ArrayList<>(List.of(M11_COLLECTIONS));
        for (String op : PRM_OPERATIONS) {
            names.add("prm." + op);
            names.add("prm4." + op);
        }
        names.add("auth.login");
        for (String name : names) {
            String ns = name.substring(0, name.indexOf('.'));
            String op = name.substring(name.indexOf('.') + 1);
            String opName = (ns + "_" + op).replace('-', '_');
            operations.put(opName, new JSONObject().put("method", "POST").put("path", "/m11/" + ns + "/" + op)
                    .put("public", name.equals("auth.login"))
                    .put("parameters", new JSONArray().put(new JSONObject().put("name", "data").put("in", "body")
                            .put("$args", new JSONArray()))));
            JSONObject collection = new JSONObject().put("namespace", ns).put("name", op).put("source", "backoffice." + opName)
                    .put("response", new JSONObject().put("path", new JSONArray().put("body")));
            if (name.equals("auth.login")) collection.put("system", true).put("exposed", true);
            collections.put(collection);
        }
        return new JSONObject()
                .put("build", new JSONObject().put("version", catalogue.getString("serverVersion")).put("serverApiLevel", apiLevel)
                        .put("refs", new JSONArray()).put("timestamp", "2026-01-01T00:00:00Z"))
                .put("api", new JSONObject().put("login", "auth.login"))
                .put("session", new JSONObject().put("init", new JSONArray()).put("post-init", new JSONArray()))
                .put("subscriptions", new JSONObject().put("mscs", "mscs.read")).put("transformations", new JSONObject())
                .put("services", new JSONArray().put(new JSONObject().put("name", "backoffice").put("connector", "rest")
                        .put("baseUrl", new JSONObject().put("value", base)).put("operations", operations)))
                .put("collections", collections);
    }

    private Object m11(String ns, String op, JSONObject args, Login login, String base) throws JSONException, Answer {
        Map<String, String> query = new HashMap<>();
        for (Iterator<String> keys = args.keys(); keys.hasNext(); ) {
            String key = keys.next();
            query.put(key, String.valueOf(args.get(key)));
        }
        if (ns.equals("prm") || ns.equals("prm4")) return prm(op, args, base);
        switch (ns + "." + op) {
            case "client.device":
            case "rs.status":
                return new JSONObject();
            case "analytics.ingest":
                JSONArray events = args.getJSONArray("events");
                for (int i = 0; i < events.length(); i++) analyticsEvents.add(events.getJSONObject(i));
                return System.currentTimeMillis() / 1000;
            case "analytics.getUUID":
                // the server time in seconds, as the app reads it (AnalyticsEventFactory.setServerTime)
                return System.currentTimeMillis() / 1000;
            case "mscs.list":
            case "mscs.write":
            case "mscs.read":
            case "mscs.unregister":
                return mscs(op, args, login);
            case "edge.session":
                return sessionJson(login, base);
            case "edge.searchContent":
                return list(search(query, login, base), query);
            case "edge-cache.getPage":
                return page(args.getString("id"));
            case "epg.channels":
                List<JSONObject> lineup = listOf(new String[]{"api", "content", "list", "channels"}, query, login, base);
                List<String> types = List.of(args.optString("channelTypes", "LIVE").split(","));
                lineup.removeIf(c -> !types.contains(c.optString("channelType")));
                // a session with PPV enabled asks for the live_ppv lineup, which has the PPV channels too
                JSONArray ppv = catalogue.getJSONArray("ppvChannels");
                for (int i = 0; "live_ppv".equals(args.optString("contentType")) && i < ppv.length(); i++) {
                    lineup.add(item(ppv.getJSONObject(i).getString("id"), login, base));
                }
                return list(lineup, query).getJSONArray("content");
            default:
                if (ns.equals("rs") || ns.equals("recordings")) return recordings(op, args, query, login, base);
                if (ns.equals("config-ui") && op.equals("favorites")) {
                    return favourites("GET", new String[]{"api", "favorites", "labels", "vod"}, query, login, base);
                }
                if (ns.equals("config-ui")) {
                    return list(op.equals("search") ? search(query, login, base)
                            : listOf(new String[]{"api", "content", "list", op}, query, login, base), query);
                }
                throw new Answer(404, error(404, "No collection " + ns + "." + op));
        }
    }

    // ------------------------------------------------------------------ recordings (remote scheduler)

    /**
     * The account's recordings, computed from the schedules the app made (rs.schedule*): a single schedule has
     * the task of its programme, a series schedule one task for each programme of its series (on its channels)
     * from the time it was made to the end of the EPG. A task not yet begun is scheduled, a begun one is a
     * recording (ongoing, then done); cancelling, stopping, deleting, protecting and switching a task on or off
     * are kept on its schedule. The quota counts the length of every task kept.
     */
    private Object recordings(String op, JSONObject args, Map<String, String> query, Login login, String base)
            throws JSONException, Answer {
        Map<String, JSONObject> schedules = recordingsOf(login.accountId);
        long now = System.currentTimeMillis();
        List<JSONObject> result = new ArrayList<>();
        switch (op) {
            case "scheduleSingleRecording":
            case "scheduleSeriesRecording":
                JSONObject schedule = new JSONObject(args.toString()).put("id", "sch-" + tokenCount.incrementAndGet())
                        .put("created", now).put("done", new JSONArray());
                if (op.equals("scheduleSingleRecording")) {
                    JSONObject task = args.getJSONArray("recordingTasks").getJSONObject(0);
                    long start = task.getLong("startDateTime");
                    schedule.put("type", "SINGLE_SCHEDULE").put("channelId", task.getString("channelId")).put("startDateTime", start)
                            .put("endDateTime", start + task.getLong("duration") * 1000).put("title", titleOf(task.getString("channelId"), start));
                } else {
                    // titled as the series' programmes, the first it records
                    List<JSONObject> episodes = tasks(schedule.put("type", "SERIES_SCHEDULE"), now);
                    schedule.put("title", episodes.isEmpty() ? args.getString("seriesId")
                            : titleOf(episodes.get(0).getString("channelId"), episodes.get(0).getLong("startDateTime")));
                }
                schedules.put(schedule.getString("id"), schedule);
                resync(login, 14);
                return new JSONObject().put("scheduleId", schedule.getString("id"));
            case "deleteSchedule":
                JSONObject cancelled = schedules.get(args.optString("scheduleId"));
                if (cancelled != null) cancelled.put("cancelled", now);
                resync(login, 14);
                return new JSONObject();
            case "stopRecording":
            case "deleteRecording":
            case "protectRecording":
            case "editTask":
                String taskId = args.optString("taskId", args.optString("assetId"));
                JSONObject owner = schedules.get(taskId.substring(0, Math.max(0, taskId.indexOf('@'))));
                if (owner == null) return new JSONObject();
                String mark = op.equals("protectRecording") ? "locked" : op.equals("editTask") ? "disabled" : "deleted";
                boolean on = op.equals("protectRecording") ? args.optBoolean("lockAsset") : !op.equals("editTask") || "DISABLED".equals(args.optString("state"));
                JSONArray marks = owner.optJSONArray(mark) != null ? owner.getJSONArray(mark) : new JSONArray();
                JSONArray kept = new JSONArray();
                for (int i = 0; i < marks.length(); i++) if (!marks.getString(i).equals(taskId)) kept.put(marks.getString(i));
                owner.put(mark, on ? kept.put(taskId) : kept);
                resync(login, 15);
                return new JSONObject();
            case "findSchedule":
                for (JSONObject found : schedules.values()) {
                    if (!found.has("cancelled") && (found.optString("programId").equals(args.optString("programid", "-"))
                            || found.optString("seriesId").equals(args.optString("seriesid", "-")))) {
                        // with its next programme's details (a single schedule's own programme)
                        List<JSONObject> foundTasks = tasks(found, now);
                        String next = foundTasks.stream().filter(t -> t.optLong("startDateTime") > now).map(t -> t.optString("programId"))
                                .findFirst().orElse(found.optString("programId"));
                        return new JSONObject(found.toString()).put("recordingTasks", new JSONArray(foundTasks)).put("details", item(next, login, base));
                    }
                }
                throw new Answer(404, error(404, "No schedule"));
            case "getQuota":
                long used = 0;
                for (JSONObject counted : schedules.values()) {
                    for (JSONObject task : tasks(counted, now)) used += task.getLong("duration");
                }
                return new JSONObject().put("total", 36000).put("used", used);
            case "listSchedules":
            case "allSchedules":
                for (JSONObject listed : schedules.values()) {
                    for (JSONObject task : tasks(listed, now)) {
                        if (task.getLong("startDateTime") <= now) continue;
                        result.add(new JSONObject(listed.toString()).put("contentType", listed.getString("type")).put("contentId", listed.getString("id"))
                                .put("uri", "collection://rs.findSchedule?" + (listed.getString("type").equals("SERIES_SCHEDULE") ? "seriesid=" + listed.getString("seriesId")
                                        : "programid=" + listed.getString("programId")))
                                .put("channelId", task.getString("channelId")).put("startDateTime", task.getLong("startDateTime"))
                                .put("endDateTime", task.getLong("endDateTime")).put("recordingTasks", new JSONArray(tasks(listed, now))));
                        break;
                    }
                }
                break;
            case "listTasks":
            case "listRecordings":
                for (JSONObject listed : schedules.values()) {
                    for (JSONObject task : tasks(listed, now)) {
                        if ((task.getLong("startDateTime") > now) == op.equals("listTasks")) result.add(task);
                    }
                }
                break;
            case "seasonRecordings":
                for (JSONObject listed : schedules.values()) {
                    List<JSONObject> episodes = recordingItems(login, base, listed.getString("id"));
                    if (listed.getString("type").equals("SERIES_SCHEDULE") && !episodes.isEmpty()) {
                        result.add(new JSONObject().put("contentType", "SEASON_RECORDING").put("contentId", listed.getString("id"))
                                .put("seasonId", listed.getString("id")).put("seriesId", listed.getString("seriesId"))
                                .put("title", episodes.get(0).getString("title")).put("number", 1).put("recordings", new JSONArray(episodes)));
                    }
                }
                break;
            case "singleRecordings":
            case "allRecordings":
                for (JSONObject recording : recordingItems(login, base, null)) {
                    if (op.equals("allRecordings") || recording.optString("seriesId").isEmpty()) result.add(recording);
                }
                break;
            case "status":
                return new JSONObject();
            default:
                throw new Answer(404, error(404, "No collection " + op));
        }
        return list(result, query).getJSONArray("content");
    }

    /** The tasks a schedule keeps, oldest first (see {@link #recordings}); state and lock are computed. */
    private List<JSONObject> tasks(JSONObject schedule, long now) throws JSONException {
        List<JSONObject> programmes = new ArrayList<>();
        long created = schedule.getLong("created");
        if (schedule.getString("type").equals("SINGLE_SCHEDULE")) {
            programmes.add(new JSONObject().put("channelId", schedule.getString("channelId")).put("programId", schedule.optString("programId"))
                    .put("startDateTime", schedule.getLong("startDateTime")).put("endDateTime", schedule.getLong("endDateTime")));
        } else {
            JSONArray channels = catalogue.getJSONArray("channels");
            for (int i = 0; i < channels.length(); i++) {
                String channelId = channels.getJSONObject(i).getString("id");
                JSONArray matching = schedule.optJSONArray("matchingChannelIds");
                if (matching != null && !matching.toString().contains("\"" + channelId + "\"")) continue;
                for (JSONObject p : programmes(channelId, created, now + catalogue.getInt("futureEpgDays") * DAY)) {
                    if (p.getString("seriesId").equals(schedule.getString("seriesId"))) programmes.add(p);
                }
            }
        }
        List<JSONObject> tasks = new ArrayList<>();
        java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT);
        iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        for (JSONObject p : programmes) {
            long start = p.getLong("startDateTime");
            long end = p.getLong("endDateTime");
            String id = schedule.getString("id") + "@" + iso.format(new java.util.Date(start));
            if (schedule.has("cancelled") && start > schedule.getLong("cancelled") || marked(schedule, "deleted", id)) continue;
            String state = marked(schedule, "disabled", id) ? "IDLE.ATRISK" : start > now ? "IDLE.READY"
                    : end > now ? "ACTIVE.RECORDING.FROMSTART.OK" : "DONE_FULL";
            tasks.add(new JSONObject().put("id", id).put("taskId", id).put("scheduleId", schedule.getString("id"))
                    .put("channelId", p.getString("channelId")).put("programId", p.getString("programId")).put("tvScheduleId", p.getString("programId"))
                    .put("startDateTime", start).put("programStartDateTime", start).put("endDateTime", end).put("duration", (end - start) / 1000)
                    .put("state", state).put("status", state).put("lockAsset", marked(schedule, "locked", id)));
        }
        return tasks;
    }

    private static boolean marked(JSONObject schedule, String mark, String taskId) {
        JSONArray marks = schedule.optJSONArray(mark);
        return marks != null && marks.toString().contains("\"" + taskId + "\"");
    }

    /** The begun tasks of the account's schedules (of one schedule when scheduleId is given) as recordings. */
    private List<JSONObject> recordingItems(Login login, String base, String scheduleId) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (JSONObject schedule : recordingsOf(login.accountId).values()) {
            if (scheduleId != null && !schedule.getString("id").equals(scheduleId)) continue;
            for (JSONObject task : tasks(schedule, now)) {
                long start = task.getLong("startDateTime");
                if (start > now) continue;
                String id = task.getString("id");
                items.add(new JSONObject(task.toString()).put("contentType", "SINGLE_RECORDING").put("contentId", task.getString("programId"))
                        .put("title", titleOf(task.getString("channelId"), start)).put("scheduledChannelId", task.getString("channelId"))
                        .put("seriesId", schedule.optString("seriesId")).put("recordingStatus", task.getString("state"))
                        .put("startTime", start).put("recordedStartDateTime", start).put("uri", "/api/recordings/" + id)
                        .put("thumbnail", task.getString("channelId")).put("resources", new JSONArray().put(new JSONObject()
                                .put("url", base + "/hls/" + id + ".m3u8").put("protocol", "HLS").put("encryption", "None").put("resourceId", id))));
            }
        }
        return items;
    }

    private String titleOf(String channelId, long start) throws JSONException {
        for (JSONObject p : programmes(channelId, start, start + 1)) return p.getString("title");
        return "Recording";
    }

    /**
     * Multiscreen relay: every signed-in device of the customer is registered (mscs.list) and has an inbox;
     * mscs.write queues {id, code 200, payload: the command} for receiverDeviceId, mscs.read (polled as the "mscs"
     * subscription) hands the caller's queue over, mscs.unregister drops the caller from the list (its queue stays), and a
     * signed-in device that reads its queue is listed again. A device that comes or goes queues {id, code 350} (list again)
     * for the others.
     */
    private Object mscs(String op, JSONObject args, Login login) throws JSONException, Answer {
        synchronized (devices) {
            switch (op) {
                case "list":
                    return new JSONArray(devices.values());
                case "write":
                    List<JSONObject> inbox = inboxes.get(args.getString("receiverDeviceId"));
                    if (inbox == null) throw new Answer(404, error(404, "No device " + args.getString("receiverDeviceId")));
                    inbox.add(event(200).put("payload", new JSONObject(args.getString("payload"))));
                    return new JSONObject();
                case "read":
                    // a signed-in device reading its queue is on the relay (again, after an unregister)
                    if (!devices.containsKey(login.deviceId)) register(login.deviceId, login.device);
                    List<JSONObject> queue = inboxes.getOrDefault(login.deviceId, new ArrayList<>());
                    JSONArray events = new JSONArray(queue);
                    queue.clear();
                    return events;
                default:
                    register(login.deviceId, null);
                    return new JSONObject();
            }
        }
    }

    /**
     * The operator's emergency alert system: the alert ({content, easCode, easInfo, expire, easType SIGNAL|SWITCH|STOP,
     * easChannel: {channelId}}) goes through the relay to every registered device as {code 200, type "EAS", payload};
     * a test's own call.
     */
    public void sendAlert(JSONObject alert) throws JSONException {
        synchronized (devices) {
            for (List<JSONObject> inbox : inboxes.values()) inbox.add(event(200).put("type", "EAS").put("payload", alert));
        }
    }

    /**
     * The operator's voice gateway: a spoken command ({action tune|search, parameters: {query}}) goes through the relay
     * to every registered device as {code 200, type "command", serviceId "VOICEGATEWAY", payload}; a test's own call.
     */
    public void sendVoice(JSONObject command) throws JSONException {
        synchronized (devices) {
            for (List<JSONObject> inbox : inboxes.values()) inbox.add(event(200).put("type", "command").put("serviceId", "VOICEGATEWAY").put("payload", command));
        }
    }

    /** Registers a device (or drops it, device null) and tells the customer's other devices to list again. */
    private void register(String deviceId, JSONObject device) throws JSONException {
        synchronized (devices) {
            boolean changed = device != null ? devices.put(deviceId, device) == null : devices.remove(deviceId) != null;
            inboxes.putIfAbsent(deviceId, new ArrayList<>());
            for (Map.Entry<String, List<JSONObject>> other : inboxes.entrySet()) {
                if (changed && !other.getKey().equals(deviceId)) other.getValue().add(event(350));
            }
        }
    }

    /**
     * A change the account's customer made on one device (favourites 901, bookmarks 7, recording schedules 14, recordings 15,
     * profiles 5: the resyncType the app reads) goes through the relay to the customer's other signed-in devices as
     * {code 200, type "Resync", payload {resyncType}}.
     */
    private void resync(Login changed, int resyncType) throws JSONException {
        synchronized (devices) {
            Set<String> told = new HashSet<>();
            for (Login other : sessions.values()) {
                List<JSONObject> inbox = inboxes.get(other.deviceId);
                if (inbox != null && other.user.equals(changed.user) && !other.deviceId.equals(changed.deviceId) && told.add(other.deviceId)) {
                    inbox.add(event(200).put("type", "Resync").put("payload", new JSONObject().put("resyncType", resyncType)));
                }
            }
        }
    }

    /** An event numbered in order: the SDK passes a subscription's answer on only when it differs from the last. */
    private JSONObject event(int code) throws JSONException {
        return new JSONObject().put("id", tokenCount.incrementAndGet()).put("code", code);
    }

    /** Playback rights: registration, then content sources pointing at this server's HLS streams. */
    private JSONObject prm(String op, JSONObject args, String base) throws JSONException, Answer {
        switch (op) {
            case "registerInfo":
            case "accessError":
                return new JSONObject().put("prmSessionToken", UUID.randomUUID().toString()).put("prmHosts", new JSONObject()
                        .put("contentSourceUrl", base + "/m11/prm/contentSource")
                        .put("contentSourceErrorUrl", base + "/m11/prm/contentSourceError")
                        .put("recordingSourceUrl", base + "/m11/prm/recordingSource")
                        .put("recordingSourceErrorUrl", base + "/m11/prm/recordingSourceError")
                        .put("concurrencyCheckUrl", base + "/m11/prm/concurrencyCheck")
                        .put("accessErrorUrl", base + "/m11/prm/accessError")
                        .put("drmProxyUrl", base + "/m11/prm/drmProxy")
                        .put("drmProxyErrorUrl", base + "/m11/prm/drmProxyError")
                        .put("deviceInfoToken", "device-token").put("serviceSessionId", UUID.randomUUID().toString()));
            case "contentSource":
            case "recordingSource":
                String id = args.optString("contentId", args.optString("recordingId"));
                if (isRental(id) || isPpv(id)) purchase(runningEvent(id)); // unpaid: 402
                return new JSONObject().put("playbackResourceId", id).put("playbackResourceToken", UUID.randomUUID().toString())
                        .put("playbackDuration", 0).put("cacheDuration", 300).put("downloadKeyDuration", 0)
                        .put("concurrency", false).put("skipConcurrencyOnError", true)
                        .put("contentUrl", base + "/hls/" + id + ".m3u8").put("protocol", "HLS").put("encryption", "None");
            case "concurrencyCheck":
                return new JSONObject().put("status", "OK").put("playbackSessionId", args.optString("playbackSessionId", "ps-1"))
                        .put("playbackSessionToken", UUID.randomUUID().toString());
            default:
                return new JSONObject();
        }
    }

    // ------------------------------------------------------------------ streams, helpers

    /** A plain HLS media playlist of ten 6 s segments for any item id (segments are served empty). */
    private static String hls(String name, String base) {
        if (name.endsWith(".ts")) return "";
        String id = name.replace(".m3u8", "");
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < 10; i++) {
            playlist.append("#EXTINF:6.0,\n").append(base).append("/hls/").append(id).append('-').append(i).append(".ts\n");
        }
        return playlist.append("#EXT-X-ENDLIST\n").toString();
    }

    private static String error(int code, String message) {
        try {
            return new JSONObject().put("status", code).put("message", message).toString();
        } catch (JSONException e) {
            return message;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** A 1x1 grey PNG for every image. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGOIBwAAcQBwCFzZ4QAAAABJRU5ErkJggg==");
}
