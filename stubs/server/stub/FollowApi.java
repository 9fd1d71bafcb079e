package stub;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static stub.StubServer.body;
import static stub.StubServer.page;
import static stub.StubServer.result;

/**
 * The server stand-in's follows, kept in the store's tag_follows (uid, tag_id) for the follow
 * lists to read.
 */
public final class FollowApi {

    private final Store store;

    private FollowApi(Store store) {
        this.store = store;
    }

    static void register(Store store) {
        FollowApi api = new FollowApi(store);
        StubServer.route("/follow/tagsfollow", api::followTags);
        StubServer.route("/follow/tagfollowlist", api::tagFollowList);
        StubServer.route("/follow/userfollowlist", api::userFollowList);
        StubServer.route("/follow/tagfollow", api::followTag);
        StubServer.route("/follow/userfollow", api::followUser);
    }

    /** Follows the tags of tag_ids (comma-separated) that the session's user does not follow yet. */
    private Object followTags(Request r) {
        JSONObject user = r.user();
        if (user == null) {
            return body(result(0, "请先登录"));
        }
        int known = 0;
        for (String id : String.valueOf(r.param("tag_ids")).split(",")) {
            JSONObject tag = store.find("tags", "tag_id", id.trim());
            if (tag == null) {
                continue;
            }
            known++;
            if (store.rowOf("tag_follows", user.get("uid"), "tag_id", tag.get("tag_id")) == null) {
                store.insert("tag_follows", new JSONObject(true).fluentPut("uid", user.get("uid"))
                        .fluentPut("tag_id", tag.get("tag_id")));
            }
        }
        return body(known > 0 ? result(1, "关注成功") : result(0, "标签不存在"));
    }

    /** Follows the tag of tag_id, or unfollows it when the session's user follows it (action 1 / 0). */
    private Object followTag(Request r) {
        JSONObject user = r.user();
        JSONObject tag = store.find("tags", "tag_id", r.param("tag_id"));
        if (user == null) {
            return body(result(0, "请先登录").fluentPut("action", 0));
        } else if (tag == null) {
            return body(result(0, "标签不存在").fluentPut("action", 0));
        }
        JSONObject row = store.rowOf("tag_follows", user.get("uid"), "tag_id", tag.get("tag_id"));
        if (row != null) {
            store.delete("tag_follows", row);
            return body(result(1, "已取消关注").fluentPut("action", 0));
        }
        store.insert("tag_follows", new JSONObject(true).fluentPut("uid", user.get("uid"))
                .fluentPut("tag_id", tag.get("tag_id")));
        return body(result(1, "关注成功").fluentPut("action", 1));
    }

    /** Follows the user fid, or unfollows one already followed (action 1 / 0). */
    private Object followUser(Request r) {
        JSONObject user = r.user();
        JSONObject followed = store.find("users", "uid", r.param("fid"));
        JSONObject reply;
        if (user == null) {
            reply = result(0, "请先登录");
        } else if (followed == null) {
            reply = result(0, "用户不存在");
        } else if (followed.getString("uid").equals(user.getString("uid"))) {
            reply = result(0, "不能关注自己");
        } else {
            JSONObject row = store.rowOf("user_follows", user.get("uid"), "fid", followed.get("uid"));
            if (row != null) {
                store.delete("user_follows", row);
                return body(Tasks.complete(store, null, 6, result(1, "已取消关注").fluentPut("action", 0)));
            }
            store.insert("user_follows", new JSONObject(true).fluentPut("uid", user.get("uid"))
                    .fluentPut("fid", followed.get("uid")));
            Feed.add(store, followed.get("uid"), 2, user.get("uid"), 0, "关注了你");
            return body(Tasks.complete(store, user, 6, result(1, "关注成功").fluentPut("action", 1)));
        }
        return body(Tasks.complete(store, null, 6, reply.fluentPut("action", 0)));
    }

    /** The tags the session's user follows, last followed first. */
    private Object tagFollowList(Request r) {
        JSONObject user = r.user();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject follow : user == null ? new ArrayList<JSONObject>() : store.findAll("tag_follows", "uid", user.get("uid"))) {
            JSONObject tag = store.find("tags", "tag_id", follow.get("tag_id"));
            if (tag != null) {
                rows.add(0, new JSONObject(true).fluentPut("tag_id", tag.get("tag_id")).fluentPut("tag_name", tag.get("tag_name"))
                        .fluentPut("icon", tag.get("icon")).fluentPut("is_follow", "1"));
            }
        }
        return body(page(rows, r));
    }

    /** The users the session's user (or from_uid) follows, last followed first. */
    private Object userFollowList(Request r) {
        JSONObject user = r.user();
        Object uid = user == null ? null : user.get("uid");
        uid = r.param("from_uid") != null ? r.param("from_uid") : uid;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject follow : store.findAll("user_follows", "uid", uid)) {
            JSONObject followed = store.find("users", "uid", follow.get("fid"));
            if (followed != null) {
                boolean mine = user != null && store.rowOf("user_follows", user.get("uid"), "fid", followed.get("uid")) != null;
                rows.add(0, MineApi.userInfo(followed).fluentPut("is_follow", mine ? "1" : "0"));
            }
        }
        return body(page(rows, r));
    }
}
