/*
 * Stand-in for the talent platform's employee service, over the in-memory store. An employee's
 * card is read from the hrpi_employee record: a plain field gives its value (a number as
 * BigDecimal), a reference field x gives x_id (Long) and x_f for each plain field f of the
 * referenced record (for example assignment_id, assignment_isprimary, company_id, adminorg_id).
 */
package kd.tdc.tdcs.bussiness.infrastructure.client.employee.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Store;
import standin.Values;

public interface IEmployeeService {

    static IEmployeeService getInstance() {
        return new IEmployeeService() {
        };
    }

    /** Card fields keyed by employee id; employees not stored are left out. */
    default Map<Long, Map<String, Object>> getCardField(List<Long> employeeIds) {
        Map<Long, Map<String, Object>> cards = new HashMap<>();
        for (DynamicObject employee : Store.query("hrpi_employee", new QFilter[]{new QFilter("id", "in", employeeIds)}, null, -1)) {
            Map<String, Object> card = new HashMap<>();
            employee.values().forEach((field, value) -> {
                if (value instanceof DynamicObject) {
                    DynamicObject ref = (DynamicObject) value;
                    card.put(field + "_id", Values.toLong(ref.getPkValue()));
                    ref.values().forEach((refField, refValue) -> {
                        if (!"id".equals(refField) && !(refValue instanceof DynamicObject) && !(refValue instanceof DynamicObjectCollection)) {
                            card.put(field + "_" + refField, cardValue(refValue));
                        }
                    });
                } else if (!(value instanceof DynamicObjectCollection)) {
                    card.put(field, cardValue(value));
                }
            });
            cards.put(Values.toLong(employee.getPkValue()), card);
        }
        return cards;
    }

    static Object cardValue(Object value) {
        return value instanceof Number ? Values.toDecimal(value) : value;
    }
}
