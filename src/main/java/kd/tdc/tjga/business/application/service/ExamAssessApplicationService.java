/*
 * Handles assessment review bills. It replaces a bill's examiner, builds the header status badge
 * from the stored status code, and terminates bills still waiting for review, either by assessment
 * plan or by assessment application. Each termination path loads only waiting bills, sets them to
 * the arrangement TERMINATED status, closes the examiner's task through
 * completeExaminerTaskByBillId, and then saves all bills in one call. Task closing depends on the
 * mapping records written with entity tjga_examineassess.
 */
package kd.tdc.tjga.business.application.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.application.formservice.IHeadFormService;
import kd.tdc.tjga.business.domain.baseconfig.MsgMaintainRepository;
import kd.tdc.tjga.business.domain.examassess.ExamineAssessRepository;
import kd.tdc.tjga.common.enums.ExamStatusEnum;
import kd.tdc.tjga.common.enums.examarrange.ExamArrangeStatusEnum;

public class ExamAssessApplicationService implements IHeadFormService {



    /**
     * 更改考核组长
     * @param dyn 考核评审单
     */
    public void changeExaminer(DynamicObject dyn, long newPersonId, long newEmpId, long newSecUserId, long memId) {
        // Sets the examiner employee, system user and member fields, then saves this single bill
        // at once.
        dyn.set("empresoer", newEmpId);
        dyn.set("secuser", newSecUserId);
        dyn.set("cttresoer", memId);
        ExamineAssessRepository.saveOne(dyn);
    }

    @Override
    public Map<String, Object> buildCustomParams(IFormView view, Map<String, Object> customParams) {
        // The status is reread from the repository by primary key, not taken from the form model.
        // An empty status returns the map unchanged, and codes other than 10, 20 and 30 add
        // nothing.
        Object pkValue = view.getModel().getDataEntity().getPkValue();
        QFilter filter = new QFilter("id", "=", pkValue);
        DynamicObject dyn = ExamineAssessRepository.queryOneExamineAssess("examinestatus", new QFilter[]{filter});
        String examineStatus = dyn.getString("examinestatus");
        if (HRStringUtils.isEmpty(examineStatus)) {
            return customParams;
        }
        switch (examineStatus) {
            case "10":
                customParams.put("statustip", ResManager.loadKDString("待评议", "ExamAssessApplicationService_0", "tdc-tjga-business"));
                customParams.put("fc", "#FF991C");
                customParams.put("bc", "#FFFBF2");
                break;
            case "20":
                customParams.put("statustip", ResManager.loadKDString("已评议", "ExamAssessApplicationService_1", "tdc-tjga-business"));
                customParams.put("fc", "#1BA854");
                customParams.put("bc", "#F2FFF5");
                break;
            case "30":
                customParams.put("statustip", ResManager.loadKDString("已终止", "ExamAssessApplicationService_2", "tdc-tjga-business"));
                customParams.put("fc", "#666666");
                customParams.put("bc", "#F5F5F5");
                break;
        }
        return customParams;
    }

    /**
     * 根据考核计划进行状态变更
     * @param assessPlans 考核计划ID
     */
    public void terminatedByAssessPlan(List<Long> assessPlans) {
        // 查询待评议的考核评审单
        String selectFields = "id,examinestatus,secuser.id";
        QFilter assessPlanQFilter = new QFilter("assessplan", "in", assessPlans);
        // Only bills waiting for review are terminated; bills already reviewed keep their status
        // and tasks.
        QFilter statusQFilter = new QFilter("examinestatus", "=", ExamStatusEnum.WAIT_EXAM.getValue());
        DynamicObject[] dyns = ExamineAssessRepository.queryExamineAssess(selectFields, new QFilter[]{assessPlanQFilter, statusQFilter});
        for (DynamicObject dyn: dyns) {
            dyn.set("examinestatus", ExamArrangeStatusEnum.TERMINATED.getStatus());
            // 关闭待办
            completeExaminerTaskByBillId(dyn.getLong("id"), dyn.getLong("secuser.id"));
        }

        ExamineAssessRepository.save(dyns);
    }

    /**
     * 通过申请单来关闭考核评审单
     */
    public void terminatedByApply(List<Long> applyBillId) {
        String selectFields = "id,examinestatus,secuser.id";
        QFilter applyQFilter = new QFilter("assessapply", "in", applyBillId);
        QFilter statusQFilter = new QFilter("examinestatus", "=", ExamStatusEnum.WAIT_EXAM.getValue());

        DynamicObject[] dyns = ExamineAssessRepository.queryExamineAssess(selectFields, new QFilter[]{applyQFilter, statusQFilter});
        for (DynamicObject dyn : dyns) {
            dyn.set("examinestatus", ExamArrangeStatusEnum.TERMINATED.getStatus());
            completeExaminerTaskByBillId(dyn.getLong("id"), dyn.getLong("secuser.id"));
        }
        ExamineAssessRepository.save(dyns);
    }

    /**
     * 通过申请单来关闭考核评审单，并记录处理人和处理时间
     */
    public void terminatedByApply(List<Long> applyBillId, DynamicObject deciderUser) {
        // Works like the other overload, but also records who terminated each bill and when.
        // handler and handletime are added to the query so they can be set.
        QFilter applyQFilter = new QFilter("assessapply", "in", applyBillId);
        QFilter statusQFilter = new QFilter("examinestatus", "=", ExamStatusEnum.WAIT_EXAM.getValue());

        DynamicObject[] dyns = ExamineAssessRepository.queryExamineAssess("id,examinestatus,handler,handletime,secuser.id", new QFilter[]{applyQFilter, statusQFilter});
        for (DynamicObject dyn : dyns) {
            dyn.set("examinestatus", ExamArrangeStatusEnum.TERMINATED.getStatus());
            dyn.set("handler", deciderUser);
            dyn.set("handletime", new Date());
            completeExaminerTaskByBillId(dyn.getLong("id"), dyn.getLong("secuser.id"));
        }
        ExamineAssessRepository.save(dyns);
    }


    /**
     * 关闭考核组长的待办
     */
    private void completeExaminerTaskByBillId(long billId, long secUserId) {
        // If no mapping exists for this bill, no task is closed. Otherwise the task is completed
        // for the given user, and the mapping status moves from "10" to "20" and is saved at once.
        DynamicObject msg = MsgMaintainRepository.queryMsg("tjga_examineassess", billId);
        if (msg != null) {
            long taskId = msg.getLong("msgid");
            BizTaskService.completeExaminerTask(taskId, secUserId);
            msg.set("status", "20");
            // 保存待办信息
            MsgMaintainRepository.save(new DynamicObject[]{msg});
        }
    }
}
