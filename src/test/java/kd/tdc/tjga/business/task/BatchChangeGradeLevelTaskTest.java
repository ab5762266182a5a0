/*
 * Runs BatchChangeGradeLevelTask over batch-change.json and checks how entries of tjga_batchjob
 * bills turn into hrpi_empjobrel rows. A due entry of an audited bill ends the employee's current
 * relation the day before its start and adds a new, open-ended relation. The bill's changednum and
 * changeover, and each entry's synresult and changestatus, record the outcome. The second test
 * runs the task twice to show that a done entry is not applied again, and that undue, failed and
 * unaudited entries leave their bills open.
 */
package kd.tdc.tjga.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.TestData;
import standin.Store;

class BatchChangeGradeLevelTaskTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        TestData.load("batch-change.json");
    }

    private static List<DynamicObject> relations(long employeeId) {
        // Only current relations, sorted by start date ascending, so get(0) is the ended relation
        // and get(1) the one the task created.
        return Store.query("hrpi_empjobrel", new QFilter[]{new QFilter("employee", "=", employeeId), new QFilter("iscurrentdata", "=", "1")}, "startdate asc", -1);
    }

    @Test
    void dueEntriesOfAuditedBillsBecomeNewRelations() {
        new BatchChangeGradeLevelTask().execute(RequestContext.get(), new HashMap<>());

        List<DynamicObject> rels = relations(1L);
        assertEquals(2, rels.size());
        // The old relation now ends on the day before the new relation starts, so the two do not
        // overlap.
        assertEquals("2026-02-28 00:00:00", rels.get(0).getString("enddate"));
        DynamicObject created = rels.get(1);
        assertEquals("2026-03-01 00:00:00", created.getString("startdate"));
        assertEquals("2999-12-31 00:00:00", created.getString("enddate"));
        // The new relation carries the full job placement, from job, sequence, grade and scheme to
        // assignment, admin org and business unit, not only the changed grade.
        assertEquals(502L, created.getLong("job.id"));
        assertEquals(54L, created.getLong("jobseq.id"));
        assertEquals(602L, created.getLong("jobgrade.id"));
        assertEquals(65L, created.getLong("jobgradescm.id"));
        assertEquals(11L, created.getLong("assignment.id"));
        assertEquals(22L, created.getLong("adminorg.id"));
        assertEquals(31L, created.getLong("hrbu.id"));
        assertEquals(201380L, created.getLong("chgaction.id"));

        DynamicObject done = Store.load("tjga_batchjob", 901L);
        // changednum counts the applied entries, and changeover 1 marks the bill as finished.
        assertEquals("1", done.getString("changeover"));
        assertEquals(1, done.getInt("changednum"));
        assertEquals("1", done.getDynamicObjectCollection("changeentry").get(0).getString("synresult"));
        assertEquals("1", done.getDynamicObjectCollection("changeentry").get(0).getString("changestatus"));
    }

    @Test
    void billWithUndueOrFailedEntriesStaysOpen() {
        new BatchChangeGradeLevelTask().execute(RequestContext.get(), new HashMap<>());

        DynamicObject bill = Store.load("tjga_batchjob", 902L);
        // Bill 902 has 3 entries but only 1 is applied, so it stays open with changeover 0.
        assertEquals("0", bill.getString("changeover"));
        assertEquals(1, bill.getInt("changednum"));
        assertEquals(3, bill.getInt("totalnum"));
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("changeentry");
        assertEquals("1", rows.get(0).getString("changestatus"));
        // The applied entry of employee 2 sets a job level, 701, on his new relation.
        assertEquals(701L, relations(2L).get(1).getLong("joblevel.id"));
        assertNull(rows.get(1).getString("synresult"), "not yet due: untouched");
        assertEquals(0, relations(3L).size());
        // The third entry's save fails, so it is marked synresult 2, left with changestatus 0, and
        // employee 4 gets no relation.
        assertEquals("2", rows.get(2).getString("synresult"), "no admin org: the save fails");
        assertEquals("0", rows.get(2).getString("changestatus"));
        assertEquals(0, relations(4L).size());
        // A second run over the same data must not add a relation for entries already done.
        new BatchChangeGradeLevelTask().execute(RequestContext.get(), new HashMap<>());
        assertEquals(2, relations(2L).size(), "a done entry is not applied again");
        assertEquals("2999-12-31 00:00:00", relations(2L).get(1).getString("enddate"));
        // Bill 903 is not audited, so the task leaves its entry and its changeover untouched.
        DynamicObject notAudited = Store.load("tjga_batchjob", 903L);
        assertNull(notAudited.getDynamicObjectCollection("changeentry").get(0).getString("synresult"));
        assertEquals("0", notAudited.getString("changeover"));
    }
}
