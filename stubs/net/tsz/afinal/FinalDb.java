// Stand-in for afinal's net.tsz.afinal.FinalDb (afinal is not served by the registry): keeps beans in
// the app's SQLite database of the given name. A class's table is named by @Table, else by the class
// name with '.' as '_'; its columns are the class's own fields of a plain type (String, numbers,
// boolean), named after the fields. The field marked @Id is the primary key, under the column @Id
// names; an integer key is numbered by SQLite on save. Without @Id the fields are stored as they are.
// Values go in as parameters; the where-clauses are the callers' own.
package net.tsz.afinal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FinalDb {
	private Context context;
	private String dbName;
	private SQLiteDatabase db;

	private FinalDb(Context context, String dbName) {
		this.context = context;
		this.dbName = dbName;
	}

	public static FinalDb create(Context context, String dbName) {
		return new FinalDb(context, dbName);
	}

	public void save(Object entity) {
		SQLiteDatabase db = open(entity.getClass());
		db.insertOrThrow(tableName(entity.getClass()), null, values(entity, true));
	}

	public void update(Object entity, String strWhere) {
		SQLiteDatabase db = open(entity.getClass());
		db.update(tableName(entity.getClass()), values(entity, false), strWhere, null);
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		open(clazz).delete(tableName(clazz), strWhere, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = open(clazz).query(tableName(clazz), null, strWhere, null, null, null, null);
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T entity = constructor.newInstance();
				for (Field field : columns(clazz)) {
					int i = cursor.getColumnIndex(columnName(field));
					if (i >= 0 && !cursor.isNull(i)) {
						field.set(entity, read(cursor, i, field.getType()));
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	/** Opens the database (again, if it was closed) and makes the class's table when it is missing. */
	private SQLiteDatabase open(Class<?> clazz) {
		if (db == null || !db.isOpen()) {
			db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + tableName(clazz) + "\" (");
		for (Field field : columns(clazz)) {
			String type = sqlType(field.getType());
			sql.append('"').append(columnName(field)).append("\" ").append(type);
			if (field.isAnnotationPresent(Id.class)) {
				sql.append(type.equals("INTEGER") ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
			sql.append(',');
		}
		sql.setCharAt(sql.length() - 1, ')');
		db.execSQL(sql.toString());
		return db;
	}

	/** The entity's non-null column values; the integer @Id key is left to SQLite. */
	private static ContentValues values(Object entity, boolean withStringId) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(entity.getClass())) {
				Object value = field.get(entity);
				boolean id = field.isAnnotationPresent(Id.class);
				if (value == null || id && !(withStringId && value instanceof String)) {
					continue;
				}
				if (value instanceof Boolean) {
					value = ((Boolean) value) ? 1 : 0;
				}
				values.put(columnName(field), value.toString());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	private static String tableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		return table != null ? table.name() : clazz.getName().replace('.', '_');
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()
					&& sqlType(field.getType()) != null) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static String columnName(Field field) {
		Id id = field.getAnnotation(Id.class);
		return id != null && id.column().length() > 0 ? id.column() : field.getName();
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		return null;
	}

	private static Object read(Cursor cursor, int i, Class<?> type) {
		if (type == String.class) {
			return cursor.getString(i);
		}
		if (type == int.class || type == Integer.class) {
			return cursor.getInt(i);
		}
		if (type == long.class || type == Long.class) {
			return cursor.getLong(i);
		}
		if (type == short.class || type == Short.class) {
			return cursor.getShort(i);
		}
		if (type == float.class || type == Float.class) {
			return cursor.getFloat(i);
		}
		if (type == double.class || type == Double.class) {
			return cursor.getDouble(i);
		}
		return cursor.getInt(i) != 0;
	}
}
