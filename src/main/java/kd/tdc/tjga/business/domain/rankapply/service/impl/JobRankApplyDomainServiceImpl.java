/*
 * Implements the rank promotion application queries for entity number tjga_rankapplybasebill. Each
 * method builds an "in" filter on one field and loads full objects through loadDynamicObjectArray
 * when no property list is given, or queries just the listed properties otherwise.
 */
package kd.tdc.tjga.business.domain.rankapply.service.impl;

import java.util.Arrays;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.base.service.annotation.EntityNumber;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.domain.base.service.impl.AbstractTDCBaseDomainService;
import kd.tdc.tjga.business.domain.rankapply.service.IJobRankApplyDomainService;
import kd.tdc.tjga.common.enums.AssessStatusEnum;

@EntityNumber("tjga_rankapplybasebill")
public class JobRankApplyDomainServiceImpl
        extends AbstractTDCBaseDomainService
            implements IJobRankApplyDomainService {

    @Override
    public DynamicObject[] queryJobRankApplyByPromotions(String selectProperties, Collection<Long> promotionIds) {
        // promotionid is matched with "in", so every record of every listed promotion is returned,
        // several per promotion if they exist.
        QFilter[] filters = new QFilter[]{new QFilter("promotionid", "in", promotionIds)};
        return HRStringUtils.isEmpty(selectProperties)? loadDynamicObjectArray(filters):query(selectProperties,filters);

    }

    @Override
    public DynamicObject[] queryJobRankApplyByIds(String selectProperties, Collection<Long> pkIds) {
        QFilter[] filters = new QFilter[]{new QFilter("id", "in", pkIds)};
        return HRStringUtils.isEmpty(selectProperties)? loadDynamicObjectArray(filters):query(selectProperties,filters);
    }

    @Override
    public DynamicObject[] queryByAssessPlanIds(Collection<Long> assessPlanIds, String selectProperties) {
        // The array's conditions all apply, so only records of the given plans whose assessstatus
        // is PROCESSING or WAITAPPLY come back; other records in those plans are left out.
        QFilter[] filters = new QFilter[]{ new QFilter("assessplan", "in", assessPlanIds),
                new QFilter("assessstatus", "in", Arrays.asList(AssessStatusEnum.PROCESSING.getValue(),AssessStatusEnum.WAITAPPLY.getValue())  )};
        return HRStringUtils.isEmpty(selectProperties)? loadDynamicObjectArray(filters):query(selectProperties,filters);

    }
}
