/*
 * Wraps the workflow message center to create, transfer, complete and delete the to-do task that
 * asks an examiner to score a rank assessment. Creation builds a task entity keyed by the scoring
 * record id, assigns it to one participant and returns the new task id, which the later calls
 * take. Every method catches any exception, logs it and returns 0 or false instead of throwing, so
 * callers must check the return value.
 */
package kd.tdc.tjga.business.application.service;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.ParticipantInfo;
import kd.bos.workflow.engine.msg.info.TaskEntityInfo;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.BizType;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.operation.CompleteOperationParam;
import kd.bos.workflow.engine.task.operation.DeleteOperationParam;
import kd.bos.workflow.engine.task.operation.TransferOperationParam;

/**
 * 评委打分代办，创建，转办，完成，取消
 */
public class BizTaskService {

    private static final Log LOGGER = LogFactory.getLog(BizTaskService.class);

    /**
     * The business type, category and source below are applied to every task in
     * buildTaskEntityInfo.
     */
    private static final String BIZ_TYPE_NUMBER = "hr";

    private static final String CATEGORY = "commontask";

    private static final String SOURCE = "tjga";

    /**
     * Private constructor, since all methods are static.
     */
    private BizTaskService() {}

    /**
     * 创建评委打分代办
     *
     * @param examAssessId    评委打分记录id
     * @param secUserId       secUserId 评委分配人员id
     * @param employeeName    人员名称
     * @param billNo          单据编号
     * @return taskId
     */
    public static long createExaminerTask(long examAssessId, long secUserId, String employeeName, String billNo) {
        try {
            TaskEntityInfo taskEntityInfo = buildTaskEntityInfo(examAssessId, employeeName, billNo);

            // The task is created with the pc end type.
            taskEntityInfo.setEndType("pc");

            // The only participant is the examiner's user id, so the task is assigned to that one
            // user.
            ParticipantInfo participantInfo = new ParticipantInfo(secUserId, 0);
            taskEntityInfo.setParticipantInfos(Collections.singletonList(participantInfo));
            TaskInfo taskInfo = MessageCenterServiceHelper.createBizTask(taskEntityInfo);
            // A null TaskInfo yields 0, the same value that is returned on failure, so a result of
            // 0 means no task id was obtained.
            long taskId = taskInfo != null ? taskInfo.getId() : 0L;

            LOGGER.info("createExaminerTask, examAssessId={}, secUserId={}, taskId={}", examAssessId, secUserId,
                    taskId);

            return taskId;
        } catch (Exception e) {
            LOGGER.error("createExaminerTask failed, examAssessId={}, secUserId={}", examAssessId, secUserId,
                    e);
            return 0L;
        }
    }

    /**
     * 转办评委打分代办
     *
     * @param taskId 评委打分代办id
     * @param fromUserId 转办人
     * @param toUserId 被转办人
     * @return 是否转办
     */
    public static boolean transferExaminerTask(long taskId, long fromUserId, long toUserId) {
        try {
            TransferOperationParam param = new TransferOperationParam();
            param.setTaskIds(Collections.singletonList(taskId));
            param.setOperaterId(fromUserId);
            param.setTransfererId(toUserId);
            BatchOperateResult result = MessageCenterServiceHelper.transferBizTask(param);
            LOGGER.info("transferExaminerTask, taskId={}, from={}, to={}, result={}", taskId, fromUserId,
                    toUserId, result);
            // True only means that the call returned a result object; the per-task outcome inside
            // the result is not checked.
            return result != null;
        } catch (Exception e) {
            LOGGER.error("transferExaminerTask failed, taskId={}, from={}, to={}", taskId, fromUserId,
                    toUserId, e);
            return false;
        }
    }

    /**
     * 评委完成打分后完成评委打分代办
     *
     * @param taskId 评委打分代办id
     * @param operaterId 操作人
     * @return 是否完成任务
     */
    public static boolean completeExaminerTask(long taskId, long operaterId) {
        try {
            List<Long> taskIds = Collections.singletonList(taskId);
            CompleteOperationParam param = new CompleteOperationParam();
            param.setTaskIds(taskIds);
            param.setOperaterId(operaterId);
            // Completes the single task with the decision option Consent, the audit message pass
            // and an empty variable map.
            param.setDecOptionNumber("Consent");
            param.setAuditMessage("pass");
            Map<String, Object> variables = new HashMap<>(4);
            param.setVariables(variables);

            LOGGER.info("completeExaminerTask, taskIds={}, operaterId={}", taskIds, operaterId);

            BatchOperateResult result = MessageCenterServiceHelper.completeBizTask(param);

            LOGGER.info("completeExaminerTask result, taskId={}, operaterId={}, result={}", taskId, operaterId,
                    result);

            // As in the transfer, any non-null result counts as success.
            return result != null;
        } catch (Exception e) {
            LOGGER.error("completeExaminerTask failed, taskId={}, operaterId={}", taskId, operaterId,
                    e);
            return false;
        }
    }

    /**
     * 删除评委打分代办
     *
     * @param taskId 评委打分代办id
     * @param operaterId 操作人
     * @return 是否删除成功
     */
    public static boolean cancelExaminerTask(long taskId, long operaterId) {
        try {
            DeleteOperationParam param = new DeleteOperationParam();
            param.setTaskIds(Collections.singletonList(taskId));
            param.setOperaterId(operaterId);
            // Cancelling is done by deleting the task through the message center, and success
            // again means only a non-null result.
            BatchOperateResult result = MessageCenterServiceHelper.deleteBizTask(param);
            LOGGER.info("cancelExaminerTask, taskId={}, operaterId={}, result={}", taskId, operaterId, result);
            return result != null;
        } catch (Exception e) {
            LOGGER.error("cancelExaminerTask failed, taskId={}, operaterId={}", taskId, operaterId,
                    e);
            return false;
        }
    }

    /**
     * Fills the fields shared by every scoring task: category, source, biz type, and the localized
     * name, subject and source name. It links the task to the tjga_examineassess form and entity,
     * with the scoring record id as the business key.
     */
    private static TaskEntityInfo buildTaskEntityInfo(long examAssessId, String employeeName, String billNo) {
        TaskEntityInfo taskEntityInfo = new TaskEntityInfo();
        taskEntityInfo.setCategory(CATEGORY);
        taskEntityInfo.setNumber("tjga_examineassess");
        taskEntityInfo.setName(new LocaleString(ResManager.loadKDString("评审评议", "BizTaskService_0",
            "tdc-tjga-business", new Object[] {})));
        // The localized template has one %s, which is filled with the employee name; a null name
        // is formatted as the text null.
        String subject = String.format(
            ResManager.loadKDString("评委您好，诚邀您对%s进行职级认证评审，请及时完成评审评议任务。", "BizTaskService_1",
                "tdc-tjga-business", new Object[] {}),
            employeeName);
        taskEntityInfo.setSubject(new LocaleString(subject));
        taskEntityInfo.setSource(SOURCE);
        taskEntityInfo.setDescription(new LocaleString(""));
        // The bill number falls back to the scoring record id when billNo is null or the literal
        // text null, for example text produced by String.valueOf on a null value.
        taskEntityInfo.setBillNo(billNo != null && !"null".equals(billNo) ? billNo : String.valueOf(examAssessId));
        BizType bizType = new BizType();
        bizType.setNumber(BIZ_TYPE_NUMBER);
        taskEntityInfo.setBizType(bizType);
        taskEntityInfo.setSourceName(new LocaleString(ResManager.loadKDString("评审安排", "BizTaskService_2",
            "tdc-tjga-business", new Object[] {})));

        taskEntityInfo.setDisplay(Boolean.TRUE);
        // The starter is the current request user, so the RequestContext must be available when
        // this runs.
        taskEntityInfo.setStarterId(RequestContext.get().getCurrUserId());
        taskEntityInfo.setFormKey("tjga_examineassess");
        taskEntityInfo.setEntityNumber("tjga_examineassess");
        taskEntityInfo.setBusinessKey(String.valueOf(examAssessId));
        return taskEntityInfo;
    }

}
