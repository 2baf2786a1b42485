package server;

// Stand-in for the app server's database: named tables of rows (maps) kept in memory,
// filled first from the seed file (server/seed.json), then changed by the requests.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Store {
	private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
	private final Map<String, Integer> lastId = new HashMap<String, Integer>();
	/** Plain settings of the seed (texts, version, rules): every top-level value that is not a list of rows. */
	final Map<String, Object> conf = new HashMap<String, Object>();

	/** Reads the seed: a JSON object whose arrays of objects are tables; comments are allowed. */
	void load(Reader in) {
		JsonReader r = new JsonReader(in);
		r.setLenient(true);
		JsonObject root = new JsonParser().parse(r).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : root.entrySet()) {
			Object v = java(e.getValue());
			if (v instanceof List && !((List<?>) v).isEmpty() && ((List<?>) v).get(0) instanceof Map) {
				for (Object row : (List<?>) v) {
					@SuppressWarnings("unchecked")
					Map<String, Object> m = (Map<String, Object>) row;
					add(e.getKey(), m);
				}
			} else {
				conf.put(e.getKey(), v);
			}
		}
	}

	private static Object java(JsonElement e) {
		if (e == null || e.isJsonNull()) return null;
		if (e.isJsonArray()) {
			List<Object> l = new ArrayList<Object>();
			for (JsonElement x : (JsonArray) e) l.add(java(x));
			return l;
		}
		if (e.isJsonObject()) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, JsonElement> x : ((JsonObject) e).entrySet()) m.put(x.getKey(), java(x.getValue()));
			return m;
		}
		JsonPrimitive p = (JsonPrimitive) e;
		if (p.isNumber()) {
			double d = p.getAsDouble();
			return d == Math.rint(d) && Math.abs(d) < Integer.MAX_VALUE ? (Object) (int) d : d;
		}
		if (p.isBoolean()) return p.getAsBoolean() ? 1 : 0;
		return p.getAsString();
	}

	synchronized List<Map<String, Object>> all(String table) {
		List<Map<String, Object>> t = tables.get(table);
		if (t == null) tables.put(table, t = new ArrayList<Map<String, Object>>());
		return t;
	}

	/** Adds a row; a row without an "id" gets the next free one. */
	synchronized Map<String, Object> add(String table, Map<String, Object> row) {
		Integer last = lastId.get(table);
		int id = last == null ? 0 : last;
		if (row.get("id") instanceof Integer) id = Math.max(id, (Integer) row.get("id"));
		else row.put("id", ++id);
		lastId.put(table, id);
		all(table).add(row);
		return row;
	}

	Map<String, Object> add(String table, Object... kv) {
		return add(table, row(kv));
	}

	/** The rows whose fields equal the given key/value pairs (compared as text). */
	synchronized List<Map<String, Object>> where(String table, Object... kv) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : all(table)) if (matches(r, kv)) out.add(r);
		return out;
	}

	synchronized Map<String, Object> find(String table, Object... kv) {
		for (Map<String, Object> r : all(table)) if (matches(r, kv)) return r;
		return null;
	}

	synchronized int remove(String table, Object... kv) {
		int n = 0;
		for (Iterator<Map<String, Object>> it = all(table).iterator(); it.hasNext();) {
			if (matches(it.next(), kv)) { it.remove(); n++; }
		}
		return n;
	}

	int count(String table, Object... kv) {
		return where(table, kv).size();
	}

	private static boolean matches(Map<String, Object> r, Object[] kv) {
		for (int i = 0; i < kv.length; i += 2) {
			if (!str(r.get((String) kv[i])).equals(str(kv[i + 1]))) return false;
		}
		return true;
	}

	static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String str(Object v) {
		if (v == null) return "";
		if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
		return v.toString();
	}

	static int num(Object v) {
		if (v instanceof Number) return ((Number) v).intValue();
		try {
			return (int) Double.parseDouble(str(v).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double dbl(Object v) {
		if (v instanceof Number) return ((Number) v).doubleValue();
		try {
			return Double.parseDouble(str(v).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
