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
 * The server stand-in's user homepages: a user's photos (photo wall), posts, titles and guestbook
 * (comments of type 2 on the user), the header's user info, and a user's fans.
 */
public final class HomeApi {

    private final Store store;

    private HomeApi(Store store) {
        this.store = store;
    }

    static void register(Store store) {
        HomeApi api = new HomeApi(store);
        StubServer.route("/user/home", api::home);
        StubServer.route("/user/photo", api::addPhoto);
        StubServer.route("/user/delphoto", api::deletePhoto);
        StubServer.route("/user/posts", r -> body(datas(page(api.posts(r.param("uid"), r.user()), r))));
        StubServer.route("/follow/fanslist", api::fans);
    }

    /**
     * One page of a homepage's data by type: 1 and 5 photos (1's first page with the header's
     * userInfo), 2 posts, 3 titles, 4 guestbook. dataQx 0 when the owner keeps it private (is_qx)
     * from others.
     */
    private Object home(Request r) {
        JSONObject owner = store.find("users", "uid", r.param("uid"));
        if (owner == null) {
            return body(result(0, "用户不存在"));
        }
        JSONObject viewer = r.user();
        boolean mine = viewer != null && viewer.getString("uid").equals(owner.getString("uid"));
        if (owner.getIntValue("is_qx") == 1 && !mine) {
            return body(datas(new ArrayList<>()).fluentPut("dataQx", 0));
        }
        int type = r.intParam("type", 1);
        List<JSONObject> rows = new ArrayList<>();
        if (type == 1 || type == 5) {
            rows = photos(owner.get("uid"));
        } else if (type == 2) {
            rows = posts(owner.get("uid"), viewer);
        } else if (type == 3) {
            for (JSONObject title : store.table("titles")) {
                if (title.getIntValue("rank") <= owner.getIntValue("rank")) {
                    rows.add(title);
                }
            }
        } else if (type == 4) {
            for (JSONObject comment : store.findAll("comments", "topic_id", owner.get("uid"))) {
                if (comment.getIntValue("type") == 2) {
                    rows.add(0, new JSONObject(true).fluentPut("comment", comment)
                            .fluentPut("userInfo", MineApi.userInfo(store.find("users", "uid", comment.get("user_id")))));
                }
            }
        }
        JSONObject dataList = datas(page(rows, r)).fluentPut("dataQx", 1);
        if (type == 1 && r.intParam("page", 1) == 1) {
            dataList.put("userInfo", header(owner, viewer));
        }
        return body(dataList);
    }

    /** The session's user's new photo: the uploaded file, kept and served back. */
    private Object addPhoto(Request r) {
        JSONObject user = r.user();
        if (user == null) {
            return body(result(0, "请先登录"));
        } else if (r.file("file") == null) {
            return body(result(0, "请选择图片"));
        }
        store.insert("photos", new JSONObject(true).fluentPut("id", store.nextId("photos", "id"))
                .fluentPut("uid", user.get("uid")).fluentPut("image", StubServer.keep(r.file("file")))
                .fluentPut("create_time", store.now()));
        return body(result(1, "上传成功"));
    }

    private Object deletePhoto(Request r) {
        JSONObject user = r.user();
        JSONObject photo = store.find("photos", "id", r.param("id"));
        if (user == null) {
            return body(result(0, "请先登录"));
        } else if (photo == null || !photo.getString("uid").equals(user.getString("uid"))) {
            return body(result(0, "照片不存在"));
        }
        store.delete("photos", photo);
        return body(result(1, "删除成功"));
    }

    /** The users who follow uid, newest first. */
    private Object fans(Request r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject follow : store.findAll("user_follows", "fid", r.param("uid"))) {
            JSONObject fan = store.find("users", "uid", follow.get("uid"));
            rows.add(0, MineApi.userInfo(fan).fluentPut("is_follow", follows(r.user(), fan) ? "1" : "0"));
        }
        return body(datas(page(rows, r)));
    }

    /** A user's photos, newest first. */
    private List<JSONObject> photos(Object uid) {
        List<JSONObject> rows = store.findAll("photos", "uid", uid);
        Collections.reverse(rows);
        return rows;
    }

    /** A user's published posts, newest first, as the post lists read them. */
    private List<JSONObject> posts(Object uid, JSONObject viewer) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject post : store.findAll("posts", "uid", uid)) {
            if ("Y".equals(post.getString("status"))) {
                rows.add(0, PostApi.row(store, post, viewer));
            }
        }
        return rows;
    }

    /** Whether the viewer follows the user. */
    private boolean follows(JSONObject viewer, JSONObject user) {
        return viewer != null && store.rowOf("user_follows", viewer.get("uid"), "fid", user.get("uid")) != null;
    }

    /** The homepage's header: the user, the title image, counts and whether the viewer follows. */
    private JSONObject header(JSONObject user, JSONObject viewer) {
        JSONObject title = store.find("titles", "chenghao_id", user.get("chenghao_id"));
        return MineApi.userInfo(user).fluentPut("chenghao", title == null ? "" : title.getString("image"))
                .fluentPut("postNum", String.valueOf(posts(user.get("uid"), null).size()))
                .fluentPut("fansNum", String.valueOf(store.findAll("user_follows", "fid", user.get("uid")).size()))
                .fluentPut("userFollowNum", String.valueOf(store.findAll("user_follows", "uid", user.get("uid")).size()))
                .fluentPut("is_follow", follows(viewer, user) ? "1" : "0");
    }
}
