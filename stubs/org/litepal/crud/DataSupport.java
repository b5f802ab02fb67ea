/*
 * Stand-in for LitePal's org.litepal.crud.DataSupport (LitePal is served by no registry): a small
 * object-relational mapping on Android's SQLiteDatabase. Each class that assets/litepal.xml maps
 * gets a table named after its simple name, with an "id integer primary key autoincrement" column
 * and one column per non-static, non-transient field (its own and its DataSupport superclasses').
 * Conditions are {"clause with ?", args...}; values always go as parameters.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DataSupport {

    private static SQLiteOpenHelper sHelper;
    private static Context sHelperContext;

    /** The row id; 0 until the object is saved or read. */
    private long baseObjId;

    /** Inserts this object, or updates its row when it is already saved. */
    public boolean save() {
        SQLiteDatabase db = db();
        String table = getClass().getSimpleName();
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(getClass())) {
                String n = f.getName();
                if (n.equalsIgnoreCase("id")) continue;
                Object v = f.get(this);
                if (v instanceof String) values.put(n, (String) v);
                else if (v instanceof Boolean) values.put(n, (Boolean) v);
                else if (v instanceof Float || v instanceof Double) values.put(n, ((Number) v).doubleValue());
                else if (v != null) values.put(n, ((Number) v).longValue());
                else values.putNull(n);
            }
            if (baseObjId > 0 && db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0) {
                return true;
            }
            long id = db.insert(table, null, values);
            if (id == -1) return false;
            baseObjId = id;
            for (Field f : fields(getClass())) {
                // a model's own id field gets the row id
                if (!f.getName().equalsIgnoreCase("id")) continue;
                f.set(this, f.getType() == int.class || f.getType() == Integer.class ? (Object) (int) id : (Object) id);
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Saves every object in one transaction. */
    public static <T extends DataSupport> void saveAll(Collection<T> collection) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (T item : collection) item.save();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    /** Deletes the row with this id; returns the number of rows deleted. */
    public static int delete(Class<?> modelClass, long id) {
        return db().delete(modelClass.getSimpleName(), "id = ?", new String[]{String.valueOf(id)});
    }

    /** Deletes the rows that match the conditions (all rows without any); returns their number. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return db().delete(modelClass.getSimpleName(), clause(conditions), args(conditions));
    }

    /** Sets the values on the rows that match the conditions; returns their number. */
    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return db().update(modelClass.getSimpleName(), values, clause(conditions), args(conditions));
    }

    public static boolean isExist(Class<?> modelClass, String... conditions) {
        return DatabaseUtils.queryNumEntries(db(), modelClass.getSimpleName(), clause(conditions), args(conditions)) > 0;
    }

    static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? new String[0] : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /** The database of the current application, opened (and its tables made) on first use. */
    static synchronized SQLiteDatabase db() {
        Context context = LitePalApplication.getContext();
        if (sHelper == null || sHelperContext != context) {
            sHelperContext = context;
            sHelper = openHelper(context);
        }
        return sHelper.getWritableDatabase();
    }

    /** Reads dbname, version and the mapped classes from assets/litepal.xml. */
    private static SQLiteOpenHelper openHelper(Context context) {
        String name = "litepal";
        int version = 1;
        final List<String> classes = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "UTF-8");
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                if (p.getName().equals("dbname")) name = p.getAttributeValue(null, "value");
                else if (p.getName().equals("version")) version = Integer.parseInt(p.getAttributeValue(null, "value"));
                else if (p.getName().equals("mapping")) classes.add(p.getAttributeValue(null, "class"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read assets/litepal.xml", e);
        }
        return new SQLiteOpenHelper(context, name.endsWith(".db") ? name : name + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String c : classes) {
                    try {
                        StringBuilder sql = new StringBuilder("create table ")
                                .append(c.substring(c.lastIndexOf('.') + 1))
                                .append(" (id integer primary key autoincrement");
                        for (Field f : fields(Class.forName(c))) {
                            if (!f.getName().equalsIgnoreCase("id")) sql.append(", ").append(f.getName()).append(' ').append(type(f.getType()));
                        }
                        db.execSQL(sql.append(')').toString());
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }

            /** A new version drops the mapped tables and makes them again. */
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (String c : classes) db.execSQL("drop table if exists " + c.substring(c.lastIndexOf('.') + 1));
                onCreate(db);
            }
        };
    }

    /** The column type of a field type, or null when the type is not stored. */
    private static String type(Class<?> t) {
        if (t == String.class) return "text";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "real";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) return "integer";
        return null;
    }

    /** The stored fields of a model class, its own and its DataSupport superclasses'. */
    static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || type(f.getType()) == null) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    /**
     * Makes an object of the row under the cursor: through its constructor with the fewest
     * parameters (given null, 0 or false), then each field from the column of its name.
     */
    static <T> T build(Class<T> modelClass, Cursor cursor) {
        try {
            Constructor<?>[] constructors = modelClass.getDeclaredConstructors();
            Arrays.sort(constructors, (a, b) -> a.getParameterTypes().length - b.getParameterTypes().length);
            Object o = null;
            for (int k = 0; o == null; k++) {
                Class<?>[] types = constructors[k].getParameterTypes();
                Object[] params = new Object[types.length];
                for (int i = 0; i < types.length; i++) params[i] = Array.get(Array.newInstance(types[i], 1), 0);
                constructors[k].setAccessible(true);
                try {
                    o = constructors[k].newInstance(params);
                } catch (ReflectiveOperationException e) {
                    if (k == constructors.length - 1) throw e;
                }
            }
            Map<String, Field> byName = new HashMap<>();
            for (Field f : fields(modelClass)) byName.put(f.getName().toLowerCase(Locale.US), f);
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String column = cursor.getColumnName(i).toLowerCase(Locale.US);
                if (column.equals("id")) ((DataSupport) o).baseObjId = cursor.getLong(i);
                Field f = byName.get(column);
                if (f == null || cursor.isNull(i) && f.getType().isPrimitive()) continue;
                Class<?> t = f.getType();
                f.set(o, cursor.isNull(i) ? null
                        : t == String.class ? cursor.getString(i)
                        : t == int.class || t == Integer.class ? (Object) cursor.getInt(i)
                        : t == long.class || t == Long.class ? (Object) cursor.getLong(i)
                        : t == boolean.class || t == Boolean.class ? (Object) (cursor.getInt(i) != 0)
                        : t == float.class || t == Float.class ? (Object) cursor.getFloat(i)
                        : (Object) cursor.getDouble(i));
            }
            return modelClass.cast(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + modelClass.getName(), e);
        }
    }
}
