/*
 * Reads and terminates first-review approval records tied to assessment applications. Reads go
 * through the domain service and come back as a map keyed by assessment application id.
 * Termination uses the inherited load and save and moves only records whose approvalstatus is "10"
 * to "30".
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
import kd.tdc.tjga.business.application.service.IInitApprovalApplicationService;
import kd.tdc.tjga.business.domain.resultapproval.service.IInitApprovalDomainService;

/**
 * 初审审批应用服务实现
 **/
public class InitApprovalApplicationServiceImpl extends AbstractTDCBaseApplicationService implements IInitApprovalApplicationService {

    @Override
    public IInitApprovalDomainService getMajorDomainService() {
        return IInitApprovalDomainService.getInstance();
    }

    @Override
    public Map<Long, DynamicObject> queryByAssessApplyIds(List<Long> assessApplyIds, String selectProperties) {
        DynamicObject[] initApprovals = getMajorDomainService().queryByAssessApplyIds(assessApplyIds, selectProperties);
        if (initApprovals.length == 0){
            return Collections.emptyMap();
        }
        // The key is assessapply.id, and the merge keeps the first record in array order: records
        // A then B for application 9 give 9→A.
        return Arrays.stream(initApprovals)
                .collect(Collectors.toMap(initApproval -> initApproval.getLong("assessapply.id"), initApproval -> initApproval,(v1, v2) -> v1));
    }

    @Override
    public void terminatedByApplyIds(List<Long> assessApplyIds) {

        // A null or empty id list returns at once.
        if (CollectionUtils.isEmpty(assessApplyIds)){
            return;
        }

        // Records match only when they belong to a listed application and have approvalstatus
        // "10". Others are not loaded, so they are never changed.
        QFilter[] filters= new QFilter[]{new QFilter("assessapply.id","in",assessApplyIds),new QFilter("approvalstatus","=","10")};
        // Only approvalstatus is loaded, since it is the single field written.
        DynamicObject[] initApprovals= load("approvalstatus",filters);

        if (initApprovals.length == 0){
            return;
        }
        Arrays.stream(initApprovals).forEach(initApproval -> {
            initApproval.set("approvalstatus","30");
        });

        // All the changed records go in one save call.
        save(initApprovals);

    }
}
