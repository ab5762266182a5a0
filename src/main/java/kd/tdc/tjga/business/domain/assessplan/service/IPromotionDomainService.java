/*
 * Declares the lookups for promotion lists by one id or many, and getInstance fetches the
 * implementation registered with ServiceFactory instead of creating one.
 */
package kd.tdc.tjga.business.domain.assessplan.service;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.ServiceFactory;

/**
 * 晋升名单
 */
public interface IPromotionDomainService {
    /**
     * 获取实例对象
     * @return
     */
    static IPromotionDomainService getInstance(){
        return ServiceFactory.getService(IPromotionDomainService.class);
    }

    DynamicObject queryById(Long id, String properties);

    DynamicObject[] queryByIds(Collection<Long> ids, String properties);
}
