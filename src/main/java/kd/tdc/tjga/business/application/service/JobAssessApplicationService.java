/*
 * Updates talent-assessment apply bills loaded through ApplyBillRepository and turns their state
 * into display parameters for the header panel. Reviewer replacement, decider replacement,
 * reviewer arrangement and node changes all follow one path: load only the fields they need,
 * change the entity in memory, then save it back in one call. buildCustomParams maps the bill's
 * assessnode and assessstatus to a status label, two colour values and the operator captions, and
 * the header form services share it. batchTermination abandons running workflows, marks the bills
 * terminated, tells the downstream services to terminate their records, saves, and then syncs
 * records.
 */
package kd.tdc.tjga.business.application.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.exception.WFEngineException;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.domain.rankapply.ApplyBillRepository;
import kd.tdc.tjga.business.domain.rankapply.service.IJobRankApplyDomainService;
import kd.tdc.tjga.common.enums.AssessNodeEnum;
import kd.tdc.tjga.common.enums.AssessResultEnum;
import kd.tdc.tjga.common.enums.AssessStatusEnum;
import kd.tdc.tjga.common.enums.ExamStatusEnum;
import kd.tdc.tjga.common.enums.examarrange.ExamArrangeStatusEnum;

/**
 * @description 任职资格评定打开随心看面板公共处理
 */
public class JobAssessApplicationService {

    /**
     * Shared logger, used only to record workflow failures during batch termination before they
     * are rethrown as business exceptions.
     */
    private static final Log logger = LogFactory.getLog(JobAssessApplicationService.class);

    /**
     * 更换评审专家
     * 1. 保存单据
     *
     * @param applyBillId  单据id
     * @param oldId        更换人ID
     * @param oldIdType    更换人ID类型 userId or memId or perId
     * @param newPerson    被更换者人员id
     * @param empId        被更换者雇员id
     * @param newSecUserId 被更换者SecUserId
     * @param memId        被更换者评委组成员id
     */
    public void changeExaminer(long applyBillId, long oldId, String oldIdType, long newPerson, long empId, long newSecUserId, long memId) {
        // 查询单据
        String selectFields = "reviewevaluateentry,reviewevaluateentry.employeeid,reviewevaluateentry.examsysuser,reviewevaluateentry.exammem";
        // Only the reviewer entry and its three reference columns are loaded, so the saved object
        // carries just these properties. A missing bill makes the call a silent no-op.
        DynamicObject dyn = ApplyBillRepository.queryApplyBillById(selectFields, applyBillId);
        if (dyn == null) {
            return;
        }
        DynamicObjectCollection dynamicObjectCollection = dyn.getDynamicObjectCollection("reviewevaluateentry");
        // oldIdType decides which column of each row is compared with oldId: "userId" checks the
        // system user, "memId" the panel member and "perId" the employee. Any other type matches
        // no row, so the bill is saved unchanged. Every matching row is rewritten, so an id found
        // on two rows replaces both.
        dynamicObjectCollection.stream().filter(row -> {
            if ("userId".equals(oldIdType)) {
                return row.getLong("examsysuser.id") == oldId;
            } else if ("memId".equals(oldIdType)) {
                return row.getLong("exammem.id") == oldId;
            } else if ("perId".equals(oldIdType)) {
                return row.getLong("employeeid.id") == oldId;
            }
            return false;
        }).forEach(row -> {
            // The three references are set by id. The employee column takes empId, and newPerson
            // is not written anywhere in this method.
            row.set("examsysuser", newSecUserId);
            row.set("exammem", memId);
            row.set("employeeid", empId);
        });
        // 保存单据
        ApplyBillRepository.saveOne(dyn);
    }

    /**
     * 更换决断人
     * 1. 保存信息
     *
     * @param applyBillId  单据id
     * @param newPerson    被更换者人员id
     * @param newSecUserId 被更换者系统用户
     * @param memId        被更换者评委组成员id
     */
    public void changeDecider(long applyBillId, long newPerson, long newSecUserId, long memId) {
        // 查询单据
        String selectFields = "resoluteperson, resoluteuser, resolutemem";
        // Same pattern for the bill header: if no bill is found, the method returns without
        // saving.
        DynamicObject dyn = ApplyBillRepository.queryApplyBillById(selectFields, applyBillId);
        if (dyn == null) {
            return;
        }
        // 保存单据
        dyn.set("resoluteperson", newPerson);
        dyn.set("resoluteuser", newSecUserId);
        dyn.set("resolutemem", memId);
        ApplyBillRepository.saveOne(dyn);
    }

    /**
     * 评委安排
     *
     * @param billIds           单据ids
     * @param deciderPersonMap  新决断人信息
     * @param examinerPersons   新专家信息列表
     * @param assessNodeEnum    评定流程节点变更
     */
    public void examArranged(List<Long> billIds, Map<String, Long> deciderPersonMap, List<Map<String, Long>> examinerPersons, AssessNodeEnum assessNodeEnum) {
        // 构建查询语句
        String selectFields = "assessnode,resolutestatus,resoluteperson,resoluteuser,resolutemem," +
                "reviewevaluateentry,reviewevaluateentry.starttime, reviewevaluateentry.personid,reviewevaluateentry.examstatus," +
                "reviewevaluateentry.billstatus,reviewevaluateentry.auditstatus,reviewevaluateentry.examsysuser,reviewevaluateentry.exammem,reviewevaluateentry.employeeid";
        // 获取单据
        DynamicObject[] dyns = ApplyBillRepository.queryApplyBillByIds(selectFields, billIds);
        // Every loaded bill gets the same node, the same decider and the same reviewer list. A key
        // missing from deciderPersonMap writes null into that field.
        Arrays.stream(dyns).forEach(row -> {
            // 更新单据的评定节点
            row.set("assessnode", assessNodeEnum.getValue());
            // 更新决断人
            row.set("resoluteperson", deciderPersonMap.get("resoluteperson"));
            row.set("resoluteuser", deciderPersonMap.get("resoluteuser"));
            row.set("resolutemem", deciderPersonMap.get("resolutemem"));

            // 先清空原有的评审信息
            DynamicObjectCollection examineEntry = row.getDynamicObjectCollection("reviewevaluateentry");
            // Clearing before adding makes arrangement replace the reviewer rows instead of
            // merging with them. Earlier rows, with their statuses, are dropped.
            examineEntry.clear();
            // 根据评委列表一次性创建新的数据
            examinerPersons.forEach(personMap -> {
                // One row is added per map in examinerPersons, each stamped with the current time
                // and the wait-for-review status. A key absent from a map leaves that column null.
                DynamicObject dyn = examineEntry.addNew();
                // starttime
                dyn.set("starttime", new Date());
                // employeeid
                dyn.set("employeeid", personMap.get("employeeid"));
                // examstatus 设置为 待评审
                dyn.set("examstatus", ExamStatusEnum.WAIT_EXAM.getValue());
                // examsysuser and exammem
                dyn.set("examsysuser", personMap.get("examsysuser"));
                dyn.set("exammem", personMap.get("exammem"));
            });
        });
        // All bills are saved in one batch, after every change has been applied in memory.
        ApplyBillRepository.save(dyns);
    }


    /**
     * 开始评委安排
     *
     * @param billIds 单据id
     */
    public void startExamArrange(List<Long> billIds) {
        // 构建查询语句
        String selectFields = "id,assessnode";
        // 获取单据信息
        DynamicObject[] dys = ApplyBillRepository.queryApplyBillByIds(selectFields, billIds);
        // 更新评定节点为评审状态
        Arrays.stream(dys).forEach(row -> row.set("assessnode", AssessNodeEnum.REVIEW.getValue()));
        // 更新单据
        ApplyBillRepository.save(dys);
    }

    /**
     * 根据人才评定申报当前流程节点和评定状态构建单据不同状态下的动态参数
     *
     * @param dataEntity   单据信息
     * @param customParams 参数map
     * @return 参数map
     */
    public static Map<String, Object> buildCustomParams(DynamicObject dataEntity, Map<String, Object> customParams) {
        // The node and status come from a fresh repository query by this primary key, not from
        // dataEntity's own fields, so the entity only has to carry an apply bill id.
        Object pkValue = dataEntity.getPkValue();
        // 获取单据的评定状态和评定节点字段
        String selectFields = "assessnode,assessstatus";
        DynamicObject applyBillById = ApplyBillRepository.queryApplyBillById(selectFields, pkValue);
        String assessNode = applyBillById.getString("assessnode");
        String assessStatus = applyBillById.getString("assessstatus");

        // assessnode must map to a known AssessNodeEnum value (an empty one is NONE and takes the
        // default branch); otherwise requireNonNull throws NullPointerException before any
        // parameter is set. Example: node EMPAPPLY with status "20" gets the 流程中 label, and any
        // other status gets 待申报. Both use the same fc/bc pair as the other in-flow nodes.
        switch (Objects.requireNonNull(AssessNodeEnum.getAssessNodeEnumByValue(assessNode))) {
            case EMPAPPLY: // 员工申报
                if (AssessStatusEnum.PROCESSING.getValue().equals(assessStatus)) {
                    customParams.put("statustip", ResManager.loadKDString("流程中", "JobAssessApplicationService_0", "tdc-tjga-business"));
                } else {
                    customParams.put("statustip", ResManager.loadKDString("待申报", "JobAssessApplicationService_1", "tdc-tjga-business"));
                }
                customParams.put("fc", "#5582F3");
                customParams.put("bc", "#F2F9FF");
                break;
            case DATAREVIEW: // 资料复核
                customParams.put("statustip", ResManager.loadKDString("流程中-资料复核", "JobAssessApplicationService_2", "tdc-tjga-business"));
                customParams.put("fc", "#5582F3");
                customParams.put("bc", "#F2F9FF");
                break;
            case REVIEW_ARRANGE: // 评审安排
                customParams.put("statustip", ResManager.loadKDString("流程中-评审安排", "JobAssessApplicationService_3", "tdc-tjga-business"));
                customParams.put("fc", "#5582F3");
                customParams.put("bc", "#F2F9FF");
                break;
            case REVIEW: // 评审
                customParams.put("statustip", ResManager.loadKDString("流程中-评委评审", "JobAssessApplicationService_4", "tdc-tjga-business"));
                customParams.put("fc", "#5582F3");
                customParams.put("bc", "#F2F9FF");
                break;
            case RESULT_APPROVAL: // 结果报批
                customParams.put("statustip", ResManager.loadKDString("流程中-结果报批", "JobAssessApplicationService_5", "tdc-tjga-business"));
                customParams.put("fc", "#5582F3");
                customParams.put("bc", "#F2F9FF");
                break;
            // Nodes not listed above land here. Status "30" gives the completed label and colours,
            // and "40" the terminated ones. Any other status leaves statustip, fc and bc unset, so
            // only the operator captions are added.
            default:
                if (AssessStatusEnum.COMPLETED.getValue().equals(assessStatus)) {
                    // 已完成
                    customParams.put("statustip", ResManager.loadKDString("已完成", "JobAssessApplicationService_6", "tdc-tjga-business"));
                    customParams.put("fc", "#1BA854");
                    customParams.put("bc", "#F2FFF5");
                    break;
                }
                if (AssessStatusEnum.BREAKUP.getValue().equals(assessStatus)) {
                    // 已终止
                    customParams.put("statustip", ResManager.loadKDString("已终止", "JobAssessApplicationService_7", "tdc-tjga-business"));
                    customParams.put("fc", "#666666");
                    customParams.put("bc", "#F5F5F5");
                }
        }
        // The operator captions are added on every path and overwrite any values the caller
        // already put under these keys.
        customParams.put("operatorkey", ResManager.loadKDString("提交人", "JobAssessApplicationService_8", "tdc-tjga-business"));
        customParams.put("operationtimekey", ResManager.loadKDString("提交时间", "JobAssessApplicationService_9", "tdc-tjga-business"));
        return customParams;
    }

    /**
     * 根据评定申报单批量终止
     *
     * @param assessApplyIds 评定申报单id集合
     * @param terReason      终止原因
     */
    public static void batchTermination(List<Long> assessApplyIds, String terReason) {
        // 查询记录
        DynamicObject[] assessApplyArrays =
                IJobRankApplyDomainService.getInstance().queryJobRankApplyByIds(String.join(",",
                        "billno",
                        "assessstatus",
                        "terreason",
                        "assessresult",
                        "terminatetime",
                        "terminaterid",
                        "assessnode",
                        "reviewevaluateentry.examstatus"), assessApplyIds);
        // Both services are plain instances created for this call. They are used only after the
        // loop, once every bill has been updated in memory.
        ExamAssessApplicationService examAssessApplicationService = new ExamAssessApplicationService();
        ResultApprovalApplicationService resultApprovalApplicationService = new ResultApprovalApplicationService();
        // Collects the result-approval bill ids to discard. It is sized for at most one approval
        // per apply bill.
        List<Long> approvalBillIds = new ArrayList<>(assessApplyArrays.length);
        // 资格认定申请单id 查询 资格认定记录 进一步获取资格认定报批
        Map<Long, DynamicObject> initApprovalMap = IInitApprovalApplicationService.getInstance().queryByAssessApplyIds(assessApplyIds, String.join(",", "assessapply.id",
                "approval"));
        // 单据状态更新 + 终止评定申请流程
        for (DynamicObject applyBill : assessApplyArrays) {
            long applyId = applyBill.getLong("id");
            String currentAssessStatus = applyBill.getString("assessstatus");
            // Bills still waiting to apply skip the workflow and approval handling and go straight
            // to the field updates.
            if (!AssessStatusEnum.WAITAPPLY.getValue().equals(currentAssessStatus)) {
                try {
                    String billId = applyBill.getString("id");
                    // A workflow is abandoned only while it is running, using the bill id as the
                    // business key.
                    if (WorkflowServiceHelper.inProcess(billId)) {
                        WorkflowServiceHelper.abandonByBusienssKey(billId);
                    }
                    // 1、记录待作废的资格认定报批单
                    DynamicObject approval = Optional.ofNullable(initApprovalMap.get(applyId)).map(initApproval ->
                            initApproval.getDynamicObject("approval")).orElse(null);
                    // The approval is reached through the init-approval record keyed by apply id.
                    // Apply bills with no record, or a record with no approval, skip both the
                    // discard list and the approval workflow.
                    if (!HRObjectUtils.isEmpty(approval)) {
                        // 评定状态为 30 的记录不作废报批单
                        if (!AssessStatusEnum.COMPLETED.getValue().equals(currentAssessStatus)) {
                            // Example: an apply bill in status "30" keeps its approval bill, but a
                            // running approval workflow is still abandoned below.
                            approvalBillIds.add(approval.getLong("id"));
                        }
                        // 2、终止资格认定报批流程
                        if (WorkflowServiceHelper.inProcess(approval.getString("id"))) {
                            WorkflowServiceHelper.abandonByBusienssKey(approval.getString("id"));
                        }
                    }
                } catch (WFEngineException e) {
                    // A workflow failure aborts the whole batch. The loop exits before any bill is
                    // saved and before any downstream termination service is called.
                    logger.error("JobAssessApplicationService.batchTermination:终止失败，单据编码：{},{}", applyBill.getString("billno"), e.getMessage());
                    String showMsg = ResManager.loadKDString("终止失败，{0}。", "JobAssessApplicationService_10", "tdc-tjga-business", e.getMessage());
                    throw new KDBizException(showMsg);
                }
            }
            // Every bill, waiting or not, ends terminated with an invalid result, the given
            // reason, the current time and user, and a cleared node.
            applyBill.set("assessstatus", AssessStatusEnum.BREAKUP.getValue());
            applyBill.set("assessresult", AssessResultEnum.INVALID.getValue());
            applyBill.set("terreason", terReason);
            applyBill.set("terminatetime", new Date());
            applyBill.set("terminaterid", RequestContext.get().getCurrUserId());
            applyBill.set("assessnode", null);
            // 评审分录中未安排状态的记录修改为已终止
            updateExamEntryTerminated(applyBill);
        }
        // 终止资格认定记录
        IInitApprovalApplicationService.getInstance().terminatedByApplyIds(assessApplyIds);
        // 终止资料复核
        IDataReviewApplicationService.getInstance().terminatedByApplyIds(assessApplyIds);
        // 作废资格认定结果报批
        resultApprovalApplicationService.terminatedByApproval(approvalBillIds);

        // 终止评审安排
        IExamScheduleApplicationService.getInstance().terminatedByApplyIds(assessApplyIds);
        // 终止人才评审
        examAssessApplicationService.terminatedByApply(assessApplyIds);
        // 终止决断人评定
        IDeciderAssessApplicationService.getInstance().terminatedByApplyIds(assessApplyIds);
        // The downstream services are told to terminate before these bill changes are saved. The
        // save is skipped when the query returned no bills.
        if (assessApplyArrays.length > 0) {
            ApplyBillRepository.save(assessApplyArrays);
        }
        // 同步记录
        TJGARecordService tjgaRecordService = ServiceFactory.getService(TJGARecordService.class);
        // Record sync runs last, after the save, and uses the caller's id list as given.
        tjgaRecordService.sync(assessApplyIds);
    }

    /**
     * Only rows still in the not-arranged status become terminated. Rows in any other status keep
     * it, and bills with no reviewer rows are untouched.
     */
    private static void updateExamEntryTerminated(DynamicObject applyBill) {
        DynamicObjectCollection examEntry = applyBill.getDynamicObjectCollection("reviewevaluateentry");
        // 未安排状态的评审记录修改为已终止
        examEntry.stream().filter(row -> HRStringUtils.equals(row.getString("examstatus"), ExamArrangeStatusEnum.NOT_ARRANGED.getStatus())).
                forEach(row -> row.set("examstatus", ExamArrangeStatusEnum.TERMINATED.getStatus()));
    }
}
