package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The server stand-in's data: generic tables (one per top-level array of stubs/data.json) and
 * per-user sets. Rows are kept as plain maps, locked by the tables map, so that a Robolectric
 * sandbox class loader other than the one serving sees the same data (see StubServer.start).
 */
public final class Store {

    private final Map<String, List<Map<String, Object>>> tables;
    private final Map<String, Set<String>> sets;

    @SuppressWarnings("unchecked")
    Store(Map<String, Object> state) {
        tables = (Map<String, List<Map<String, Object>>>) state.get("tables");
        sets = (Map<String, Set<String>>) state.get("sets");
    }

    static Map<String, Object> load(String json) {
        Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
        JSONObject seed = JSON.parseObject(json, Feature.OrderedField);
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            if (e.getValue() instanceof JSONArray) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Object row : (JSONArray) e.getValue()) {
                    rows.add(((JSONObject) row).getInnerMap());
                }
                tables.put(e.getKey(), rows);
            }
        }
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("tables", tables);
        state.put("sets", new LinkedHashMap<String, Set<String>>());
        return state;
    }

    /** The rows of a table, in order (an unknown table is empty); changes to a row are kept. */
    public List<JSONObject> table(String name) {
        List<JSONObject> list = new ArrayList<>();
        synchronized (tables) {
            for (Map<String, Object> row : tables.getOrDefault(name, new ArrayList<>())) {
                list.add(new JSONObject(row));
            }
        }
        return list;
    }

    /** Rows whose field has the value (not null); numbers and their text compare equal. */
    public List<JSONObject> findAll(String table, String field, Object value) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (value != null && row.get(field) != null && row.get(field).toString().equals(value.toString())) {
                list.add(row);
            }
        }
        return list;
    }

    /** The first row whose field has the value, or null. */
    public JSONObject find(String table, String field, Object value) {
        List<JSONObject> list = findAll(table, field, value);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The user's row of the table (its "uid" field) whose field holds the value, or null. */
    public JSONObject rowOf(String table, Object uid, String field, Object value) {
        for (JSONObject row : findAll(table, "uid", uid)) {
            if (String.valueOf(row.get(field)).equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    /** One more than the largest value of the table's id field. */
    public int nextId(String table, String idField) {
        int max = 0;
        for (JSONObject row : table(table)) {
            max = Math.max(max, row.getIntValue(idField));
        }
        return max + 1;
    }

    /** Adds a row at the end of the table (made if missing) and returns it. */
    public JSONObject insert(String table, JSONObject row) {
        synchronized (tables) {
            tables.computeIfAbsent(table, name -> new ArrayList<>()).add(row.getInnerMap());
        }
        return row;
    }

    public boolean delete(String table, JSONObject row) {
        synchronized (tables) {
            return tables.getOrDefault(table, new ArrayList<>()).removeIf(r -> r == row.getInnerMap());
        }
    }

    /** A user's set under a name, e.g. set("system_read", uid): ids kept as text. */
    public Set<String> set(String name, Object uid) {
        synchronized (tables) {
            return sets.computeIfAbsent(name + ":" + uid, key -> new HashSet<>());
        }
    }

    /** The clock, in the form the app shows. */
    public String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
