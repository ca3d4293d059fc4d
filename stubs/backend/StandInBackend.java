/*
 * Stand-in for the XiveTV server (a server that can't be had here): serves the API the app calls
 * (see README.md) from the catalogue in stubs/backend/catalogue.json, on 127.0.0.1 at a given
 * port, computing each answer from its data and from what the app sent: logins are checked,
 * signups add users, watch-later lists, ratings, comments, profiles and passwords change later
 * answers, search matches titles. It also serves what the app's URLs point at: placeholder images
 * (/images/...), media feeds (/feeds/{cdnId}), media files (/media/{id}.mp4, an MP4 header with the
 * video's duration) and ad tags (/ads/...). It also stands in for Twitter's OAuth 1.0a and REST
 * addresses (a sign-in service; point xivetv.twitter.base at it): request token, authorize (which
 * signs in the catalogue's Twitter account and redirects to the app's callback), access token,
 * verify_credentials and update_with_media, whose tweets it keeps. Start it in-process with start(port) or from the
 * command line: java backend.StandInBackend [port] [catalogue].
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInBackend {
    private final String cataloguePath;
    private JSONObject data;
    private final HttpServer server;
    private final Map<String, Integer> sessions = new HashMap<>();
    /** Ratings given, by "itemType:itemId", then by user id. */
    private final Map<String, Map<Integer, Integer>> ratings = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    public final String baseUrl;
    /** The last push token registered. */
    public volatile String lastPushToken;
    /** Twitter: verifiers by request token, and signed-in access tokens. */
    private final Map<String, String> requestTokens = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    /** Twitter: the tweets posted, each "status|bytes of media". */
    public final java.util.List<String> tweets = new java.util.ArrayList<>();

    private StandInBackend(String cataloguePath, int port) throws IOException, JSONException {
        this.cataloguePath = cataloguePath;
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts a backend on the port (0: any free one) with the shipped catalogue. */
    public static StandInBackend start(int port) throws IOException, JSONException {
        return start(port, "stubs/backend/catalogue.json");
    }

    public static StandInBackend start(int port, String cataloguePath) throws IOException, JSONException {
        return new StandInBackend(cataloguePath, port);
    }

    /** Back to the catalogue as shipped: its users, lists, ratings and comments; no one signed in. */
    public synchronized void reset() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(cataloguePath)), StandardCharsets.UTF_8));
        sessions.clear();
        ratings.clear();
        lastPushToken = null;
        requestTokens.clear();
        accessTokens.clear();
        tweets.clear();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StandInBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/backend/catalogue.json");
        System.out.println("Stand-in backend at " + backend.baseUrl + "/api/v2/");
    }

    // ---- transport ----

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        try {
            if (path.startsWith("/api/v2/")) {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                JSONObject reply = api(exchange.getRequestMethod(), path.substring(8), exchange.getRequestURI().getRawQuery(),
                        body.isEmpty() ? new JSONObject() : new JSONObject(body), auth(exchange));
                send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", placeholderPng(path.hashCode()));
            } else if (path.startsWith("/media/") && path.endsWith(".mp4")) {
                JSONObject video = find("videos", "videoId", Integer.parseInt(path.substring(7, path.length() - 4)));
                send(exchange, video == null ? 404 : 200, "video/mp4", video == null ? new byte[0] : mp4Header(video.getInt("seconds")));
            } else if (path.startsWith("/feeds/")) {
                JSONObject feed = feed(path.substring(7));
                send(exchange, feed == null ? 404 : 200, "application/json",
                        (feed == null ? "{}" : feed.toString()).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/oauth/") || path.startsWith("/1.1/")) {
                twitter(exchange, path);
            } else if (path.startsWith("/ads/")) {
                // Every ad tag gets a VAST 3.0 document with no Ad element, so there is never an
                // ad to play, unlike an ad server that fills the break.
                send(exchange, 200, "application/xml", "<VAST version=\"3.0\"></VAST>".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            byte[] reply = error(400, "Bad request: " + e.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
            send(exchange, 200, "application/json", reply);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The signed-in user's id from the Authorization header's token, or 0. */
    private int auth(HttpExchange exchange) {
        try {
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            JSONObject auth = new JSONObject(new String(Base64.getDecoder().decode(header), StandardCharsets.UTF_8));
            Integer user = sessions.get(auth.optString("authToken"));
            return user == null ? 0 : user;
        } catch (Exception e) {
            return 0;
        }
    }

    private static JSONObject ok(Object responseData) throws JSONException {
        return new JSONObject().put("responseCode", 200).put("responseMessage", "Success")
                .put("responseData", responseData == null ? new JSONObject() : responseData);
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("responseCode", code).put("responseMessage", message).put("responseData", new JSONObject());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- Twitter ----

    private void twitter(HttpExchange exchange, String path) throws IOException, JSONException {
        Map<String, String> oauth = oauthHeader(exchange.getRequestHeaders().getFirst("Authorization"));
        byte[] body = readAll(exchange.getRequestBody());
        switch (path) {
            case "/oauth/request_token": {
                // Only the presence of oauth_consumer_key is checked; Twitter also checks the key
                // itself and the request's OAuth signature, which this stub never reads.
                if (!oauth.containsKey("oauth_consumer_key")) {
                    send(exchange, 401, "text/plain", "Missing consumer".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String token = "rt" + hex(8);
                requestTokens.put(token, "");
                // The token secret is random and never checked later, unlike Twitter, where it
                // signs the following requests.
                send(exchange, 200, "application/x-www-form-urlencoded", ("oauth_token=" + token + "&oauth_token_secret=rs" + hex(8)
                        + "&oauth_callback_confirmed=true").getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "/oauth/authorize": {
                String query = exchange.getRequestURI().getRawQuery();
                String token = query != null && query.startsWith("oauth_token=") ? query.substring(12) : "";
                String location;
                // Twitter shows a sign-in and consent page here; this stub redirects at once,
                // approving any request token it issued and denying any other.
                if (requestTokens.containsKey(token)) {
                    String verifier = "v" + hex(6);
                    requestTokens.put(token, verifier);
                    location = "alliant-app://twitt?oauth_token=" + token + "&oauth_verifier=" + verifier;
                } else {
                    location = "alliant-app://twitt?denied=" + token;
                }
                exchange.getResponseHeaders().set("Location", location);
                send(exchange, 302, "text/plain", new byte[0]);
                return;
            }
            case "/oauth/access_token": {
                String verifier = requestTokens.get(oauth.get("oauth_token"));
                // Only the token and verifier are compared; no signature, nonce or timestamp is
                // checked, unlike Twitter.
                if (verifier == null || verifier.isEmpty() || !verifier.equals(oauth.get("oauth_verifier"))) {
                    send(exchange, 401, "text/plain", "Invalid request token or verifier".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                requestTokens.remove(oauth.get("oauth_token"));
                JSONObject account = data.getJSONObject("twitter").getJSONObject("account");
                String token = account.getLong("id") + "-at" + hex(8);
                accessTokens.put(token, account.toString());
                send(exchange, 200, "application/x-www-form-urlencoded", ("oauth_token=" + token + "&oauth_token_secret=as" + hex(8)
                        + "&user_id=" + account.getLong("id") + "&screen_name=" + account.getString("screen_name")).getBytes(StandardCharsets.UTF_8));
                return;
            }
            default:
                break;
        }
        String account = accessTokens.get(oauth.get("oauth_token"));
        if (account == null) {
            send(exchange, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/1.1/account/verify_credentials.json")) {
            // The catalogue's account object is returned as stored, with only the fields it holds,
            // rather than Twitter's full user object.
            send(exchange, 200, "application/json", account.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/1.1/statuses/update_with_media.json")) {
            String content = new String(body, StandardCharsets.ISO_8859_1);
            // Bytes are read as ISO-8859-1 so the media length counts bytes; the tweet is only
            // recorded, not published anywhere.
            String status = multipartField(content, "status");
            String media = multipartField(content, "media[]");
            tweets.add(status + "|" + (media == null ? 0 : media.length()));
            // The id is the count of kept tweets, 1 for the first, not a Twitter status id.
            send(exchange, 200, "application/json", new JSONObject().put("id", tweets.size()).put("text", status)
                    .put("user", new JSONObject(account)).toString().getBytes(StandardCharsets.UTF_8));
        } else {
            // Only these two REST paths exist; every other Twitter endpoint answers 404 here.
            send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The parameters of an "OAuth k="v", …" Authorization header. */
    private static Map<String, String> oauthHeader(String header) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (header != null && header.startsWith("OAuth ")) {
            for (String part : header.substring(6).split(",")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2) {
                    values.put(pair[0], URLDecoder.decode(pair[1].replace("\"", ""), "UTF-8"));
                }
            }
        }
        return values;
    }

    /** The content of a multipart/form-data body's field, or null. */
    private static String multipartField(String body, String name) {
        int header = body.indexOf("name=\"" + name + "\"");
        if (header < 0) {
            return null;
        }
        int start = body.indexOf("\r\n\r\n", header) + 4;
        int end = body.indexOf("\r\n--", start);
        return body.substring(start, end < 0 ? body.length() : end);
    }

    private String hex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // ---- the API ----

    private JSONObject api(String method, String path, String query, JSONObject body, int caller) throws Exception {
        String[] parts = path.split("/");
        String name = parts[0];
        String arg = parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : null;
        if (query != null && query.startsWith("id=")) {
            arg = query.substring(3);
        }
        switch (name) {
            case "aboutus":
                return ok(data.getString("aboutus"));
            case "collection":
            case "collection-detail":
                if (arg == null) {
                    JSONArray list = new JSONArray();
                    for (JSONObject collection : each("collections")) {
                        list.put(collectionJson(collection));
                    }
                    return ok(list);
                }
                JSONObject collection = find("collections", "collectionId", Integer.parseInt(arg));
                return collection == null ? error(404, "Collection not found.") : ok(collectionDetail(collection));
            case "series":
                JSONObject series = find("series", "seriesId", Integer.parseInt(arg));
                return series == null ? error(404, "Series not found.") : ok(seriesDetail(series));
            case "video":
                JSONObject video = find("videos", "videoId", Integer.parseInt(arg));
                return video == null ? error(404, "Video not found.") : ok(videoDetail(video));
            case "search":
                return ok(search(arg == null ? "" : arg));
            case "subscriptionlist":
                return ok(data.getJSONArray("subscriptions"));
            case "login":
                return login(body);
            case "signup":
                return signup(body);
            case "pushtoken":
                lastPushToken = body.getString("pushToken");
                return ok(null);
            case "forgotpassword":
                return find("users", "email", body.optString("email")) == null
                        ? error(404, "No account is registered with this email.") : ok(null);
            default:
                break;
        }
        // Everything else is for a signed-in user.
        JSONObject user = find("users", "userId", caller);
        if (user == null) {
            return error(401, "Please login to continue.");
        }
        switch (name) {
            case "watchlater":
                return ok(watchLaterJson(user));
            case "savewatchlater":
                return saveWatchLater(user, body.getString("itemType"), body.getInt("id"));
            case "removewatchlater":
                return removeWatchLater(user, body.getString("itemType"), body.getInt("itemId"));
            case "rating":
                return rate(user, body.getString("itemType"), body.getInt("itemId"), body.getInt("rating"));
            case "comment":
                return comment(user, body.getString("itemType"), body.getInt("itemId"), body.getString("comment"));
            case "profile":
                for (String key : new String[] {"name", "age", "gender", "city"}) {
                    if (body.has(key)) {
                        user.put(key, body.getString(key));
                    }
                }
                return ok(profileJson(user));
            case "changepassword":
                if (!user.getString("password").equals(body.optString("oldPassword"))) {
                    return error(400, "The current password is wrong.");
                }
                if (body.optString("newPassword").isEmpty()) {
                    return error(400, "Please enter a new password.");
                }
                user.put("password", body.getString("newPassword"));
                sessions.values().remove(user.getInt("userId"));
                return ok(null);
            case "subscription":
                if (find("subscriptions", "subscriptionId", body.getInt("subscriptionId")) == null) {
                    return error(404, "Subscription not found.");
                }
                user.put("isSubscribed", true).put("paymentId", body.getString("paymentId")).put("startDate", body.getString("startDate"));
                return ok(null);
            default:
                return error(404, "Unknown request " + path);
        }
    }

    private JSONObject login(JSONObject body) throws JSONException {
        JSONObject user = find("users", "email", body.optString("userId"));
        if (user == null || !user.getString("password").equals(body.optString("password"))) {
            return error(401, "Invalid email or password.");
        }
        return ok(session(user).put("subscriptionDetail", new JSONObject().put("isSubscribed", user.getBoolean("isSubscribed"))));
    }

    private JSONObject signup(JSONObject body) throws JSONException {
        String email = body.optString("email");
        boolean social = !body.optString("loginWith").isEmpty();
        JSONObject user = find("users", "email", email);
        if (user != null) {
            // a social account signs in again
            if (social && body.optString("loginWith").equals(user.optString("loginWith"))) {
                return ok(session(user));
            }
            return error(409, "This email is already registered.");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || (!social && body.optString("password").isEmpty())) {
            return error(400, "Please enter a valid email and password.");
        }
        int id = 1;
        for (JSONObject existing : each("users")) {
            id = Math.max(id, existing.getInt("userId") + 1);
        }
        user = new JSONObject().put("userId", id).put("email", email).put("password", body.optString("password"))
                .put("name", body.optString("name")).put("age", "").put("gender", "").put("city", "")
                .put("isSubscribed", false).put("loginWith", body.optString("loginWith")).put("socialId", body.opt("socialId"))
                .put("watchLater", new JSONArray());
        data.getJSONArray("users").put(user);
        return ok(session(user));
    }

    /** A new token for the user, with the profile and watch-later list login and signup return. */
    private JSONObject session(JSONObject user) throws JSONException {
        String token = hex(16);
        sessions.put(token, user.getInt("userId"));
        return profileJson(user).put("token", token).put("userId", user.getInt("userId"))
                .put("email", user.getString("email")).put("watchLater", watchLaterJson(user));
    }

    private static JSONObject profileJson(JSONObject user) throws JSONException {
        return new JSONObject().put("name", user.optString("name")).put("age", user.isNull("age") ? JSONObject.NULL : user.get("age"))
                .put("gender", user.optString("gender")).put("city", user.optString("city"));
    }

    private JSONObject saveWatchLater(JSONObject user, String itemType, int id) throws JSONException {
        if (item(itemType, id) == null) {
            return error(404, "Item not found.");
        }
        JSONArray list = user.getJSONArray("watchLater");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("itemType").equals(itemType) && list.getJSONObject(i).getInt("id") == id) {
                return error(409, "You have already added this item to your watchlist.");
            }
        }
        list.put(new JSONObject().put("itemType", itemType).put("id", id));
        return ok(null);
    }

    private JSONObject removeWatchLater(JSONObject user, String itemType, int id) throws JSONException {
        JSONArray list = user.getJSONArray("watchLater");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("itemType").equals(itemType) && list.getJSONObject(i).getInt("id") == id) {
                list.remove(i);
                return ok(null);
            }
        }
        return error(404, "The item is not in your watchlist.");
    }

    private JSONObject rate(JSONObject user, String itemType, int id, int rating) throws JSONException {
        if (item(itemType, id) == null || rating < 1 || rating > 5) {
            return error(400, "Invalid rating.");
        }
        Map<Integer, Integer> given = ratings.get(itemType + ":" + id);
        if (given == null) {
            given = new HashMap<>();
            ratings.put(itemType + ":" + id, given);
        }
        given.put(user.getInt("userId"), rating);
        return ok(new JSONObject().put("rating", rating(itemType, id)));
    }

    /** The item's own rating counted as one vote, with every user's rating. */
    private int rating(String itemType, int id) throws JSONException {
        Map<Integer, Integer> given = ratings.get(itemType + ":" + id);
        int sum = item(itemType, id).getInt("rating");
        int votes = 1;
        if (given != null) {
            for (int value : given.values()) {
                sum += value;
                votes++;
            }
        }
        return Math.round(sum / (float) votes);
    }

    private JSONObject comment(JSONObject user, String itemType, int id, String text) throws JSONException {
        if (item(itemType, id) == null || text.trim().isEmpty()) {
            return error(400, "Please write a comment.");
        }
        data.getJSONArray("comments").put(new JSONObject().put("itemType", itemType).put("itemId", id).put("comment", text)
                .put("userId", user.getInt("userId")).put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())));
        return ok(new JSONObject().put("comment", comments(itemType, id)));
    }

    private JSONArray comments(String itemType, int id) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray all = data.getJSONArray("comments");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.getString("itemType").equals(itemType) && c.getInt("itemId") == id) {
                JSONObject author = find("users", "userId", c.getInt("userId"));
                result.put(new JSONObject().put("id", i + 1).put("comment", c.getString("comment"))
                        .put("username", author == null ? "" : author.getString("name")).put("date", c.getString("date")));
            }
        }
        return result;
    }

    private JSONArray search(String query) throws JSONException {
        String q = query.toLowerCase(Locale.US).trim();
        JSONArray result = new JSONArray();
        if (q.isEmpty()) {
            return result;
        }
        for (JSONObject video : each("videos")) {
            if (video.getString("title").toLowerCase(Locale.US).contains(q)) {
                JSONArray usedIn = new JSONArray();
                for (JSONObject series : each("series")) {
                    if (contains(series.getJSONArray("episodes"), video.getInt("videoId"))) {
                        usedIn.put(new JSONObject().put("title", series.getString("title")).put("itemType", "s").put("itemId", series.getInt("seriesId")));
                    }
                }
                for (JSONObject collection : each("collections")) {
                    if (contains(collection.getJSONArray("episodes"), video.getInt("videoId"))) {
                        usedIn.put(new JSONObject().put("title", collection.getString("title")).put("itemType", "c").put("itemId", collection.getInt("collectionId")));
                    }
                }
                result.put(new JSONObject().put("id", video.getInt("videoId")).put("title", video.getString("title"))
                        .put("imageUrl", image("video", video.getInt("videoId"))).put("duration", duration(video))
                        .put("name", videoName(video)).put("addDay", video.getString("addDay")).put("longDescription", video.getString("uniqueDescription"))
                        .put("type", "v").put("usedIn", usedIn));
            }
        }
        return result;
    }

    // ---- shapes ----

    private JSONObject collectionJson(JSONObject c) throws JSONException {
        int id = c.getInt("collectionId");
        int episodes = c.getJSONArray("episodes").length();
        for (int seriesId : ints(c.getJSONArray("series"))) {
            episodes += find("series", "seriesId", seriesId).getJSONArray("episodes").length();
        }
        return new JSONObject().put("collectionId", id).put("title", c.getString("title")).put("image_name", id + ".png")
                .put("path", baseUrl + "/images/collection/").put("imageUrl", image("collection", id))
                .put("episodesCount", episodes).put("seriesCount", c.getJSONArray("series").length()).put("rating", rating("c", id))
                .put("shortDescription", c.getString("shortDescription")).put("uniqueDescription", c.getString("uniqueDescription"))
                .put("series_collection_order", c.getInt("order"));
    }

    private JSONObject collectionDetail(JSONObject c) throws JSONException {
        JSONObject json = collectionJson(c).put("detailImageUrl", image("collection", c.getInt("collectionId")));
        JSONArray episodes = new JSONArray();
        for (int id : ints(c.getJSONArray("episodes"))) {
            episodes.put(videoJson(find("videos", "videoId", id)));
        }
        JSONArray seriesList = new JSONArray();
        for (int id : ints(c.getJSONArray("series"))) {
            JSONObject series = seriesJson(find("series", "seriesId", id));
            if (series.getInt("episodesCount") > 0) {
                series.put("episodeList", episodeList(find("series", "seriesId", id)));
            }
            seriesList.put(series);
        }
        return json.put("episodeList", episodes).put("seriesList", seriesList).put("comments", comments("c", c.getInt("collectionId")));
    }

    private JSONObject seriesJson(JSONObject s) throws JSONException {
        int id = s.getInt("seriesId");
        return new JSONObject().put("seriesId", id).put("title", s.getString("title")).put("imageUrl", image("series", id))
                .put("order", s.getInt("order")).put("episodesCount", s.getJSONArray("episodes").length())
                .put("uniqueDescription", s.getString("uniqueDescription")).put("shortDescription", s.getString("shortDescription"));
    }

    private JSONArray episodeList(JSONObject s) throws JSONException {
        JSONArray list = new JSONArray();
        for (int id : ints(s.getJSONArray("episodes"))) {
            list.put(videoJson(find("videos", "videoId", id)));
        }
        return list;
    }

    private JSONObject seriesDetail(JSONObject s) throws JSONException {
        JSONObject related = s.getJSONObject("related");
        JSONArray collections = new JSONArray();
        int order = 1;
        for (int id : ints(related.getJSONArray("collections"))) {
            JSONObject c = collectionJson(find("collections", "collectionId", id));
            collections.put(new JSONObject().put("collectionId", id).put("title", c.getString("title")).put("imageUrl", c.getString("imageUrl"))
                    .put("seriesCount", c.getInt("seriesCount")).put("episodesCount", c.getInt("episodesCount")).put("relatedOrder", order++));
        }
        JSONArray series = new JSONArray();
        for (int id : ints(related.getJSONArray("series"))) {
            series.put(seriesJson(find("series", "seriesId", id)).put("relatedOrder", order++));
        }
        JSONArray videos = new JSONArray();
        for (int id : ints(related.getJSONArray("videos"))) {
            videos.put(videoJson(find("videos", "videoId", id)).put("relatedOrder", order++));
        }
        return seriesJson(s).put("rating", rating("s", s.getInt("seriesId"))).put("episodeList", episodeList(s))
                .put("relatedContent", new JSONObject().put("relatedCollection", collections).put("relatedSeries", series).put("relatedVideos", videos))
                .put("comments", comments("s", s.getInt("seriesId")));
    }

    private JSONObject videoJson(JSONObject v) throws JSONException {
        int id = v.getInt("videoId");
        return new JSONObject().put("videoId", id).put("title", v.getString("title")).put("imageUrl", image("video", id))
                .put("duration", duration(v)).put("videoName", videoName(v)).put("shortDescription", v.getString("shortDescription"))
                .put("viewCount", v.getInt("viewCount")).put("order", v.getInt("order"));
    }

    private JSONObject videoDetail(JSONObject v) throws JSONException {
        JSONArray related = new JSONArray();
        for (JSONObject other : each("videos")) {
            if (other.getInt("videoId") != v.getInt("videoId") && related.length() < 4) {
                related.put(videoJson(other));
            }
        }
        return new JSONObject().put("relatedContent", new JSONObject().put("relatedVideos", related))
                .put("uniqueDescription", v.getString("uniqueDescription")).put("rating", rating("v", v.getInt("videoId")))
                .put("comments", comments("v", v.getInt("videoId"))).put("cdnId", v.getString("cdnId")).put("playerId", v.getString("playerId"));
    }

    private JSONObject watchLaterJson(JSONObject user) throws JSONException {
        JSONArray videos = new JSONArray();
        JSONArray series = new JSONArray();
        JSONArray collections = new JSONArray();
        JSONArray list = user.getJSONArray("watchLater");
        for (int i = 0; i < list.length(); i++) {
            String type = list.getJSONObject(i).getString("itemType");
            JSONObject item = item(type, list.getJSONObject(i).getInt("id"));
            if (type.equals("v")) {
                JSONObject v = videoJson(item);
                videos.put(new JSONObject().put("videoId", v.get("videoId")).put("imageUrl", v.get("imageUrl")).put("title", v.get("title"))
                        .put("duration", v.get("duration")).put("videoName", v.get("videoName")));
            } else if (type.equals("s")) {
                JSONObject s = seriesJson(item);
                series.put(new JSONObject().put("seriesId", s.get("seriesId")).put("imageUrl", s.get("imageUrl")).put("title", s.get("title"))
                        .put("shortDescription", s.get("shortDescription")).put("episodesCount", s.get("episodesCount")));
            } else {
                JSONObject c = collectionJson(item);
                collections.put(new JSONObject().put("collectionId", c.get("collectionId")).put("imageUrl", c.get("imageUrl"))
                        .put("title", c.get("title")).put("shortDescription", c.get("shortDescription"))
                        .put("seriesCount", c.get("seriesCount")).put("episodesCount", c.get("episodesCount")));
            }
        }
        return new JSONObject().put("videos", videos).put("series", series).put("collection", collections);
    }

    /** A video's media feed: one playlist item, its file on this server, and its ad breaks. */
    private JSONObject feed(String cdnId) throws JSONException {
        for (JSONObject v : each("videos")) {
            if (v.getString("cdnId").equals(cdnId)) {
                JSONArray breaks = new JSONArray();
                JSONArray offsets = v.getJSONArray("adBreaks");
                for (int i = 0; i < offsets.length(); i++) {
                    breaks.put(new JSONObject().put("offset", offsets.getString(i)).put("tag", baseUrl + "/ads/" + v.getInt("videoId") + "/" + i));
                }
                JSONObject item = new JSONObject().put("mediaid", cdnId).put("title", v.getString("title"))
                        .put("description", v.getString("shortDescription")).put("image", image("video", v.getInt("videoId")))
                        .put("file", baseUrl + "/media/" + v.getInt("videoId") + ".mp4").put("adschedule", breaks);
                return new JSONObject().put("title", v.getString("title")).put("playlist", new JSONArray().put(item));
            }
        }
        return null;
    }

    // ---- data helpers ----

    private JSONObject item(String itemType, int id) throws JSONException {
        return itemType.equals("v") ? find("videos", "videoId", id)
                : itemType.equals("s") ? find("series", "seriesId", id) : find("collections", "collectionId", id);
    }

    private Iterable<JSONObject> each(String table) throws JSONException {
        JSONArray array = data.getJSONArray(table);
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private JSONObject find(String table, String key, Object value) throws JSONException {
        for (JSONObject row : each(table)) {
            if (String.valueOf(value).equalsIgnoreCase(row.optString(key))) {
                return row;
            }
        }
        return null;
    }

    private static int[] ints(JSONArray array) throws JSONException {
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getInt(i);
        }
        return values;
    }

    private static boolean contains(JSONArray array, int value) throws JSONException {
        for (int v : ints(array)) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    private String image(String kind, int id) {
        return baseUrl + "/images/" + kind + "/" + id + ".png";
    }

    private static String duration(JSONObject video) throws JSONException {
        int seconds = video.getInt("seconds");
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private static String videoName(JSONObject video) throws JSONException {
        return "video_" + video.getInt("videoId") + ".mp4";
    }

    // ---- media ----

    /** The header boxes of an MP4 file (ftyp, moov with mvhd) giving its duration; no samples. */
    static byte[] mp4Header(int seconds) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(16);
        out.writeBytes("ftypisom");
        out.writeInt(0);
        out.writeInt(8 + 108);
        out.writeBytes("moov");
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(1000);
        out.writeInt(seconds * 1000);
        out.write(new byte[108 - 28]);
        return bytes.toByteArray();
    }

    /** A 64x36 PNG of one colour, picked from the seed. */
    static byte[] placeholderPng(int seed) throws IOException {
        int width = 64;
        int height = 36;
        int rgb = 0x404040 | (seed & 0x7f7f7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[] {8, 2, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] content) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(content.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(content);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(content);
        out.writeInt((int) crc.getValue());
    }
}
