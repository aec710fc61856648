// Stand-in for the host platform (kd.bos.*), written for this project; not the platform's code.
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/** A condition on one property: "=" a value, or "in" a collection of values. */
public class QFilter {
    private final String property;
    private final String compare;
    private final Object value;

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public boolean test(DynamicObject row) {
        Object actual = row.get(property);
        return "in".equals(compare) ? ((Collection<?>) value).contains(actual) : Objects.equals(value, actual);
    }
}
