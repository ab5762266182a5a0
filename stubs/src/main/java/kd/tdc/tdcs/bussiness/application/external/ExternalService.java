/*
 * Stand-in for the talent platform's external service: the user of each employee comes from the
 * store, the "user" reference of the employee's hrpi_employee record.
 */
package kd.tdc.tdcs.bussiness.application.external;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class ExternalService {

    /** Employee id to user id; employees without a user are left out. */
    public Map<Long, Long> getUserIdByEmpIdList(List<Long> empIds) {
        Map<Long, Long> result = new HashMap<>(empIds.size());
        for (Long empId : empIds) {
            DynamicObject employee = empId == null ? null : Store.load("hrpi_employee", empId);
            long userId = employee == null ? 0L : employee.getLong("user.id");
            if (userId != 0L) {
                result.put(empId, userId);
            }
        }
        return result;
    }
}
