package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/** Stands in for io.realm.RealmQuery (Realm Java): equality filters and a sort over one class. */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Object[]> filters = new ArrayList<>(); // {Field, value}
    private Comparator<Object> order;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    private Field field(String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid field name: " + name);
        }
    }

    private static Object value(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only String values can be matched, where Realm offers equalTo for each field type.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        filters.add(new Object[]{field(fieldName), value});
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field field = field(fieldName);
        Comparator<Object> byValue = Comparator.comparing(o -> (Comparable<Object>) value(field, o),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        order = sortOrder == Sort.ASCENDING ? byValue : byValue.reversed();
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        // A snapshot taken now, unlike Realm's RealmResults, which update live as the store
        // changes.
        RealmResults<E> results = new RealmResults<>(realm);
        synchronized (realm) {
            for (RealmObject object : realm.objects(clazz)) {
                boolean match = true;
                for (Object[] filter : filters) {
                    match &= Objects.equals(value((Field) filter[0], object), filter[1]);
                }
                if (match) {
                    results.add((E) object);
                }
            }
        }
        if (order != null) {
            results.sort(order);
        }
        return results;
    }
}
