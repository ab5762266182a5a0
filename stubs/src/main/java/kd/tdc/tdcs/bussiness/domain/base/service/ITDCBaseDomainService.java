/*
 * Stand-in for the talent platform's base domain service: data access on one entity.
 */
package kd.tdc.tdcs.bussiness.domain.base.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface ITDCBaseDomainService {
    DynamicObject load(Object pk);

    DynamicObject load(QFilter[] filters);

    DynamicObject loadOne(String fields, QFilter[] filters);

    DynamicObject[] loadDynamicObjectArray(QFilter[] filters);

    DynamicObject queryOne(String fields, Object pk);

    DynamicObject[] query(String fields, QFilter[] filters);

    DynamicObject[] query(String fields, Object[] pks);

    Object[] save(DynamicObject[] records);
}
