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
 * The server stand-in's comments, kept in the store's comments table: type 1 a post's comments
 * (topic_id the post), type 2 a user's guestbook (topic_id the user).
 */
public final class CommentApi {

    private final Store store;

    private CommentApi(Store store) {
        this.store = store;
    }

    static void register(Store store) {
        CommentApi api = new CommentApi(store);
        StubServer.route("/comment/list", api::list);
        StubServer.route("/comment/addcomment", api::add);
    }

    /** A topic's comments, newest first, each with its writer. */
    private Object list(Request r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject comment : store.findAll("comments", "topic_id", r.param("topic_id"))) {
            if (comment.getIntValue("type") == r.intParam("type", 1)) {
                JSONObject writer = store.find("users", "uid", comment.get("user_id"));
                rows.add(new JSONObject(true).fluentPut("userInfo", MineApi.userInfo(writer)).fluentPut("comment", comment));
            }
        }
        Collections.reverse(rows);
        return body(datas(page(rows, r)));
    }

    /** A comment on a post (type 1) or a message in a user's guestbook (type 2), or a reply to one (user_id, id). */
    private Object add(Request r) {
        JSONObject user = r.user();
        int type = r.intParam("type", 0);
        String content = r.param("content") == null ? "" : r.param("content").trim();
        JSONObject post = type == 1 ? store.find("posts", "post_id", r.param("topic_id")) : null;
        JSONObject owner = type == 2 ? store.find("users", "uid", r.param("topic_id")) : null;
        if (user == null) {
            return body(result(0, "请先登录"));
        } else if (post == null && owner == null) {
            return body(result(0, "评论的对象不存在"));
        } else if (content.isEmpty()) {
            return body(result(0, "评论内容不能为空"));
        }
        store.insert("comments", new JSONObject(true).fluentPut("id", store.nextId("comments", "id"))
                .fluentPut("type", type).fluentPut("topic_id", r.intParam("topic_id", 0))
                .fluentPut("user_id", user.get("uid")).fluentPut("reply_uid", r.intParam("user_id", 0))
                .fluentPut("reply_id", r.intParam("id", 0)).fluentPut("content", content)
                .fluentPut("create_time", store.now()));
        if (post != null) {
            Feed.add(store, post.get("uid"), 1, user.get("uid"), post.get("post_id"), "评论了你的帖子");
        } else {
            Feed.add(store, owner.get("uid"), 3, user.get("uid"), 0, "在你的主页留言");
        }
        return body(result(1, "评论成功"));
    }
}
