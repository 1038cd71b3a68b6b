// Stand-in for Realm (io.realm): a query over the in-memory store; see README.
package io.realm;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class RealmQuery<E> {
    private final Supplier<List<E>> source;
    private final List<Predicate<Object>> conds = new ArrayList<>();

    RealmQuery(Supplier<List<E>> source) { this.source = source; }

    public RealmQuery<E> equalTo(String field, Object value) { conds.add(o -> Realm.same(Realm.get(o, field), value)); return this; }

    public RealmQuery<E> contains(String field, String value) {
        conds.add(o -> { Object v = Realm.get(o, field); return v instanceof String && ((String) v).contains(value); });
        return this;
    }

    public RealmQuery<E> and() { return this; }

    public long count() { return findAll().size(); }

    public RealmResults<E> findAll() {
        List<Predicate<Object>> c = new ArrayList<>(conds);
        return new RealmResults<>(() -> {
            List<E> r = new ArrayList<>(source.get());
            r.removeIf(o -> !c.stream().allMatch(p -> p.test(o)));
            return r;
        });
    }

    /** Like Realm: the results stay empty until the query has run on the looper, then listeners hear of it. */
    public RealmResults<E> findAllAsync() {
        RealmResults<E> all = findAll();
        boolean[] loaded = {false};
        RealmResults<E> r = new RealmResults<>(() -> loaded[0] ? all.rows.get() : new ArrayList<>());
        new Handler(Looper.getMainLooper()).post(() -> { loaded[0] = true; r.notifyListeners(); });
        return r;
    }

    /** The largest value of the field, null with no rows. */
    public Number max(String field) {
        Number m = null;
        for (E o : findAll()) {
            Number v = (Number) Realm.get(o, field);
            if (m == null || v.longValue() > m.longValue()) m = v;
        }
        return m;
    }

    public E findFirst() {
        List<E> r = findAll().rows.get();
        return r.isEmpty() ? null : r.get(0);
    }
}
