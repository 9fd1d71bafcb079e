package stub;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static stub.StubServer.body;
import static stub.StubServer.datas;
import static stub.StubServer.page;
import static stub.StubServer.result;

/**
 * The server stand-in's messages: the feed of what other users did that concerns the session's
 * user (rows of "dynamics", made by their likes, comments, follows and guestbook messages), and the
 * system messages. Loading a page marks its rows seen for the unread counts of dynamic/init.
 */
public final class MessageApi {

    private final Store store;

    private MessageApi(Store store) {
        this.store = store;
    }

    static void register(Store store) {
        MessageApi api = new MessageApi(store);
        StubServer.route("/dynamic", api::feed);
        StubServer.route("/message/system", api::system);
    }

    private Object feed(Request r) {
        JSONObject user = r.user();
        if (user == null) {
            return body(result(0, "请先登录").fluentPut("datas", new ArrayList<>()));
        }
        Object uid = user.get("uid");
        List<JSONObject> rows = newestFirst(store.findAll("dynamics", "to_uid", uid));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : page(rows, r)) {
            store.set("dynamic_read", uid).add(row.getString("id"));
            JSONObject from = store.find("users", "uid", row.get("uid"));
            JSONObject post = store.find("posts", "post_id", row.get("post_id"));
            boolean follows = store.rowOf("user_follows", uid, "fid", row.get("uid")) != null;
            list.add(new JSONObject(true).fluentPut("type", row.get("type")).fluentPut("uid", row.get("uid"))
                    .fluentPut("nickname", from == null ? "" : from.get("nickname"))
                    .fluentPut("avatar", from == null ? "" : from.get("avatar"))
                    .fluentPut("desc", row.get("desc")).fluentPut("create_time", row.get("create_time"))
                    .fluentPut("post_id", row.get("post_id"))
                    .fluentPut("image", post == null || post.getJSONArray("image").isEmpty() ? "" : post.getJSONArray("image").get(0))
                    .fluentPut("is_follow", follows ? 1 : 0));
        }
        return body(datas(list));
    }

    private Object system(Request r) {
        JSONObject user = r.user();
        Object uid = user == null ? 0 : user.get("uid");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : store.table("system_messages")) {
            if (row.getIntValue("uid") == 0 || row.getString("uid").equals(uid.toString())) {
                rows.add(row);
            }
        }
        List<JSONObject> list = page(newestFirst(rows), r);
        for (JSONObject row : list) {
            store.set("system_read", uid).add(row.getString("id"));
        }
        return body(datas(list));
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        Collections.reverse(rows);
        return rows;
    }
}
