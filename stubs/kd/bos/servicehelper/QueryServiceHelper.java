// Stand-in for the host platform (kd.bos.*), written for this project; not the platform's code.
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DataEntityType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class QueryServiceHelper {
    /** The entity's stored rows that match every filter, each a new object with just the listed fields. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        String[] fields = selectFields.trim().split("\\s*,\\s*");
        DataEntityType type = new DataEntityType(entityName, fields);
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject stored : SaveServiceHelper.rows(entityName)) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(stored))) {
                DynamicObject row = new DynamicObject(type);
                for (String field : fields) {
                    row.set(field, stored.get(field));
                }
                result.add(row);
            }
        }
        return result;
    }
}
