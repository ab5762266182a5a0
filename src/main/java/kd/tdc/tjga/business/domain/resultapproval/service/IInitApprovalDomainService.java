/*
 * Declares the domain service for review records of result approval bills, looked up by assessment
 * application, by approval bill or by assessment plan; getInstance returns the singleton of
 * InitApprovalDomainServiceImpl. Only the single-application lookup returns one object, all others
 * return arrays. The plan lookups narrow results beyond the plan id, so they do not return every
 * record of a plan.
 */
package kd.tdc.tjga.business.domain.resultapproval.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.tdc.tdcs.bussiness.domain.base.service.ITDCBaseDomainService;
import kd.tdc.tjga.business.domain.resultapproval.service.impl.InitApprovalDomainServiceImpl;

/**
 * 结果审批单 - 审核 领域服务
 */
public interface IInitApprovalDomainService extends ITDCBaseDomainService {

    /**
     * 获取对应的domian实现
     *
     * @return
     */
    static IInitApprovalDomainService getInstance() {
        return InstanceGenUtil.getSingletonInstance(InitApprovalDomainServiceImpl.class);
    }

    /**
     * 根据参评申请单id查询审核列表 - 单条
     * @param assessApplyId
     * @param selectProperties
     * @return
     */
    DynamicObject queryByAssessApplyId(Long assessApplyId, String selectProperties);
    
    /**
     * 根据参评申请单idList查询审核列表
     * @param assessApplyIds
     * @param selectProperties
     * @return
     */
    DynamicObject[] queryByAssessApplyIds(List<Long> assessApplyIds, String selectProperties);
    
    /**
     * 根据结果审批单idList查询审核列表
     * @param approvalIds
     * @param selectProperties
     * @return
     */
    DynamicObject[] queryByApprovalIds(List<Long> approvalIds, String selectProperties);
    
    /**
     * 根据计划id查询审核列表
     * @param assessPlanId
     * @param selectProperties
     * @return
     */
    DynamicObject[] queryByAssessPlanId(Long assessPlanId, String selectProperties);
    
    /**
     * 根据计划idList查询审核列表
     * @param assessPlanIds
     * @param selectProperties
     * @return
     */
    DynamicObject[] queryByAssessPlanIds(List<Long> assessPlanIds, String selectProperties);
    
}
