package stub;

import com.alibaba.fastjson.JSONObject;

/**
 * The rows of the messages feed ("dynamics"): what one user did that concerns another.
 * Types as the feed's adapter tells them apart: 1 a post's like or comment, 2 a follow,
 * 3 a guestbook message.
 */
final class Feed {

    private Feed() {
    }

    /** Tells toUid that uid did something; nothing when users act on their own things. */
    static void add(Store store, Object toUid, int type, Object uid, Object postId, String desc) {
        if (toUid == null || uid == null || toUid.toString().equals(uid.toString())) {
            return;
        }
        store.insert("dynamics", new JSONObject(true).fluentPut("id", store.nextId("dynamics", "id"))
                .fluentPut("to_uid", toUid).fluentPut("type", type).fluentPut("uid", uid)
                .fluentPut("post_id", postId == null ? 0 : postId).fluentPut("desc", desc)
                .fluentPut("create_time", store.now()));
    }
}
