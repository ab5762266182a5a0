/*
 * Stand-in for the talent platform's base domain service, on the entity that the subclass's
 * @EntityNumber names, over the in-memory store.
 */
package kd.tdc.tdcs.bussiness.domain.base.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.base.service.annotation.EntityNumber;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.bussiness.domain.base.service.ITDCBaseDomainService;

public abstract class AbstractTDCBaseDomainService implements ITDCBaseDomainService {

    protected HRBaseServiceHelper helper() {
        return new HRBaseServiceHelper(getClass().getAnnotation(EntityNumber.class).value());
    }

    @Override
    public DynamicObject load(Object pk) {
        return helper().loadSingle(pk);
    }

    @Override
    public DynamicObject load(QFilter[] filters) {
        return helper().queryOne(filters);
    }

    @Override
    public DynamicObject loadOne(String fields, QFilter[] filters) {
        return helper().queryOne(fields, filters);
    }

    @Override
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return helper().loadDynamicObjectArray(filters);
    }

    @Override
    public DynamicObject queryOne(String fields, Object pk) {
        return helper().queryOne(fields, pk);
    }

    @Override
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return helper().query(fields, filters);
    }

    @Override
    public DynamicObject[] query(String fields, Object[] pks) {
        return helper().loadDynamicObjectArray(pks);
    }

    @Override
    public Object[] save(DynamicObject[] records) {
        return helper().save(records);
    }
}
