// Stand-in for the host platform (kd.bos.*), written for this project; not the platform's code.
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Gives a list page the stored bills of the list's entity, as copies. */
public class ListDataProvider {
    private String entityName;

    /** Set by the host's list view: the bill entity the list shows. */
    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection page = new DynamicObjectCollection();
        List<DynamicObject> stored = SaveServiceHelper.rows(entityName);
        if (stored.isEmpty()) {
            return page;
        }
        String fields = String.join(",", stored.get(0).getDataEntityType().getProperties());
        DynamicObjectCollection all = QueryServiceHelper.query(entityName, fields, new QFilter[0]);
        page.addAll(all.subList(Math.min(start, all.size()), Math.min(start + limit, all.size())));
        return page;
    }
}
