package io.realm;

/**
 * Stands in for io.realm.RealmObject (Realm Java): the base of stored classes. It holds no state,
 * so Gson sees only the subclass's fields.
 */
public abstract class RealmObject {
}
