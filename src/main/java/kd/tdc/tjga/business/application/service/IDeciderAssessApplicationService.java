/*
 * Declares the application service for pending-decision applications, obtained as a singleton of
 * DeciderAssessApplicationServiceImpl. One call returns the applications for many assessment
 * applications at once, keyed by assessment application id with only the chosen fields loaded.
 * Another terminates those tied to given application ids.
 */
package kd.tdc.tjga.business.application.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.tdc.tdcs.bussiness.application.base.service.ITDCBaseApplicationService;
import kd.tdc.tjga.business.application.service.impl.DeciderAssessApplicationServiceImpl;

/**
 * Job: 待定决定申请单(tjga_deciderassess)的应用服务接口
 */
public interface IDeciderAssessApplicationService extends ITDCBaseApplicationService {
    //获取实现类实例(单例模式)
    public static IDeciderAssessApplicationService getInstance() {
        return InstanceGenUtil.getSingletonInstance(DeciderAssessApplicationServiceImpl.class);
    }

    /**
     * 根据考核申请单id集合批量查询待定决定申请单
     *
     * @param assessApplyIds 考核申请单id集合
     * @param selectFields   待定决定申请单的查询字段
     * @return Map<Long, DynamicObject> key是assessapply.id, value是待定决定申请单数据
     */
    Map<Long, DynamicObject> queryByAssessApplyIds(List<Long> assessApplyIds, String selectFields);

    /**
     * 根据申请id集合终止申请单
     */
    void terminatedByApplyIds(List<Long> applyIds);
}
