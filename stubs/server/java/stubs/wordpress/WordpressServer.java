// Stand-in for the WordPress JSON API the app calls: serves seed.json and keeps what is posted, in memory.
package stubs.wordpress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class WordpressServer {
    private static WordpressServer sRunning;

    private final File mSeed = new File(System.getProperty("wordpress.seed", "stubs/server/seed.json"));
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final Map<Integer, String> mMedia = new HashMap<>();
    private JSONObject mData;
    private int mNextId;

    public static synchronized WordpressServer start(int port) {
        if (sRunning == null) {
            try {
                sRunning = new WordpressServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return sRunning;
    }

    private WordpressServer(int port) throws IOException {
        reset();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api-staging.example"), port), 0);
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ex.close();
            }
        });
        http.start();
    }

    /** Seed dates written "today+7" / "today-20" become that day, so due and overdue stay so. */
    public synchronized void reset() {
        try {
            Matcher m = Pattern.compile("today([+-]\\d+)").matcher(new String(Files.readAllBytes(mSeed.toPath()), UTF_8));
            StringBuffer seed = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(seed, LocalDate.now().plusDays(Integer.parseInt(m.group(1))).toString());
            }
            mData = new JSONObject(m.appendTail(seed).toString());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        mFiles.clear();
        mMedia.clear();
        // New comment IDs and upload IDs both come from this one counter, which goes back to 1000
        // on every reset, whereas WordPress takes comment IDs and attachment IDs from separate
        // database sequences that keep counting.
        mNextId = 1000;
    }

    /** One of the seed's lists (users, activities, forceupdates, comments) as it stands now, as JSON text. */
    public synchronized String list(String name) throws JSONException {
        return mData.getJSONArray(name).toString();
    }

    private synchronized void handle(HttpExchange ex) throws Exception {
        String r = ex.getRequestMethod() + " " + ex.getRequestURI().getPath().replaceAll("/$", "");
        String[] p = r.split("/");
        byte[] in = ex.getRequestBody().readAllBytes();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String[] login = auth == null ? new String[] {"", ""}
                : new String(Base64.getMimeDecoder().decode(auth.trim().substring(6)), UTF_8).split(":", 2);
        JSONObject me = find("users", "username", login[0]);

        if (r.equals("GET /wp-json/users/me") && (me == null || !me.getString("password").equals(login[1]))
                || r.matches("(PUT|POST) /wp-json/.*") && me == null) {
            send(ex, 403, new JSONArray().put(new JSONObject()
                    .put("code", me == null ? "invalid_username" : "incorrect_password")
                    .put("message", me == null ? "Invalid username." : "The password you entered is incorrect.")));
        } else if (r.equals("GET /wp-json/users/me")) {
            send(ex, 200, user(me));
        } else if (r.equals("PUT /wp-json/users/me")) {
            JSONObject body = new JSONObject(new String(in, UTF_8));
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                me.put(key, body.get(key));
            }
            me.putOpt("photo", mMedia.get(body.optInt("photo_id")));
            send(ex, 200, user(me.put("modified", now("yyyy-MM-dd HH:mm:ss"))));
        } else if (r.equals("GET /wp-json/users")) {
            JSONArray users = new JSONArray();
            for (int i = 0; i < mData.getJSONArray("users").length(); i++) {
                users.put(user(mData.getJSONArray("users").getJSONObject(i)));
            }
            send(ex, 200, users);
        } else if (r.matches("GET /wp-json/users/\\d+/photo")) {
            file(ex, URI.create(find("users", "ID", p[3]).optString("photo")).getPath());
        } else if (r.matches("GET /wp-json/(activities|forceupdates)")) {
            send(ex, 200, mData.getJSONArray(p[2]));
        } else if (r.matches("GET /wp-json/posts/\\d+/comments")) {
            send(ex, 200, comments("activity", p[3]));
        } else if (r.matches("GET /wp-json/activities/comments(/\\d+)?")) {
            send(ex, 200, comments(p.length > 4 ? "user" : null, p.length > 4 ? p[4] : null));
        } else if (r.matches("POST /wp-json/activities/\\d+/comments")) {
            JSONObject body = new JSONObject(new String(in, UTF_8));
            JSONObject comment = new JSONObject().put("ID", mNextId++).put("user", me.get("ID"))
                    .put("activity", Integer.parseInt(p[3])).put("content", body.optString("content"))
                    .put("date_gmt", now("yyyy-MM-dd'T'HH:mm:ss")).putOpt("photo", mMedia.get(body.optInt("media_id")));
            mData.getJSONArray("comments").put(comment);
            send(ex, 201, comment(comment));
        } else if (r.equals("POST /wp-json/media")) {
            upload(ex, new String(in, ISO_8859_1));
        } else if (r.startsWith("GET /wp-content/uploads/")) {
            file(ex, ex.getRequestURI().getPath());
        } else {
            send(ex, 404, new JSONArray().put(new JSONObject().put("code", "json_no_route").put("message", "No route was found matching the URL and request method")));
        }
    }

    /** Stores the multipart "file" part; its bytes are served back at the returned guid. */
    private void upload(HttpExchange ex, String body) throws Exception {
        String boundary = ex.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=\"?([^\";]*).*", "$1");
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int start = part.indexOf("\r\n\r\n");
            if (start > 0 && part.substring(0, start).contains("filename=")) {
                // Uploads sit flat in one folder, with the new ID prefixed to the file name,
                // whereas WordPress by default puts uploads in year and month folders.
                String path = "/wp-content/uploads/" + mNextId + "-" + part.substring(0, start)
                        .replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1").replaceAll("[^\\w.-]", "_");
                String guid = "http://" + ex.getRequestHeaders().getFirst("Host") + path;
                // Uploaded bytes are kept only in this map and are dropped by reset, whereas
                // WordPress writes uploads to files on disk.
                mFiles.put(path, part.substring(start + 4, part.length() - 2).getBytes(ISO_8859_1));
                mMedia.put(mNextId, guid);
                send(ex, 201, new JSONObject().put("ID", mNextId++).put("guid", guid));
                return;
            }
        }
        send(ex, 400, new JSONArray().put(new JSONObject().put("code", "rest_upload_no_data").put("message", "No data supplied.")));
    }

    private JSONObject find(String list, String key, Object value) throws JSONException {
        JSONArray items = mData.getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (String.valueOf(items.getJSONObject(i).opt(key)).equals(String.valueOf(value))) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject user(JSONObject user) throws JSONException {
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("password");
        return copy;
    }

    /** A comment as the app maps it: nested user and activity, the photo also as thumbnail. */
    private JSONObject comment(JSONObject comment) throws JSONException {
        JSONObject activity = find("activities", "ID", comment.get("activity"));
        return new JSONObject(comment.toString())
                .put("user", user(find("users", "ID", comment.get("user"))))
                .put("activity", new JSONObject().put("ID", activity.get("ID")).put("title", activity.get("title")))
                .put("modified", comment.get("date_gmt"))
                .putOpt("photo_thumbnail", comment.opt("photo"));
    }

    /** Newest first; key null for all. */
    private JSONArray comments(String key, String value) throws JSONException {
        JSONArray all = mData.getJSONArray("comments"), found = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            if (key == null || String.valueOf(all.getJSONObject(i).get(key)).equals(value)) {
                found.put(comment(all.getJSONObject(i)));
            }
        }
        return found;
    }

    private void file(HttpExchange ex, String path) throws IOException {
        byte[] data = mFiles.get(path);
        File picture = new File(mSeed.getParentFile(), "pictures/" + path.substring(path.lastIndexOf('/') + 1));
        if (data == null && picture.isFile()) {
            data = Files.readAllBytes(picture.toPath());
        }
        if (data == null) {
            bytes(ex, 404, new byte[0]);
        } else {
            ex.getResponseHeaders().set("Content-Type", Objects.toString(URLConnection.guessContentTypeFromName(path), "application/octet-stream"));
            bytes(ex, 200, data);
        }
    }

    private static String now(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static void send(HttpExchange ex, int code, Object json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        bytes(ex, code, json.toString().getBytes(UTF_8));
    }

    private static void bytes(HttpExchange ex, int code, byte[] data) throws IOException {
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
    }
}
