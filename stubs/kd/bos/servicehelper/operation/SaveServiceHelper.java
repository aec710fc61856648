// Stand-in for the host platform (kd.bos.*), written for this project; not the platform's code.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;

/** Writes to the in-memory store: a table per entity name, rows keyed by id. */
public class SaveServiceHelper {
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new ConcurrentHashMap<>();

    /** Stores each object as the row of its entity with its id. */
    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            table(object.getDataEntityType().getName()).put(object.getPkValue(), object);
        }
    }

    /** Writes each object's fields into the stored row with the same id. */
    public static void update(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            DynamicObject stored = table(object.getDataEntityType().getName()).get(object.getPkValue());
            for (String field : object.getDataEntityType().getProperties()) {
                stored.set(field, object.get(field));
            }
        }
    }

    /** The stored rows of an entity, in the order they were first saved. */
    public static List<DynamicObject> rows(String entityName) {
        return new ArrayList<>(table(entityName).values());
    }

    /** Empties the store. */
    public static void clear() {
        TABLES.clear();
    }

    private static Map<Object, DynamicObject> table(String entityName) {
        return TABLES.computeIfAbsent(entityName, k -> new LinkedHashMap<>());
    }
}
