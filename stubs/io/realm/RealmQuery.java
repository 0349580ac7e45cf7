// Stand-in for the Realm database library: a query over the in-memory store.
// Conditions are ANDed; or() joins the condition before it with the one after it.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {
    interface Cond {
        boolean test(Object value);
    }

    private final Realm realm;
    private final Class<E> clazz;
    // groups are ANDed, conditions inside a group are ORed
    private final List<List<Object[]>> groups = new ArrayList<>();
    private final List<Object[]> sorts = new ArrayList<>();
    private boolean pendingOr;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    static Field findField(Class<?> c, String name) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                // try superclass
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                + c.getSimpleName() + "'.");
    }

    static Object read(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only the field name is checked here; Realm also throws IllegalArgumentException when the
     * value's type does not match the field's type, while such a condition in this stub just never
     * matches.
     */
    private RealmQuery<E> add(String field, Cond cond) {
        Object[] c = {findField(clazz, field), cond};
        if (pendingOr && !groups.isEmpty()) {
            groups.get(groups.size() - 1).add(c);
        } else {
            List<Object[]> g = new ArrayList<>();
            g.add(c);
            groups.add(g);
        }
        pendingOr = false;
        return this;
    }

    private RealmQuery<E> equalNumber(String field, final Number value) {
        return add(field, v -> v instanceof Number && value != null
                ? ((Number) v).longValue() == value.longValue() : Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String field, final String value) {
        return add(field, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String field, final Boolean value) {
        return add(field, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return equalNumber(field, value);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return equalNumber(field, value);
    }

    public RealmQuery<E> or() {
        pendingOr = true;
        return this;
    }

    public RealmQuery<E> between(String field, final long from, final long to) {
        return add(field, v -> v instanceof Number
                && ((Number) v).longValue() >= from && ((Number) v).longValue() <= to);
    }

    public RealmQuery<E> beginsWith(String field, final String prefix) {
        return add(field, v -> v instanceof String && prefix != null && ((String) v).startsWith(prefix));
    }

    public RealmQuery<E> sort(String field, Sort order) {
        sorts.add(new Object[]{findField(clazz, field), order});
        return this;
    }

    boolean matches(Object obj) {
        for (List<Object[]> g : groups) {
            boolean any = false;
            for (Object[] c : g) {
                if (((Cond) c[1]).test(read((Field) c[0], obj))) {
                    any = true;
                    break;
                }
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    List<E> run() {
        List<Object> all = realm.listFor(clazz);
        List<E> out = new ArrayList<>();
        synchronized (all) {
            for (Object o : all) {
                if (matches(o)) {
                    out.add((E) o);
                }
            }
        }
        for (int i = sorts.size() - 1; i >= 0; i--) {
            final Field f = (Field) sorts.get(i)[0];
            Comparator<E> cmp = (a, b) -> {
                Object x = read(f, a);
                Object y = read(f, b);
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : -1) : 1;
                }
                if (x instanceof Number && y instanceof Number) {
                    return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
                }
                return ((Comparable) x).compareTo(y);
            };
            Collections.sort(out, sorts.get(i)[1] == Sort.DESCENDING ? cmp.reversed() : cmp);
        }
        return out;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> list = run();
        return list.isEmpty() ? null : list.get(0);
    }
}
