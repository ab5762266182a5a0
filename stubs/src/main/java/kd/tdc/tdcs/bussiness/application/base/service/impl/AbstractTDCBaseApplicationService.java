/*
 * Stand-in for the talent platform's base application service: data access on the entity of
 * the subclass's major domain service.
 */
package kd.tdc.tdcs.bussiness.application.base.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tdcs.bussiness.application.base.service.ITDCBaseApplicationService;
import kd.tdc.tdcs.bussiness.domain.base.service.ITDCBaseDomainService;

public abstract class AbstractTDCBaseApplicationService implements ITDCBaseApplicationService {

    public abstract ITDCBaseDomainService getMajorDomainService();

    @Override
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return getMajorDomainService().query(fields, filters);
    }

    @Override
    public DynamicObject[] query(String fields, Object[] pks) {
        return getMajorDomainService().query(fields, pks);
    }

    @Override
    public DynamicObject[] load(String fields, QFilter[] filters) {
        return getMajorDomainService().loadDynamicObjectArray(filters);
    }

    @Override
    public Object[] save(DynamicObject[] records) {
        return getMajorDomainService().save(records);
    }
}
