// Stand-in for the host platform (kd.bos.*), written for this project; not the platform's code.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/** A data entity of a named entity type: one value per field. */
public class DynamicObject {
    private final DataEntityType dataEntityType;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DataEntityType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public DataEntityType getDataEntityType() {
        return dataEntityType;
    }

    public Object get(String name) {
        return values.get(name);
    }

    /**
     * Any name is stored here, even one that is not among the entity type's properties, unlike the
     * platform's DynamicObject, which throws for a property its type does not define.
     */
    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public BigDecimal getBigDecimal(String name) {
        return (BigDecimal) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public Object getPkValue() {
        return get("id");
    }
}
