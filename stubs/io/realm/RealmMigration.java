package io.realm;

/** Stands in for io.realm.RealmMigration (Realm Java): run when the stored schema version is older. */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
