/*
 * Recomputes and saves the applicant count, pass count and pass rate of assessment plans, and
 * looks up the orgs that the current user may administer. Plans are loaded either by id or by
 * status and then passed to updateAssessAndPassNum(DynamicObject[]). That method loads the plans'
 * job rank applications that are in processing or completed status and groups them by plan. It
 * writes the three figures back onto the same plan objects and saves them all in one call. The
 * caller's plan objects are therefore modified in place, and single-plan lookup is left to the
 * domain service.
 */
package kd.tdc.tjga.business.application.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.domain.assessplan.AssessPlanRepository;
import kd.tdc.tjga.business.domain.assessplan.service.IAssessPlanDomainService;
import kd.tdc.tjga.business.domain.rankapply.JobRankApplyRepository;
import kd.tdc.tjga.common.enums.AssessPlanStatusEnum;
import kd.tdc.tjga.common.enums.AssessResultEnum;
import kd.tdc.tjga.common.enums.AssessStatusEnum;

/**
 * description: ApplicationService
 */
public class AssessPlanApplicationService {

    /**
     * 根据id查询评审计划
     *
     * @param selectProperties 需要查询的字段
     * @param pk               id
     * @return 评审计划
     */
    public DynamicObject queryAssessPlanById(String selectProperties, Object pk) {
        return IAssessPlanDomainService.getInstance().queryAssessPlanById(selectProperties, pk);
    }

    /**
     * 根据评审计划id同步申报人数、通过人数、通过率
     *
     * @param planIds 评审计划ids
     */
    public void updateAssessAndPassNumByPlanIds(List<Long> planIds) {
        // 查询字段
        String selectFields = "id, applynum, passnum, passrate";

        // 评审计划查询条件
        QFilter idQFilter = new QFilter("id", "in", planIds);
        // Only the id and the three statistic fields are loaded, because these are the fields the
        // recount reads and writes.
        DynamicObject[] planDyns = AssessPlanRepository.queryAssessPlans(selectFields, new QFilter[] {idQFilter});
        updateAssessAndPassNum(planDyns);
    }

    /**
     * 评审中、已完成的评审计划，同步申报人数、通过人数、通过率
     */
    public void updateAssessAndPassNum() {
        String selectFields = "id, applynum, passnum, passrate";
        // Selects plans that are still being assessed, plus completed plans whose effecttime is
        // not before the start of today, so a completed plan stops being recounted once its effect
        // time has passed.
        QFilter status = new QFilter("planstatus", "=",
            AssessPlanStatusEnum.ASSESSING.getValue());
        QFilter finished =
            new QFilter("planstatus", "=", AssessPlanStatusEnum.COMPLETED.getValue()).and(
                new QFilter("effecttime", ">=", HRDateTimeUtils.truncateDate(new Date())));
        status.or(finished);
        DynamicObject[] planDyns = AssessPlanRepository.queryAssessPlans(selectFields, new QFilter[] {status});
        updateAssessAndPassNum(planDyns);
    }

    /**
     * 评审计划，同步申报人数、通过人数、通过率
     *
     * @param planDyns 评审计划对象
     */
    public void updateAssessAndPassNum(DynamicObject[] planDyns) {
        // Resets passrate while collecting the ids; every plan is written again in the loop below,
        // so a plan with no counted applications ends up with zero in all three fields.
        List<Long> planIds = Arrays.stream(planDyns).map(v -> {
            v.set("passrate", new BigDecimal("0.0"));
            return v.getLong("id");
        }).collect(Collectors.toList());

        QFilter planQFilter = new QFilter("assessplan", "in", planIds);
        // 评审状态为进行中、已完成才统计
        QFilter statusQFilter = new QFilter("assessstatus", "in",
            Arrays.asList(AssessStatusEnum.PROCESSING.getValue(), AssessStatusEnum.COMPLETED.getValue()));

        String assessSelectFields = "assessplan, assessstatus, assessresult";
        DynamicObject[] assessDyns =
            JobRankApplyRepository.queryJobRankApply(assessSelectFields, new QFilter[] {planQFilter, statusQFilter});
        // A duplicated plan id keeps its first object, so each plan is counted once; applications
        // are grouped under their plan id.
        Map<Long, DynamicObject> planMap =
            Arrays.stream(planDyns).collect(Collectors.toMap(v -> v.getLong("id"), v -> v, (k1, k2) -> k1));
        Map<Long, List<DynamicObject>> assessMap = Arrays.stream(assessDyns)
            .collect(Collectors.groupingBy(v -> v.getLong("assessplan.id")));
        planMap.forEach((id, plan) -> {
            // A plan with no counted applications gets an empty list, which gives 0 applicants, 0
            // passes and a rate of 0.0.
            List<DynamicObject> dyns = assessMap.get(id) == null ? new ArrayList<>() : assessMap.get(id);
            int applyNum = dyns.size();
            long passNum = dyns.stream()
                .filter(v -> HRStringUtils.equals(v.getString("assessresult"),
                    AssessResultEnum.PASS.getValue()))
                .count();
            BigDecimal passPercent = new BigDecimal("0.0");
            // The applyNum check avoids dividing by zero, which would give NaN and make
            // BigDecimal.valueOf throw. Example: 3 applications with 2 passed gives 2.0 / 3 * 100
            // = 66.666..., which rounds half-up to one decimal as 66.7.
            if (applyNum != 0 && passNum != 0) {
                double percent = (double)passNum / applyNum * 100;
                passPercent = BigDecimal.valueOf(percent).setScale(1, RoundingMode.HALF_UP);
            }
            plan.set("applynum", applyNum);
            plan.set("passnum", (int)passNum);
            // The rate is stored as a percentage with one decimal, not as a fraction, and the pass
            // count is narrowed from long to int.
            plan.set("passrate", passPercent.doubleValue());
        });

        // All plans are saved together after the loop, so nothing is saved if an earlier step
        // throws.
        AssessPlanRepository.saveAssessPlanDys(planDyns);
    }

    // 获取用户有权限的组织
    public AuthorizedOrgResult getUserAdminOrgs(String entityNumber, String permItemId, String propKey,
        HashMap<Object, Object> customParam) {
        // Asks the hrcs data permission service which orgs the current request user may administer
        // for the given entity and permission item; the fixed id string and customParam are passed
        // through unchanged, and the result is cast without a check.
        return (AuthorizedOrgResult)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
            "getUserAdminOrgs", new Object[] {RequestContext.get().getCurrUserId(), "326PLYR3VT8A", entityNumber,
                permItemId, propKey, customParam});
    }

}
