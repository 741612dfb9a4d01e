package io.realm;

/** Stands in for io.realm.RealmSchema (Realm Java): the stored classes, by simple class name. */
public class RealmSchema {
    private final Realm realm;

    RealmSchema(Realm realm) {
        this.realm = realm;
    }

    /** The stored class, or null when the store has none of that name. */
    public RealmObjectSchema get(String className) {
        Realm.Table table = realm.data.tables.get(className);
        return table == null ? null : new RealmObjectSchema(table);
    }
}
