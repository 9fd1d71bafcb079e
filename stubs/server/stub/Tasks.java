package stub;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The tasks of the seed's "tasks" table: a daily task is done once a day, a newcomer ("xinshou")
 * task once ever. Doing one adds its experience to the user, who goes up a rank each time the
 * experience reaches (rank + 1) * 100, the bar the user tab shows.
 */
final class Tasks {

    private Tasks() {
    }

    /** Whether the user has done the task (today, for a daily one). */
    static boolean done(Store store, Object uid, JSONObject task) {
        return store.set("tasks_done", uid).contains(key(task));
    }

    /**
     * Does the task for the user if not done yet, and puts task_status (1 when this call did it),
     * task_msg and task_exp on the reply, as the app reads them beside a like, collect, follow
     * or share.
     */
    static JSONObject complete(Store store, JSONObject user, int taskId, JSONObject reply) {
        JSONObject task = store.find("tasks", "id", taskId);
        boolean now = user != null && task != null && store.set("tasks_done", user.get("uid")).add(key(task));
        if (now) {
            user.put("exp", user.getIntValue("exp") + task.getIntValue("task_exp"));
            while (user.getIntValue("exp") >= (user.getIntValue("rank") + 1) * 100) {
                user.put("rank", user.getIntValue("rank") + 1);
            }
        }
        return reply.fluentPut("task_status", now ? 1 : 0)
                .fluentPut("task_msg", now ? "完成任务：" + task.getString("task_title") : "")
                .fluentPut("task_exp", now ? task.getString("task_exp") : "0");
    }

    private static String key(JSONObject task) {
        String id = task.getString("id");
        return "daily".equals(task.getString("type")) ? id + "@" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) : id;
    }
}
