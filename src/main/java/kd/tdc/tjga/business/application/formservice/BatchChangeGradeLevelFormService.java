/*
 * Runs the checks and actions behind a batch job grade and level change bill form: it finds talent
 * files already held by another rank review or batch change bill, checks entry rows for departed
 * employees and for missing or unchanged grade and level values, and builds name and number lists
 * for error prompts. It also opens the terminate reason dialog, terminates the selected bills
 * along with their workflows, and resolves grade or level ranges and the current user's HR
 * business unit permission. Most checks return an empty map or empty string when nothing is wrong.
 * The methods share no instance state, only the static query helper and the current-data filter.
 */
package kd.tdc.tjga.business.application.formservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.exception.WFEngineException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.domain.talentfile.TalentFileQueryHelper;
import kd.tdc.tdcs.bussiness.infrastructure.client.job.IJobRepository;
import kd.tdc.tjga.business.application.external.TJGARecordRepository;
import kd.tdc.tjga.business.domain.adjustjobgradelevel.BatchChangeJobRepository;
import kd.tdc.tjga.business.domain.rankapply.JobRankApplyRepository;
import kd.tdc.tjga.common.constants.QuickChangeConstants;
import kd.tdc.tjga.common.enums.AssessPlanStatusEnum;
import kd.tdc.tjga.common.enums.AssessStatusEnum;
import kd.tdc.tjga.common.enums.tjgarecord.TjgaRecordSyncStatusEnum;
import kd.tdc.tjga.common.util.CommUtils;

public class BatchChangeGradeLevelFormService implements QuickChangeConstants {
    private static final Log logger = LogFactory.getLog(BatchChangeGradeLevelFormService.class);
    /**
     * Shared helper for the hrpi_empentrel entity; both departure checks query employee hire
     * relations through it.
     */
    public static final HRBaseServiceHelper empentrelServiceHelper = new HRBaseServiceHelper("hrpi_empentrel");
    /**
     * Added to each hire relation query so that only the current version of each record is read.
     */
    public static final QFilter IS_CURR_DATA = new QFilter("iscurrentdata", "=", "1");



    /**
     * Returns the talent file ids that failed the in-process checks, not the ones that were
     * accepted. When nothing fails, the empty key set of the error map is returned and no dialog
     * is shown.
     */
    public Collection<Long> showProcessingEmp(AbstractFormPlugin plugin, Collection<Long> talentFileIds){
        if(HRCollUtil.isEmpty(talentFileIds)) {
            return talentFileIds;
        }
        // 当前单据编号
        String billno = plugin.getView().getModel().getDataEntity().getString("billno");
        // The current bill number is passed so that the bill being edited is not reported as a
        // conflict with itself.
        Map<Long, String> allErrorMsgMap = getProcessingDataErrorMsg(talentFileIds, billno);
        if(HRMapUtils.isEmpty(allErrorMsgMap)) {
            return allErrorMsgMap.keySet();
        }
        // Example: 5 ids selected and 2 rejected gives a total of 5, 3 added and 2 failed.
        String title = ResManager.loadKDString("共{0}条数据，添加成功{1}条，失败{2}条。", "BatchChangeGradeLevelFormService_0", "tdc-tjga-business", talentFileIds.size(),
                talentFileIds.size() - allErrorMsgMap.size(), allErrorMsgMap.size());
        // Only the messages are shown; the ids that failed are returned to the caller.
        new TjgaFormService().showBosOperationResult(title, allErrorMsgMap.values(), plugin);
        return allErrorMsgMap.keySet();
    }

    /**
     * Runs the rank review check first and then the batch change check. Because putAll runs in
     * that order, a talent file found by both keeps the batch change message.
     */
    public Map<Long, String> getProcessingDataErrorMsg(Collection<Long> talentFileIds, String billno) {
        //  key:talentFileId ,value :错误提示
        Map<Long, String> resultMap = new HashMap<>();
        // 校验是否在职级评议流程中
        Map<Long, String> rankApplyBillMap = rankApplyBill(talentFileIds);
        String inEmpProcessingErrMsg = ResManager.loadKDString("{0}：员工已处于职级评议流程中，单据编码为{1}，请重新选择。","BatchChangeGradeLevelFormService_1", "tdc-tjga-business");
        // appendErrorMsg swaps the {0} and {1} placeholders for the employee name and number and
        // for the conflicting bill number.
        resultMap.putAll(appendErrorMsg(rankApplyBillMap, inEmpProcessingErrMsg));

        // 校验是否在批量调整流程中
        Map<Long, String> batchChangeMap = batchChangeJob(talentFileIds, billno);
        String inBatchProcessingErrMsg = ResManager.loadKDString("{0}：员工已处于批量职级职等调整流程中，单据编码为{1}，请重新选择。","BatchChangeGradeLevelFormService_2", "tdc-tjga-business");
        resultMap.putAll(appendErrorMsg(batchChangeMap, inBatchProcessingErrMsg));
        return resultMap;
    }

    /**
     * Fills the template with plain text replacement rather than ResManager formatting, so {0} and
     * {1} must appear literally in errorMsg. Ids with no name and number from queryTalentFile are
     * left out of the result, so such conflicts produce no message.
     */
    public Map<Long, String> appendErrorMsg(Map<Long, String> talentFileBillNoMap, String errorMsg) {
        Map<Long, String> errorMsgMap = new HashMap<>(16);
        if (!HRMapUtils.isEmpty(talentFileBillNoMap)) {
            // 人员姓名，工号，整理数据   格式：姓名 工号
            Map<Long, String> nameAndNumberMap = queryTalentFile(talentFileBillNoMap.keySet());
            for (Map.Entry<Long, String> entry : talentFileBillNoMap.entrySet()) {
                // 格式：姓名 工号
                String nameAndNumber = nameAndNumberMap.get(entry.getKey());
                if(HRStringUtils.isNotEmpty(nameAndNumber)) {
                    errorMsgMap.put(entry.getKey(), errorMsg.replace("{0}", nameAndNumber).replace("{1}", entry.getValue()));
                }
            }
        }
        return errorMsgMap;
    }

    /**
     * Builds a map from talent file id to "name number". An empty query result gives an empty map,
     * and if an id appears twice the first value is kept.
     */
    private Map<Long, String> queryTalentFile(Collection<Long> talentFileIds) {
        // 人员姓名，工号，整理数据   格式：姓名 工号
        String selectField = "employee.name,employee.empnumber";
        DynamicObject[] talentFileObjs = TalentFileQueryHelper.queryTalentFileInfoByIds(talentFileIds, selectField);
        if(HRArrayUtils.isEmpty(talentFileObjs)) {
            return new HashMap<Long,String>();
        }
        // The value is joined with a single space, for example "Alice 1001".
        return Arrays.stream(talentFileObjs).collect(Collectors.toMap(k -> k.getLong("id"),
                v -> CommUtils.appendStr(v.getString("employee.name")," ", v.getString("employee.empnumber")),(k1, k2) -> k1));
    }

    /**
     * 查询员工是否已存在【批量职级职等调整】流程申请中
     * @param talentFileIds 人才档案ids
     * @param billno 当前单据编号，不为空时排除该单据
     * @return changeentry.talentfileentry.id ，value :billnoentry
     */
    public Map<Long, String> batchChangeJob(Collection<Long> talentFileIds, String billno) {
        // Every bill matched here is also limited to talent files in the given set and to entry
        // rows with change status "0".
        QFilter status = new QFilter("billstatus", QCP.not_in,"");
        QFilter talentFile = new QFilter("changeentry.talentfileentry.id",QCP.in,talentFileIds);
        QFilter changeStatus = new QFilter("changeentry.changestatus",QCP.equals,"0");
        List<QFilter> filters = Lists.newArrayList(status, talentFile, changeStatus);
        // With an empty billno, all bills are searched, which fits a bill that has not been saved
        // yet.
        if(HRStringUtils.isNotEmpty(billno)) {
            filters.add(new QFilter("billno",QCP.not_in,billno));
        }
        // A set is built so that the per-row membership test in batchJobEntry is a hash lookup.
        Set<Long> talentFileSet = talentFileIds.stream().collect(Collectors.toSet());
        List<DynamicObject> entryObjs = batchJobEntry(filters.toArray(new QFilter[0]), talentFileSet);
        // batchJobEntry returns null when no bill matches, and HRCollUtil.isEmpty covers that
        // case.
        if(HRCollUtil.isEmpty(entryObjs)) {
            return new HashMap<>();
        }
        // When one talent file sits on several bills, the first entry row found decides which bill
        // number is reported.
        return entryObjs.stream().collect(Collectors.toMap(k -> k.getLong("talentfileentry.id"), v -> v.getString("billnoentry"), (k1, k2) -> k1));
    }


    /**
     * Returns the entry rows of the matched bills whose talent file is in the set, or null when no
     * bill matches at all. Each returned row gets a billnoentry value holding its parent bill
     * number, so later code can read the bill number straight from the row.
     */
    public List<DynamicObject> batchJobEntry(QFilter[] filters, Set<Long> talentFileSet) {
        DynamicObject[] dynamicObjects = BatchChangeJobRepository.queryBatchJob(null, filters);
        if (HRArrayUtils.isEmpty(dynamicObjects)) {
            return null;
        }
        // 返回结果集
        List<DynamicObject> allEntryObj = new ArrayList<>(16);
        // The header filters select bills, but the result is loaded with all of each bill's entry
        // rows, so rows of other employees, and rows no longer pending, have to be removed here.
        Arrays.stream(dynamicObjects).forEach(d -> {
            String billno = d.getString("billno");
            DynamicObjectCollection dynamicObjectCollection = d.getDynamicObjectCollection("changeentry");
            // Bills without entry rows are skipped; return here only leaves this lambda call.
            if (HRCollUtil.isEmpty(dynamicObjectCollection)) {
                return;
            }
            List<DynamicObject> collect = dynamicObjectCollection.stream().filter(row -> {
                Long id = row.getLong("talentfileentry.id");
                return talentFileSet.contains(id) && "0".equals(row.getString("changestatus"));
            }).peek(row -> {
                // peek writes into the loaded row object itself, so the bill number goes with the
                // row into the result list.
                row.set("billnoentry", billno);
            }).collect(Collectors.toList());
            allEntryObj.addAll(collect);
        });
        return allEntryObj;
    }


    /**
     * 校验是否在职级评议流程中   返回key:talentFileId   value:流程单据编号
     */
    public Map<Long,String> rankApplyBill(Collection<Long> talentFileIds) {
        //  key:talentFileId ,value :流程单据编号
        Map<Long, String> resultMap = new HashMap<>();
        // Only talent files returned by getEffectTalentInfoByIds are checked; ids it does not
        // return never get a message.
        DynamicObject[] talentHisArrObj = TalentFileQueryHelper.getEffectTalentInfoByIds(talentFileIds, "id");
        if(HRArrayUtils.isEmpty(talentHisArrObj)){
            return resultMap;
        }
        List<Long> talentIds = Arrays.stream(talentHisArrObj).map(d -> d.getLong("id")).collect(Collectors.toList());
        // Maps each id to itself; resultMap is keyed through this map in the loop below.
        Map<Long, Long> talentIdMap = Arrays.stream(talentHisArrObj).collect(Collectors.toMap(k -> k.getLong("id"),v -> v.getLong("id"), (k1, k2) -> k1));
        // 获取非终止状态的申请流程
        Map<Long, String> tempMap = new HashMap<>();
        // Waiting and processing applications are added first. A completed application that is
        // still waiting to sync or failed to sync overwrites the bill number for the same talent
        // file.
        tempMap.putAll(processingRankApplyBill(talentIds));
        tempMap.putAll(completedRankApplyBill(talentIds));
        // 封装数据
        for (Map.Entry<Long, Long> entry : talentIdMap.entrySet()) {
            // Talent files with no conflicting application are left out, so the result holds only
            // the ones to report.
            if(tempMap.get(entry.getKey()) != null) {
                resultMap.put(entry.getValue(), tempMap.get(entry.getKey()));
            }
        }
        return resultMap;
    }

    /** 获取正在流程中的流程编号 */
    public Map<Long, String> processingRankApplyBill(Collection<Long> talentFileIds) {
        // The plan status filter in queryJobRankApply also applies, so the plan must be assessing
        // or completed.
        DynamicObject[] dyns = queryJobRankApply(talentFileIds, Lists.newArrayList(AssessStatusEnum.WAITAPPLY.getValue(), AssessStatusEnum.PROCESSING.getValue()));
        if (HRArrayUtils.isNotEmpty(dyns)) {
            // If one talent file has several such applications, the first one returned is kept.
            return Arrays.stream(dyns).collect(Collectors.toMap(k -> k.getLong("talentfileid_id"), v -> v.getString("billno"), (k1, k2) -> k1));
        }
        return new HashMap<>();
    }

    /** 已完成职级评议计划需要判断是否已同步人才档案 */
    public Map<Long, String> completedRankApplyBill(Collection<Long> talentFileIds) {
        // A completed application still blocks the employee until its result reaches the talent
        // file. It blocks only when a sync record exists in wait or fail status.
        DynamicObject[] dyns = queryJobRankApply(talentFileIds, Lists.newArrayList(AssessStatusEnum.COMPLETED.getValue()));
        if (HRArrayUtils.isEmpty(dyns)) {
            return new HashMap<>();
        }
        // Sync records point to application ids, so those ids are collected to filter the record
        // query.
        List<Long> applyBillIds = Arrays.stream(dyns).map(row -> row.getLong("id")).collect(Collectors.toList());
        // 已完成的需校验同步状态（待同步、同步失败）
        QFilter syncStatusQFilter = new QFilter(
                "syncstatus", QCP.in, Arrays.asList(TjgaRecordSyncStatusEnum.WAIT_SYNC.getCode(), TjgaRecordSyncStatusEnum.FAIL_SYNC.getCode()));
        QFilter applyBillQFilter = new QFilter("applybillid", QCP.in, applyBillIds);
        DynamicObject[] records = TJGARecordRepository.query("talentfile", new QFilter[]{applyBillQFilter, syncStatusQFilter});
        if (HRArrayUtils.isEmpty(records)) {
            return new HashMap<>();
        }
        // Matching is done by talent file, not by application id, so any qualifying record for the
        // employee counts against all of that employee's completed applications.
        Set<Long> recordTalentFileSet = Arrays.stream(records).map(r -> r.getLong("talentfile.id")).collect(Collectors.toSet());
        return Arrays.stream(dyns).filter(d -> recordTalentFileSet.contains(d.getLong("talentfileid_id"))).collect(Collectors.toMap(k -> k.getLong("talentfileid_id"), v -> v.getString("billno"), (k1, k2) -> k1));
    }

    /**
     * Selects applications whose plan is assessing or completed and whose assess status is in the
     * given list. Only id, talentfileid and billno are loaded, which is why callers read
     * talentfileid_id.
     */
    private DynamicObject[] queryJobRankApply(Collection<Long> talentFileIds, List<String> assessStatusList) {
        List<String> planStatusList = Arrays.asList(AssessPlanStatusEnum.ASSESSING.getValue(), AssessPlanStatusEnum.COMPLETED.getValue());
        QFilter planStatus = new QFilter("assessplan.planstatus", QCP.in, planStatusList);
        QFilter assessStatus = new QFilter("assessstatus", QCP.in, assessStatusList);
        String selectField = "id,talentfileid,billno";
        QFilter talentFileFilter = new QFilter("talentfileid", QCP.in, talentFileIds);
        return JobRankApplyRepository.queryJobRankApply(selectField, new QFilter[]{planStatus, assessStatus, talentFileFilter});
    }

    /**
     * 校验是否离职
     * @param entryObjs
     * @return
     */
    public String empDimission(DynamicObjectCollection entryObjs){
        // Collects "name number" for each entry row whose employee has left, joined with "、". An
        // empty string means nobody has left.
        String dimissionName = "";
        List<Long> employeeIds = entryObjs.stream().map(obj -> obj.getLong("employee.id")).collect(Collectors.toList());
        // 增加对离职判断
        if (employeeIds == null || employeeIds.size() == 0){
            return dimissionName;
        }
        QFilter qFilter = new QFilter("employee.id", QCP.in, employeeIds);
        // One query covers all employees in the entry rows.
        DynamicObject[] empEntrelArr = empentrelServiceHelper.query("id,employee,employee.id ,ishired", new QFilter[]{qFilter, IS_CURR_DATA});
        // For each employee id the first current relation returned is kept.
        Map<Long, DynamicObject> empEntrelMap = Arrays.stream(empEntrelArr).collect(Collectors.toMap(empEntrel->empEntrel.getLong("employee.id"), v -> v, (key1, key2) -> key1));
        for (DynamicObject row : entryObjs) {
            Long id = row.getLong("employee.id");
            DynamicObject empEntrelDy = empEntrelMap.get(id);
            // An employee with no current hire relation is treated the same as one whose ishired
            // flag is false.
            if (HRObjectUtils.isEmpty(empEntrelDy) || !empEntrelDy.getBoolean("ishired")) {
                dimissionName = getNameAndNumber(dimissionName, row);
            }
        }
        return dimissionName;
    }

    /**
     * Same test as empDimission, but keyed by employee id. Only departed employees are put in the
     * map, always with TRUE, so a missing key means the employee is still hired.
     */
    public Map<Long, Boolean> empDimissionMap(List<Long> employeeIds){
        Map<Long,Boolean> empDimissionMap = Maps.newHashMapWithExpectedSize(16);
        // 增加对离职判断
        if (employeeIds == null || employeeIds.size() == 0){
            return empDimissionMap;
        }
        QFilter qFilter = new QFilter("employee.id", QCP.in, employeeIds);
        DynamicObject[] empEntrelArr = empentrelServiceHelper.query("id,employee,employee.id ,ishired", new QFilter[]{qFilter, IS_CURR_DATA});
        Map<Long, DynamicObject> empEntrelMap = Arrays.stream(empEntrelArr).collect(Collectors.toMap(empEntrel->empEntrel.getLong("employee.id"), v -> v, (key1, key2) -> key1));
        for (Long id : employeeIds) {
            DynamicObject empEntrelDy = empEntrelMap.get(id);
            if (HRObjectUtils.isEmpty(empEntrelDy) || !empEntrelDy.getBoolean("ishired")) {
                empDimissionMap.put(id, Boolean.TRUE);
            }
        }
        return empDimissionMap;
    }

    /**
     * Adds one row's "name number" to the list. On an empty list the new value is returned alone,
     * otherwise it is joined with "、", for example "Alice 1001、Bob 1002".
     */
    private String getNameAndNumber(String allNameAndNum, DynamicObject row) {
        // 每个姓名 工号，多人以“、”分隔
        String nameNumStr = CommUtils.appendStr(row.getString("employee.name"), " ", row.getString("employee.empnumber"));
        allNameAndNum = HRStringUtils.isEmpty(allNameAndNum)
                ? CommUtils.appendStr(nameNumStr)
                : CommUtils.appendStr(allNameAndNum, "、" ,nameNumStr);
        return allNameAndNum;
    }
    /**
     * 校验是否在已提交/数据流程中
     * @param entryObj
     * @param billno 当前单据编号
     * @return
     */
    public String isInProcessing(DynamicObjectCollection entryObj, String billno){
        // 封装人才档案id 获取错误提示
        List<Long> talentFileIds = entryObj.stream().map(obj -> obj.getLong("talentfileentry.id")).collect(Collectors.toList());
        // 返回的错误数据
        Map<Long, String> allErrorMsgMap = getProcessingDataErrorMsg(talentFileIds, billno);
        // An empty map means no row has a conflict.
        if(HRMapUtils.isEmpty(allErrorMsgMap)) {
            return "";
        }
        // Only one message is returned: the one for the first conflicting row in entry order.
        for (DynamicObject row : entryObj) {
            String errorMsg = allErrorMsgMap.get(row.getLong("talentfileentry.id"));
            if(HRStringUtils.isNotEmpty(errorMsg)) {
                return errorMsg;
            }
        }
        return "";

    }


    /**
     * 职等职级都为空
     * @return 每个姓名 工号，多人以“、”分隔
     */
    public String gradeAndLevelBothEmpty(DynamicObjectCollection entryObj){
        // Lists the employees whose rows have neither a job grade nor a job level set.
        String allNameNumStr = "";
        for (DynamicObject row : entryObj) {
            // A row passes when either value is present, so a row is reported only when both are
            // empty.
            if (!HRObjectUtils.isEmpty(row.get("jobgrade")) || !HRObjectUtils.isEmpty(row.get("joblevel"))){
                continue;
            }
            allNameNumStr = getNameAndNumber(allNameNumStr, row);
        }
        return allNameNumStr;
    }
    /**
     * 调前和调后未调整
     * @return 每个姓名 工号，多人以“、”分隔
     */
    public String sameValue(DynamicObjectCollection entryObj){
        // Lists the employees whose job, grade scheme, grade, level scheme and level ids are the
        // same before and after the change.
        String allNameNumStr = "";
        for (DynamicObject row : entryObj) {
            // The five ids are joined with no separator, so the comparison is on the combined
            // string. For example job 12, grade scheme 3 and grade 40 give "12340".
            String afterData = CommUtils.appendStr(
                    row.getString("job.id"),
                    row.getString("jobgradescm.id"),
                    row.getString("jobgrade.id"),
                    row.getString("joblevelscm.id"),
                    row.getString("joblevel.id")
            );
            String beforeData = CommUtils.appendStr(
                    row.getString("bjob.id"),
                    row.getString("bjobgradescm.id"),
                    row.getString("bjobgrade.id"),
                    row.getString("bjoblevelscm.id"),
                    row.getString("bjoblevel.id")
            );
            // A row whose "before" values are all empty is never reported, even if the "after"
            // values are empty too.
            if (!(HRStringUtils.isNotEmpty(beforeData) && beforeData.equals(afterData))){
                continue;
            }
            allNameNumStr = getNameAndNumber(allNameNumStr, row);
        }
        return allNameNumStr;
    }

    /**
     * 调前有值，调后为空
     * @return 每个姓名 工号，多人以“、”分隔
     */
    public String afterEmptyBeforeHaveValue(DynamicObjectCollection entryObj, String beforeKey, String afterKey){
        // The caller picks the field pair to check through beforeKey and afterKey. A row is
        // reported only when the before field has a value and the after field is empty.
        String allNameNumStr = "";
        for (DynamicObject row : entryObj) {
            // 调前有值&调后为空
            if (HRObjectUtils.isEmpty(row.get(beforeKey)) || !HRObjectUtils.isEmpty(row.get(afterKey))){
                continue;
            }
            allNameNumStr = getNameAndNumber(allNameNumStr, row);
        }
        return allNameNumStr;
    }

    /** 弹出原因界面  */
    public void showTerminatePage(AbstractFormPlugin plugin, String actionId) {
        // Sets up the reason dialog; the reason the user enters comes back to the plugin in the
        // close callback.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tjga_allreasonwithexp");

        String finallbl = ResManager.loadKDString("终止后，单据中调整状态为“待调整”的员工的调整流程将全部终止，且不可撤销，确定继续吗？","BatchChangeGradeLevelFormService_3", "tdc-tjga-business");
        // The warning text and the reason label are passed as custom parameters for the dialog
        // form to show.
        showParameter.setCustomParam("lbl_final", finallbl);

        String details = ResManager.loadKDString("终止原因","BatchChangeGradeLevelFormService_4", "tdc-tjga-business");
        showParameter.setCustomParam("details", details);

        // 页面标题
        showParameter.setCaption(ResManager.loadKDString("终止流程","BatchChangeGradeLevelFormService_5", "tdc-tjga-business"));
        // 关闭回调
        showParameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        // The dialog is modal, so the form waits for the user to close it before going on.
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The close callback carries actionId so the plugin can tell this dialog's result from
        // others.
        plugin.getView().showForm(showParameter);
    }


    /**
     * 获取正在流程中的单据【编号状态】
     */
    public List<DynamicObject> getProcessingBills(List<Long> idList) {
        // Loads the bills by id and keeps those that can still be terminated. The list is built in
        // the order the query returns them.
        List<DynamicObject> processingData = new ArrayList<>(idList.size());
        QFilter idsFilter = new QFilter("id", QCP.in, idList);
        DynamicObject[] dynamicObjects = BatchChangeJobRepository.queryBatchJob(null, new QFilter[]{idsFilter});

        for (DynamicObject dataEntity : dynamicObjects) {
            String billStatus = dataEntity.getString("billstatus");
            // Bills in status B, G or D are kept whatever state their entry rows are in.
            if (CommUtils.anyMatchStr(billStatus, "B", "G", "D")) {
                processingData.add(dataEntity);
            } else {
                DynamicObjectCollection entryObj = dataEntity.getDynamicObjectCollection("changeentry");
                // A bill in status C is kept only if at least one entry row still has change
                // status "0"; any other status is left out.
                if ("C".equals(billStatus) && HRCollUtil.isNotEmpty(entryObj)) {
                    List<DynamicObject> collect = entryObj.stream().filter(e -> "0".equals(e.getString("changestatus"))).collect(Collectors.toList());
                    if (HRCollUtil.isNotEmpty(collect)) {
                        processingData.add(dataEntity);
                    }
                }
            }
        }
        return processingData;
    }


    /**
     * 校验是否存在审批通过的待调整的单据
     * @param id
     * @return
     */
    public Boolean isExistsWaitChangeData(Long id){
        // Returns true as soon as any loaded bill has an entry row with change status "0".
        QFilter idFilter = new QFilter("id", QCP.in, id);
        DynamicObject[] dynamicObjects = BatchChangeJobRepository.queryBatchJob(null, new QFilter[]{idFilter});
        // If no bill is found the loop does not run and the result is false.
        for (DynamicObject dataEntity : dynamicObjects) {
            DynamicObjectCollection entryObj = dataEntity.getDynamicObjectCollection("changeentry");
            if (HRCollUtil.isNotEmpty(entryObj)) {
                List<DynamicObject> collect = entryObj.stream().filter(e -> "0".equals(e.getString("changestatus"))).collect(Collectors.toList());
                if (HRCollUtil.isNotEmpty(collect)) {
                    return true;
                }
            }
        }
        return false;

    }

    /** 终止流程调用 */
    public void terminateBill(Object details, List<DynamicObject> processingBills) {
        // A null or empty reason becomes "", which later selects the no-reason bill status.
        String terReason = HRObjectUtils.isEmpty(details) ? "" : details.toString();
        // One timestamp is taken before the loop so that all bills terminated in this call share
        // the same terminate time.
        Date currentDate = HRDateTimeUtils.getNowDateTime();

        // Bills with no row in change status "0" are left untouched by the loop, but they are
        // still passed to the final update.
        for (DynamicObject processingBill : processingBills) {
            Long id = processingBill.getLong("id");
            DynamicObjectCollection dynamicObjectCollection = processingBill.getDynamicObjectCollection("changeentry");
            List<DynamicObject> waitChangeObjList = dynamicObjectCollection.stream().filter(e -> "0".equals(e.getString("changestatus"))).collect(Collectors.toList());
            if (HRCollUtil.isEmpty(waitChangeObjList)) {
                continue;
            }
            // 终止单据【设置终止原因】 终止人、终止时间
            processingBill.set("terminater", RequestContext.get().getCurrUserId());
            processingBill.set("terminatetime",currentDate);
            processingBill.set("terreason", terReason);
            // 单据状态：无终止原因为E，有终止原因为F

            String billStatus = HRStringUtils.isEmpty(terReason) ? "E" : "F";
            processingBill.set("billstatus", billStatus);
            // The audit status is set to F whatever reason was given.
            processingBill.set("auditstatus", "F");
            // 待调整的数据-->已终止
            dynamicObjectCollection.stream().filter(e -> "0".equals(e.getString("changestatus"))).forEach(e -> {
                // Only rows that were in status "0" move to "2"; rows in other statuses keep their
                // value.
                e.set("changestatus", "2");
            });
            try {
                // 终止流程
                if (WorkflowServiceHelper.inProcess(id.toString())) {
                    WorkflowServiceHelper.abandonByBusienssKey(id.toString());
                }

            } catch (WFEngineException e) {
                logger.error("execute abandonByBusienssKey error:", e);
                String showMsg = ResManager.loadKDString("职级职等终止失败：{0}，详细信息可查看日志。","BatchChangeGradeLevelFormService_6", "tdc-tjga-business", e.getMessage());
                // Throwing here skips the final updates call, so no bill in this batch has its
                // changes saved, even ones whose workflow was already abandoned earlier in the
                // loop.
                throw new KDBizException(showMsg);
            }
        }
        // 终止流程-更新数据
        BatchChangeJobRepository.updates(processingBills);
    }


    /**
     * 序列+族+类
     * @param jobObj
     * @return
     */
    public String getAfterSeqFailyClass(DynamicObject jobObj){
        // Builds "sequence/family/class" from the job's names, using "-" for each missing name. A
        // null job gives "".
        if (!HRObjectUtils.isEmpty(jobObj)){
            // 序列+族+类
            String jobSeqName = HRStringUtils.isEmpty(jobObj.getString("jobseq.name")) ? "-" : jobObj.getString("jobseq.name");
            String jobFamilyName = HRStringUtils.isEmpty(jobObj.getString("jobfamily.name")) ? "-" : jobObj.getString("jobfamily.name");
            String jobClassName = HRStringUtils.isEmpty(jobObj.getString("jobclass.name")) ? "-" : jobObj.getString("jobclass.name");
            // Example: a job with sequence "Tech", no family and class "Dev" gives "Tech/-/Dev".
            return CommUtils.appendStr(jobSeqName, "/", jobFamilyName, "/", jobClassName);
        } else {
            return "";
        }

    }


    /**
     * Returns the id of the job's grade or level scheme. It returns 0 when the job is null, when
     * fieldName is neither jobgradescm nor joblevelscm, or when the scheme is not set.
     */
    public Long getJobGradeOrLevelScm(DynamicObject jobObj, String fieldName){
        if (HRObjectUtils.isEmpty(jobObj)){
            return 0L;
        }
        // The field name is restricted to the two scheme fields, so any other name gives 0.
        if (!CommUtils.anyMatchStr(fieldName, "jobgradescm", "joblevelscm")){
            return 0L;
        }
        DynamicObject dy = jobObj.getDynamicObject(fieldName);
        if (HRObjectUtils.isEmpty(dy)){
            return 0L;
        }
        return dy.getLong("id");
    }


    /**
     * 通过职等职级序列获取有范围的
     * @param jobObj
     * @param lowKey 职等or职级 开始
     * @param highKey 职等or职级 结束
     * @param sortKey 根据序号排序 职等or职级
     * @param scmObj
     * @return
     */
    public List<Long> getGradeOrLevelRangeIds(DynamicObject jobObj, String lowKey, String highKey, String sortKey, DynamicObject scmObj){
        // 返回范围id
        Long lowLongValue = jobObj.getLong(lowKey);
        // getLong on an empty reference field may return 0, so the check below treats both null
        // and 0 as no value.
        Long highLongValue = jobObj.getLong(highKey);
        // 是否同时存在开始值和结束值
        boolean isExistsValue = lowLongValue != null && highLongValue != null && lowLongValue != 0L && highLongValue != 0L;
        List<Long> filterIds = new ArrayList<>(8);
        // 职等序号、职等id范围
        boolean isJobGrade = "jobgrade_seq".equals(sortKey);
        String seqField = isJobGrade ? "jobgradeseq" : "joblevelseq";
        DynamicObject[] dys = null;
        if (isJobGrade) {
            // scmObj must not be null, because its id is read right away.
            dys = IJobRepository.queryJobGradeByScmId(scmObj.getLong("id"));
        } else{
            dys = IJobRepository.queryJobLevelByScmId(scmObj.getLong("id"));
        }
        // A scheme with no grades or levels gives an empty list, even when a range is set.
        if (HRArrayUtils.isEmpty(dys)){
            return Lists.newArrayListWithExpectedSize(10);
        }
        // 存在值
        if (isExistsValue) {
            // 排序
            List<DynamicObject> orderList = Arrays.stream(dys).sorted(Comparator.comparing(d -> d.getInt(seqField))).collect(Collectors.toList());
            boolean isRange = false;
            for (DynamicObject rowObj : orderList) {
                Long entryId = rowObj.getLong("id");
                // Collection starts at the low id and includes it. It ends after the high id is
                // added, so both ends are kept.
                if (entryId.equals(lowLongValue)) {
                    isRange = true;
                }
                // 范围内
                if (isRange) {
                    filterIds.add(entryId);
                }
                // Example: sorted ids 7, 8, 9, 10 with low 8 and high 9 give [8, 9]. If the low id
                // is not in the scheme, nothing is collected.
                if (entryId.equals(highLongValue)) {
                    isRange = false;
                }
            }
        } else {
            // 方案范围id
            filterIds = Arrays.stream(dys).map(d -> d.getLong("id")).collect(Collectors.toList());
        }
        return filterIds;

    }



    /** 当前用户权限信息  */
    public Map<String,Object> currentUserPermissionHrBu(){
        // Returns the superUser flag and the PermissionHrBuIds set, the business units the user
        // may use on tjga_batchjob.
        Map<String,Object> map = new HashMap<>(2);
        PermissionFormService permissionFormService = new PermissionFormService();
        // The data rule for the hrbu property gives back a filter, and the shape of that filter is
        // read below.
        QFilter hrbuFilter = permissionFormService.getDataRuleForBdProp("tjga_batchjob", "hrbu");

        logger.info("currentUserPermissionHrBu hrbuFilter:{}", hrbuFilter.toString());
        boolean superUser = false;
        // 有权限的人力资源业务单元 set集合
        Set<Long> setId = new HashSet<>();
        // A filter on property "1" is read as full permission. A filter on "id" carries the
        // allowed unit ids. Any other shape gives false and an empty set.
        if ("1".equals(hrbuFilter.getProperty())) {
            superUser = true;
        } else if ("id".equals(hrbuFilter.getProperty())) {
            // The filter value is cast to Set<Long>, and a null value becomes an empty set.
            setId = hrbuFilter.getValue() == null ? new HashSet<>() : (Set<Long>) hrbuFilter.getValue();
        }
        map.put("superUser", superUser);
        // For a super user the set stays empty, so callers must check superUser before using the
        // ids.
        map.put("PermissionHrBuIds", setId);

        logger.info("currentUserPermissionHrBu map:{}", map.toString());
        return map;

    }

}
