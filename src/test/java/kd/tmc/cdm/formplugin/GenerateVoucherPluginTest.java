/*
 * Drives GenerateVoucherPlugin through the example's openList and checks each computed list column
 * and what is written back to the stored bills. Every test starts from a cleared store refilled by
 * storeBills. Page index 0 is bill 1001, index 1 is bill 1002, and a bill saved later gets the
 * next index.
 */
package kd.tmc.cdm.formplugin;

import static kd.tmc.cdm.example.GenerateVoucherExample.PAYABLEBILL;
import static kd.tmc.cdm.example.GenerateVoucherExample.openList;
import static kd.tmc.cdm.example.GenerateVoucherExample.payableBill;
import static kd.tmc.cdm.example.GenerateVoucherExample.row;
import static kd.tmc.cdm.example.GenerateVoucherExample.voucher;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.tmc.cdm.example.GenerateVoucherExample;

/** Bill 1001 has two vouchers, credit, surety and a claim notice; bill 1002 has none (see the example). */
class GenerateVoucherPluginTest {
    /**
     * One label per voucher, in tracker order: type name, a space and voucher bill number, joined
     * with commas.
     */
    private static final String LABELS = "记账凭证 0001,记账凭证 0002";

    @BeforeEach
    void storeBills() throws InterruptedException {
        // Waiting first stops a write-back from a previous test from reaching the store after it
        // is cleared.
        ThreadPools.awaitAll();
        SaveServiceHelper.clear();
        GenerateVoucherExample.storeBills();
    }

    @Test
    void voucherColumnJoinsTheBillsVoucherLabels() {
        DynamicObjectCollection page = openList(PAYABLEBILL, 0, 20);
        assertEquals(LABELS, page.get(0).get("vouchernum"));
        assertEquals("1", page.get(0).get("isvoucher"));
        // Bill 1002 has no tracker rows, so it gets an empty label and "0".
        assertEquals("", page.get(1).get("vouchernum"));
        assertEquals("0", page.get(1).get("isvoucher"));
    }

    @Test
    void voucherLabelsAreWrittenBackToTheStoredBills() throws InterruptedException {
        // rows returns a new list holding the stored objects themselves, so these sets change the
        // store. Bill 1002 is made stale so the test can show it is reset too.
        SaveServiceHelper.rows(PAYABLEBILL).get(1).set("vouchernum", "stale");
        SaveServiceHelper.rows(PAYABLEBILL).get(1).set("isvoucher", "1");
        openList(PAYABLEBILL, 0, 20);
        // The write-back runs on another thread, so it must finish before the stored bills are
        // read.
        ThreadPools.awaitAll();
        List<DynamicObject> stored = SaveServiceHelper.rows(PAYABLEBILL);
        assertEquals(LABELS, stored.get(0).get("vouchernum"));
        assertEquals("1", stored.get(0).get("isvoucher"));
        assertEquals("", stored.get(1).get("vouchernum"));
        assertEquals("0", stored.get(1).get("isvoucher"));
    }

    @Test
    void settlementDraftNumbersKeepASlotForAnEntryWithoutBaseData() {
        DynamicObjectCollection page = openList(PAYABLEBILL, 0, 20);
        // Bill 1001's entries are (DR-5001, null). The empty entry still gets its comma slot,
        // while bill 1002's single entry has none.
        assertEquals("DR-5001,", page.get(0).get("settletnumber"));
        assertEquals("DR-5001", page.get(1).get("settletnumber"));
    }

    @Test
    void claimStatusShowsTheNameOfTheClaimBillsCode() {
        DynamicObjectCollection page = openList(PAYABLEBILL, 0, 20);
        // Claim notice CN-01 has code "1", which maps to this name. Bill 1002 has an empty claim
        // notice number and keeps the "-" placeholder.
        assertEquals("部分认领", page.get(0).get("claimbllstatus"));
        assertEquals("-", page.get(1).get("claimbllstatus"));
    }

    @Test
    void claimStatusSurvivesADuplicateClaimBillWithoutAStatus() {
        // A second claim bill with the same number but no status must not replace the name found
        // from the first.
        SaveServiceHelper.save(new DynamicObject[]{
                row("cas_claimcenterbill", "id", 7002L, "billno", "CN-01", "claimstatus", null, "sourceid", 1001L)});
        assertEquals("部分认领", openList(PAYABLEBILL, 0, 20).get(0).get("claimbllstatus"));
    }

    @Test
    void usedCreditTakesTheUnreleasedCreditUseOfABillWithACreditLimit() {
        DynamicObjectCollection page = openList(PAYABLEBILL, 0, 20);
        // Of bill 1001's credit uses, only the unreleased 300.00 counts. Bill 1002 has no credit
        // limit, so its 50.00 use is not shown.
        assertEquals(new BigDecimal("300.00"), page.get(0).get("amountofcredit"));
        assertNull(page.get(1).get("amountofcredit"));
    }

    @Test
    void remainingSuretyIsTakenForGuaranteeBillsOnly() {
        DynamicObjectCollection page = openList(PAYABLEBILL, 0, 20);
        // Bill 1002 is "commercial", so its 80.00 surety bill is not taken.
        assertEquals(new BigDecimal("120.50"), page.get(0).get("suretyremainamount"));
        assertNull(page.get(1).get("suretyremainamount"));
    }

    @Test
    void longVoucherLabelsAndDraftNumbersAreCut() {
        SaveServiceHelper.save(new DynamicObject[]{
                payableBill(1003L, null, "commercial", "", row("cdm_draftbill", "id", 5002L, "draftbillno", "D".repeat(2000))),
                row("ai_daptracker", "id", 3L, "sourcebillid", 1003L, "voucherid", 9003L),
                voucher(9003L, "9".repeat(251))});
        // Bill 1003 was saved after storeBills' bills, so it is page index 2.
        DynamicObject row = openList(PAYABLEBILL, 0, 20).get(2);
        // The label "记账凭证 " plus 251 nines is 4 + 1 + 251 = 256 characters, so it is cut by one.
        // The 2000-character draft number is cut to 1999.
        assertEquals(255, row.getString("vouchernum").length());
        assertEquals(1999, row.getString("settletnumber").length());
    }

    @Test
    void pageWithoutTheColumnsIsReturnedUntouched() {
        // This entity's rows have only id and billno, so the page is read with just those fields
        // and has no voucher column.
        SaveServiceHelper.save(new DynamicObject[]{row("cdm_receivablebill", "id", 1001L, "billno", "RB-1")});
        DynamicObjectCollection page = openList("cdm_receivablebill", 0, 20);
        assertEquals(1, page.size());
        assertNull(page.get(0).get("vouchernum"));
    }

    @Test
    void noWriteBackWithoutAVoucherSourceBillType() throws InterruptedException {
        // Blanks the source bill type on every stored voucher.
        SaveServiceHelper.rows("gl_voucher").forEach(voucher -> voucher.set("sourcebilltype", ""));
        assertEquals(LABELS, openList(PAYABLEBILL, 0, 20).get(0).get("vouchernum"));
        ThreadPools.awaitAll();
        // The page still showed the labels, but stored bill 1001 keeps the empty voucher number it
        // was saved with.
        assertEquals("", SaveServiceHelper.rows(PAYABLEBILL).get(0).get("vouchernum"));
    }
}
