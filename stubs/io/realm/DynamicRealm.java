package io.realm;

/** Stands in for io.realm.DynamicRealm (Realm Java): the raw store handed to a RealmMigration. */
public class DynamicRealm {
    private final Realm realm;

    DynamicRealm(Realm realm) {
        this.realm = realm;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(realm);
    }
}
