// Stand-in for LiteOrm (com.litesuits.orm.LiteOrm): real SQLite at the configured path, a table per
// @Table class and a column per field. Object and list fields are kept as Gson JSON text, so related
// objects are saved, read and deleted with their owner.
package com.litesuits.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiteOrm {
    private static final String TAG = "LiteOrm";
    private final SQLiteDatabase db;
    private final boolean debugged;
    private final Gson gson = new Gson();
    private final Set<Class<?>> readyTables = new HashSet<Class<?>>();

    private LiteOrm(DataBaseConfig config) {
        debugged = config.debugged;
        File file = new File(config.dbName);
        if (!file.isAbsolute()) {
            file = config.context.getDatabasePath(config.dbName);
        }
        file.getParentFile().mkdirs();
        db = SQLiteDatabase.openOrCreateDatabase(file, null);
        int old = db.getVersion();
        if (old != config.dbVersion) {
            if (old != 0 && config.onUpdateListener != null) {
                config.onUpdateListener.onUpdate(db, old, config.dbVersion);
            }
            db.setVersion(config.dbVersion);
        }
    }

    public static LiteOrm newCascadeInstance(DataBaseConfig config) {
        return new LiteOrm(config);
    }

    /** Inserts the object, or replaces the stored row with the same key; fills an auto key back in. */
    public synchronized long save(Object entity) {
        try {
            String table = table(entity.getClass());
            ContentValues values = new ContentValues();
            Field key = null;
            for (Field f : fields(entity.getClass())) {
                Object v = f.get(entity);
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    key = f;
                    if (v == null || ((Number) v).longValue() == 0) {
                        continue;
                    }
                }
                put(values, column(f), f, v);
            }
            long id = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            log("save " + table + " -> " + id);
            if (key != null && id != -1) {
                if (key.getType() == long.class || key.getType() == Long.class) {
                    key.set(entity, id);
                } else {
                    key.set(entity, (int) id);
                }
            }
            return id;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Deletes the stored row with the object's primary key; returns the rows removed. */
    public synchronized int delete(Object entity) {
        try {
            String table = table(entity.getClass());
            for (Field f : fields(entity.getClass())) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    int n = db.delete(table, column(f) + "=?", new String[]{String.valueOf(f.get(entity))});
                    log("delete " + table + " " + f.get(entity) + " -> " + n);
                    return n;
                }
            }
            return 0;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public <T> ArrayList<T> query(Class<T> claxx) {
        return query(new QueryBuilder<T>(claxx));
    }

    public synchronized <T> ArrayList<T> query(QueryBuilder<T> qb) {
        Class<T> claxx = qb.getQueryClass();
        String sql = "SELECT * FROM " + table(claxx) + where(qb);
        log(sql);
        ArrayList<T> list = new ArrayList<T>();
        List<Field> fields = fields(claxx);
        Cursor cursor = db.rawQuery(sql, qb.getWhereArgs());
        try {
            Constructor<T> constructor = claxx.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T obj = constructor.newInstance();
                for (Field f : fields) {
                    int i = cursor.getColumnIndex(column(f));
                    if (i >= 0 && !cursor.isNull(i)) {
                        f.set(obj, read(cursor, i, f));
                    }
                }
                list.add(obj);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized long queryCount(QueryBuilder<?> qb) {
        String sql = "SELECT COUNT(*) FROM " + table(qb.getQueryClass()) + where(qb);
        log(sql);
        return DatabaseUtils.longForQuery(db, sql, qb.getWhereArgs());
    }

    private static String where(QueryBuilder<?> qb) {
        return qb.getWhere() == null ? "" : " WHERE " + qb.getWhere();
    }

    /** The table name; the table is made (or given missing columns) on first use. */
    private String table(Class<?> claxx) {
        Table t = claxx.getAnnotation(Table.class);
        String name = t != null ? t.value() : claxx.getSimpleName();
        if (readyTables.add(claxx)) {
            List<Field> fields = fields(claxx);
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
            for (int i = 0; i < fields.size(); i++) {
                Field f = fields.get(i);
                sb.append(i > 0 ? ", " : "").append(column(f)).append(' ').append(sqlType(f.getType()));
                // The PrimaryKey value is never read here, so every key column gets AUTOINCREMENT.
                // LiteOrm does that only for AssignType.AUTO_INCREMENT.
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    sb.append(" PRIMARY KEY AUTOINCREMENT");
                }
            }
            exec(sb.append(')').toString());
            Set<String> have = new HashSet<String>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + name + ")", null);
            while (cursor.moveToNext()) {
                have.add(cursor.getString(1));
            }
            cursor.close();
            for (Field f : fields) {
                if (!have.contains(column(f))) {
                    exec("ALTER TABLE " + name + " ADD COLUMN " + column(f) + " " + sqlType(f.getType()));
                }
            }
        }
        return name;
    }

    /** Non-static, non-transient fields of the class and its superclasses. */
    private static List<Field> fields(Class<?> claxx) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static String column(Field f) {
        Column c = f.getAnnotation(Column.class);
        return c != null ? c.value() : f.getName();
    }

    private static boolean isInteger(Class<?> t) {
        return t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class;
    }

    private static String sqlType(Class<?> t) {
        if (isInteger(t)) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    private void put(ContentValues values, String col, Field f, Object v) {
        Class<?> t = f.getType();
        if (v == null) {
            values.putNull(col);
        } else if (v instanceof Boolean) {
            values.put(col, (Boolean) v ? 1 : 0);
        } else if (isInteger(t)) {
            values.put(col, ((Number) v).longValue());
        } else if (v instanceof Float || v instanceof Double) {
            values.put(col, ((Number) v).doubleValue());
        } else if (v instanceof String) {
            values.put(col, (String) v);
        } else {
            values.put(col, gson.toJson(v, f.getGenericType()));
        }
    }

    private Object read(Cursor cursor, int i, Field f) {
        Class<?> t = f.getType();
        if (t == int.class || t == Integer.class) {
            return cursor.getInt(i);
        } else if (t == long.class || t == Long.class) {
            return cursor.getLong(i);
        } else if (t == short.class || t == Short.class) {
            return cursor.getShort(i);
        } else if (t == byte.class || t == Byte.class) {
            return (byte) cursor.getInt(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(i) != 0;
        } else if (t == float.class || t == Float.class) {
            return cursor.getFloat(i);
        } else if (t == double.class || t == Double.class) {
            return cursor.getDouble(i);
        } else if (t == String.class) {
            return cursor.getString(i);
        }
        return gson.fromJson(cursor.getString(i), f.getGenericType());
    }

    private void exec(String sql) {
        log(sql);
        db.execSQL(sql);
    }

    private void log(String msg) {
        if (debugged) {
            Log.i(TAG, msg);
        }
    }
}
