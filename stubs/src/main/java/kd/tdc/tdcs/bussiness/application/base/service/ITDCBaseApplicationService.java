/*
 * Stand-in for the talent platform's base application service.
 */
package kd.tdc.tdcs.bussiness.application.base.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface ITDCBaseApplicationService {
    DynamicObject[] query(String fields, QFilter[] filters);

    DynamicObject[] query(String fields, Object[] pks);

    DynamicObject[] load(String fields, QFilter[] filters);

    Object[] save(DynamicObject[] records);
}
