/*
 * Terminates exam schedules linked to assessment applications. Through the inherited load and
 * save, schedules that are not arranged, not started or arranged are moved to TERMINATED.
 * Schedules in any other status are left unchanged.
 */
package kd.tdc.tjga.business.application.service.impl;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.tdc.tdcs.bussiness.application.base.service.impl.AbstractTDCBaseApplicationService;
import kd.tdc.tjga.business.application.service.IExamScheduleApplicationService;
import kd.tdc.tjga.business.domain.examarrange.service.IExamScheduleDomainService;
import kd.tdc.tjga.common.enums.examarrange.ExamArrangeStatusEnum;

/**
 * 安排考试应用服务实现
 **/
public class ExamScheduleApplicationServiceImpl extends AbstractTDCBaseApplicationService implements IExamScheduleApplicationService {

    @Override
    public IExamScheduleDomainService getMajorDomainService() {
        return IExamScheduleDomainService.getInstance();
    }

    @Override
    public void terminatedByApplyIds(List<Long> assessApplyIds) {
        if (CollectionUtils.isEmpty(assessApplyIds)){
            return;
        }

        // The three statuses that can still be terminated share a single "in" condition. Together
        // with the application-id condition, a schedule must be for a listed application and in
        // one of those three statuses.
        QFilter[] filters= new QFilter[]{new QFilter("assessapply.id","in",assessApplyIds),new QFilter("examinestatus","in", Lists.newArrayList(ExamArrangeStatusEnum.NOT_ARRANGED.getStatus(), ExamArrangeStatusEnum.NOT_START.getStatus(),ExamArrangeStatusEnum.ARRANGED.getStatus()))};
        DynamicObject[] examSchedules= load("examinestatus",filters);

        // When nothing matches, the method returns without calling save.
        if (examSchedules.length == 0){
            return;
        }
        Arrays.stream(examSchedules).forEach(examSchedule -> {
            examSchedule.set("examinestatus",ExamArrangeStatusEnum.TERMINATED.getStatus());
        });

        // All the updated schedules are saved in one call.
        save(examSchedules);
    }
}
