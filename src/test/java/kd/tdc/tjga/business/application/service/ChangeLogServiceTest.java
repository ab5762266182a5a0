/*
 * Checks saving change logs and querying them by plan, with optional filters and newest first.
 * Setup writes three logs under plan 1 and one under plan 2. The arguments are plan, employee, a
 * code, the action text, the creator and an optional admin org.
 */
package kd.tdc.tjga.business.application.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

class ChangeLogServiceTest {

    @BeforeEach
    void setUp() throws InterruptedException {
        Store.reset();
        ChangeLogService.saveChangeLog(1L, 100L, "1", "add", 7L, 50L);
        // Pauses between saves so the plan 1 logs get distinct createtime values and the
        // newest-first order is fixed.
        Thread.sleep(5);
        ChangeLogService.saveChangeLog(1L, 101L, "1", "remove", 8L);
        Thread.sleep(5);
        ChangeLogService.saveChangeLog(1L, 102L, "2", "add", 8L, 51L);
        // This log is under plan 2, so saving it without a pause cannot affect the order of plan
        // 1.
        ChangeLogService.saveChangeLog(2L, 103L, "1", "add", 7L, 50L);
    }

    /**
     * Takes the employee ids in the order the query returned them, so the order is part of each
     * assert.
     */
    private static long[] employees(DynamicObject[] logs) {
        return Arrays.stream(logs).mapToLong(log -> log.getLong("employee.id")).toArray();
    }

    @Test
    void savesReferencesAndQueriesNewestFirst() {
        DynamicObject[] all = ChangeLogService.queryChangeLogByPlan(1L);
        assertEquals("[102, 101, 100]", Arrays.toString(employees(all)));
        // The creator comes from the fifth argument, and adminorg from the optional sixth.
        assertEquals(8L, all[0].getLong("creator_id"));
        assertEquals(51L, all[0].getLong("adminorg.id"));
        assertNotNull(all[0].getDate("createtime"));
    }

    @Test
    void optionalConditionsNarrowTheQuery() {
        // The string filters on the action, so "add" keeps employees 102 and 100. Org 50 then
        // narrows it to 100.
        assertEquals("[102, 100]", Arrays.toString(employees(ChangeLogService.queryChangeLogByPlan(1L, "add"))));
        assertEquals("[100]", Arrays.toString(employees(ChangeLogService.queryChangeLogByPlan(1L, "add", 50L))));
        // A null action and org 0 add no condition, and creator 8 keeps 102 and 101.
        assertEquals("[102, 101]", Arrays.toString(employees(ChangeLogService.queryChangeLogByPlan(1L, null, 0L, 8L))));
        assertEquals(0, ChangeLogService.queryChangeLogByPlan(1L, "", 0L).length, "an empty biztype is still compared");
    }

    @Test
    void hasChangeLogByPlanAndOrg() {
        assertTrue(ChangeLogService.hasChangeLog(1L));
        // The org narrows the check: plan 2's only log has org 50, so 51 gives false. Plan 3 has
        // no logs at all.
        assertTrue(ChangeLogService.hasChangeLog(2L, 50L));
        assertFalse(ChangeLogService.hasChangeLog(2L, 51L));
        assertFalse(ChangeLogService.hasChangeLog(3L));
    }
}
