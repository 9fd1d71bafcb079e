package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static stub.StubServer.body;
import static stub.StubServer.datas;
import static stub.StubServer.page;
import static stub.StubServer.result;

/**
 * The server stand-in's pages of the signed-in user: tasks and the daily sign-in, titles, my
 * posts, my collection, tags to follow and nearby users.
 */
public final class MineApi {

    private static final int SIGN_IN = 1;

    private final Store store;

    private MineApi(Store store) {
        this.store = store;
    }

    static void register(Store store) {
        MineApi api = new MineApi(store);
        StubServer.route("/task/index", api::tasks);
        StubServer.route("/task/chenghao", api::titles);
        StubServer.route("/task/setchenghao", api::setTitle);
        StubServer.route("/post/myposts", api::myPosts);
        StubServer.route("/post/mycollect", api::myCollect);
        StubServer.route("/tag/randtags", api::randTags);
        StubServer.route("/user/finduser", api::findUser);
    }

    /**
     * The daily tasks (dataList) and the newcomer ones (xinshou) with their state, and the day's
     * sign-in (qiandao): with qiandao=1 the user signs in, once a day.
     */
    private Object tasks(Request r) {
        JSONObject user = r.user();
        JSONObject sign = new JSONObject(true);
        if (user == null) {
            sign.fluentPutAll(result(0, "请先登录")).fluentPut("task_status", 0).fluentPut("task_title", "");
        } else if (r.intParam("qiandao", 0) == 1) {
            Tasks.complete(store, user, SIGN_IN, sign);
            boolean now = sign.getIntValue("task_status") == 1;
            sign.fluentPutAll(result(now ? 1 : 0, now ? "签到成功" : "今天已经签到过了"))
                    .fluentPut("task_title", sign.get("task_msg"));
        } else {
            boolean today = Tasks.done(store, user.get("uid"), store.find("tasks", "id", SIGN_IN));
            sign.fluentPutAll(result(today ? 1 : 0, today ? "今天已签到" : "今天还没有签到"))
                    .fluentPut("task_status", 0).fluentPut("task_title", "");
        }
        int days = 0;
        if (user != null) {
            for (String done : store.set("tasks_done", user.get("uid"))) {
                days += done.startsWith(SIGN_IN + "@") ? 1 : 0;
            }
        }
        sign.put("num", days);
        JSONArray daily = new JSONArray();
        JSONArray newcomer = new JSONArray();
        for (JSONObject task : store.table("tasks")) {
            JSONObject row = new JSONObject(true).fluentPutAll(task)
                    .fluentPut("status", user != null && Tasks.done(store, user.get("uid"), task) ? 1 : 0);
            ("daily".equals(task.getString("type")) ? daily : newcomer).add(row);
        }
        return new JSONObject(true).fluentPut("data", new JSONObject(true).fluentPut("dataList", daily)
                .fluentPut("xinshou", newcomer).fluentPut("qiandao", sign));
    }

    /** The titles the user's rank has earned, and the one in use (chenghao_id). */
    private Object titles(Request r) {
        JSONObject user = r.user();
        JSONArray earned = new JSONArray();
        for (JSONObject title : store.table("titles")) {
            if (user != null && title.getIntValue("rank") <= user.getIntValue("rank")) {
                earned.add(title);
            }
        }
        return new JSONObject(true).fluentPut("data", new JSONObject(true).fluentPut("dataList", earned)
                .fluentPut("chenghao_id", user == null ? 0 : user.getIntValue("chenghao_id")));
    }

    private Object setTitle(Request r) {
        JSONObject user = r.user();
        JSONObject title = store.find("titles", "chenghao_id", r.param("chenghao_id"));
        if (user == null) {
            return body(result(0, "请先登录"));
        } else if (title == null || title.getIntValue("rank") > user.getIntValue("rank")) {
            return body(result(0, "还没有获得这个称号"));
        }
        user.put("chenghao_id", title.getIntValue("chenghao_id"));
        return body(result(1, "称号已设为" + title.getString("title")));
    }

    /** The user's posts of one status (Y passed, O in review, N not passed), newest first. */
    private Object myPosts(Request r) {
        JSONObject user = r.user();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject post : user == null ? new ArrayList<JSONObject>() : store.findAll("posts", "uid", user.get("uid"))) {
            if (post.getString("status").equals(r.param("status"))) {
                rows.add(0, PostApi.row(store, post, user));
            }
        }
        return body(datas(page(rows, r)));
    }

    /** What the user has collected, last collected first: type 1 posts, 2 videos. */
    private Object myCollect(Request r) {
        JSONObject user = r.user();
        int type = r.intParam("type", 1);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject collect : user == null ? new ArrayList<JSONObject>() : store.findAll("collects", "uid", user.get("uid"))) {
            if (collect.getIntValue("type") != type) {
                continue;
            }
            JSONObject thing = store.find(type == 1 ? "posts" : "videos", type == 1 ? "post_id" : "video_id", collect.get("cid"));
            if (thing != null) {
                rows.add(0, type == 1 ? PostApi.row(store, thing, user) : new JSONObject(true).fluentPutAll(thing).fluentPut("is_collect", 1));
            }
        }
        return body(datas(page(rows, r)));
    }

    /**
     * nums tags in a random order, with the user's follow state ("1"/"0") and their post counts;
     * with is_pic=1 each carries its picture.
     */
    private Object randTags(Request r) {
        JSONObject user = r.user();
        List<JSONObject> tags = store.table("tags");
        Collections.shuffle(tags);
        JSONArray rows = new JSONArray();
        for (JSONObject tag : tags.subList(0, Math.min(r.intParam("nums", 10), tags.size()))) {
            int count = 0;
            for (JSONObject post : store.table("posts")) {
                for (Object t : post.getJSONArray("tags")) {
                    count += ((JSONObject) t).getString("tag_id").equals(tag.getString("tag_id")) ? 1 : 0;
                }
            }
            JSONObject row = new JSONObject(true).fluentPut("tag_id", tag.get("tag_id")).fluentPut("tag_name", tag.get("tag_name"))
                    .fluentPut("data_count", String.valueOf(count))
                    .fluentPut("is_follow", user != null && store.rowOf("tag_follows", user.get("uid"), "tag_id", tag.get("tag_id")) != null ? "1" : "0");
            if (r.intParam("is_pic", 0) == 1) {
                row.put("attach_file", tag.get("attach_file"));
            }
            rows.add(row);
        }
        return body(result(1, "").fluentPutAll(datas(rows)));
    }

    /**
     * Users within distance (km) of the point lng/lat, nearest first, of the sex asked (0 all);
     * the session's user is kept at that point.
     */
    private Object findUser(Request r) {
        JSONObject me = r.user();
        double lng = Double.parseDouble(r.param("lng"));
        double lat = Double.parseDouble(r.param("lat"));
        if (me != null) {
            me.fluentPut("lng", r.param("lng")).fluentPut("lat", r.param("lat")).fluentPut("locate_info", r.param("locate_info"));
        }
        int sex = r.intParam("sex", 0);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject user : store.table("users")) {
            if (user.getString("lng") == null || user.getString("lng").isEmpty()
                    || (me != null && user.getIntValue("uid") == me.getIntValue("uid"))
                    || (sex != 0 && user.getIntValue("sex") != sex)) {
                continue;
            }
            double km = km(lng, lat, user.getDoubleValue("lng"), user.getDoubleValue("lat"));
            if (km <= r.intParam("distance", 0)) {
                rows.add(new JSONObject(true).fluentPut("user_info", userInfo(user))
                        .fluentPut("distance", String.format(Locale.ROOT, "%.2f", km)));
            }
        }
        rows.sort((a, b) -> Double.compare(a.getDoubleValue("distance"), b.getDoubleValue("distance")));
        return body(datas(rows));
    }

    /** A user as the lists of users read one (UserInfoModel). */
    static JSONObject userInfo(JSONObject user) {
        JSONObject row = new JSONObject(true);
        for (String field : new String[]{"uid", "nickname", "avatar", "sign", "rank", "sex", "age"}) {
            row.put(field, user.get(field));
        }
        return row;
    }

    /** The great-circle distance between two points, in km. */
    private static double km(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
