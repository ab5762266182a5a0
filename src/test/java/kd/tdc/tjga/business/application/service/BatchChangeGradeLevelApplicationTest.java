/*
 * Checks that the employee job-relation lookup returns at most one relation for each employee,
 * keyed by employee id, and picks the latest-dated one, preferring a dated relation over an
 * undated one.
 */
package kd.tdc.tjga.business.application.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.TestData;
import standin.Store;

class BatchChangeGradeLevelApplicationTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        TestData.load("batch-change.json");
    }

    @Test
    void keepsOneRelationPerEmployeeTheLatestDatedOne() {
        // Three employee ids give two entries, so an employee with no relation is left out of the
        // map instead of mapped to null.
        Map<Long, DynamicObject> jobs = new BatchChangeGradeLevelApplication().queryEmpJobInfo(Arrays.asList(1L, 3L, 4L));
        assertEquals(2, jobs.size());
        assertEquals(101L, jobs.get(1L).getLong("id"), "2020 over 2018");
        assertEquals(105L, jobs.get(3L).getLong("id"), "dated over undated");
    }
}
