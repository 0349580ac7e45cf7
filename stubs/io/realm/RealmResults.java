// Stand-in for the Realm database library: live query results; every get/size
// re-runs the query over the store, so results follow later writes.
package io.realm;

import java.util.AbstractList;

public class RealmResults<E> extends AbstractList<E> {
    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int index) {
        // Unlike Realm, which throws on reads from another thread or a closed Realm, this stub
        // never checks.
        return query.run().get(index);
    }

    @Override
    public int size() {
        return query.run().size();
    }
}
