package kd.tdc.tjga.business.domain.baseconfig.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.ServiceFactory;

/**
 * 评审表领域服务
 */
public interface IReviewFormDomainService {
    static IReviewFormDomainService getInstance() {
        return ServiceFactory.getService(IReviewFormDomainService.class);
    }

    DynamicObject queryReviewFormById(String selectProperties, Long id);
}
