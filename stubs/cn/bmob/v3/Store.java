/*
 * Stand-in for the Bmob cloud database: a store inside the app's process behind the cn.bmob.v3
 * stand-ins. Rows are JSON objects per table; a table starts with the rows of the class path
 * resource bmob/<Table>.json. The store belongs to one Application and starts over for a new one.
 */
package cn.bmob.v3;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.exception.BmobException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Store {

    static final Gson GSON = new Gson();
    private static final String USERS = "_User";
    private static final Random RANDOM = new Random();
    private static final Map<String, List<JsonObject>> TABLES = new HashMap<>();
    // Code -> mobile number of the SMS codes handed out.
    private static final Map<String, String> SMS_CODES = new HashMap<>();
    private static Application app;
    /**
     * The logged-in user lives only in this field, so it is gone when the process ends or the
     * Application changes; the real SDK keeps the current user cached on the device across
     * restarts.
     */
    private static String currentUserId;

    private Store() {
    }

    static synchronized List<JsonObject> table(String name) {
        Application current = ActivityThread.currentApplication();
        if (current != app) {
            app = current;
            TABLES.clear();
            SMS_CODES.clear();
            currentUserId = null;
        }
        List<JsonObject> rows = TABLES.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            // Tables fill only from this bundled resource and from calls made in this process,
            // with no network access, so rows saved here are never seen by another install as they
            // would be in the Bmob cloud.
            InputStream in = Store.class.getClassLoader().getResourceAsStream("bmob/" + name + ".json");
            if (in != null) {
                for (JsonElement e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray()) {
                    rows.add(stamp(e.getAsJsonObject()));
                }
            }
            TABLES.put(name, rows);
        }
        return rows;
    }

    static synchronized List<JsonObject> rows(String table) {
        return new ArrayList<>(table(table));
    }

    static synchronized JsonObject find(String table, String objectId) {
        for (JsonObject row : table(table)) {
            if (row.get("objectId").getAsString().equals(objectId)) {
                return row;
            }
        }
        return null;
    }

    static synchronized JsonObject findUser(String key, String value) {
        for (JsonObject row : table(USERS)) {
            if (value != null && new JsonPrimitive(value).equals(row.get(key))) {
                return row;
            }
        }
        return null;
    }

    static synchronized BmobException insert(String table, JsonObject row) {
        BmobException e = USERS.equals(table) ? taken(row, null) : null;
        if (e == null) {
            table(table).add(stamp(row));
        }
        return e;
    }

    /** Gives the row the objectId, createdAt and updatedAt that it lacks (toRow drops them). */
    private static JsonObject stamp(JsonObject row) {
        if (!row.has("objectId")) {
            row.addProperty("objectId", newId());
        }
        if (!row.has("createdAt")) {
            row.addProperty("createdAt", now());
        }
        if (!row.has("updatedAt")) {
            row.add("updatedAt", row.get("createdAt"));
        }
        return row;
    }

    static synchronized BmobException update(String table, String objectId, JsonObject values) {
        JsonObject row = find(table, objectId);
        if (row == null) {
            return notFound(objectId);
        }
        if (USERS.equals(table)) {
            BmobException e = objectId.equals(currentUserId) ? taken(values, objectId) : noSession();
            if (e != null) {
                return e;
            }
        }
        for (Map.Entry<String, JsonElement> value : values.entrySet()) {
            row.add(value.getKey(), value.getValue());
        }
        row.addProperty("updatedAt", now());
        // The last change goes last, so equal times keep the order of the changes.
        table(table).remove(row);
        table(table).add(row);
        return null;
    }

    static synchronized BmobException delete(String table, String objectId) {
        JsonObject row = find(table, objectId);
        if (row == null) {
            return notFound(objectId);
        }
        if (USERS.equals(table) && !objectId.equals(currentUserId)) {
            return noSession();
        }
        table(table).remove(row);
        return null;
    }

    /** Error 202, 203 or 209 when another user holds the row's username, email or mobile number. */
    private static BmobException taken(JsonObject row, String self) {
        String[] keys = {"username", "email", "mobilePhoneNumber"};
        int[] codes = {202, 203, 209};
        for (int i = 0; i < keys.length; i++) {
            JsonElement value = row.get(keys[i]);
            JsonObject other = value == null ? null : findUser(keys[i], value.getAsString());
            if (other != null && !other.get("objectId").getAsString().equals(self)) {
                return new BmobException(codes[i], keys[i] + " '" + value.getAsString() + "' already taken.");
            }
        }
        return null;
    }

    static synchronized <T> T logIn(JsonObject user, Class<T> type) {
        currentUserId = user == null ? null : user.get("objectId").getAsString();
        return user == null ? null : fromRow(user, type, Collections.<String>emptySet());
    }

    static synchronized <T> T currentUser(Class<T> type) {
        table(USERS);
        JsonObject row = find(USERS, currentUserId);
        return row == null ? null : fromRow(row, type, Collections.<String>emptySet());
    }

    static synchronized BmobException setPassword(JsonObject user, String password) {
        if (user == null) {
            return new BmobException(205, "no such user.");
        }
        user.addProperty("password", password);
        user.addProperty("updatedAt", now());
        return null;
    }

    static synchronized BmobException changePassword(String oldPassword, String newPassword) {
        table(USERS);
        JsonObject user = find(USERS, currentUserId);
        if (user == null) {
            return noSession();
        }
        if (!new JsonPrimitive(oldPassword).equals(user.get("password"))) {
            return new BmobException(210, "old password incorrect.");
        }
        return setPassword(user, newPassword);
    }

    static synchronized int putSmsCode(String code, String mobile) {
        table(USERS);
        SMS_CODES.put(code, mobile);
        return SMS_CODES.size();
    }

    static synchronized String takeSmsCode(String code) {
        table(USERS);
        return SMS_CODES.remove(code);
    }

    /** The object's fields as a row; a BmobObject field becomes a pointer to its row. */
    static JsonObject toRow(BmobObject object) {
        JsonObject row = GSON.toJsonTree(object).getAsJsonObject();
        try {
            for (Class<?> c = object.getClass(); c != BmobObject.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (BmobObject.class.isAssignableFrom(f.getType()) && !Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        BmobObject target = (BmobObject) f.get(object);
                        row.remove(f.getName());
                        if (target != null && target.getObjectId() != null) {
                            JsonObject pointer = new JsonObject();
                            pointer.addProperty("__type", "Pointer");
                            pointer.addProperty("className", tableOf(target.getClass()));
                            pointer.addProperty("objectId", target.getObjectId());
                            row.add(f.getName(), pointer);
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        row.remove("objectId");
        row.remove("createdAt");
        row.remove("updatedAt");
        return row;
    }

    /** A row as the caller's class, without the password; included pointers get their rows. */
    static synchronized <T> T fromRow(JsonObject row, Class<T> type, Collection<String> include) {
        return GSON.fromJson(expose(row, include), type);
    }

    private static JsonObject expose(JsonObject row, Collection<String> include) {
        JsonObject copy = row.deepCopy();
        copy.remove("password");
        for (String key : include) {
            JsonElement pointer = copy.get(key);
            if (pointer != null && pointer.isJsonObject() && pointer.getAsJsonObject().has("className")) {
                JsonObject target = find(pointer.getAsJsonObject().get("className").getAsString(),
                        pointer.getAsJsonObject().get("objectId").getAsString());
                copy.add(key, target == null ? JsonNull.INSTANCE : expose(target, Collections.<String>emptySet()));
            }
        }
        return copy;
    }

    static String tableOf(Class<?> type) {
        return BmobUser.class.isAssignableFrom(type) ? USERS : type.getSimpleName();
    }

    /** The class a listener is declared for: the type argument of its generic superclass. */
    @SuppressWarnings("unchecked")
    static <T> Class<T> typeOf(Object listener) {
        Type t = ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return (Class<T>) (t instanceof ParameterizedType ? ((ParameterizedType) t).getRawType() : t);
    }

    static BmobException notFound(String objectId) {
        return new BmobException(101, "object not found for " + objectId + ".");
    }

    private static BmobException noSession() {
        return new BmobException(206, "User cannot be altered without sessionToken Error.");
    }

    static String now() {
        return new BmobDate(new Date()).getDate();
    }

    private static String newId() {
        String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            id.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return id.toString();
    }

    /** Listeners are called on the main thread, as the real SDK does. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
