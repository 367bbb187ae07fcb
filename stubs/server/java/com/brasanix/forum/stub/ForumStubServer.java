// Stand-in for the forum server, which cannot be had here: a small HTTP server on loopback that
// computes the app's answers from a JSON data file (stubs/server/forum-data.json holds the start's
// data; tests hand in their own). Pictures are served from a folder.
package com.brasanix.forum.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public class ForumStubServer {

    /** Every request path, in the order received. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();

    private final JSONObject data;
    private final File picDir;
    private final HttpServer server;

    public ForumStubServer(int port, JSONObject data, File picDir) throws IOException {
        this.data = data;
        this.picDir = picDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        Map<String, Long> query = new HashMap<String, Long>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            query.put(pair.split("=")[0], Long.parseLong(pair.split("=")[1]));
        }
        byte[] answer;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            if (path.startsWith("/pics/")) {
                answer = Files.readAllBytes(new File(picDir, path.substring(6)).toPath());
            } else if (path.equals("/topics")) {
                answer = bytes(topics(query, "http://" + exchange.getRequestHeaders()
                        .getFirst("Host") + "/pics/"));
            } else if (path.equals("/heart")) {
                answer = bytes(heart(query.get("userId")));
            } else {
                answer = bytes(messages(query.get("userId"),
                        new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))));
            }
        } catch (IOException | JSONException | RuntimeException e) {
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            status = 404;
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] bytes(JSONObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    private List<JSONObject> select(String key, Predicate<JSONObject> test) {
        List<JSONObject> items = new ArrayList<JSONObject>();
        JSONArray array = data.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            if (test.test(array.optJSONObject(i))) {
                items.add(array.optJSONObject(i));
            }
        }
        return items;
    }

    /** One page of a board's topics (board 0: all); page 1 also has the board's announcements. */
    private JSONObject topics(Map<String, Long> query, String imgUrl) throws JSONException {
        long boardId = query.get("boardId");
        int page = query.get("page").intValue();
        int pageSize = query.get("pageSize").intValue();
        Predicate<JSONObject> ofBoard = item -> boardId == 0 || item.optLong("board_id") == boardId;
        List<JSONObject> topics = select("topics", ofBoard);
        int from = Math.min((page - 1) * pageSize, topics.size());
        return new JSONObject().put("img_url", imgUrl)
                .put("anno_list", new JSONArray(select("announcements", item -> page == 1 && ofBoard.test(item))))
                .put("list", new JSONArray(topics.subList(from, Math.min(from + pageSize, topics.size()))));
    }

    /**
     * The interval, at-me and reply info, and each sender's newest message time. An unknown user,
     * or one whose data names an err_code, gets that error.
     */
    private JSONObject heart(long userId) throws JSONException {
        JSONObject user = data.getJSONObject("users").optJSONObject(String.valueOf(userId));
        if (user == null) {
            return new JSONObject().put("err_code", "user_not_found");
        }
        Map<Long, Long> newest = new HashMap<Long, Long>();
        for (JSONObject msg : select("messages", msg -> msg.optLong("to_uid") == userId)) {
            newest.merge(msg.optLong("from_uid"), msg.optLong("time"), Math::max);
        }
        JSONArray pmInfos = new JSONArray();
        for (Map.Entry<Long, Long> entry : newest.entrySet()) {
            pmInfos.put(new JSONObject().put("from_uid", entry.getKey()).put("time", entry.getValue()));
        }
        return new JSONObject().put("err_code", user.optString("err_code"))
                .put("heart_time", data.optLong("heart_time"))
                .put("at_me", user.optJSONObject("at_me"))
                .put("reply", user.optJSONObject("reply"))
                .put("pm_infos", pmInfos);
    }

    /** Each asked sender's messages after its start time and, unless 0, up to its stop time. */
    private JSONObject messages(long userId, JSONObject request) throws JSONException {
        JSONArray asked = request.getJSONArray("pm_infos");
        JSONArray pmList = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            JSONObject info = asked.getJSONObject(i);
            long fromUid = info.getLong("from_uid");
            long start = info.getLong("start_time");
            long stop = info.getLong("stop_time");
            List<JSONObject> msgs = select("messages", msg -> msg.optLong("to_uid") == userId
                    && msg.optLong("from_uid") == fromUid && msg.optLong("time") > start
                    && (stop == 0 || msg.optLong("time") <= stop));
            msgs.sort(Comparator.comparingLong(msg -> msg.optLong("time")));
            pmList.put(new JSONObject().put("from_uid", fromUid).put("msg_list", new JSONArray(msgs)));
        }
        return new JSONObject().put("user", new JSONObject().put("uid", userId)).put("pm_list", pmList);
    }
}
