/*
 * Builds the person list of an assessment plan from eval-person-list.json and checks the
 * tjga_nominationentry rows and nomination counts that result. EvalPersonListConfirmTask takes
 * assessPlanDyId and nominationId as parameters. A small list is built within the same call, while
 * the 106-person list is handed to EvalPersonListGenerateTask through a sch_jobrun row, which the
 * tests run with JobDispatcher.runDispatched. Starting a plan through dosomethingsSynchPlanStart
 * saves a nomination in status 0 and dispatches the confirm task. The last test edits eligibility
 * channel rows and calls findPersonsByAssessPlan and doSomthingForGenerateAll directly, so it can
 * read the tjga_nominationmid rows before anything deletes them.
 */
package kd.tdc.tjga.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.server.JobDispatcher;
import kd.tdc.tjga.business.TestData;
import kd.tdc.tjga.business.domain.assessplan.service.IAssessPlanDomainService;
import standin.Store;

class EvalPersonListTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        TestData.load("eval-person-list.json");
    }

    private static Map<String, Object> params(long planId, long nominationId) {
        // These are the two keys the tasks read; the same keys appear JSON-encoded in the params
        // of a dispatched run.
        Map<String, Object> params = new HashMap<>();
        params.put("assessPlanDyId", planId);
        params.put("nominationId", nominationId);
        return params;
    }

    private static Map<Long, DynamicObject> entriesByEmployee(long nominationId) {
        // Collectors.toMap throws on a duplicate key, so a test fails if any employee gets two
        // entries in one nomination.
        return Store.query("tjga_nominationentry", new QFilter[]{new QFilter("nomination", "=", nominationId)}, null, -1)
                .stream().collect(Collectors.toMap(e -> e.getLong("employee.id"), e -> e));
    }

    private static String advice(DynamicObject row) {
        // Joins advice, reason and grade id; as the assertions show, a missing advice prints as
        // "null" and a missing grade as 0.
        return row.getString("sysproadvice") + "/" + row.getString("sysreason") + "/" + row.getLong("sysjobgrade.id");
    }

    @Test
    void confirmTaskBuildsTheListOfAPlan() {
        new EvalPersonListConfirmTask().execute(RequestContext.get(), params(700L, 710L));

        DynamicObject nomination = Store.load("tjga_nomination", 710L);
        assertEquals("3", nomination.getString("status"));
        assertEquals(6, nomination.getInt("personnum"));
        // syspronum counts the entries with advice 10: employees 1 and 2, so 2.
        assertEquals(2, nomination.getInt("syspronum"));
        assertTrue(Store.all("tjga_nominationmid").isEmpty(), "mid rows are deleted");
        assertEquals(0, Store.query("sch_jobrun", null, null, -1).size(), "under 100 people: inline");

        Map<Long, DynamicObject> entries = entriesByEmployee(710L);
        // Sorted so that the comparison does not depend on the map's order.
        assertEquals("[1, 2, 3, 4, 5, 8]", entries.keySet().stream().sorted().collect(Collectors.toList()).toString(),
                "6 is under an admin org whose subordinates are not included");
        DynamicObject first = entries.get(1L);
        assertEquals("10/3/2", advice(first), "common channel: step up to the next grade");
        assertEquals("10/4/3", advice(entries.get(2L)), "green channel");
        assertEquals("20/2/2", advice(entries.get(3L)), "no channel: keep the current grade");
        assertEquals("20/5/4", advice(entries.get(4L)), "highest grade");
        assertEquals("null/1/0", advice(entries.get(5L)), "the next grade has no eligibility entry; the relation outside the range is skipped");
        assertEquals("null/1/0", advice(entries.get(8L)), "a job without rank standard");
        assertEquals(52L, first.getLong("reviewformv.id"));
        assertEquals(41L, first.getLong("rankstdv.id"));
        assertEquals(30, first.getInt("age"));
        assertEquals(102L, first.getLong("adminorg.id"));
        assertEquals(100L, first.getLong("company.id"));
        assertEquals(61L, first.getLong("diploma.id"));
        assertEquals("5.5/8/2.42", first.getBigDecimal("divisionage") + "/" + first.getBigDecimal("servicelen") + "/" + first.getBigDecimal("positiongradeage"));
        // signum 0 means the stored service length is exactly zero.
        assertEquals(0, entries.get(3L).getBigDecimal("servicelen").signum(), "a negative work age counts as 0");
        assertEquals(9900L, first.getLong("prohandlersys.id"), "the charge person of post type 1010 is preferred");
        assertNull(entries.get(4L).get("prohandlersys"), "no charge person on the plan's create date");
        assertTrue(first.getBoolean("ispush"));
        // Employee 2 still gets an entry, but not pushed, and lastassessol points at the other
        // plan, 800.
        assertFalse(entries.get(2L).getBoolean("ispush"), "already pushed in another plan in process");
        assertEquals(800L, entries.get(2L).getLong("lastassessol.id"));
    }

    @Test
    void rulesReadOnlyThePlansOwnMidRows() {
        // Adds a mid row for employee 3 under plan 701 with an age that meets the rule. Plan 700's
        // run still gives him the same 20/2/2 as in the first test, so the row of the other plan
        // was not read.
        Store.loadData(com.alibaba.fastjson.JSON.parseObject("{\"tjga_nominationmid\": [{\"employee\": 3, \"assessol\": 701, \"age\": 30}]}"));
        new EvalPersonListConfirmTask().execute(RequestContext.get(), params(700L, 710L));
        assertEquals("20/2/2", advice(entriesByEmployee(710L).get(3L)), "his row of plan 701 meets the age rule");
    }

    @Test
    void planStartSavesATempNominationAndDispatchesTheConfirmJobOnALevelPlan() {
        DynamicObject plan = IAssessPlanDomainService.getInstance().queryAssessPlanById("", 701L);
        // Plan 701 is a level plan; starting it saves the nomination and dispatches the confirm
        // task, but does not run it.
        EvalPersonListService.dosomethingsSynchPlanStart(plan);

        DynamicObject nomination = Store.query("tjga_nomination", new QFilter[]{new QFilter("assessplan", "=", 701L)}, null, -1).get(0);
        assertEquals("2026职级评定-员工名单", nomination.getLocaleString("name").getLocaleValue());
        assertEquals("0/0/0", nomination.getString("status") + "/" + nomination.getInt("personnum") + "/" + nomination.getInt("syspronum"));
        DynamicObject run = Store.query("sch_jobrun", null, null, -1).get(0);
        assertEquals(EvalPersonListConfirmTask.class.getName(), run.getString("taskclassname"));
        // The dispatched parameters name the plan and the nomination that the start has just
        // saved.
        assertEquals("{\"assessPlanDyId\":701,\"nominationId\":" + nomination.getLong("id") + "}", run.getString("params"));

        // runDispatched returns the number of runs it executed, here the single confirm task.
        assertEquals(1, JobDispatcher.runDispatched());
        nomination = Store.load("tjga_nomination", nomination.getLong("id"));
        assertEquals("3/2/1", nomination.getString("status") + "/" + nomination.getInt("personnum") + "/" + nomination.getInt("syspronum"));
        Map<Long, DynamicObject> entries = entriesByEmployee(nomination.getLong("id"));
        assertEquals("10/3/12", entries.get(1L).getString("sysproadvice") + "/" + entries.get(1L).getString("sysreason")
                + "/" + entries.get(1L).getLong("sysjoblevel.id"));
        // On a level plan the advice works on sysjoblevel, and keeping the level is advice 30
        // instead of the 20 used for grades.
        assertEquals("30/2/12", entries.get(3L).getString("sysproadvice") + "/" + entries.get(3L).getString("sysreason")
                + "/" + entries.get(3L).getLong("sysjoblevel.id"), "keep the level");
        // A level plan fills levelduration and leaves positiongradeage null.
        assertEquals("2.42/null", entries.get(1L).getBigDecimal("levelduration") + "/" + entries.get(1L).get("positiongradeage"));
    }

    @Test
    void aHundredPeopleGoThroughTheShardedGenerateJob() {
        // Adds 100 employees, ids 1000 to 1099, each under org 500 with a current relation to job
        // 10 at grade 1, which makes 106 people with the fixture's six.
        for (long e = 1000; e < 1100; e++) {
            Store.loadData(com.alibaba.fastjson.JSON.parseObject("{\"hrpi_employee\": [{\"id\": " + e + ", \"birthday\": \"1970-01-01\"}],"
                    + "\"tdcs_talentfile\": [{\"employee\": " + e + ", \"org\": 500, \"affiliateadminorg\": 100}],"
                    + "\"hrpi_empjobrel\": [{\"employee\": " + e + ", \"job\": 10, \"jobgrade\": 1, \"iscurrentdata\": \"1\"}]}"));
        }
        new EvalPersonListConfirmTask().execute(RequestContext.get(), params(700L, 710L));
        // Status 1 means the list is confirmed and generation is dispatched but not yet run.
        assertEquals("1", Store.load("tjga_nomination", 710L).getString("status"), "list confirmed, generation dispatched");

        JobDispatcher.runDispatched();
        List<DynamicObject> runs = Store.query("sch_jobrun", null, null, -1);
        assertEquals(EvalPersonListGenerateTask.class.getName(), runs.get(0).getString("taskclassname"));
        assertEquals("1", runs.get(0).getString("status"));
        DynamicObject nomination = Store.load("tjga_nomination", 710L);
        // The counts reach 106 people, yet syspronum stays 2, because the added people keep their
        // grade (advice 20), as employee 1050 shows below.
        assertEquals("3/106/2", nomination.getString("status") + "/" + nomination.getInt("personnum") + "/" + nomination.getInt("syspronum"));
        assertTrue(Store.all("tjga_nominationmid").isEmpty());
        // Running updateNominationMain again for plan 700 must leave status and counts as they
        // were.
        EvalPersonListService.updateNominationMain(700L); // a shard that finished with the last one closes after it
        nomination = Store.load("tjga_nomination", 710L);
        assertEquals("3/106/2", nomination.getString("status") + "/" + nomination.getInt("personnum") + "/" + nomination.getInt("syspronum"));
        Map<Long, DynamicObject> entries = entriesByEmployee(710L);
        assertEquals(106, entries.size());
        assertEquals("10/3/2", advice(entries.get(1L)));
        assertEquals("20/2/1", advice(entries.get(1050L)));
    }

    @Test
    void channelRulesOfTheEligibilityEntry() {
        DynamicObject eligibility = Store.load("tjga_eligibility", 70L);
        // Removes the second realablconentry row of the second eligibility entry of record 70 and
        // saves the change, so the rules read the edited rows.
        eligibility.getDynamicObjectCollection("eligibilityentry").get(1).getDynamicObjectCollection("realablconentry").remove(1);
        Store.save(eligibility);
        DynamicObject other = Store.load("tjga_eligibility", 71L);
        // Gives record 71 a new entry for grade 3 with one channel "2" row whose condition is
        // diploma = 61.
        DynamicObject entry = other.getDynamicObjectCollection("eligibilityentry").addNew();
        entry.set("jobgradevid", 3L);
        DynamicObject green = entry.getDynamicObjectCollection("realablconentry").addNew();
        green.set("channel", "2");
        green.set("rulecondition_tag", "{\"filterRow\": [{\"fieldName\": \"diploma\", \"compareType\": \"=\", \"value\": 61}]}");
        Store.save(other);
        // Calls the two steps directly instead of running the confirm task, so the mid rows are
        // still there to inspect.
        assertTrue(EvalPersonListService.findPersonsByAssessPlan(IAssessPlanDomainService.getInstance().queryAssessPlanById("", 700L)));
        EvalPersonListService.doSomthingForGenerateAll(700L);

        Map<Long, DynamicObject> mids = Store.all("tjga_nominationmid").stream().collect(Collectors.toMap(e -> e.getLong("employee.id"), e -> e));
        assertEquals("3", mids.get(1L).getString("status"));
        // Employee 1's mid row is linked to the first eligibility entry of record 70.
        assertEquals(eligibility.getDynamicObjectCollection("eligibilityentry").get(0).getPkValue(), mids.get(1L).getLong("eligibilityentry.id"));
        assertEquals("10/3/2", advice(mids.get(1L)));
        assertEquals("20/2/2", advice(mids.get(2L)), "no green channel: keep");
        assertEquals("null/null/0", advice(mids.get(5L)), "no common row: no advice, and the green channel is not checked");
        assertEquals("20/5/4", advice(mids.get(4L)), "an advice already set stays");
    }
}
