// Stand-in for the Realm database library: an in-memory store per configuration
// name, living for the process (Realm's native engine can't run on the JVM).
// Stored ("managed") objects are the instances themselves.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final Map<String, Map<Class<?>, List<Object>>> STORES = new HashMap<>();

    private final Map<Class<?>, List<Object>> store;

    private Realm(Map<Class<?>, List<Object>> store) {
        this.store = store;
    }

    public static void init(Context context) {
    }

    public static synchronized Realm getInstance(RealmConfiguration config) {
        Map<Class<?>, List<Object>> store = STORES.get(config.getRealmFileName());
        if (store == null) {
            store = new HashMap<>();
            STORES.put(config.getRealmFileName(), store);
        }
        return new Realm(store);
    }

    List<Object> listFor(Class<?> clazz) {
        synchronized (store) {
            List<Object> list = store.get(clazz);
            if (list == null) {
                list = new ArrayList<>();
                store.put(clazz, list);
            }
            return list;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Runs the body directly, with no rollback, so a thrown exception keeps the writes already
     * made; Realm would cancel the transaction and discard them.
     */
    public void executeTransaction(Transaction transaction) {
        transaction.execute(this);
    }

    /**
     * No transaction is required here, while Realm throws IllegalStateException outside one.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        E obj;
        try {
            obj = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
        List<Object> list = listFor(clazz);
        synchronized (list) {
            list.add(obj);
        }
        return obj;
    }

    public void deleteAll() {
        synchronized (store) {
            for (List<Object> list : store.values()) {
                synchronized (list) {
                    list.clear();
                }
            }
        }
    }

    public void close() {
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
