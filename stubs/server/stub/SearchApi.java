package stub;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static stub.StubServer.body;
import static stub.StubServer.datas;
import static stub.StubServer.page;

/**
 * The server stand-in's search: posts (title and content), users (nickname) and tags (name) by a
 * keyword, the older post search, and a random set of posts for the search screen.
 */
public final class SearchApi {

    private final Store store;

    private SearchApi(Store store) {
        this.store = store;
    }

    static void register(Store store) {
        SearchApi api = new SearchApi(store);
        StubServer.route("/search", api::search);
        StubServer.route("/post/search", api::postSearch);
        StubServer.route("/post/randpost", api::randPost);
    }

    /** type 1 posts, 2 users, 3 tags; each marked with the session user's follow state. */
    private Object search(Request r) {
        String key = lower(r.param("keyword"));
        JSONObject me = r.user();
        List<JSONObject> rows = new ArrayList<>();
        int type = r.intParam("type", 1);
        if (type == 1) {
            for (JSONObject post : published()) {
                if (lower(post.getString("title")).contains(key) || text(post).contains(key)) {
                    rows.add(PostApi.row(store, post, me));
                }
            }
        } else if (type == 2) {
            for (JSONObject user : store.table("users")) {
                if (lower(user.getString("nickname")).contains(key)) {
                    rows.add(user(user, me));
                }
            }
        } else {
            for (JSONObject tag : store.table("tags")) {
                if (lower(tag.getString("tag_name")).contains(key)) {
                    rows.add(new JSONObject(true).fluentPut("tag_id", tag.get("tag_id"))
                            .fluentPut("tag_name", tag.get("tag_name")).fluentPut("icon", tag.get("icon"))
                            .fluentPut("is_follow", flag(me != null && store.rowOf("tag_follows", me.get("uid"), "tag_id", tag.get("tag_id")) != null)));
                }
            }
        }
        return body(datas(key.isEmpty() ? new ArrayList<>() : page(rows, r)));
    }

    /** The older search: posts whose title or content has the keyword, the page as dataList. */
    private Object postSearch(Request r) {
        String key = lower(r.param("keyword"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject post : published()) {
            if (!key.isEmpty() && (lower(post.getString("title")).contains(key) || text(post).contains(key))) {
                rows.add(PostApi.row(store, post, r.user()));
            }
        }
        return body(page(rows, r));
    }

    /** nums published posts (all of them if fewer), in a random order. */
    private Object randPost(Request r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject post : published()) {
            rows.add(PostApi.row(store, post, r.user()));
        }
        Collections.shuffle(rows);
        return body(datas(rows.subList(0, Math.min(Math.max(r.intParam("nums", 0), 0), rows.size()))));
    }

    private List<JSONObject> published() {
        return store.findAll("posts", "status", "Y");
    }

    /** A user as UserInfoModel reads it. */
    private JSONObject user(JSONObject user, JSONObject me) {
        return MineApi.userInfo(user).fluentPut("is_follow", flag(me != null && store.rowOf("user_follows", me.get("uid"), "fid", user.get("uid")) != null));
    }

    /** The post's content without its markup. */
    private static String text(JSONObject post) {
        return lower(post.getString("content")).replaceAll("<[^>]*>", "");
    }

    private static String flag(boolean on) {
        return on ? "1" : "0";
    }

    private static String lower(String text) {
        return text == null ? "" : text.trim().toLowerCase();
    }
}
