/*
 * Runs ChgService.effectChg once before each test, with the current date, over what
 * TJGARecordRepository.query returns for an empty filter on the assess-result data. The tests then
 * check the relations it wrote to hrpi_empjobrel and the syncstatus left on each hrti_tjgarecord:
 * 1 after a written change, 0 while waiting, 2 after a failed save.
 */
package kd.tdc.tjga.business.application.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.TestData;
import standin.Store;

class ChgServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        TestData.load("assess-result.json");
        // Each test only inspects the outcome of this single run, so it must happen after the data
        // is loaded.
        ServiceFactory.getService(ChgService.class).effectChg(new Date(), TJGARecordRepository.query("", null));
    }

    private static List<DynamicObject> relations(long employeeId) {
        // Only current relations count. Sorting by start date puts the closed old relation first
        // and the newly created one second.
        QFilter[] filters = {new QFilter("employee", "=", employeeId), new QFilter("iscurrentdata", "=", "1")};
        return Store.query("hrpi_empjobrel", filters, "startdate asc", -1);
    }

    private static String syncStatus(long recordId) {
        return Store.load("hrti_tjgarecord", recordId).getString("syncstatus");
    }

    @Test
    void gradeBasedOnTheSameJobKeepsTheLevel() {
        List<DynamicObject> rels = relations(1L);
        // The old relation ends on the day before the new one starts (2026-01-31, then
        // 2026-02-01). The new one runs to the open end 2999-12-31.
        assertEquals("2026-01-31 00:00:00", rels.get(0).getString("enddate"));
        DynamicObject created = rels.get(1);
        assertEquals("2026-02-01 00:00:00", created.getString("startdate"));
        assertEquals("2999-12-31 00:00:00", created.getString("enddate"));
        // On an unchanged job the new grade 602 is written and level 701 is kept.
        assertEquals(602L, created.getLong("jobgrade.id"));
        assertEquals(701L, created.getLong("joblevel.id"));
        assertEquals(58L, created.getLong("jobscm.id"));
        assertEquals(31L, created.getLong("hrbu.id"), "from the talent file's org");
        assertEquals(201370L, created.getLong("chgaction.id"));
        assertEquals("1", syncStatus(851L));
    }

    @Test
    void levelBasedOnAChangedJobClearsTheGrade() {
        // Employee 2's new relation takes job 502 and the job's sequence, family, class and grade
        // scheme with it.
        DynamicObject created = relations(2L).get(1);
        assertEquals(502L, created.getLong("job.id"));
        assertEquals(54L, created.getLong("jobseq.id"));
        assertEquals(55L, created.getLong("jobfamily.id"));
        assertEquals(56L, created.getLong("jobclass.id"));
        assertEquals(57L, created.getLong("jobgradescm.id"));
        assertEquals(702L, created.getLong("joblevel.id"));
        // With the level as the basis, the grade is left empty rather than copied.
        assertNull(created.getDynamicObject("jobgrade"));
        assertEquals("1", syncStatus(852L), "a failed record is synced again");
    }

    @Test
    void laterEnableDateWaitsAndFailedSaveIsMarked() {
        // Record 853 has a later enable date, so it stays at 0 and employee 3 gets no relation
        // yet.
        assertEquals("0", syncStatus(853L));
        assertEquals(0, relations(3L).size());
        // Employee 4 has no admin org, so saving the relation fails, the record is marked 2 and
        // nothing is written.
        assertEquals("2", syncStatus(854L), "no admin org: the save fails");
        assertEquals(0, relations(4L).size());
    }
}
