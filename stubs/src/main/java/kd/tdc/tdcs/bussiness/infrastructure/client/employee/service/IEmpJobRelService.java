/*
 * Stand-in for the talent platform's employee job relation service, over the in-memory store.
 */
package kd.tdc.tdcs.bussiness.infrastructure.client.employee.service;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import standin.Store;

public interface IEmpJobRelService {

    static IEmpJobRelService getInstance() {
        return new IEmpJobRelService() {
        };
    }

    /**
     * The employees' current job relations (hrpi_empjobrel): current data whose period holds
     * today (a missing start or end date leaves that side open). The filter, when given, narrows them.
     */
    default DynamicObject[] getEmpJobRelByEmpIds(List<Long> employeeIds, String selectFields, QFilter filter) {
        Date today = HRDateTimeUtils.getNowDate();
        QFilter started = new QFilter("startdate", "<=", today).or(new QFilter("startdate", "is null", null));
        QFilter notEnded = new QFilter("enddate", ">=", today).or(new QFilter("enddate", "is null", null));
        QFilter[] filters = {new QFilter("employee", "in", employeeIds), new QFilter("iscurrentdata", "=", "1"), started, notEnded, filter};
        return Store.query("hrpi_empjobrel", filters, null, -1).toArray(new DynamicObject[0]);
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
