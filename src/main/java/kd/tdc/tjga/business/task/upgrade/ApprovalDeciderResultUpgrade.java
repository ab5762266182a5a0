/*
 * Backfills blank decider results on the approval entries of tjga_resultapproval bills using
 * records from the decider assessment service, then calls ScheduleExecutor.disableTask on every
 * return path. It queries only the ids of bills with a blank entry and loads each bill to collect
 * the applybasedata ids of its blank entries. It fetches the matching decider records in one
 * batch. It then reloads each bill, copies non-empty results into blank entries and saves only the
 * bills it changed.
 */
package kd.tdc.tjga.business.task.upgrade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.application.service.IDeciderAssessApplicationService;
import kd.tdc.tjga.business.task.ScheduleExecutor;

public class ApprovalDeciderResultUpgrade extends AbstractTask {

    /**
     * Passed to ScheduleExecutor.disableTask on each of the three return paths of execute.
     */
    private static final String TASK_NUMBER = "tjga_ApprovalDeciderResult_Upgrade_SKDP_S";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> paramsMap) throws KDException {
        // 仅处理决策结果为空的考核审批记录
        HRBaseServiceHelper approvalBillHelper = new HRBaseServiceHelper("tjga_resultapproval");
        // 构建筛选条件：决策结果为空
        final String ENTRY_DECIDER_RESULT = "approvalentry.deciderresult";
        // The ORed conditions treat an empty string, a null and a single space as blank, the same
        // three cases the per-entry checks below test, so a bill matches when any one of its
        // entries is blank.
        QFilter[] filters = new QFilter[]{new QFilter(ENTRY_DECIDER_RESULT, QCP.equals, "")
                .or(new QFilter(ENTRY_DECIDER_RESULT, QCP.is_null, null))
                .or(new QFilter(ENTRY_DECIDER_RESULT, QCP.equals, " "))};
        // 查询符合条件的考核审批记录
        DynamicObject[] approvalBills = approvalBillHelper.query("id",filters);
        // No matching bill means nothing to backfill, so the task is disabled before any bill is
        // loaded.
        if(approvalBills==null ||approvalBills.length==0){
            ScheduleExecutor.disableTask(TASK_NUMBER);
            return;
        }
        // 初始化ID集合
        List<Long> allApplyBasedataIdList =new ArrayList<>(approvalBills.length);
        for(DynamicObject approvalBill : approvalBills){
            long billId = approvalBill.getLong("id");
            // The query returned only ids, so each bill is loaded in full to read its entries.
            DynamicObject approvalLoadSingle = approvalBillHelper.loadSingle(billId);
            if(approvalLoadSingle==null){
                continue;
            }
            DynamicObjectCollection approvalEntryCollection = approvalLoadSingle.getDynamicObjectCollection("approvalentry");
            if(approvalEntryCollection == null || approvalEntryCollection.isEmpty()){
                continue;
            }
            for(DynamicObject entryItem : approvalEntryCollection){
                // 决策结果空判断
                String deciderResult = entryItem.getString("deciderresult");
                // The filter selected whole bills, so entries that already hold a real result are
                // skipped here.
                if(!HRStringUtils.isEmpty(deciderResult) && !" ".equals(deciderResult)){
                    continue;
                }
                long applyBasedataId = entryItem.getLong("applybasedata_id");
                // An id of 0 has no apply record to look up, so it is not added.
                if(applyBasedataId==0){
                    continue;
                }
                allApplyBasedataIdList.add(applyBasedataId);
            }
        }
        if(allApplyBasedataIdList.isEmpty()){
            ScheduleExecutor.disableTask(TASK_NUMBER);
            return;
        }
        // 查询决策库数据
        Map<Long, DynamicObject> decideAssessMap = IDeciderAssessApplicationService.getInstance().queryByAssessApplyIds(allApplyBasedataIdList, String.join(",", "assessapply.id", "deciderresult"));
        for(DynamicObject approvalBill : approvalBills){
            long billId = approvalBill.getLong("id");
            // Bills are loaded again instead of reusing the first pass's objects, so each bill is
            // loaded twice per run.
            DynamicObject approvalLoadSingle = approvalBillHelper.loadSingle(billId);
            if(approvalLoadSingle==null){
                continue;
            }
            DynamicObjectCollection approvalEntryCollection = approvalLoadSingle.getDynamicObjectCollection("approvalentry");
            if(approvalEntryCollection == null || approvalEntryCollection.isEmpty()){
                continue;
            }
            boolean needSave=false;
            for(DynamicObject entryItem : approvalEntryCollection){
                // 决策结果非空判断
                String deciderResult = entryItem.getString("deciderresult");
                if(HRStringUtils.isNotEmpty(deciderResult) && !" ".equals(deciderResult)){
                    continue;
                }
                long applyBasedataId = entryItem.getLong("applybasedata_id");
                DynamicObject decideAssess = decideAssessMap.get(applyBasedataId);
                // An entry with no decider record keeps its blank result.
                if(decideAssess==null){
                    continue;
                }
                String existDeciderResult = decideAssess.getString("deciderresult");
                // A blank library result is not copied and does not mark the bill for saving.
                if(HRStringUtils.isNotEmpty(existDeciderResult)){
                    entryItem.set("deciderresult",existDeciderResult);
                    needSave=true;
                }
            }
            // For example, a bill with two blank entries where only one match has a result gets
            // one entry set and is saved once.
            if(needSave){
                approvalBillHelper.saveOne(approvalLoadSingle);
            }
        }
        // Reached after all bills are processed, even when some entries found no result and stayed
        // blank.
        ScheduleExecutor.disableTask(TASK_NUMBER);
    }
}
