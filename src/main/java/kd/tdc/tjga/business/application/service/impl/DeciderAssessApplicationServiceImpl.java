/*
 * Reads and terminates committee review records tied to assessment applications. Reads go through
 * the domain service and come back as a map keyed by assessment application id. Termination uses
 * the inherited load and save and moves records from WAIT_EXAM to ALREADY_TERMINATE.
 */
package kd.tdc.tjga.business.application.service.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.tdc.tdcs.bussiness.application.base.service.impl.AbstractTDCBaseApplicationService;
import kd.tdc.tjga.business.application.service.IDeciderAssessApplicationService;
import kd.tdc.tjga.business.domain.deciderassess.service.IDeciderAssessDomainService;
import kd.tdc.tjga.common.enums.DeciderStatusEnum;

/**
 * 决委会审议状态应用服务实现
 **/
public class DeciderAssessApplicationServiceImpl extends AbstractTDCBaseApplicationService implements IDeciderAssessApplicationService {
    @Override
    public IDeciderAssessDomainService getMajorDomainService() {
        return IDeciderAssessDomainService.getInstance();
    }

    @Override
    public Map<Long,DynamicObject> queryByAssessApplyIds(List<Long> assessApplyIds,String selectProperties) {

        DynamicObject[] decideAssesss = getMajorDomainService().queryByAssessApplyIds(assessApplyIds,selectProperties);
        if (decideAssesss.length == 0){
            return Collections.emptyMap();
        }
        // The key is assessapply.id, and the first record wins on duplicates: records A then B,
        // both for application 3, give 3→A.
        return Arrays.stream(decideAssesss)
            .collect(Collectors.toMap(decideAssess -> decideAssess.getLong("assessapply.id"), decideAssess -> decideAssess,(v1, v2) -> v1));
    }

    @Override
    public void terminatedByApplyIds(List<Long> assessApplyIds) {
        // A null or empty list skips the database entirely.
        if (CollectionUtils.isEmpty(assessApplyIds)){
            return;
        }

        // Only records still waiting for examination are matched, so records already in another
        // status are never overwritten.
        QFilter[] filters= new QFilter[]{new QFilter("assessapply.id","in",assessApplyIds), new QFilter("examinestatus","=", DeciderStatusEnum.WAIT_EXAM.getValue())};
        // Only examinestatus is loaded, because it is the one field changed before saving.
        DynamicObject[] decideAssessArrays= load("examinestatus", filters);

        if (decideAssessArrays.length == 0){
            // When nothing matches, the method returns without calling save.
            return;
        }
        Arrays.stream(decideAssessArrays).forEach(decideAssess -> {
            decideAssess.set("examinestatus",DeciderStatusEnum.ALREADY_TERMINATE.getValue());
        });

        save(decideAssessArrays);
    }
}
