package stub;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static stub.StubServer.body;
import static stub.StubServer.datas;
import static stub.StubServer.page;
import static stub.StubServer.result;

/**
 * The server stand-in's post lists (the home feed with its adverts, a catalog, the posts of
 * followed tags), likes, collects and the share task.
 */
public final class PostApi {

    private final Store store;

    private PostApi(Store store) {
        this.store = store;
    }

    static void register(Store store) {
        PostApi api = new PostApi(store);
        StubServer.route("/post/list20", api::list);
        StubServer.route("/post/postList", api::catalog);
        StubServer.route("/follow/tagfollowpost", api::tagPosts);
        StubServer.route("/post/zan20", api::like);
        StubServer.route("/post/collect", api::collect);
        StubServer.route("/task/fenxiang", api::share);
    }

    /** A post as the app's PostModel reads it: its author's name and avatar, and what the user did to it. */
    static JSONObject row(Store store, JSONObject post, JSONObject user) {
        JSONObject author = store.find("users", "uid", post.get("uid"));
        Object uid = user == null ? null : user.get("uid");
        JSONObject row = new JSONObject(true);
        row.putAll(post);
        if (post.getJSONArray("image") == null || post.getJSONArray("image").isEmpty()) {
            // the app reads the first image of every post; a post without one has a null entry
            row.put("image", Collections.singletonList(null));
        }
        row.put("nickname", author == null ? "" : author.get("nickname"));
        row.put("username", row.get("nickname"));
        row.put("avatar", author == null ? "" : author.get("avatar"));
        row.put("is_good", store.rowOf("likes", uid, "post_id", post.get("post_id")) != null ? 1 : 0);
        row.put("is_collect", collected(store, uid, 1, post.get("post_id")) != null ? 1 : 0);
        row.put("is_follow", store.rowOf("user_follows", uid, "fid", post.get("uid")) != null ? 1 : 0);
        return row;
    }

    /** The user's collect row of a post (type 1) or a video (type 2), or null. */
    static JSONObject collected(Store store, Object uid, int type, Object postId) {
        for (JSONObject row : store.findAll("collects", "uid", uid)) {
            if (row.getIntValue("type") == type && row.getString("cid").equals(String.valueOf(postId))) {
                return row;
            }
        }
        return null;
    }

    /** The page asked for of the published posts that pass the filter, newest first. */
    private List<JSONObject> posts(Request r, Predicate<JSONObject> filter) {
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject post : store.table("posts")) {
            if ("Y".equals(post.getString("status")) && filter.test(post)) {
                posts.add(post);
            }
        }
        posts.sort(Comparator.comparing((JSONObject post) -> post.getString("create_time")).reversed());
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject post : page(posts, r)) {
            rows.add(row(store, post, r.user()));
        }
        return rows;
    }

    /** The home feed, with the adverts beside it. */
    private Object list(Request r) {
        JSONObject reply = body(posts(r, post -> true));
        reply.getJSONObject("data").put("showList", store.table("adverts"));
        return reply;
    }

    private Object catalog(Request r) {
        return body(datas(posts(r, post -> post.getString("catalog_id").equals(r.param("catalog_id")))));
    }

    /** The posts of the tags the user follows, with those tags; a guest gets the latest posts alone. */
    private Object tagPosts(Request r) {
        JSONObject user = r.user();
        JSONObject list = new JSONObject(true);
        if (user == null) {
            return body(list.fluentPut("login_status", 0).fluentPut("datas",
                    new JSONObject(true).fluentPut("posts", posts(r, post -> true))));
        }
        List<JSONObject> tags = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (JSONObject follow : store.findAll("tag_follows", "uid", user.get("uid"))) {
            JSONObject tag = store.find("tags", "tag_id", follow.get("tag_id"));
            tags.add(new JSONObject(true).fluentPut("tag_id", tag.get("tag_id")).fluentPut("tag_name", tag.get("tag_name")));
            ids.add(tag.getString("tag_id"));
        }
        List<JSONObject> posts = posts(r, post -> {
            for (int i = 0; i < post.getJSONArray("tags").size(); i++) {
                if (ids.contains(post.getJSONArray("tags").getJSONObject(i).getString("tag_id"))) {
                    return true;
                }
            }
            return false;
        });
        return body(list.fluentPut("login_status", 1).fluentPut("datas",
                new JSONObject(true).fluentPut("tags", tags).fluentPut("posts", posts)));
    }

    /** One like per user: the first adds to the count and tells the author. */
    private Object like(Request r) {
        JSONObject user = r.user();
        JSONObject post = store.find("posts", "post_id", r.param("id"));
        JSONObject reply;
        if (post == null) {
            reply = result(0, "帖子不存在");
        } else if (user == null) {
            reply = result(0, "请先登录");
        } else if (store.rowOf("likes", user.get("uid"), "post_id", post.get("post_id")) != null) {
            reply = result(0, "您已经赞过了");
        } else {
            store.insert("likes", new JSONObject(true).fluentPut("uid", user.get("uid")).fluentPut("post_id", post.get("post_id")));
            post.put("good_count", post.getIntValue("good_count") + 1);
            Feed.add(store, post.get("uid"), 1, user.get("uid"), post.get("post_id"), "赞了你的帖子");
            reply = Tasks.complete(store, user, 2, result(1, "点赞成功"));
        }
        reply.put("zanNums", post == null ? "0" : post.getString("good_count"));
        return body(reply.containsKey("task_status") ? reply : Tasks.complete(store, null, 2, reply));
    }

    /** Collects a post (cid, type 1) or a video (type 2), or uncollects one already collected. */
    private Object collect(Request r) {
        JSONObject user = r.user();
        if (user == null) {
            return body(Tasks.complete(store, null, 3, result(0, "请先登录").fluentPut("action", 0)));
        }
        int type = r.intParam("type", 1);
        JSONObject row = collected(store, user.get("uid"), type, r.param("cid"));
        if (row != null) {
            store.delete("collects", row);
            return body(Tasks.complete(store, null, 3, result(1, "已取消收藏").fluentPut("action", 0)));
        } else if (store.find(type == 2 ? "videos" : "posts", type == 2 ? "video_id" : "post_id", r.param("cid")) == null) {
            return body(Tasks.complete(store, null, 3, result(0, "帖子不存在").fluentPut("action", 0)));
        }
        store.insert("collects", new JSONObject(true).fluentPut("uid", user.get("uid"))
                .fluentPut("cid", r.intParam("cid", 0)).fluentPut("type", type));
        return body(Tasks.complete(store, user, 3, result(1, "收藏成功").fluentPut("action", 1)));
    }

    private Object share(Request r) {
        JSONObject user = r.user();
        return body(Tasks.complete(store, user, 4, user == null ? result(0, "请先登录") : result(1, "分享成功")));
    }
}
