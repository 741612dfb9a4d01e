/*
 * A Realm migration: when the stored schema is at version 1, it adds a String field `urls` to
 * `PhotoRealmBean`; any other version is left unchanged.
 */
package com.raldator.wallpaper.util;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

/**
 * desc : 数据库更改
 */
public class MyMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema oldSchema = realm.getSchema();
        // Only version 1 is handled, so the field is added once and other old versions skip this
        // step.
        if (oldVersion == 1) {
            RealmObjectSchema photoRealmBeanSchema = oldSchema.get("PhotoRealmBean");
            photoRealmBeanSchema.addField("urls", String.class);
        }

    }
}
