// Stand-in for the AI companion chat server that AiChatManager talks to (authentication, chat sessions, onboarding, prompts and their answers): a small HTTP server on 127.0.0.1 that answers about the titles of catalogue.json.
package com.vallenex.backoffice.stub;

import com.vallenex.backoffice.stub.BackofficeStub.Answer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST /authenticate {apiKey} hands out the two tokens the app keeps (token for the chat sessions, mToken for the
 * prompt list) when the key is the one this server was started with, else 401. With the chat token: GET/POST
 * /sessions (ids; a new session on a title), GET/PUT /sessions/&lt;id&gt; ({sessionId, chatContext{contentId,
 * contentType}}), POST /sessions/&lt;id&gt;/onboarding {userName} and POST /chat?q=&lt;prompt&gt; {sessionId, userName}.
 * GET /prompts?contentId=&amp;contentType= (prompt-list token) offers a chat prompt and an "api" prompt on the title,
 * GET /facts?contentId= (no token, as the app asks it) answers the latter, and GET /svg?contentId= is the picture
 * it refers to. Answers carry {items: [{type, timestamp, fields{text | svg}}], prompts} and are made from the title,
 * the prompt and the user name of the request.
 */
public class AiChatStandIn implements Closeable {

    private final HttpServer server;
    private final String apiKey;
    private final JSONObject catalogue;
    private final Set<String> chatTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> promptTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, JSONObject> sessions = new LinkedHashMap<>();

    private AiChatStandIn(int port, String apiKey) throws IOException, JSONException {
        this.apiKey = apiKey;
        catalogue = BackofficeStub.readCatalogue();
        server = BackofficeStub.serve(port, null, this::handle);
    }

    /** Starts a server on 127.0.0.1 that accepts only [apiKey]; port 0 takes a free one. */
    public static AiChatStandIn start(int port, String apiKey) throws IOException {
        try {
            return new AiChatStandIn(port, apiKey);
        } catch (JSONException e) {
            throw new IOException("Broken catalogue", e);
        }
    }

    /** java ... AiChatStandIn [--port 8086] [--key itvfusion-ai-stand-in]: the app's ai_server_url and ai_api_key. */
    public static void main(String[] args) throws IOException {
        int port = 8086;
        String key = "itvfusion-ai-stand-in";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            if (args[i].equals("--key")) key = args[i + 1];
        }
        start(port, key);
        System.out.println("AI chat stand-in on http://127.0.0.1:" + port);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json";
        String body;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            String token = auth.startsWith("Bearer ") ? auth.substring(7) : "";
            if (path.equals("/svg")) {
                type = "image/svg+xml";
                body = svg(title(query.get("contentId")));
            } else {
                body = answer(method, path, query, request, token).toString();
            }
        } catch (Answer a) {
            status = a.status;
            body = "{\"message\": " + JSONObject.quote(a.getMessage()) + "}";
        } catch (JSONException e) {
            status = 400;
            body = "{\"message\": " + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object answer(String method, String path, Map<String, String> query, JSONObject request, String token)
            throws JSONException, Answer {
        if (method.equals("POST") && path.equals("/authenticate")) {
            if (!apiKey.equals(request.optString("apiKey"))) throw new Answer(401, "Unknown API key");
            String chat = UUID.randomUUID().toString();
            String prompts = UUID.randomUUID().toString();
            chatTokens.add(chat);
            promptTokens.add(prompts);
            return new JSONObject().put("token", chat).put("mToken", prompts);
        }
        if (path.equals("/facts")) {
            String contentId = query.get("contentId");
            JSONObject item = find(catalogue, contentId);
            StringBuilder facts = new StringBuilder(title(contentId));
            for (String key : new String[]{"genre", "releasedYear", "callSign"}) {
                if (item != null && item.has(key)) facts.append(", ").append(item.opt(key));
            }
            if (item != null && item.has("runtime")) facts.append(", ").append(item.optInt("runtime") / 60).append(" min");
            return reply(new JSONObject().put("type", "text").put("fields", new JSONObject().put("text", facts.toString())),
                    new JSONObject().put("type", "image").put("fields", new JSONObject().put("svg", "/svg?contentId=" + encode(contentId))),
                    contentId);
        }
        if (path.equals("/prompts")) {
            if (!promptTokens.contains(token)) throw new Answer(401, "Not authenticated");
            return new JSONObject().put("prompts", prompts(query.get("contentId")));
        }
        if (!chatTokens.contains(token)) throw new Answer(401, "Not authenticated");
        synchronized (sessions) {
            if (path.equals("/sessions")) {
                if (method.equals("GET")) return new JSONArray(new ArrayList<>(sessions.keySet()));
                String id = "session-" + (sessions.size() + 1);
                sessions.put(id, new JSONObject().put("sessionId", id).put("chatContext", context(request)));
                return sessions.get(id);
            }
            if (path.equals("/chat")) {
                JSONObject session = session(request.optString("sessionId"));
                String contentId = session.getJSONObject("chatContext").optString("contentId");
                JSONObject item = find(catalogue, contentId);
                String text = request.optString("userName") + ", you asked \"" + query.get("q") + "\": " + title(contentId)
                        + (item == null ? "" : " - " + item.optString("description", item.optString("title")));
                return reply(new JSONObject().put("type", "text").put("fields", new JSONObject().put("text", text)), null, contentId);
            }
            String[] parts = path.split("/");
            if (parts.length < 3 || !parts[1].equals("sessions")) throw new Answer(404, "No " + path);
            JSONObject session = session(parts[2]);
            if (parts.length == 4 && parts[3].equals("onboarding")) {
                String contentId = session.getJSONObject("chatContext").optString("contentId");
                return new JSONObject().put("response", "Hello " + request.optString("userName")
                        + ", ask me anything about " + title(contentId) + ".");
            }
            if (method.equals("PUT")) session.put("chatContext", context(request));
            return session;
        }
    }

    private JSONObject session(String id) throws Answer {
        JSONObject session = sessions.get(id);
        if (session == null) throw new Answer(404, "No session " + id);
        return session;
    }

    private static JSONObject context(JSONObject request) throws JSONException {
        return new JSONObject().put("contentId", request.optString("contentId")).put("contentType", request.optString("contentType"));
    }

    /** An answer: the items (the second may be null) stamped now, and the prompts on the title. */
    private JSONObject reply(JSONObject first, JSONObject second, String contentId) throws JSONException {
        JSONArray items = new JSONArray().put(first.put("timestamp", String.valueOf(System.currentTimeMillis())));
        if (second != null) items.put(second.put("timestamp", String.valueOf(System.currentTimeMillis())));
        return new JSONObject().put("items", items).put("prompts", prompts(contentId));
    }

    private JSONArray prompts(String contentId) throws JSONException {
        String about = "What is " + title(contentId) + " about?";
        return new JSONArray()
                .put(new JSONObject().put("id", "about").put("name", about).put("type", "chat").put("uri", "/chat?q=" + encode(about)))
                .put(new JSONObject().put("id", "facts").put("name", title(contentId) + " in brief").put("type", "api")
                        .put("uri", "/facts?contentId=" + encode(contentId)));
    }

    /** The catalogue's title of an id (a film, series, season, episode or channel), else the id itself. */
    private String title(String contentId) {
        JSONObject item = find(catalogue, contentId);
        return item == null ? String.valueOf(contentId) : item.optString("title", contentId);
    }

    private static JSONObject find(Object node, String id) {
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            if (object.has("title") && object.optString("id").equals(id)) return object;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                JSONObject found = find(object.opt(keys.next()), id);
                if (found != null) return found;
            }
        } else if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                JSONObject found = find(((JSONArray) node).opt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String svg(String title) {
        String text = title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"320\" height=\"80\"><rect width=\"320\" height=\"80\" fill=\"#2a4d69\"/>"
                + "<text x=\"16\" y=\"48\" fill=\"#ffffff\" font-size=\"24\">" + text + "</text></svg>";
    }

    private static String encode(String value) {
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
