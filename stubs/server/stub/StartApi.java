package stub;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static stub.StubServer.body;
import static stub.StubServer.datas;
import static stub.StubServer.result;

/**
 * The server stand-in's video tab: the videos, newest first and paged, each with is_collect 1
 * when the session's user has collected it (collects type 2), and the count of their views.
 */
public final class StartApi {

    private final Store store;

    private StartApi(Store store) {
        this.store = store;
    }

    static void register(Store store) {
        StartApi api = new StartApi(store);
        StubServer.route("/post/gaoneng", api::videos);
        StubServer.route("/post/viewcount", api::viewCount);
    }

    private Object videos(Request r) {
        List<JSONObject> videos = new ArrayList<>();
        JSONObject user = r.user();
        for (JSONObject row : store.table("videos")) {
            boolean collected = user != null && PostApi.collected(store, user.get("uid"), 2, row.get("video_id")) != null;
            videos.add(new JSONObject(true).fluentPutAll(row).fluentPut("is_collect", collected ? 1 : 0));
        }
        videos.sort((a, b) -> b.getString("create_time").compareTo(a.getString("create_time")));
        return body(datas(StubServer.page(videos, r)));
    }

    /** A view of a video (type 2). */
    private Object viewCount(Request r) {
        JSONObject video = r.intParam("type", 0) == 2 ? store.find("videos", "video_id", r.param("id")) : null;
        if (video == null) {
            return body(result(0, "视频不存在"));
        }
        video.put("view_count", video.getIntValue("view_count") + 1);
        return body(result(1, "ok"));
    }
}
