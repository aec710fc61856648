/*
 * Replaces a list page's data provider so that each loaded page of bill rows is filled in with
 * extra values: settlement draft numbers, claim notice status names, used credit amounts,
 * remaining surety amounts, and voucher labels. getData first collects the page's row ids and
 * claim notice numbers. It then runs one batch query per source and builds lookup maps keyed by
 * bill id or claim number. Each row is filled from those maps. Finally the per-row voucher strings
 * go to setVoucherNumToDb, which writes vouchernum and isvoucher back to the bill entity on a
 * background thread while the page is returned at once.
 */
package kd.tmc.cdm.formplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.tmc.cdm.common.enums.ClaimStatusEnum;
import kd.tmc.cdm.common.helper.BatchQueryHelper;
import kd.tmc.cdm.common.helper.CasHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class GenerateVoucherPlugin extends AbstractListPlugin {
    private static final Log logger = LogFactory.getLog(GenerateVoucherPlugin.class);

    /**
     * These keys are checked against the row entity type's properties. When a key is absent, the
     * matching enrichment step and its queries are skipped.
     */
    private final static String VOUCHERNUM = "vouchernum";
    private final static String CLAIMNOTICEBILLNO = "claimnoticebillno";
    private final static String SURETYREMAINAMOUNT = "suretyremainamount";
    private final static String AMOUNTOFCREDIT = "amountofcredit";
    private final static String CLAIMBLLSTATUS = "claimbllstatus";
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Installs the custom provider, so every page load of this list goes through
        // GetListDataProvider.getData.
        args.setListDataProvider(new GetListDataProvider());
    }

    /**
     * Inner (non-static) class, so getData can call the enclosing plugin's setVoucherNumToDb.
     */
    class GetListDataProvider extends ListDataProvider {
        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            // The base provider loads the page. An empty page returns before any property lookup
            // or query.
            DynamicObjectCollection rows = super.getData(start, limit);
            if (rows.isEmpty()) {
                return rows;
            }
            // The first row's entity type stands for every row on the page.
            DataEntityPropertyCollection properties = rows.get(0).getDataEntityType().getProperties();
            List<Object> ids = new ArrayList<>(rows.size());
            Set<String> claimBillnos = new HashSet<>(rows.size());
            boolean isContainClaim = false;/** 是否存在认领通知单号 */
            boolean isContainSurety = false;/** 是否存在票据剩余保证金   **/
            boolean isContainCredit = false;/** 是否存在使用信用额度 **/
            if(properties.containsKey(CLAIMNOTICEBILLNO)){
                isContainClaim = true;
            }
            if(properties.containsKey(SURETYREMAINAMOUNT)){
                isContainSurety = true;
            }
            if(properties.containsKey(AMOUNTOFCREDIT)){
                isContainCredit = true;
            }
            logger.info("isContainCredit is:"+isContainCredit+",isContainSurety:"+isContainSurety+",isContainClaim:"+isContainClaim);
            // Returns unchanged only when none of the four columns exist. Settlement draft numbers
            // are then not filled either, even if draftbill is present.
            if(!isContainCredit && !isContainSurety && !isContainClaim && !properties.containsKey(VOUCHERNUM)){
                return rows;
            }
            // An effectively final copy is needed for capture in the forEach lambda.
            boolean finalIsContainClaim = isContainClaim;
            rows.forEach(row -> {
                ids.add(row.getLong("id"));
                if(finalIsContainClaim){
                    String claimnoticeBillno = row.getString(CLAIMNOTICEBILLNO);
                    if(EmptyUtil.isNoEmpty(claimnoticeBillno)) {
                        claimBillnos.add(claimnoticeBillno);
                    }
                }
            });
            if(ids.size() == 0){
                return rows;
            }

            // 使用信用额度 && 剩余保证金
            Map<Long, List<DynamicObject>> draftIdAndCreditMap = new HashMap<>(8);
            Map<Long, List<DynamicObject>> draftIdAndSuretyMap = new HashMap<>(8);
            // A single payable bill query, limited to rptype paybill, feeds both the credit and
            // surety steps. Ids of other bill kinds simply find no match.
            if(isContainCredit || isContainSurety){
                // 应付票据的信用额度
                DynamicObjectCollection payDraftList = QueryServiceHelper.query("cdm_payablebill", "id,creditlimit,paybilltype",
                        new QFilter[]{new QFilter("id", "in",ids), new QFilter("rptype","=","paybill")});
                // 使用信用额度
                if(isContainCredit){
                    // Only payable bills with a non-empty creditlimit go on to the credit-use
                    // query, so no query runs when none has one.
                    Set<Long> hasCreditPayDraftIdSet = payDraftList.stream().filter( e -> EmptyUtil.isNoEmpty(e.getLong("creditlimit")))
                            .map( x -> x.getLong("id")).collect(Collectors.toSet());
                    // creditlimit 信用额度不为空的 才执行查询
                    if(EmptyUtil.isNoEmpty(hasCreditPayDraftIdSet)){
                        QFilter source_qFilter = new QFilter("sourcebillid", "in",hasCreditPayDraftIdSet);
                        QFilter isrele_qFilter = new QFilter("isrelease", "=","0");
                        QFilter status_qFilter = new QFilter("billstatus", "=","C");
                        // Only unreleased (isrelease 0) credit uses in billstatus C are read.
                        // Grouping by sourcebillid gives each bill a list, of which only the first
                        // element is used later.
                        DynamicObjectCollection creditUses = QueryServiceHelper.query("cfm_credituse", "sourcebillentryid,sourcebillid, realamt",
                                new QFilter[]{source_qFilter, isrele_qFilter, status_qFilter});
                        if(EmptyUtil.isNoEmpty(creditUses)){
                            draftIdAndCreditMap = creditUses.stream().collect(Collectors.groupingBy(e -> e.getLong("sourcebillid")));
                        }
                    }
                }
                // 剩余保证金
                if(isContainSurety){
                    // paybilltype is matched by substring, so any value containing "guarantee"
                    // marks the bill as having a surety.
                    Set<Long> hasSuretyPayDraftIdSet = payDraftList.stream().filter( e -> EmptyUtil.isNoEmpty(e.getString("paybilltype"))
                            && e.getString("paybilltype").contains("guarantee")).map( x -> x.getLong("id")).collect(Collectors.toSet());
                    if(EmptyUtil.isNoEmpty(hasSuretyPayDraftIdSet)){
                        // The filter is on an entry field, so results come back per matching entry
                        // and are grouped by that entry's debtbillid.
                        QFilter source_qFilter = new QFilter("entry.debtbillid", "in",hasSuretyPayDraftIdSet);
                        DynamicObjectCollection suretybills = QueryServiceHelper.query("fbd_suretybill", "entry.debtbillid,surplusamount,id",
                                new QFilter[]{source_qFilter});
                        if(EmptyUtil.isNoEmpty(suretybills)){
                            draftIdAndSuretyMap = suretybills.stream().collect(Collectors.groupingBy( e -> e.getLong("entry.debtbillid")));
                        }
                    }
                }
            }
            // 认领通知单状态
            Map<String,String> claimBillNoAndStatusMap = new HashMap<>(8);
            if(EmptyUtil.isNoEmpty(claimBillnos)){
                QFilter claimFilter = new QFilter("billno", "in",claimBillnos);
                DynamicObjectCollection claimBills = QueryServiceHelper.query("cas_claimcenterbill", "id,billno,claimstatus,sourceid",
                        new QFilter[]{claimFilter});
                // putIfAbsent keeps the first status seen when two claim bills share a billno. A
                // plain toMap collector would throw on the duplicate key instead.
                claimBillNoAndStatusMap = claimBills.stream().collect(HashMap::new,
                        (m, e) -> m.putIfAbsent(e.getString("billno"), e.getString("claimstatus")), HashMap::putAll);
            }

            // 查询单据的凭证集合
            QFilter filter = new QFilter("sourcebillid", "in", ids);
            // Tracker rows link a source bill id to a voucher id. One bill can have several rows,
            // one per voucher.
            DynamicObjectCollection vouchersDaps =
                    QueryServiceHelper.query("ai_daptracker", "sourcebillid,voucherid", new QFilter[]{ filter });
            Map<String, List<String>> sourceIdVoucherIdMap = new HashMap<>();
            List<Long> voucherIds = new ArrayList<>(vouchersDaps.size());
            for (DynamicObject dap : vouchersDaps) {
                String sourceBillId = dap.getString("sourcebillid");
                // Together these two calls append each voucher id to its bill's list. For example,
                // tracker rows (100,7) and (100,8) give "100" -> ["7","8"].
                sourceIdVoucherIdMap.computeIfAbsent(sourceBillId, k -> new ArrayList<>());
                sourceIdVoucherIdMap.computeIfPresent(sourceBillId,(k,v)->{
                    v.add(dap.getString("voucherid"));
                    return v;
                });
                // Ids are kept as Long for the voucher query, while map keys are strings so they
                // can match String.valueOf of a row's primary key.
                voucherIds.add(dap.getLong("voucherid"));
            }
            // 查询凭证的信息
            Map<String, String> voucherMap = new HashMap<>();
            // Ends up as the sourcebilltype of the last voucher that has one. It names the entity
            // written back later, and if it stays empty no write-back happens.
            String entityName ="";
            logger.info("voucherIds is:"+voucherIds.isEmpty());
            if(EmptyUtil.isNoEmpty(voucherIds)){
                QFilter covFilter = new QFilter("id", "in", voucherIds);
                DynamicObjectCollection vouchers = QueryServiceHelper.query("gl_voucher", "id,sourcebill,billno,sourcebilltype,vouchertype.name", new QFilter[]{ covFilter });
                for (DynamicObject voucher : vouchers) {
                    if(StringUtils.hasLength(voucher.getString("sourcebilltype"))){
                        entityName = voucher.getString("sourcebilltype");
                    }
                    String vid = voucher.getString("id");
                    // A label is the voucher type name, a space, then the voucher number. If the
                    // query returns the same id more than once, its labels are comma-joined.
                    String vb = voucher.getString("vouchertype.name")+" "+voucher.getString("billno");
                    if(voucherMap.containsKey(vid)){
                        voucherMap.put(vid,voucherMap.get(vid)+","+vb);
                    }else{
                        voucherMap.put(vid,vb);
                    }
                }
            }
            // Collects, for every row on the page, the final voucher string (possibly empty),
            // keyed by the primary key as a string.
            Map<String, String> billNoMap = new HashMap<>();
            for (DynamicObject row : rows) {
                // Defaults for a row without vouchers: an empty label and isvoucher "0".
                String vouStr = "";
                String isVoucher = "0";

                // 结算票据号
                if(properties.containsKey("draftbill")){
                    DynamicObjectCollection draftbills = row.getDynamicObjectCollection("draftbill");
                    List<String> draftNo = new ArrayList<>(20);
                    if(draftbills != null && draftbills.size() > 0){
                        for (DynamicObject draftbill : draftbills) {
                            DynamicObject draft = draftbill.getDynamicObject("fbasedataid");
                            draftNo.add(draft!=null? draft.getString("draftbillno"):"");
                        }
                    }
                    String draftNoStr = String.join(",", draftNo);
                    // Strings of 2000 characters or more are cut to their first 1999. For example,
                    // 2500 characters become 1999.
                    draftNoStr = draftNoStr!=null && draftNoStr.length()>=2000?draftNoStr.substring(0,1999):draftNoStr;
                    row.set("settletnumber", draftNoStr);
                }

                // 认领状态
                if(isContainClaim){
                    String claimnoticeBillno = row.getString(CLAIMNOTICEBILLNO);
                    if(EmptyUtil.isNoEmpty(claimnoticeBillno)) {
                        // The stored status code is turned into a display name. With no matching
                        // claim bill, the row's claim status is left as loaded.
                        String claimStatusStr = claimBillNoAndStatusMap.get(claimnoticeBillno);
                        if(EmptyUtil.isNoEmpty(claimStatusStr)){
                            String name = ClaimStatusEnum.getName(claimStatusStr);
                            row.set(CLAIMBLLSTATUS, name);
                        }
                    }
                }
                // 使用信用额度
                if(isContainCredit && EmptyUtil.isNoEmpty(draftIdAndCreditMap) && draftIdAndCreditMap.size()>0){
                    long draftBillId = row.getLong("id");
                    List<DynamicObject> creditDyList = draftIdAndCreditMap.get(draftBillId);
                    if(EmptyUtil.isNoEmpty(creditDyList)){
                        DynamicObject creditDy = creditDyList.get(0);
                        BigDecimal realamt = creditDy.getBigDecimal("realamt");
                        row.set(AMOUNTOFCREDIT, realamt);
                    }
                }
                // 剩余保证金
                if(isContainSurety && EmptyUtil.isNoEmpty(draftIdAndSuretyMap) && draftIdAndSuretyMap.size()>0){
                    long draftBillId = row.getLong("id");
                    List<DynamicObject> suretyDyList = draftIdAndSuretyMap.get(draftBillId);
                    if(EmptyUtil.isNoEmpty(suretyDyList)){
                        DynamicObject suretyDy = suretyDyList.get(0);
                        BigDecimal surplusamount = suretyDy.getBigDecimal("surplusamount");
                        row.set(SURETYREMAINAMOUNT, surplusamount);
                    }
                }

                // The primary key is compared as a string, matching the sourcebillid strings from
                // the tracker.
                List<String> voucherIdList =
                        sourceIdVoucherIdMap.get(String.valueOf(row.getPkValue()));
                // Rows without vouchers are still recorded with an empty string, so the write-back
                // stores "" and "0" for them.
                if (voucherIdList == null || voucherIdList.size() == 0) {
                    row.set("vouchernum", vouStr);
                    row.set("isvoucher", isVoucher);
                    billNoMap.put( String.valueOf(row.getPkValue()), vouStr);
                    continue;
                }
                for (String voucherId : voucherIdList) {
                    // Voucher ids whose ledger voucher was not returned are skipped, so the label
                    // lists only found vouchers.
                    if(voucherMap.containsKey(voucherId)){
                        if (CasHelper.isEmpty(vouStr)) {
                            vouStr = voucherMap.get(voucherId);
                        } else {
                            vouStr = vouStr + "," + voucherMap.get(voucherId);
                        }
                    }

                }

                // The joined labels are capped at 255 characters. For example, 300 characters keep
                // the first 255.
                if(vouStr !=null && vouStr.length() > 255){
                    vouStr = vouStr.substring(0,255);
                }
                // isvoucher becomes "1" only when at least one label survived.
                if (CasHelper.isNotEmpty(vouStr)) {
                    isVoucher = "1";
                }
                row.set("vouchernum", vouStr);
                row.set("isvoucher", isVoucher);
                billNoMap.put( String.valueOf(row.getPkValue()), vouStr);
            }
            // With no voucher on the whole page, entityName stays empty and nothing is written, so
            // stored values for these bills are left as they were.
            if(billNoMap.size() > 0 && !CasHelper.isEmpty(entityName)){
                setVoucherNumToDb(ids, billNoMap, entityName);
            }

            return rows;
        }
    }

    /**
     * 异步更新数据
     * @param ids 数据Ids
     * @param billNoMap id和凭证String的集合
     * @param entityName 单据名称
     */
    public void  setVoucherNumToDb(List<Object> ids,Map<String, String> billNoMap,String entityName){
        // Runs once on a pool thread carrying the request context. getData does not wait for it,
        // and the displayed rows already hold the new values.
        ThreadPools.executeOnceIncludeRequestContext("GenerateVoucherUpdate", () -> {
            // Loads only id, vouchernum and isvoucher for the page's ids from the entity named by
            // the voucher source bill type.
            List<DynamicObject> bills = BatchQueryHelper.batchLoad(ids, entityName, "id",
                    "id,vouchernum,isvoucher", null);

            for (DynamicObject bill : bills) {
                String billId = String.valueOf(bill.getPkValue());
                // Each row from the page has an entry, possibly an empty string. isvoucher is set
                // to "1" for a non-empty string and to "0" otherwise, as on the page.
                if(billNoMap.containsKey(billId)){
                    String str = billNoMap.get(billId);
                    bill.set("vouchernum",str);
                    bill.set("isvoucher",CasHelper.isNotEmpty(str) ? "1" : "0");
                }else{
                    // Any loaded bill without an entry in the map is cleared.
                    bill.set("vouchernum","");
                    bill.set("isvoucher","0");
                }
            }
            //map ->update
            SaveServiceHelper.update(bills.toArray(new DynamicObject[bills.size()]));
        });
    }
}
