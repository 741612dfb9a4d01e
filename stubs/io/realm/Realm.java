package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stands in for io.realm.Realm (Realm Java, whose native library loads only on Android): a small
 * store kept as one JSON file per configuration in the app's files dir. Objects handed out are
 * live; a commit writes them all back to the file.
 */
public class Realm {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static Context context;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Realm> instances = new HashMap<>();

    /** What the file holds: the schema version and, per simple class name, fields and rows. */
    static final class Data {
        long version;
        Map<String, Table> tables = new LinkedHashMap<>();
    }

    static final class Table {
        List<String> fields = new ArrayList<>();
        List<JsonObject> rows = new ArrayList<>();
        transient List<RealmObject> objects; // the rows as live objects, once a class asked
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    private final File file;
    Data data;
    private boolean inTransaction;

    public static synchronized void init(Context context) {
        Realm.context = context.getApplicationContext();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        // Throws unless a default configuration was set, unlike Realm, whose init already sets
        // one.
        if (context == null || defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init(Context) and setDefaultConfiguration first");
        }
        File file = new File(context.getFilesDir(), defaultConfiguration.name);
        // One shared instance per file for every thread and caller, unlike Realm, which counts
        // instances per thread and confines each to its thread.
        Realm realm = instances.get(file.getPath());
        if (realm == null) {
            realm = new Realm(file, defaultConfiguration);
            instances.put(file.getPath(), realm);
        }
        return realm;
    }

    private Realm(File file, RealmConfiguration configuration) {
        this.file = file;
        data = load();
        if (!file.exists()) {
            data.version = configuration.schemaVersion;
        } else if (data.version > configuration.schemaVersion) {
            throw new IllegalArgumentException("Schema version " + configuration.schemaVersion
                    + " is lower than the stored version " + data.version);
        } else if (data.version < configuration.schemaVersion) {
            if (configuration.migration == null) {
                // Realm throws RealmMigrationNeededException here instead.
                throw new IllegalStateException("Migration is required from version " + data.version);
            }
            configuration.migration.migrate(new DynamicRealm(this), data.version, configuration.schemaVersion);
            data.version = configuration.schemaVersion;
            save();
        }
    }

    private Data load() {
        if (!file.exists()) {
            return new Data();
        }
        try (Reader reader = new FileReader(file)) {
            return GSON.fromJson(reader, Data.class);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private void save() {
        // Every field of every loaded object is written, even one changed outside a transaction;
        // Realm rejects such changes when they are made.
        for (Table table : data.tables.values()) {
            if (table.objects != null) {
                table.rows = new ArrayList<>();
                for (RealmObject object : table.objects) {
                    table.rows.add(GSON.toJsonTree(object).getAsJsonObject());
                }
            }
        }
        File temp = new File(file.getPath() + ".tmp");
        try (Writer writer = new FileWriter(temp)) {
            GSON.toJson(data, writer);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
        if (!temp.renameTo(file)) {
            throw new IllegalStateException("Cannot replace " + file);
        }
    }

    /** The live objects of a class; the stored fields must match the class's (else a migration is due). */
    synchronized List<RealmObject> objects(Class<? extends RealmObject> clazz) {
        List<String> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                fields.add(field.getName());
            }
        }
        Table table = data.tables.get(clazz.getSimpleName());
        if (table == null) {
            table = new Table();
            table.fields = fields;
            data.tables.put(clazz.getSimpleName(), table);
        } else if (!new HashSet<>(table.fields).equals(new HashSet<>(fields))) {
            // IllegalStateException here, where Realm throws RealmMigrationNeededException, and
            // only when the class is first used rather than on opening.
            throw new IllegalStateException("Migration is required: " + clazz.getSimpleName()
                    + " is stored with fields " + table.fields + " but declares " + fields);
        }
        if (table.objects == null) {
            table.objects = new ArrayList<>();
            for (JsonObject row : table.rows) {
                table.objects.add(GSON.fromJson(row, clazz));
            }
        }
        return table.objects;
    }

    void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
    }

    synchronized void delete(Collection<?> objects) {
        checkInTransaction();
        for (Table table : data.tables.values()) {
            if (table.objects != null) {
                table.objects.removeIf(o -> objects.stream().anyMatch(d -> d == o));
            }
        }
    }

    public synchronized void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("A transaction is already in progress");
        }
        inTransaction = true;
    }

    public synchronized void commitTransaction() {
        checkInTransaction();
        save();
        inTransaction = false;
    }

    /** Runs the transaction and commits it; if it throws, the store goes back to the last commit. */
    public synchronized void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            // Reloading drops the live object lists, so objects handed out earlier are no longer
            // saved by later commits, unlike Realm, whose cancelled transaction leaves them valid.
            data = load();
            inTransaction = false;
            throw e;
        }
        commitTransaction();
    }

    public synchronized <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        List<RealmObject> objects = objects(clazz);
        try {
            Field key = null;
            for (Field field : clazz.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    key = field;
                }
            }
            if (key == null) {
                throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
            }
            key.setAccessible(true);
            for (RealmObject object : objects) {
                if (Objects.equals(key.get(object), primaryKeyValue)) {
                    // Realm throws RealmPrimaryKeyConstraintException here.
                    throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
                }
            }
            E object = clazz.getDeclaredConstructor().newInstance();
            key.set(object, primaryKeyValue);
            objects.add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Nothing to release: the store holds no open handle, and every commit is already written. */
    public void close() {
    }

    public synchronized boolean isEmpty() {
        for (Table table : data.tables.values()) {
            if (!(table.objects != null ? table.objects : table.rows).isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
