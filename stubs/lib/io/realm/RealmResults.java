// Stand-in for Realm (io.realm): live results, re-running their query whenever read; see README.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;
import org.json.JSONArray;
import org.json.JSONObject;
import java.lang.reflect.Field;

public class RealmResults<E> extends AbstractList<E> {
    final Supplier<List<E>> rows;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();

    RealmResults(Supplier<List<E>> rows) { this.rows = rows; }

    @Override public E get(int i) { return rows.get().get(i); }

    @Override public int size() { return rows.get().size(); }

    @Override public Iterator<E> iterator() { return rows.get().iterator(); }

    public E first() { return get(0); }

    public RealmQuery<E> where() { return new RealmQuery<>(rows); }

    /**
     * A null listener is stored and fails only when a commit notifies it; Realm rejects null here
     * with IllegalArgumentException and also requires a looper thread.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listeners.isEmpty()) Realm.watched.add(this);
        listeners.add(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        Realm.watched.remove(this);
    }

    void notifyListeners() { for (RealmChangeListener<RealmResults<E>> l : new ArrayList<>(listeners)) l.onChange(this); }

    public String asJSON() {
        JSONArray a = new JSONArray();
        try {
            for (E e : this) {
                JSONObject o = new JSONObject();
                for (Field f : Realm.fields(e.getClass())) o.put(f.getName(), json(f.get(e)));
                a.put(o);
            }
        } catch (Exception x) { throw new RuntimeException(x); }
        return a.toString();
    }

    private static Object json(Object v) throws IllegalAccessException {
        if (v instanceof RealmObject)
            for (Field f : Realm.fields(v.getClass())) if (f.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) return f.get(v);
        if (v instanceof Collection) {
            JSONArray a = new JSONArray();
            for (Object o : (Collection<?>) v) a.put(json(o));
            return a;
        }
        return v == null ? JSONObject.NULL : JSONObject.wrap(v);
    }
}
