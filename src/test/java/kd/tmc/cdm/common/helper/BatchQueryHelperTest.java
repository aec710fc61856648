/*
 * Checks that batchLoad spans several batches and applies the extra filter in each. Of 2500 saved
 * bills only the even ids are payment bills, and the result must be exactly those ids in ascending
 * order.
 */
package kd.tmc.cdm.common.helper;

import static kd.tmc.cdm.example.GenerateVoucherExample.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;

class BatchQueryHelperTest {
    @Test
    void loadsEveryBatchWithTheExtraFilter() throws InterruptedException {
        // Lets threads started by earlier tests finish before the shared store is emptied.
        ThreadPools.awaitAll();
        SaveServiceHelper.clear();
        List<Object> ids = new ArrayList<>();
        List<DynamicObject> bills = new ArrayList<>();
        // 2500 ids make batches of 1000, 1000 and 500.
        for (long id = 1; id <= 2500; id++) {
            ids.add(id);
            bills.add(row("cdm_payablebill", "id", id, "rptype", id % 2 == 0 ? "paybill" : "receivebill"));
        }
        SaveServiceHelper.save(bills.toArray(new DynamicObject[0]));
        List<DynamicObject> loaded = BatchQueryHelper.batchLoad(ids, "cdm_payablebill", "id", "id,rptype",
                new QFilter("rptype", "=", "paybill"));
        // 1250 ids are expected. The order holds because the store keeps save order and the
        // batches are appended in order.
        assertEquals(ids.stream().filter(id -> (Long) id % 2 == 0).collect(Collectors.toList()),
                loaded.stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
    }
}
