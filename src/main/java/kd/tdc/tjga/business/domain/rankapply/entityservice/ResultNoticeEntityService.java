/*
 * Queries applicant records of entity tjga_empapply with fixed property lists, either by a list of
 * primary keys or by assessment plan; instances hold no state beyond the shared static helper.
 */
package kd.tdc.tjga.business.domain.rankapply.entityservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 结果公示存储层
 */

public class ResultNoticeEntityService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tjga_empapply");

    /**
     * 批量查询申报人信息
     * @param pkIds 主键列表
     * @return 参评申报人信息对象列表
     */
    public DynamicObject[] querySimpleDynamicObject(List<Long> pkIds) {
        QFilter filter = new QFilter("id", "in", pkIds);
        // The dotted reviewevaluateentry.examoverall pulls a sub-entity field together with the
        // header fields in one query.
        return HELPER.query("id,assessresult,assessplan,promoentry,reviewevaluateentry.examoverall,employee", new QFilter[]{filter});
    }

    /**
     * 根据计划id获取参评申报人信息
     * @param planId
     * @return
     */
    public  DynamicObject[] getApplyDatasByPlanId(Long planId){
        QFilter filter = new QFilter("assessplan","=",planId);
        return HELPER.query("id,assessresult,assessplan,adminorghis,promotionid,promoentry,employee",new QFilter[]{filter});
    }
    
   

}
