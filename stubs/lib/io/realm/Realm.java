// Stand-in for Realm (io.realm): in-memory store shared by the whole process, for the JVM; see README.
package io.realm;

import android.content.Context;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.*;

public class Realm implements java.io.Closeable {
    static final Map<Class<?>, List<Object>> store = new HashMap<>();
    static final List<RealmResults<?>> watched = new ArrayList<>();
    /** The store as the open write transaction found it; null while none is open. */
    static Map<Class<?>, List<Object>> before;

    public interface Transaction { void execute(Realm realm); }

    /**
     * Clears every stored row and watched result; Realm.init only sets up the library and keeps
     * what was saved on disk.
     */
    public static void init(Context context) { store.clear(); watched.clear(); before = null; }

    public static Realm getDefaultInstance() { return new Realm(); }

    @SuppressWarnings("unchecked")
    static <E> List<E> rows(Class<E> c) { return (List<E>) store.computeIfAbsent(c, k -> new ArrayList<>()); }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> c) { return new RealmQuery<>(() -> new ArrayList<>(rows(c))); }

    /**
     * No write transaction is needed here, while Realm throws IllegalStateException when an object
     * is created outside one; deleteAll and deleteFromRealm skip that check as well.
     */
    public <E extends RealmObject> E createObject(Class<E> c, Object primaryKey) {
        try {
            E o = c.getDeclaredConstructor().newInstance();
            for (Field f : fields(c)) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    for (E e : rows(c)) if (same(f.get(e), primaryKey)) throw new RealmException("Primary key value already exists: " + primaryKey);
                    Class<?> t = f.getType();
                    f.set(o, t == long.class || t == Long.class ? ((Number) primaryKey).longValue() : t == int.class || t == Integer.class ? ((Number) primaryKey).intValue() : primaryKey);
                }
                LinkingObjects l = f.getAnnotation(LinkingObjects.class);
                if (l != null) {
                    Class<?> src = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
                    f.set(o, new RealmResults<>(() -> {
                        List<Object> r = new ArrayList<>();
                        for (Object s : rows(src)) { Object v = get(s, l.value()); if (v == o || v instanceof Collection && ((Collection<?>) v).contains(o)) r.add(s); }
                        return r;
                    }));
                }
            }
            rows(c).add(o);
            return o;
        } catch (ReflectiveOperationException e) { throw new RealmException(e.toString()); }
    }

    public void deleteAll() { store.clear(); }

    public void beginTransaction() {
        if (before != null) throw new IllegalStateException("The Realm is already in a write transaction");
        before = new HashMap<>();
        store.forEach((c, l) -> before.put(c, new ArrayList<>(l)));
    }

    public void commitTransaction() {
        before = null;
        for (RealmResults<?> r : new ArrayList<>(watched)) r.notifyListeners();
    }

    /** Drops the rows the transaction added and brings back those it deleted. */
    public void cancelTransaction() {
        // Only which rows exist is restored: field values changed on rows during the transaction
        // stay changed, whereas Realm rolls those back too.
        store.clear();
        store.putAll(before);
        before = null;
    }

    public void executeTransaction(Transaction t) {
        beginTransaction();
        try {
            t.execute(this);
        } catch (RuntimeException e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    public void close() {}

    static List<Field> fields(Class<?> c) {
        List<Field> r = new ArrayList<>();
        for (; c != RealmObject.class && c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields()) if (!Modifier.isStatic(f.getModifiers())) { f.setAccessible(true); r.add(f); }
        return r;
    }

    static Object get(Object o, String path) {
        for (String name : path.split("\\.")) {
            if (o == null) return null;
            Field f = fields(o.getClass()).stream().filter(x -> x.getName().equals(name)).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Invalid field name: " + name));
            try { o = f.get(o); } catch (IllegalAccessException e) { throw new RealmException(e.toString()); }
        }
        return o;
    }

    static boolean same(Object a, Object b) {
        return a instanceof Number && b instanceof Number ? ((Number) a).longValue() == ((Number) b).longValue() : Objects.equals(a, b);
    }
}
