/*
 * Scheduled job that puts passed assessment results into effect once their plan's effect time has
 * come. It selects job rank applications whose plan is assessing or completed and whose effect
 * time is on or before today, limited to completed assessments that passed. It then gives
 * ChgService.effectChg today's date and the records of those applications that are waiting for
 * sync or failed earlier. Last, it recounts the assessed and passed numbers for the affected
 * plans.
 */
package kd.tdc.tjga.business.task;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tdc.tjga.business.application.external.ChgService;
import kd.tdc.tjga.business.application.external.TJGARecordRepository;
import kd.tdc.tjga.business.application.service.AssessPlanApplicationService;
import kd.tdc.tjga.business.domain.rankapply.JobRankApplyRepository;
import kd.tdc.tjga.common.enums.AssessPlanStatusEnum;
import kd.tdc.tjga.common.enums.AssessResultEnum;
import kd.tdc.tjga.common.enums.AssessStatusEnum;
import kd.tdc.tjga.common.enums.tjgarecord.TjgaRecordSyncStatusEnum;

public class AssessResultEffectTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        AssessPlanApplicationService assessPlanApplicationService = new AssessPlanApplicationService();
        ChgService chgService = new ChgService();
        // The time part is dropped, so the same day value is used both in the effect time filter
        // and in effectChg.
        Date currDate = HRDateTimeUtils.truncateDate(new Date());
        List<String> planStatusList = Arrays.asList(AssessPlanStatusEnum.ASSESSING.getValue(), AssessPlanStatusEnum.COMPLETED.getValue());
        QFilter planStatus = new QFilter("assessplan.planstatus", "in", planStatusList);
        QFilter planEffectTime = new QFilter("assessplan.effecttime", "<=", currDate);
        QFilter assessStatus = new QFilter("assessstatus", "=", AssessStatusEnum.COMPLETED.getValue());
        QFilter assessRes = new QFilter("assessresult", "=", AssessResultEnum.PASS.getValue());
        String selectField = "id,assessplan";
        // All four filters must hold together; only id and the plan reference are selected, since
        // nothing else is read from these rows.
        DynamicObject[] dyns = JobRankApplyRepository.queryJobRankApply(selectField,
                new QFilter[]{planEffectTime, planStatus, assessStatus, assessRes});
        List<Long> applyBillIds = Arrays.stream(dyns).map(row -> row.getLong("id"))
                .collect(Collectors.toList());
        // Only records waiting for sync or that failed before are picked up, so records in any
        // other sync status are left out of effectChg.
        QFilter syncStatusQFilter = new QFilter("syncstatus", "in", Arrays.asList(
                TjgaRecordSyncStatusEnum.WAIT_SYNC.getCode(), TjgaRecordSyncStatusEnum.FAIL_SYNC.getCode()));
        QFilter applyBillQFilter = new QFilter("applybillid", "in", applyBillIds);
        DynamicObject[] records = TJGARecordRepository.query("", new QFilter[]{applyBillQFilter, syncStatusQFilter});
        chgService.effectChg(currDate, records);
        // Plan ids are not deduplicated; when several applications share a plan, that plan id
        // appears once per application in the list.
        List<Long> planIds = Arrays.stream(dyns).map(row -> row.getLong("assessplan.id"))
                .collect(Collectors.toList());
        assessPlanApplicationService.updateAssessAndPassNumByPlanIds(planIds);
    }
}
