/*
 * Stand-in for the Bmob SDK's BmobQuery: filters, orders and pages the rows of the in-process
 * store (see Store). The table and the result class come from the listener's type argument.
 */
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BmobQuery<T> {

    private final Map<String, Collection<?>> where = new LinkedHashMap<>();
    private final Set<String> include = new HashSet<>();
    private String order;
    private int limit = -1;
    private int skip;

    public void addWhereEqualTo(String key, Object value) {
        where.put(key, Collections.singletonList(value));
    }

    public void addWhereContainedIn(String key, Collection<?> values) {
        where.put(key, values);
    }

    /** Comma separated keys; a leading "-" sorts that key descending. */
    public void order(String order) {
        this.order = order;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    /** Pointer keys whose rows come back filled; "user.nickname" includes user. */
    public void include(String keys) {
        for (String key : keys.split(",")) {
            include.add(key.trim().split("\\.")[0]);
        }
    }

    public void findObjects(final FindListener<T> listener) {
        Class<T> type = Store.typeOf(listener);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : Store.rows(Store.tableOf(type))) {
            if (matches(row)) {
                rows.add(row);
            }
        }
        if (order != null) {
            // The sort is stable: for a descending first key, equal rows come newest first.
            if (order.trim().startsWith("-")) {
                Collections.reverse(rows);
            }
            final String[] keys = order.split(",");
            Collections.sort(rows, (a, b) -> {
                for (String key : keys) {
                    key = key.trim();
                    boolean descending = key.startsWith("-");
                    key = descending ? key.substring(1) : key;
                    int c = compare(a.get(key), b.get(key));
                    if (c != 0) {
                        return descending ? -c : c;
                    }
                }
                return 0;
            });
        }
        int from = Math.min(skip, rows.size());
        int to = limit < 0 ? rows.size() : Math.min(rows.size(), from + limit);
        final List<T> result = new ArrayList<>();
        for (JsonObject row : rows.subList(from, to)) {
            result.add(Store.fromRow(row, type, include));
        }
        // The listener's error is always null in this stub, unlike the Bmob SDK, whose query goes
        // over the network and can report a failure to the listener.
        Store.post(() -> listener.done(result, null));
    }

    /** An unknown objectId gives error 101. */
    public void getObject(String objectId, final QueryListener<T> listener) {
        Class<T> type = Store.typeOf(listener);
        JsonObject row = Store.find(Store.tableOf(type), objectId);
        final T result = row == null ? null : Store.fromRow(row, type, include);
        final BmobException e = row == null ? Store.notFound(objectId) : null;
        Store.post(() -> listener.done(result, e));
    }

    private boolean matches(JsonObject row) {
        for (Map.Entry<String, Collection<?>> condition : where.entrySet()) {
            JsonElement field = row.get(condition.getKey());
            boolean found = false;
            for (Object value : condition.getValue()) {
                if (value instanceof BmobObject) {
                    // A pointer column matches by the objectId it points at.
                    String id = ((BmobObject) value).getObjectId();
                    found |= id != null && field != null && field.isJsonObject()
                            && field.getAsJsonObject().has("objectId")
                            && id.equals(field.getAsJsonObject().get("objectId").getAsString());
                } else {
                    found |= Store.GSON.toJsonTree(value).equals(field);
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /** Missing values first, numbers by value, anything else by its JSON text. */
    private static int compare(JsonElement a, JsonElement b) {
        boolean noA = a == null || a.isJsonNull();
        boolean noB = b == null || b.isJsonNull();
        if (noA || noB) {
            return noA == noB ? 0 : noA ? -1 : 1;
        }
        if (a.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber()
                && b.isJsonPrimitive() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return a.toString().compareTo(b.toString());
    }
}
