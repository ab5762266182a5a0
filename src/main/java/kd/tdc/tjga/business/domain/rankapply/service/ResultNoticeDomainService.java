/*
 * Thin domain facade over ResultNoticeEntityService: each call creates a fresh entity service and
 * returns its result unchanged, so no state carries between calls.
 */
package kd.tdc.tjga.business.domain.rankapply.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.domain.rankapply.entityservice.ResultNoticeEntityService;

/**
 * @description: 结果公示 领域层
 */
public class ResultNoticeDomainService {
    /**
     * 批量查询申报人信息
     *
     * @param pkIds ids
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    public DynamicObject[] querySimpleDynamicObject(List<Long> pkIds) {
        ResultNoticeEntityService resultNoticeEntityService = new ResultNoticeEntityService();
        return resultNoticeEntityService.querySimpleDynamicObject(pkIds);
    }

    /**
     * 根据计划id获取申报人列表
     * @param planId
     * @return
     */
    public DynamicObject[] getApplyDatasByPlanId(Long planId){
        // Unlike the key lookup, the plan lookup's results carry adminorghis and promotionid but
        // not reviewevaluateentry.examoverall.
        ResultNoticeEntityService resultNoticeEntityService = new ResultNoticeEntityService();
        return resultNoticeEntityService.getApplyDatasByPlanId(planId);

    }
   
 


}
