/*
 * Loads the job relations of a set of employees and keeps one relation per employee, the one with
 * the latest start date. Empty input and an empty repository result both give an empty map.
 * Otherwise the stream collector settles duplicate employee keys through BeginDateBinaryOperator.
 */
package kd.tdc.tjga.business.application.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BinaryOperator;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.tdc.tdcs.bussiness.infrastructure.client.employee.EmpJobRelRepository;
import kd.tdc.tjga.common.constants.QuickChangeConstants;

/**
 * <h3>批量职级调整</h3>
 */
public class BatchChangeGradeLevelApplication implements QuickChangeConstants {

    /**
     * 查询员工任职信息
     * 同一员工有多条任职时，以开始时间最近的为准
     *
     * @param employeeIds 员工id
     * @return key:员工id value:员工任职信息
     */
    public Map<Long, DynamicObject> queryEmpJobInfo(Collection<Long> employeeIds) {
        if (HRCollUtil.isEmpty(employeeIds)) {
            return new HashMap<>();
        }
        Map<Long, DynamicObject> resultMap = new HashMap<>(employeeIds.size());
        DynamicObject[] dynamicObjects =
            EmpJobRelRepository.getInstance().getEmpJobRelAllByEmpIds(new ArrayList<>(employeeIds), null);
        if (HRArrayUtils.isEmpty(dynamicObjects)) {
            return resultMap;
        }
        // Keys the map by employee.id; when two relations share an employee the operator chooses
        // between them, so the map holds exactly one relation per employee.
        return Arrays.stream(dynamicObjects)
            .collect(Collectors.toMap(k -> k.getLong("employee.id"), v -> v, new BeginDateBinaryOperator()));
    }

    /**
     * Merge function for toMap. It prefers the later start date and prefers a relation that has a
     * start date over one whose start date is null. When both dates are null it keeps the first
     * relation.
     */
    static class BeginDateBinaryOperator implements BinaryOperator<DynamicObject> {
        @Override
        public DynamicObject apply(DynamicObject firstObj, DynamicObject secondObj) {
            Date firstStartDate = firstObj.getDate("startdate");
            Date secondStartDate = secondObj.getDate("startdate");
            if (firstStartDate == null && secondStartDate != null) {
                return secondObj;
            }
            if (firstStartDate != null && secondStartDate == null) {
                return firstObj;
            }
            if (firstStartDate != null) {
                // Reached only when both dates are set. If the first date is earlier, the second
                // relation wins; equal dates keep the first relation, because before is false for
                // equal times.
                return firstStartDate.before(secondStartDate) ? secondObj : firstObj;
            }
            return firstObj;
        }
    }

}
