/*
 * Routes three paths to handlers that share the Store. upload finds the user from the uid query
 * parameter, not the session, saves the file through StubServer.keep and adds an images row under
 * the next free img_id. createPost keeps only the listed uploads that belong to the session's user
 * and only the tag names found in tags, checks title and content, then images, then tags, and adds
 * the post with status "O" and catalog_id 1. hotTags counts tag uses over every post, whatever its
 * status, and returns the first num tags (10 by default).
 */
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stub.StubServer.body;
import static stub.StubServer.datas;
import static stub.StubServer.result;

/**
 * The server stand-in's publishing: the photo upload (www.picboard.example, which sees no session
 * cookie: the user is the uid of its query), the new post (in review, "O") and the hot tags.
 */
public final class PublishApi {

    private final Store store;

    private PublishApi(Store store) {
        this.store = store;
    }

    static void register(Store store) {
        PublishApi api = new PublishApi(store);
        StubServer.route("/api/user/upload", api::upload);
        StubServer.route("/post/createpost", api::createPost);
        StubServer.route("/tag/gettags", api::hotTags);
    }

    /** Keeps the uploaded file for the user of uid and answers its img_id. */
    private Object upload(Request r) {
        Request.Upload file = r.file("file");
        JSONObject user = store.find("users", "uid", r.param("uid"));
        if (user == null || file == null) {
            return body(result(0, user == null ? "请先登录" : "请选择图片"));
        }
        int id = store.nextId("images", "img_id");
        store.insert("images", new JSONObject(true).fluentPut("img_id", id).fluentPut("uid", user.get("uid"))
                .fluentPut("url", StubServer.keep(file)));
        return body(result(1, "上传成功").fluentPut("img_id", String.valueOf(id)));
    }

    /**
     * A post of the session's user from title, content, tags (names of known tags) and img_id
     * (the user's uploads), each comma-separated; it waits in review ("O").
     */
    private Object createPost(Request r) {
        JSONObject user = r.user();
        if (user == null) {
            return body(result(0, "请先登录"));
        }
        List<String> images = new ArrayList<>();
        for (String id : split(r.param("img_id"))) {
            JSONObject image = store.find("images", "img_id", id);
            if (image != null && image.getString("uid").equals(user.getString("uid"))) {
                images.add(image.getString("url"));
            }
        }
        JSONArray tags = new JSONArray();
        for (String name : split(r.param("tags"))) {
            JSONObject tag = store.find("tags", "tag_name", name);
            if (tag != null) {
                tags.add(new JSONObject(true).fluentPut("tag_id", tag.get("tag_id")).fluentPut("tag_name", name));
            }
        }
        String title = r.param("title");
        String content = r.param("content");
        if (title == null || title.trim().isEmpty() || content == null || content.trim().isEmpty()) {
            return body(result(0, "标题和内容不能为空"));
        } else if (images.isEmpty()) {
            return body(result(0, "至少一张图片"));
        } else if (tags.isEmpty()) {
            return body(result(0, "至少添加一个标签"));
        }
        int id = store.nextId("posts", "post_id");
        store.insert("posts", new JSONObject(true).fluentPut("post_id", id).fluentPut("uid", user.get("uid"))
                .fluentPut("catalog_id", 1).fluentPut("title", title).fluentPut("content", content)
                .fluentPut("image", images).fluentPut("tags", tags)
                .fluentPut("url", "http://api.service.example/post2/view?id=" + id).fluentPut("status", "O")
                .fluentPut("good_count", 0).fluentPut("create_time", store.now()));
        return body(Tasks.complete(store, user, 7, result(1, "发贴成功，等待审核")));
    }

    /** The num tags with the most posts, as {id, title, img}. */
    private Object hotTags(Request r) {
        Map<String, Integer> counts = new HashMap<>();
        for (JSONObject post : store.table("posts")) {
            for (Object tag : post.getJSONArray("tags")) {
                counts.merge(((JSONObject) tag).getString("tag_id"), 1, Integer::sum);
            }
        }
        List<JSONObject> tags = store.table("tags");
        // Sorts by post count, highest first; tags no post uses count as 0.
        tags.sort((a, b) -> counts.getOrDefault(b.getString("tag_id"), 0) - counts.getOrDefault(a.getString("tag_id"), 0));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject tag : tags.subList(0, Math.min(r.intParam("num", 10), tags.size()))) {
            rows.add(new JSONObject(true).fluentPut("id", tag.getString("tag_id")).fluentPut("title", tag.get("tag_name"))
                    .fluentPut("img", tag.get("icon")));
        }
        return body(datas(rows));
    }

    /** The non-empty items of a comma-separated list. */
    private static List<String> split(String list) {
        List<String> items = new ArrayList<>();
        for (String item : (list == null ? "" : list).split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }
}
