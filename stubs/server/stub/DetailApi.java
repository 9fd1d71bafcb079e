package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static stub.StubServer.body;
import static stub.StubServer.datas;
import static stub.StubServer.page;
import static stub.StubServer.result;

/**
 * The server stand-in's post detail (the post, its author, related posts, who liked it) and tag
 * page (the tag and its posts), marked for the session's user.
 */
public final class DetailApi {

    private final Store store;

    private DetailApi(Store store) {
        this.store = store;
    }

    static void register(Store store) {
        DetailApi api = new DetailApi(store);
        StubServer.route("/post/view", api::view);
        StubServer.route("/tag/news20", api::tagPosts);
    }

    private Object view(Request r) {
        JSONObject post = store.find("posts", "post_id", r.param("post_id"));
        if (post == null) {
            return body(result(0, "帖子不存在"));
        }
        JSONObject user = r.user();
        JSONObject row = PostApi.row(store, post, user);
        JSONObject posts = new JSONObject(true);
        for (String key : new String[]{"post_id", "title", "content", "create_time", "uid", "nickname", "status",
                "tags", "is_good", "is_collect"}) {
            posts.put(key, row.get(key));
        }
        JSONObject author = store.find("users", "uid", post.get("uid"));
        JSONObject userInfo = MineApi.userInfo(author);
        int postNum = 0;
        for (JSONObject p : store.findAll("posts", "uid", author.get("uid"))) {
            postNum += "Y".equals(p.getString("status")) ? 1 : 0;
        }
        userInfo.put("postNum", String.valueOf(postNum));
        userInfo.put("fansNum", String.valueOf(store.findAll("user_follows", "fid", author.get("uid")).size()));
        userInfo.put("is_follow", row.getString("is_follow"));

        List<JSONObject> others = new ArrayList<>();
        for (JSONObject p : published()) {
            if (!p.getString("post_id").equals(post.getString("post_id")) && sharesTag(p, post) && others.size() < 5) {
                others.add(PostApi.row(store, p, user));
            }
        }
        List<JSONObject> likers = new ArrayList<>();
        for (JSONObject like : store.findAll("likes", "post_id", post.get("post_id"))) {
            likers.add(MineApi.userInfo(store.find("users", "uid", like.get("uid"))));
        }
        return body(new JSONObject(true).fluentPut("posts", posts).fluentPut("userInfo", userInfo)
                .fluentPut("otherPosts", others).fluentPut("zanTeam", datas(likers)));
    }

    private Object tagPosts(Request r) {
        JSONObject tag = store.find("tags", "tag_id", r.param("tag_id"));
        if (tag == null) {
            return body(result(0, "标签不存在"));
        }
        JSONObject user = r.user();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : published()) {
            if (hasTag(p, tag.get("tag_id"))) {
                rows.add(PostApi.row(store, p, user));
            }
        }
        String follow = store.rowOf("tag_follows", user == null ? null : user.get("uid"), "tag_id", tag.get("tag_id")) != null ? "1" : "0";
        JSONObject tagInfo = new JSONObject(true).fluentPut("tag_id", tag.get("tag_id"))
                .fluentPut("tag_name", tag.get("tag_name")).fluentPut("attach_file", tag.get("attach_file"))
                .fluentPut("data_count", String.valueOf(rows.size())).fluentPut("is_follow", follow);
        return body(new JSONObject(true).fluentPut("tagInfo", tagInfo).fluentPut("posts", page(rows, r)));
    }

    /** The published posts, newest first. */
    private List<JSONObject> published() {
        List<JSONObject> list = store.findAll("posts", "status", "Y");
        list.sort((a, b) -> b.getString("create_time").compareTo(a.getString("create_time")));
        return list;
    }

    private static boolean hasTag(JSONObject post, Object tagId) {
        JSONArray tags = post.getJSONArray("tags");
        for (int i = 0; i < tags.size(); i++) {
            if (tags.getJSONObject(i).getString("tag_id").equals(tagId.toString())) {
                return true;
            }
        }
        return false;
    }

    private static boolean sharesTag(JSONObject a, JSONObject b) {
        JSONArray tags = b.getJSONArray("tags");
        for (int i = 0; i < tags.size(); i++) {
            if (hasTag(a, tags.getJSONObject(i).get("tag_id"))) {
                return true;
            }
        }
        return false;
    }
}
