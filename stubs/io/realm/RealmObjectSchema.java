package io.realm;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.lang.reflect.Array;

/** Stands in for io.realm.RealmObjectSchema (Realm Java): one stored class's fields. */
public class RealmObjectSchema {
    private final Realm.Table table;

    RealmObjectSchema(Realm.Table table) {
        this.table = table;
    }

    /** Adds the field to the class and to every stored object, with the type's default value. */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        // Takes no FieldAttribute list, unlike Realm's addField, so no index, key or required
        // flag.
        if (table.fields.contains(fieldName)) {
            throw new IllegalArgumentException("Field already exists: " + fieldName);
        }
        table.fields.add(fieldName);
        JsonElement value = fieldType.isPrimitive()
                ? Realm.GSON.toJsonTree(Array.get(Array.newInstance(fieldType, 1), 0)) : JsonNull.INSTANCE;
        for (JsonObject row : table.rows) {
            row.add(fieldName, value);
        }
        return this;
    }
}
