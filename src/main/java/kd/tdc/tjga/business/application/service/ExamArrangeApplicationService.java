/*
 * Supports the exam-arrangement form and its follow-up messages. The header badge text and colours
 * come from ExamArrangeStatusEnum. Open arrangements under given assessment plans can be
 * terminated in bulk. A readable review-time window is computed from the start time and duration.
 * startSendMessage splits arrangements by whether review starts after the deal time, sends early
 * messages to assessed employees in that group, and creates examiner tasks for every arrangement
 * through sendTaskToExaminer. Each message or task id is wrapped by buildMsgMapping into a mapping
 * record with status "10" and saved through MsgMaintainRepository.
 */
package kd.tdc.tjga.business.application.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tdc.tdcs.bussiness.application.external.ExternalService;
import kd.tdc.tjga.business.application.formservice.IHeadFormService;
import kd.tdc.tjga.business.domain.baseconfig.MsgMaintainRepository;
import kd.tdc.tjga.business.domain.examarrange.ExamArrangeRepository;
import kd.tdc.tjga.business.domain.examassess.ExamineAssessRepository;
import kd.tdc.tjga.common.enums.examarrange.ExamArrangeStatusEnum;

public class ExamArrangeApplicationService  implements IHeadFormService {
    private static final Log LOGGER = LogFactory.getLog(ExamArrangeApplicationService.class);
    private static final long FIELD_MAP_ID = 1736355976484986880L;

    @Override
    public Map<String, Object> buildCustomParams(IFormView view, Map<String, Object> customParams) {
        // The raw status code is mapped through the enum, so the label and both colours always
        // come from one enum entry.
        String arrangeStatus = (String) view.getModel().getValue("examinestatus");
        ExamArrangeStatusEnum status = ExamArrangeStatusEnum.getEnumByStatus(arrangeStatus);
        customParams.put("statustip", status.getName());
        customParams.put("fc", status.getForeColor());
        customParams.put("bc", status.getBackColor());
        return customParams;
    }

    /**
     * 根据考核计划终止考核安排
     * @param assessPlans 考核计划ID
     */
    public void terminatedByAssessPlan(List<Long> assessPlans) {
        // 查询未结束的考核安排的状态
        String selectFields = "examinestatus";
        // Only not-arranged, not-started and arranged records are selected, so finished or
        // terminated ones keep their status. Only examinestatus is loaded because it is the only
        // field changed.
        QFilter assessPlanQFilter = new QFilter("assessplan", "in", assessPlans);
        QFilter statusQFilter = new QFilter("examinestatus", "in",
                Stream.of(ExamArrangeStatusEnum.NOT_ARRANGED.getStatus(),
                                ExamArrangeStatusEnum.NOT_START.getStatus(),
                                ExamArrangeStatusEnum.ARRANGED.getStatus())
                        .collect(Collectors.toList()));
        DynamicObject[] dyns = ExamArrangeRepository.queryExamArranges(selectFields, new QFilter[]{assessPlanQFilter, statusQFilter});
        // Every matched record is set to TERMINATED in memory, and the whole array is saved in one
        // call.
        for (DynamicObject dyn: dyns) {
            dyn.set("examinestatus", ExamArrangeStatusEnum.TERMINATED.getStatus());
        }
        ExamArrangeRepository.save(dyns);
    }

    /**
     * 发起处理通知
     */
    public void startSendMessage(DynamicObject[] dys) {
        ExternalService externalService = new ExternalService();

        // Holds the employee-message mappings, which are saved once at the end, apart from the
        // task mappings that sendTaskToExaminer saves itself.
        List<DynamicObject> msgList = Lists.newArrayListWithCapacity(dys.length);

        // 评审时间晚于处理时间的考核安排
        List<DynamicObject> sendMessageToEmpDy = Lists.newArrayList();
        // 其余的考核安排
        List<Long> notSendMessageToEmp = Lists.newArrayList();

        Arrays.stream(dys).forEach(dy -> {
            Date startTime = dy.getDate("reviewstarttime");
            Date dealTime = dy.getDate("dealtime");
            // A record joins the early-message group only when both times are set and review
            // starts strictly after the deal time; a missing time or equal times put it in the
            // other group. Example: review 14:00 and deal 10:00 on the same day means the employee
            // is messaged.
            if (!Objects.isNull(startTime) && !Objects.isNull(dealTime) && startTime.after(dealTime)) {
                sendMessageToEmpDy.add(dy);
            } else {
                notSendMessageToEmp.add(dy.getLong("id"));
            }
        });

        // 提前发送给被考核人的消息和任务
        if (HRCollUtil.isNotEmpty(sendMessageToEmpDy)) {
            List<Long> perIds = sendMessageToEmpDy.stream()
                    .map(item -> item.getLong("employee.id"))
                    .collect(Collectors.toList());

            Map<Long, Long> userIdByPersonInfoMap = externalService.getUserIdByEmpIdList(perIds);
            sendMessageToEmpDy.forEach(examine -> {
                long billId = examine.getLong("id");
                Long sysId = userIdByPersonInfoMap.get(examine.getLong("employee.id"));
                // An employee with no mapped user id, or a non-positive one, gets no message and
                // no mapping record, but their examiner is still tasked below.
                if (!Objects.isNull(sysId) && sysId > 0) {
                    long messageId = SendMessageService.sendMessageToEmp(billId, "tjga_examschedule", Collections.singletonList(sysId));
                    msgList.add(buildMsgMapping(messageId, billId, "tjga_examschedule"));
                }
            });
            // Examiner tasks are created for the assessment reviews whose examschedule refers to
            // these arrangement ids.
            Object[] pkIds = sendMessageToEmpDy.stream().map(item -> item.getLong("id")).toArray();
            QFilter qFilter = new QFilter("examschedule", "in", pkIds);
            sendTaskToExaminer(qFilter);
        }

        // 发送给考核人待办
        if (HRCollUtil.isNotEmpty(notSendMessageToEmp)) {
            // The remaining arrangements are tasked without an employee message, so every
            // arrangement passed in reaches sendTaskToExaminer exactly once.
            QFilter qFilter = new QFilter("examschedule", "in", notSendMessageToEmp);
            sendTaskToExaminer(qFilter);
        }

        if (HRCollUtil.isNotEmpty(msgList)) {
            MsgMaintainRepository.save(msgList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 任务下发给考核人，按传入的过滤条件查询考核评审单
     */
    private void sendTaskToExaminer(QFilter qFilter) {
        DynamicObject[] examines = ExamineAssessRepository.queryExamineAssess("id,secuser,assessapply.billno,assessapply.employee.name", new QFilter[]{qFilter});
        List<DynamicObject> msgList = Lists.newArrayList();
        Arrays.stream(examines).forEach(examine -> {
            long billId = examine.getLong("id");
            long sysId = examine.getLong("secuser.id");
            String billNo = examine.getString("assessapply.billno");
            String employeeName = examine.getString("assessapply.employee.name");
            long taskId = BizTaskService.createExaminerTask(billId, sysId, employeeName, billNo);
            // A task id of 0 means no task was created, so no mapping is kept for it.
            if (taskId != 0) {
                msgList.add(buildMsgMapping(taskId, billId, "tjga_examineassess"));
            }
        });

        if (HRCollUtil.isNotEmpty(msgList)) {
            MsgMaintainRepository.save(msgList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 消息待办和单据的映射关系
     */
    private DynamicObject buildMsgMapping(long msgId, long billId, String entity) {
        // Builds the mapping from a message or task id to its bill and entity without saving it.
        // Status "10" marks it open; ExamAssessApplicationService sets it to "20" when the task is
        // closed.
        DynamicObject dyn = MsgMaintainRepository.generateEmptyDynamicObject();
        dyn.set("msgid", msgId);
        dyn.set("billid", billId);
        dyn.set("entityname", entity);
        dyn.set("status", "10");
        return dyn;
    }

    /**
     * 计算评审时间
     */
    public static void countReviewTime(DynamicObject dataEntity) {
        // Duration is in minutes. Example: start 09:00 with 90 gives "<date> 09:00~10:30". Start
        // 23:30 with 60 gives the full date on both ends. A duration of 0 shows only the start.
        Date reviewStartTime = dataEntity.getDate("reviewstarttime");
        int reviewDuration = dataEntity.getInt("reviewduration");
        if (!Objects.isNull(reviewStartTime)) {
            if (reviewDuration == 0) {
                dataEntity.set("reviewtime", HRDateTimeUtils.format(reviewStartTime, "yyyy-MM-dd HH:mm"));
            } else {
                // 跨天时结束时间显示完整日期，否则只显示时分
                Date reviewEndTime = HRDateTimeUtils.addMinute(reviewStartTime, reviewDuration);
                // When HRDateTimeUtils.getDay differs between start and end, the end is printed
                // with its date so the range stays unambiguous.
                if (HRDateTimeUtils.getDay(reviewEndTime) != HRDateTimeUtils.getDay(reviewStartTime)) {
                    dataEntity.set("reviewtime",
                            HRDateTimeUtils.format(reviewStartTime, "yyyy-MM-dd HH:mm")  + "~" +
                            HRDateTimeUtils.format(reviewEndTime, "yyyy-MM-dd HH:mm"));
                } else {
                    dataEntity.set("reviewtime",
                            HRDateTimeUtils.format(reviewStartTime, "yyyy-MM-dd HH:mm")  + "~" +
                                    HRDateTimeUtils.format(reviewEndTime, "HH:mm"));
                }
            }
        } else {
            // With no start time, the field is set to a single space rather than left empty.
            dataEntity.set("reviewtime", " ");
        }
    }
}
