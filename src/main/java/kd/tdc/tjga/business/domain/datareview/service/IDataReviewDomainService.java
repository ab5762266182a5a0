/*
 * Declares the data review domain service, with queries by one or many assess-apply IDs. A static
 * getInstance obtains the DataReviewDomainServiceImpl singleton through InstanceGenUtil.
 */
package kd.tdc.tjga.business.domain.datareview.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.tdc.tdcs.bussiness.domain.base.service.ITDCBaseDomainService;
import kd.tdc.tjga.business.domain.datareview.service.impl.DataReviewDomainServiceImpl;

/**
 *
 * @Description 资料审核申请单领域服务
 */
public interface IDataReviewDomainService extends ITDCBaseDomainService {
    static IDataReviewDomainService getInstance() {
        return InstanceGenUtil.getSingletonInstance(DataReviewDomainServiceImpl.class);
    }

    /**
     * 根据申报Id查询
     *
     * @param assessApplyId    申报Id
     * @param selectProperties 需要查询的属性
     */
    DynamicObject queryByAssessApplyId(Long assessApplyId, String selectProperties);

    /**
     * Batch form of queryByAssessApplyId: matches any of the given assess-apply IDs and returns
     * every matching record.
     */
    DynamicObject[] queryByAssessApplyIds(List<Long> assessApplyIds, String selectProperties);
}
