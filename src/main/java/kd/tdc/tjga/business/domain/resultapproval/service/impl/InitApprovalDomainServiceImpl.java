/*
 * Implements the review-record lookups for entity number tjga_initapproval using the inherited
 * load, loadOne, loadDynamicObjectArray and query. Every method filters on a reference field
 * (assessapply, approval or assessplan) and picks a full load when no property list is given, else
 * a property-limited query. The plan lookups add fixed conditions, so they return only part of a
 * plan's records.
 */
package kd.tdc.tjga.business.domain.resultapproval.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.base.service.annotation.EntityNumber;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.domain.base.service.impl.AbstractTDCBaseDomainService;
import kd.tdc.tjga.business.domain.resultapproval.service.IInitApprovalDomainService;
import kd.tdc.tjga.common.enums.AssessStatusEnum;

/**
 * 结果审批单 - 审核
 */
@EntityNumber("tjga_initapproval")
public class InitApprovalDomainServiceImpl
        extends AbstractTDCBaseDomainService
            implements IInitApprovalDomainService {

    @Override
    public DynamicObject queryByAssessApplyId(Long assessApplyId, String selectProperties) {
    	QFilter[] filters = new QFilter[]{new QFilter("assessapply", 
                "=", assessApplyId)};
    	// Returns one object in both branches: load(filters) with no property list, loadOne
    	// limited to the named properties otherwise.
    	return HRStringUtils.isEmpty(selectProperties)? load(filters):loadOne(selectProperties, filters);
    }

	@Override
	public DynamicObject[] queryByAssessApplyIds(List<Long> assessApplyIds, String selectProperties) {
        QFilter[] filters = new QFilter[]{new QFilter("assessapply", 
                "in", assessApplyIds)};
        return HRStringUtils.isEmpty(selectProperties)? loadDynamicObjectArray(filters):query(selectProperties,filters);
	}
	
	@Override
	public DynamicObject[] queryByApprovalIds(List<Long> approvalIds, String selectProperties) {
        QFilter[] filters = new QFilter[]{new QFilter("approval", 
                "in", approvalIds)};
        return HRStringUtils.isEmpty(selectProperties)? loadDynamicObjectArray(filters):query(selectProperties,filters);
	}

	@Override
	public DynamicObject[] queryByAssessPlanId(Long assessPlanId, String selectProperties) {
    	// All three conditions must hold: the plan matches, approvalstatus equals "10", and the
    	// linked assessment application's assessstatus, reached through the
    	// assessapply.assessstatus path, is PROCESSING.
    	QFilter[] filters = new QFilter[]{new QFilter("assessplan", 
				"=", assessPlanId), new QFilter("approvalstatus", 
				"=", "10"), new QFilter("assessapply.assessstatus",
				"=", AssessStatusEnum.PROCESSING.getValue())};
    	return HRStringUtils.isEmpty(selectProperties)? loadDynamicObjectArray(filters):query(selectProperties, filters);
	}

	@Override
	public DynamicObject[] queryByAssessPlanIds(List<Long> assessPlanIds, String selectProperties) {
		// Same conditions as queryByAssessPlanId but with "in" on the plan, so the two must change
		// together; unlike JobRankApplyDomainServiceImpl.queryByAssessPlanIds, WAITAPPLY is not
		// accepted.
		QFilter[] filters = new QFilter[]{new QFilter("assessplan", 
				"in", assessPlanIds), new QFilter("approvalstatus", 
				"=", "10"), new QFilter("assessapply.assessstatus",
			    "=", AssessStatusEnum.PROCESSING.getValue())};
		return HRStringUtils.isEmpty(selectProperties)? loadDynamicObjectArray(filters):query(selectProperties, filters);
	}
	
	

}
