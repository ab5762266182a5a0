/*
 * Stand-in for the talent platform's repository of employee job relations (hrpi_empjobrel), over
 * the in-memory store.
 */
package kd.tdc.tdcs.bussiness.infrastructure.client.employee;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class EmpJobRelRepository {
    private static final EmpJobRelRepository INSTANCE = new EmpJobRelRepository();

    public static EmpJobRelRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return Store.newObject("hrpi_empjobrel");
    }

    /** Every relation of the employees, current and past; the filter, when given, narrows them. */
    public DynamicObject[] getEmpJobRelAllByEmpIds(List<Long> employeeIds, QFilter filter) {
        QFilter[] filters = {new QFilter("employee", "in", employeeIds), filter};
        return Store.query("hrpi_empjobrel", filters, null, -1).toArray(new DynamicObject[0]);
    }
}
