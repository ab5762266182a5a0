/*
 * Declares the domain service for tjga_deciderassess records linked to assess applies, with single
 * and batch lookups by assess-apply ID. getInstance returns the DeciderAssessDomainServiceImpl
 * singleton from InstanceGenUtil.
 */
package kd.tdc.tjga.business.domain.deciderassess.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.tdc.tdcs.bussiness.domain.base.service.ITDCBaseDomainService;
import kd.tdc.tjga.business.domain.deciderassess.service.impl.DeciderAssessDomainServiceImpl;

/**
 *
 * @Description 标准人员-定编员工判定相关领域服务层
 */
public interface IDeciderAssessDomainService extends ITDCBaseDomainService {
    static IDeciderAssessDomainService getInstance() {
        return  InstanceGenUtil.getSingletonInstance(DeciderAssessDomainServiceImpl.class);
    }

    /**
     * 根据评估申请查询评估关联信息
     * @param assessApplyId 评估申请Id
     * @param selectProperties 需要查询的属性
     */
    DynamicObject queryByAssessApplyId(Long assessApplyId, String selectProperties);

    /**
     * Batch variant of queryByAssessApplyId that matches any ID in assessApplyIds and returns all
     * matching records.
     */
    DynamicObject[] queryByAssessApplyIds(List<Long> assessApplyIds, String selectProperties);
}
