/*
 * Declares the application service for data-review applications, reached as a singleton of
 * DataReviewApplicationServiceImpl. It offers a batch lookup keyed by assessment application id,
 * loading only the requested fields, and terminates the reviews belonging to given application
 * ids.
 */
package kd.tdc.tjga.business.application.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.tdc.tdcs.bussiness.application.base.service.ITDCBaseApplicationService;
import kd.tdc.tjga.business.application.service.impl.DataReviewApplicationServiceImpl;

/**
 * Job: 数据复核申请单(tjga_datareview)的应用服务接口
 */
public interface IDataReviewApplicationService extends ITDCBaseApplicationService {
    //获取实现类实例(单例模式)
    public static IDataReviewApplicationService getInstance() {
        return (IDataReviewApplicationService)InstanceGenUtil.getSingletonInstance(DataReviewApplicationServiceImpl.class);
    }

    /**
     * 根据考核申请单id集合批量查询数据复核申请单
     * @return Map<Long,DynamicObject> key是assessapply.id,value是数据复核申请单
     */
    Map<Long,DynamicObject> queryByAssessApplyIds(List<Long> assessApplyIds, String selectFields);

    /**
     * 根据申请id集合终止申请单
     */
    void terminatedByApplyIds(List<Long> applyIds);
}
