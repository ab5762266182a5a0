/*
 * Updates the assessment status, node and result of job rank applications in one pass and saves
 * them together. Batch termination is handed to the static method on JobAssessApplicationService.
 */
package kd.tdc.tjga.business.application.service.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tdcs.bussiness.application.base.service.impl.AbstractTDCBaseApplicationService;
import kd.tdc.tjga.business.application.service.IJobRankApplyApplicationService;
import kd.tdc.tjga.business.application.service.JobAssessApplicationService;
import kd.tdc.tjga.business.domain.rankapply.service.IJobRankApplyDomainService;
import kd.tdc.tjga.common.enums.AssessNodeEnum;
import kd.tdc.tjga.common.enums.AssessResultEnum;
import kd.tdc.tjga.common.enums.AssessStatusEnum;

/**
 * 职级申请服务实现
 **/
public class JobRankApplyApplicationServiceImpl extends AbstractTDCBaseApplicationService implements IJobRankApplyApplicationService {
    @Override
    public IJobRankApplyDomainService getMajorDomainService() {
        return IJobRankApplyDomainService.getInstance();
    }

    @Override
    public void updateAssessStatusNodeResult(List<Long> assessApplyIds, AssessStatusEnum assessStatus, AssessNodeEnum assessNode, AssessResultEnum assessResult) {
        // The ids go to the inherited query as an array, with only the three fields that are
        // overwritten selected. The list must not be null, because toArray is called on it.
        DynamicObject[] jobRankApplyDys = query(String.join(",", "assessstatus", "assessnode", "assessresult"), assessApplyIds.toArray());
        Arrays.stream(jobRankApplyDys).forEach(jobRankApplyDy -> {
            // A null enum argument sets its field to null instead of keeping the old value: a
            // status with a null node updates the status and clears the node.
            jobRankApplyDy.set("assessstatus", Optional.ofNullable(assessStatus).map(AssessStatusEnum::getValue).orElse(null));
            jobRankApplyDy.set("assessnode", Optional.ofNullable(assessNode).map(AssessNodeEnum::getValue).orElse(null));
            jobRankApplyDy.set("assessresult", Optional.ofNullable(assessResult).map(AssessResultEnum::getValue).orElse(null));
        });
        // Every queried record is saved in one call, even when all three arguments are null.
        save(jobRankApplyDys);
    }

    @Override
    public void batchTermination(List<Long> assessApplyIds, String terminationReason) {
        // The ids and the reason are passed on unchanged, and nothing else happens here.
        JobAssessApplicationService.batchTermination(assessApplyIds, terminationReason);
    }
}
