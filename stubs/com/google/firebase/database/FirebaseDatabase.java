// Stand-in for the Firebase Realtime Database: one in-memory tree per process, listeners called on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
	private static final FirebaseDatabase instance = new FirebaseDatabase();
	private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
	/** Server key order: keys that are 32-bit integers first, numerically, then the others as strings. */
	static final Comparator<String> KEY_ORDER = (a, b) -> {
		Integer x = intKey(a), y = intKey(b);
		if (x != null && y != null)
			return x.compareTo(y);
		if (x != null || y != null)
			return x != null ? -1 : 1;
		return a.compareTo(b);
	};
	/**
	 * The .info values are fixed: always connected with a zero server time offset, and nothing
	 * here changes them.
	 */
	private static Object root = copy(Map.of(".info", Map.of("connected", true, "serverTimeOffset", 0L)));
	private static final List<Registration> registrations = new ArrayList<>();
	private static long lastPushTime, pushCount;

	public static FirebaseDatabase getInstance() {
		return instance;
	}

	public DatabaseReference getReference(String path) {
		return new DatabaseReference(join("", path));
	}

	static class Registration {
		final String path;
		final Object listener;
		Object last;
		boolean active = true;

		Registration(String path, Object listener) {
			this.path = path;
			this.listener = listener;
		}
	}

	private static Integer intKey(String key) {
		try {
			int n = Integer.parseInt(key);
			return Integer.toString(n).equals(key) ? n : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static String join(String path, String child) {
		StringBuilder sb = new StringBuilder(path);
		for (String s : child.split("/"))
			if (!s.isEmpty())
				sb.append(sb.length() == 0 ? "" : "/").append(s);
		return sb.toString();
	}

	private static String[] segments(String path) {
		return path.isEmpty() ? new String[0] : path.split("/");
	}

	static String key(String path) {
		return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
	}

	/** Deep copy as the server stores it: maps sorted by key without null or empty children, integers as Long, floats as Double. */
	@SuppressWarnings("unchecked")
	static Object copy(Object v) {
		if (v instanceof Map) {
			Map<String, Object> m = new TreeMap<>(KEY_ORDER);
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				Object c = copy(e.getValue());
				if (c != null)
					m.put(String.valueOf(e.getKey()), c);
			}
			return m.isEmpty() ? null : m;
		}
		if (v instanceof Double || v instanceof Float)
			return ((Number) v).doubleValue();
		if (v instanceof Number)
			return ((Number) v).longValue();
		return v;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> children(Object v) {
		return v instanceof Map ? (Map<String, Object>) v : Collections.emptyMap();
	}

	static Object get(String path) {
		Object node = root;
		for (String s : segments(path))
			node = children(node).get(s);
		return node;
	}

	@SuppressWarnings("unchecked")
	private static Object put(Object node, String[] path, int i, Object value) {
		if (i == path.length)
			return value;
		Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>(KEY_ORDER);
		Object child = put(map.get(path[i]), path, i + 1, value);
		if (child == null)
			map.remove(path[i]);
		else
			map.put(path[i], child);
		return map.isEmpty() ? null : map;
	}

	static void set(String path, Object value) {
		root = put(root, segments(path), 0, copy(value));
		changed();
	}

	static void update(String path, Map<String, Object> values) {
		for (Map.Entry<String, Object> e : values.entrySet())
			root = put(root, segments(join(path, e.getKey())), 0, copy(e.getValue()));
		changed();
	}

	/** Push key: time then a counter, both in an alphabet that sorts like ASCII, so later keys sort after earlier ones. */
	static String pushKey() {
		lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime);
		// The last 12 characters are a process-wide counter instead of the library's random ones.
		return encode(lastPushTime, 8) + encode(++pushCount, 12);
	}

	private static String encode(long n, int width) {
		char[] c = new char[width];
		for (int i = width - 1; i >= 0; i--, n /= 64)
			c[i] = PUSH_CHARS.charAt((int) (n % 64));
		return new String(c);
	}

	private static void post(final Registration r, final Runnable run) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (r.active)
				run.run();
		});
	}

	static void addValue(String path, ValueEventListener l, boolean once) {
		Registration r = new Registration(path, l);
		r.last = copy(get(path));
		if (!once)
			registrations.add(r);
		postValue(r, r.last);
	}

	static void addChild(String path, ChildEventListener l) {
		Registration r = new Registration(path, l);
		r.last = copy(get(path));
		registrations.add(r);
		postChildren(r, null, r.last);
	}

	static void remove(String path, Object listener) {
		for (Iterator<Registration> it = registrations.iterator(); it.hasNext();) {
			Registration r = it.next();
			if (r.listener == listener && r.path.equals(path)) {
				r.active = false;
				it.remove();
			}
		}
	}

	private static void postValue(Registration r, Object value) {
		final DataSnapshot snapshot = new DataSnapshot(key(r.path), value);
		post(r, () -> ((ValueEventListener) r.listener).onDataChange(snapshot));
	}

	/**
	 * onChildMoved is never posted.
	 */
	private static void postChildren(Registration r, Object before, Object after) {
		final ChildEventListener l = (ChildEventListener) r.listener;
		Map<String, Object> old = children(before), now = children(after);
		for (Map.Entry<String, Object> e : old.entrySet())
			if (!now.containsKey(e.getKey())) {
				final DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
				post(r, () -> l.onChildRemoved(s));
			}
		String prev = null;
		for (Map.Entry<String, Object> e : now.entrySet()) {
			final DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
			final String p = prev;
			if (!old.containsKey(e.getKey()))
				post(r, () -> l.onChildAdded(s, p));
			else if (!old.get(e.getKey()).equals(e.getValue()))
				post(r, () -> l.onChildChanged(s, p));
			prev = e.getKey();
		}
	}

	/** After a write: every listener whose value changed hears about it. */
	private static void changed() {
		for (Registration r : new ArrayList<>(registrations)) {
			Object now = get(r.path);
			if (Objects.equals(now, r.last))
				continue;
			Object before = r.last;
			r.last = copy(now);
			if (r.listener instanceof ValueEventListener)
				postValue(r, r.last);
			else
				postChildren(r, before, r.last);
		}
	}

	static void transaction(final String path, final Transaction.Handler handler) {
		new Handler(Looper.getMainLooper()).post(() -> {
			// Called exactly once with the current value; the library may call it several times.
			Transaction.Result result = handler.doTransaction(new MutableData(copy(get(path))));
			if (result.committed)
				set(path, result.data.getValue());
			handler.onComplete(null, result.committed, new DataSnapshot(key(path), get(path)));
		});
	}
}
