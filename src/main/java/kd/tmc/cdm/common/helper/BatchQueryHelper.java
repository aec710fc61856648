/*
 * Loads an entity's bills for a long id list in slices of at most 1000 ids, one load call per
 * slice, and appends the results in slice order. Each slice joins an "in" filter on the id
 * property with the optional extra filter.
 */
package kd.tmc.cdm.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BatchQueryHelper {
    private final static int BATCH_SIZE = 1000;

    /**
     * 分批加载单据, 每批最多1000个id
     * @param ids 数据Ids
     * @param entityName 单据名称
     * @param idProperty id字段
     * @param selectProperties 加载的字段
     * @param filter 附加条件, 可为null
     */
    public static List<DynamicObject> batchLoad(List<Object> ids, String entityName, String idProperty,
            String selectProperties, QFilter filter) {
        List<DynamicObject> bills = new ArrayList<>(ids.size());
        // 2500 ids give slices 0-999, 1000-1999 and 2000-2499, so three loads. An empty list makes
        // no call and returns an empty list.
        for (int from = 0; from < ids.size(); from += BATCH_SIZE) {
            QFilter idFilter = new QFilter(idProperty, "in", ids.subList(from, Math.min(from + BATCH_SIZE, ids.size())));
            QFilter[] filters = filter == null ? new QFilter[]{idFilter} : new QFilter[]{idFilter, filter};
            bills.addAll(Arrays.asList(BusinessDataServiceHelper.load(entityName, selectProperties, filters)));
        }
        return bills;
    }
}
