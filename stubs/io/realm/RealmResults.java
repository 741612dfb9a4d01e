/*
 * Unlike Realm's live results, which update themselves, this stub is a plain list that holds what
 * it was given.
 */
package io.realm;

import java.util.ArrayList;

/** Stands in for io.realm.RealmResults (Realm Java): the objects a query found, as a list. */
public class RealmResults<E> extends ArrayList<E> {
    private final Realm realm;

    RealmResults(Realm realm) {
        this.realm = realm;
    }

    /** Deletes these objects from the store (inside a transaction); false when there were none. */
    public boolean deleteAllFromRealm() {
        realm.delete(this);
        boolean deleted = !isEmpty();
        clear();
        return deleted;
    }
}
