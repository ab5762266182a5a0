/*
 * Reads, terminates and completes assess plans through AssessPlanRepository. Termination first
 * ends the approval flows of every job-rank application linked to the plans. It then sets each
 * plan to status "3" with the current user and time, and passes the array to
 * AssessPlanApplicationService.updateAssessAndPassNum. Completion parses a yyyy-MM-dd effect date,
 * marks the plans COMPLETED and saves them. The query methods only build QFilters and map the
 * result rows to ids.
 */
package kd.tdc.tjga.business.domain.assessplan.service.impl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.application.service.AssessPlanApplicationService;
import kd.tdc.tjga.business.application.service.IJobRankApplyApplicationService;
import kd.tdc.tjga.business.domain.assessplan.AssessPlanRepository;
import kd.tdc.tjga.business.domain.assessplan.service.IAssessPlanDomainService;
import kd.tdc.tjga.business.domain.rankapply.service.IJobRankApplyDomainService;
import kd.tdc.tjga.common.enums.AssessPlanStatusEnum;
import kd.tdc.tjga.common.enums.examarrange.ExamArrangeStatusEnum;

public class AssessPlanDomainServiceImpl implements IAssessPlanDomainService {

    private static final Log LOGGER = LogFactory.getLog(AssessPlanDomainServiceImpl.class);

    /**
     * 依据评议方案id查询评议方案
     * @param selectProperties
     * @param pk
     * @return
     */
    @Override
    public DynamicObject queryAssessPlanById(String selectProperties, Object pk){
        return AssessPlanRepository.queryAssessPlanById(selectProperties, pk);
    }

    @Override
    public List<Long> queryAssessPlanIdsInProcess(Date endDate) {
        //1、设置过滤条件，查找状态为1的，或状态为2且生效时间晚于结束日期的评议方案
        QFilter qFilter = new QFilter("planstatus","=", AssessPlanStatusEnum.ASSESSING.getValue());
        QFilter timeFilter = new QFilter("planstatus","=", AssessPlanStatusEnum.COMPLETED.getValue());
        timeFilter.and("effecttime",">", endDate);

        qFilter.or(timeFilter);

        DynamicObject[] assessPlans = AssessPlanRepository.queryAssessPlans("id",new QFilter[]{qFilter});
        // An empty result gives a new, mutable empty list instead of an empty stream result.
        return ArrayUtils.isEmpty(assessPlans) ? new ArrayList<>(): Stream.of(assessPlans).map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }


    @Override
    public void terminateAssessPlan(DynamicObject[] assessPlanDys, String terminateReason) {

        // A new application service instance is created on every call; it is used only for the
        // final update.
        AssessPlanApplicationService assessPlanApplicationService = new AssessPlanApplicationService();
        Date now = new Date();
        // The ids are collected first because the linked application flows must be terminated
        // before the plans themselves change.
        List<Long> assessPlanIds = Arrays.stream(assessPlanDys).
                map(dy -> dy.getLong("id")).collect(Collectors.toList());
        //1、评议方案下的评议审批单，流程终止
        terminateApplyFlows(assessPlanIds,terminateReason);

        //2、更新评议方案
        Arrays.stream(assessPlanDys).forEach(dy -> {
            // Status and modifier fields change only in memory here; modifier and modifier_id both
            // receive the current user id, and the changed objects go to updateAssessAndPassNum.
            dy.set("planstatus","3");
            dy.set("modifytime",now);
            dy.set("modifier", RequestContext.get().getCurrUserId());
            dy.set("modifier_id",RequestContext.get().getCurrUserId());
        });
        assessPlanApplicationService.updateAssessAndPassNum(assessPlanDys);
    }

    /**
     * Finds the job-rank applications of the given plans and terminates their flows in one batch,
     * with the same reason for all.
     */
    private void terminateApplyFlows(List<Long> assessPlanIds,String terminateReason){
        DynamicObject[] assessApplyArrays = IJobRankApplyDomainService.getInstance().queryByAssessPlanIds(assessPlanIds, "id");
        // With no linked applications it returns early, so batchTermination is never called with
        // an empty list.
        if(assessApplyArrays.length == 0){
            return;
        }
        List<Long> assessApplyIds = Arrays.stream(assessApplyArrays).map(assessApply -> assessApply.getLong("id")).collect(Collectors.toList());
        IJobRankApplyApplicationService.getInstance().batchTermination(assessApplyIds,terminateReason);
    }

    /**
     * 将评议方案中尚未安排的考试的评议审批记录全部终止掉
     * @param applyBill
     */
    private void updateExamEntryTerminated(DynamicObject applyBill){
        // Only rows of reviewevaluateentry whose examstatus is NOT_ARRANGED move to TERMINATED;
        // other rows keep their status, and the change is not saved here.
        DynamicObjectCollection examEntry = applyBill.getDynamicObjectCollection("reviewevaluateentry");
        examEntry.stream()
                .filter(row -> HRStringUtils.equals(row.getString("examstatus"),
                        ExamArrangeStatusEnum.NOT_ARRANGED.getStatus()))
                .forEach(row -> row.set("examstatus",ExamArrangeStatusEnum.TERMINATED.getStatus()));
    }

    /**
     * 依据qfilter查询评议方案
     * @param selectProperties
     * @param qFilters
     * @return
     */
    @Override
    public DynamicObject[] queryAssessPlanByQfilter(String selectProperties, QFilter[] qFilters){
        return AssessPlanRepository.queryAssessPlans(selectProperties, qFilters);
    }

    /**
     * 保存评议方案
     * @param assessPlanDys
     */
    @Override
    public void saveAssessPlanDys(DynamicObject[] assessPlanDys){
        AssessPlanRepository.saveAssessPlanDys(assessPlanDys);
    }

    @Override
    public void endAssessPlan(DynamicObject[] assessPlanDys, String effectTimeStr) {
        // An empty effectTimeStr leaves the plans untouched and unsaved.
        if (HRStringUtils.isNotEmpty(effectTimeStr)){
            // SimpleDateFormat is lenient by default, so out-of-range day or month values roll
            // over; only text that does not fit the pattern raises ParseException.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date effectDate = sdf.parse(effectTimeStr);
                Arrays.stream(assessPlanDys).forEach(assessPlanDy ->{
                    assessPlanDy.set("effecttime",effectDate);
                    assessPlanDy.set("planstatus", AssessPlanStatusEnum.COMPLETED.getValue());
                });
                // Saving sits inside the try after the parse, so a parse failure saves nothing and
                // surfaces as KDBizException with the parser's message.
                AssessPlanRepository.saveAssessPlanDys(assessPlanDys);
            } catch (ParseException ex) {
                LOGGER.error("endAssessPlan-ParseException: ", ex);
                throw new KDBizException(ex.getMessage());
            }
        }
    }

}
