/*
 * Declares the rank promotion application domain service, whose lookups by promotion id, primary
 * key or assessment plan all return arrays of records; getInstance hands out the singleton of
 * JobRankApplyDomainServiceImpl.
 */
package kd.tdc.tjga.business.domain.rankapply.service;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.tdc.tdcs.bussiness.domain.base.service.ITDCBaseDomainService;
import kd.tdc.tjga.business.domain.rankapply.service.impl.JobRankApplyDomainServiceImpl;

public interface IJobRankApplyDomainService extends ITDCBaseDomainService {

    /**
     * 获取对应的domian实现
     *
     * @return
     */
    static IJobRankApplyDomainService getInstance() {
        return InstanceGenUtil.getSingletonInstance(JobRankApplyDomainServiceImpl.class);
    }

    DynamicObject[] queryJobRankApplyByPromotions(String selectProperties
            ,Collection<Long> promotionIds);

    DynamicObject[] queryJobRankApplyByIds(String selectProperties,Collection<Long> pkIds);

    /**
     * Argument order is reversed here, ids before the property list, unlike the two lookups above.
     */
    DynamicObject[] queryByAssessPlanIds(Collection<Long> assessPlanIds,String selectProperties);
}
