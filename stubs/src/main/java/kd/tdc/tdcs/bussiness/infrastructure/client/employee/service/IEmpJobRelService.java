/*
 * Stand-in for the talent platform's employee job relation service, over the in-memory store.
 */
package kd.tdc.tdcs.bussiness.infrastructure.client.employee.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public interface IEmpJobRelService {

    static IEmpJobRelService getInstance() {
        return new IEmpJobRelService() {
        };
    }

    /**
     * The position relations (hrpi_empposorgrel: employee, assignment, adminorg, company,
     * startdate) of the assignments, keyed by employee id; of several, the latest start wins.
     */
    default Map<Long, DynamicObject> getEmpposorgrelByEmployeeIds(List<Long> assignmentIds, String selectFields) {
        Map<Long, DynamicObject> result = new HashMap<>();
        QFilter[] filters = {new QFilter("assignment", "in", assignmentIds)};
        for (DynamicObject rel : Store.query("hrpi_empposorgrel", filters, "startdate asc", -1)) {
            result.put(rel.getLong("employee.id"), rel);
        }
        return result;
    }
}
