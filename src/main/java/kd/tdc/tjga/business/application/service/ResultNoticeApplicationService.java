/*
 * Reads result notice records through the domain layer. Each method creates a fresh
 * ResultNoticeDomainService and returns its DynamicObject array unchanged, either for a list of
 * primary keys or for every notice under one review plan id.
 */
package kd.tdc.tjga.business.application.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.domain.rankapply.service.ResultNoticeDomainService;

/**
 * 结果通知单应用层
 */
public class ResultNoticeApplicationService {

    /**
     * 通过通知单单据主键查询结果通知单
     * @param pkIds 通知单主键
     * @return 通知单数据
     */
    public DynamicObject[] getApplyDatas(List<Long> pkIds){
        // 实例化通知单领域服务
        ResultNoticeDomainService resultNoticeDomainService = new ResultNoticeDomainService();
        // 查询通知单
        return resultNoticeDomainService.querySimpleDynamicObject(pkIds);
    }

    /**
     * 通过计划ID获取所有结果通知单
     *
     * @param planId 评审计划ID
     * @return 通知单数据
     */
    public DynamicObject[] getApplyDatasByPlanId(Long planId){
        // A new domain service per call means nothing is kept between queries, and the plan id is
        // handed on as given.
        ResultNoticeDomainService resultNoticeDomainService = new ResultNoticeDomainService();
        return resultNoticeDomainService.getApplyDatasByPlanId(planId);
    }

}
