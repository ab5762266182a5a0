/*
 * Service contract for reading eligibility conditions by business object id, by id, or by an id
 * list returned as a map, and for reading their entry rows by filters. getInstance resolves the
 * implementation through ServiceFactory.
 */
package kd.tdc.tjga.business.domain.baseconfig.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.ServiceFactory;

/**
 * 资格条件领域服务
 */
public interface IEligibilityDomainService {
    static IEligibilityDomainService getInstance() {
        return ServiceFactory.getService(IEligibilityDomainService.class);
    }

    DynamicObject queryEligibilityByBoId(String selectProperties, long boId);

    DynamicObject queryEligibilityById(String selectProperties, long id);

    Map<Long, DynamicObject> queryEligibilitysById(String selectProperties, List<Long> ids);

    DynamicObject[] queryEligibilityEntryDys(String selectProperties, QFilter[] qFilters);
}
