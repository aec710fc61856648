/*
 * Fills the shared in-memory store with two payable bills and the rows linked to them (vouchers,
 * tracker links, a claim notice, credit uses and surety bills), then opens the bill list through
 * GenerateVoucherPlugin as the host would. storeBills must run before openList, because the list
 * provider takes its fields and rows from whatever the store holds. The tests reuse these builders
 * and rely on the order in which rows are saved. Small builders turn name/value pairs into rows of
 * any entity. main prints the computed page, waits for background tasks, then reads the bills
 * back.
 */
package kd.tmc.cdm.example;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DataEntityType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.tmc.cdm.formplugin.GenerateVoucherPlugin;

/**
 * Plays the host's part: stores a few payable bills and the rows they refer to, opens their list
 * with GenerateVoucherPlugin, prints the page, then the stored bills after the write-back.
 */
public class GenerateVoucherExample {
    /**
     * Entity name under which payable bills are stored and listed; the tests import it too.
     */
    public final static String PAYABLEBILL = "cdm_payablebill";

    public static void main(String[] args) throws InterruptedException {
        storeBills();
        for (DynamicObject row : openList(PAYABLEBILL, 0, 20)) {
            System.out.println(row.getPkValue() + " vouchernum=" + row.get("vouchernum") + " isvoucher=" + row.get("isvoucher")
                    + " settletnumber=" + row.get("settletnumber") + " claimbllstatus=" + row.get("claimbllstatus")
                    + " amountofcredit=" + row.get("amountofcredit") + " suretyremainamount=" + row.get("suretyremainamount"));
        }
        // Waits for any task started while the list loaded, so the query below sees the values
        // written back rather than the ones saved by storeBills.
        ThreadPools.awaitAll();
        // An empty filter array matches every stored bill; each result is a new object holding
        // only id, vouchernum and isvoucher.
        for (DynamicObject bill : QueryServiceHelper.query(PAYABLEBILL, "id,vouchernum,isvoucher", new QFilter[0])) {
            System.out.println("stored " + bill.getPkValue() + " vouchernum=" + bill.get("vouchernum") + " isvoucher=" + bill.get("isvoucher"));
        }
    }

    /** Loads the list page as the host does: the plug-in's event, then getData on the provider it set. */
    public static DynamicObjectCollection openList(String entityName, int start, int limit) {
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs();
        // The plug-in must put a provider on args here, otherwise getListDataProvider returns null
        // and the next lines fail.
        new GenerateVoucherPlugin().beforeCreateListDataProvider(args);
        ListDataProvider provider = args.getListDataProvider();
        // The plug-in's provider has no entity yet, so it is set here before any data is read.
        provider.setEntityName(entityName);
        return provider.getData(start, limit);
    }

    /** A row of the entity, from field names each followed by its value. */
    public static DynamicObject row(String entityName, Object... namesAndValues) {
        // Integer division drops an odd trailing argument: five arguments give two names, and the
        // fifth value is ignored.
        String[] names = new String[namesAndValues.length / 2];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String) namesAndValues[2 * i];
        }
        // The names become the type's properties, and the list provider queries exactly these
        // fields for every row of the entity.
        DynamicObject row = new DynamicObject(new DataEntityType(entityName, names));
        for (int i = 0; i < names.length; i++) {
            row.set(names[i], namesAndValues[2 * i + 1]);
        }
        return row;
    }

    /** A payable bill with every column that the list shows. */
    public static DynamicObject payableBill(long id, Long creditlimit, String paybilltype, String claimnoticebillno,
            DynamicObject... drafts) {
        // Each draft is wrapped in its own entry row. A null draft still gives an entry with no
        // base data, which is why bill 1001's settlement number ends in a comma.
        DynamicObjectCollection draftbill = new DynamicObjectCollection();
        for (DynamicObject draft : drafts) {
            draftbill.add(row("draftbill", "fbasedataid", draft));
        }
        // The display columns start as placeholders ("-", "", "0", nulls), so a column the list
        // load does not fill keeps these values.
        return row(PAYABLEBILL, "id", id, "billno", "PB-" + id, "rptype", "paybill", "creditlimit", creditlimit,
                "paybilltype", paybilltype, "draftbill", draftbill, "settletnumber", null,
                "claimnoticebillno", claimnoticebillno, "claimbllstatus", "-", "amountofcredit", null,
                "suretyremainamount", null, "vouchernum", "", "isvoucher", "0");
    }

    /** Bill 1001 has two vouchers, credit, surety and a claim notice; bill 1002 has none of them. */
    public static void storeBills() {
        // The same draft row is shared by both bills.
        DynamicObject draft = row("cdm_draftbill", "id", 5001L, "draftbillno", "DR-5001");
        // Rows keep their save order, so bill 1001 is page row 0 and bill 1002 is row 1. Credit
        // use 6001 (999.00) is released, and bill 1002 has no credit limit, so only 300.00 should
        // show for credit.
        SaveServiceHelper.save(new DynamicObject[]{
                payableBill(1001L, 4001L, "guarantee", "CN-01", draft, null),
                payableBill(1002L, null, "commercial", "", draft),
                row("ai_daptracker", "id", 1L, "sourcebillid", 1001L, "voucherid", 9001L),
                row("ai_daptracker", "id", 2L, "sourcebillid", 1001L, "voucherid", 9002L),
                voucher(9001L, "0001"),
                voucher(9002L, "0002"),
                row("cas_claimcenterbill", "id", 7001L, "billno", "CN-01", "claimstatus", "1", "sourceid", 1001L),
                creditUse(6001L, 1001L, "1", "999.00"),
                creditUse(6002L, 1001L, "0", "300.00"),
                creditUse(6003L, 1002L, "0", "50.00"),
                suretyBill(8001L, 1001L, "120.50"),
                suretyBill(8002L, 1002L, "80.00")});
    }

    /**
     * The tests expect this type name, a space and billno as the label. The source bill type must
     * not be empty for the write-back to happen.
     */
    public static DynamicObject voucher(long id, String billno) {
        return row("gl_voucher", "id", id, "sourcebill", null, "billno", billno, "sourcebilltype", PAYABLEBILL,
                "vouchertype.name", "记账凭证");
    }

    /**
     * isrelease "1" marks a released use; the tests expect only "0" rows to be counted.
     */
    private static DynamicObject creditUse(long id, long sourcebillid, String isrelease, String realamt) {
        return row("cfm_credituse", "id", id, "sourcebillid", sourcebillid, "sourcebillentryid", 0L,
                "isrelease", isrelease, "billstatus", "C", "realamt", new BigDecimal(realamt));
    }

    /**
     * "entry.debtbillid" is stored as one flat field name, dot included, and read back by that
     * same name.
     */
    private static DynamicObject suretyBill(long id, long debtbillid, String surplusamount) {
        return row("fbd_suretybill", "id", id, "entry.debtbillid", debtbillid, "surplusamount", new BigDecimal(surplusamount));
    }
}
