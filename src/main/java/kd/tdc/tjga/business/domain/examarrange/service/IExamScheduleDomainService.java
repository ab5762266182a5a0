/*
 * Declares the domain-service contract for exam schedules, adding lookups by one or many
 * assessapply ids to the shared TDC base service. Callers obtain the implementation through
 * getInstance, which asks InstanceGenUtil for the singleton ExamScheduleDomainServiceImpl instead
 * of constructing a new object on each call.
 */
package kd.tdc.tjga.business.domain.examarrange.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.tdc.tdcs.bussiness.domain.base.service.ITDCBaseDomainService;
import kd.tdc.tjga.business.domain.examarrange.service.impl.ExamScheduleDomainServiceImpl;

/**
 * 考评安排domain service接口
 */
public interface IExamScheduleDomainService extends ITDCBaseDomainService {

    // 获取单例实现
    static IExamScheduleDomainService getInstance() {
        return InstanceGenUtil.getSingletonInstance(ExamScheduleDomainServiceImpl.class);
    }

    /**
     * 根据申请表id查询考评安排
     *
     * @param assessApplyId    申请表id
     * @param selectProperties 要查询的字段
     * @return 考评安排
     */
    DynamicObject queryByAssessApplyId(Long assessApplyId, String selectProperties);

    /**
     * 根据申请表id批量查询考评安排
     *
     * @param assessApplyIds    申请表ids
     * @param selectProperties 要查询的字段
     * @return 考评安排
     */
    DynamicObject[] queryByAssessApplyIds(List<Long> assessApplyIds, String selectProperties);
}
