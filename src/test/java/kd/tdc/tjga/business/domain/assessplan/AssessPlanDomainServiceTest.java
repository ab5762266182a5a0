/*
 * Tests the assessment-plan domain service on plan data with current user 1. It covers terminating
 * a plan with a reason, ending plans with an effect date, and listing the plans still in process
 * on a date. Termination reaches beyond the plan: open applications take status 40 and the reason,
 * their workflow instance is abandoned, and the plan's counts and pass rate are computed again.
 */
package kd.tdc.tjga.business.domain.assessplan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.TestData;
import kd.tdc.tjga.business.application.service.AssessPlanApplicationService;
import kd.tdc.tjga.business.domain.assessplan.service.IAssessPlanDomainService;
import standin.Store;
import standin.Values;

class AssessPlanDomainServiceTest {
    private final IAssessPlanDomainService plans = IAssessPlanDomainService.getInstance();

    @BeforeEach
    void setUp() {
        Store.reset();
        RequestContext.get().setCurrUserId(1L);
        TestData.load("assessplan.json");
    }

    /**
     * Loads plans by id with an empty field list; the ids are passed as a list for the in
     * operator.
     */
    private DynamicObject[] load(Long... ids) {
        return plans.queryAssessPlanByQfilter("", new QFilter[]{new QFilter("id", "in", Arrays.asList(ids))});
    }

    @Test
    void terminationEndsTheApplicationsAndRecountsThePlan() {
        // For plan 16, bills 107 and 108 are terminated with the reason, while bill 109 at status
        // 30 keeps its status.
        plans.terminateAssessPlan(load(16L), "计划取消");

        for (long id : new long[]{107L, 108L}) {
            DynamicObject bill = Store.load("tjga_rankapplybasebill", id);
            assertEquals("40/计划取消", bill.getString("assessstatus") + "/" + bill.getString("terreason"));
        }
        assertEquals("30", Store.load("tjga_rankapplybasebill", 109L).getString("assessstatus"));
        assertEquals("abandoned", Store.load("wf_processinstance", 1001L).getString("state"));
        DynamicObject plan = new AssessPlanApplicationService().queryAssessPlanById("", 16L);
        // After the recount the plan has status 3, modifier 1, one applicant and one pass, so
        // passrate = 1/1 × 100 = 100.0.
        assertEquals("3/1/1/1/100.0", plan.getString("planstatus") + "/" + plan.getLong("modifier.id") + "/"
                + plan.getInt("applynum") + "/" + plan.getInt("passnum") + "/" + plan.getBigDecimal("passrate"));
        assertTrue(plan.getDate("modifytime") != null);
    }

    @Test
    void endCompletesThePlansWithTheEffectDate() {
        // A valid date string gives status 2 and an effecttime parsed from that date.
        plans.endAssessPlan(load(11L, 12L), "2026-07-01");
        DynamicObject plan = ServiceFactory.getService(AssessPlanApplicationService.class).queryAssessPlanById("planstatus", 12L);
        assertEquals("2", plan.getString("planstatus"));
        assertEquals(Values.parseDate("2026-07-01"), plan.getDate("effecttime"));

        DynamicObject[] other = load(16L);
        // An empty date leaves the objects unchanged. An unparsable date throws KDBizException and
        // saves nothing, as the reloaded plan 16 shows.
        plans.endAssessPlan(other, "");
        assertEquals("1", other[0].getString("planstatus"), "an empty date leaves the plans");
        assertThrows(KDBizException.class, () -> plans.endAssessPlan(other, "July"));
        assertEquals("1", plans.queryAssessPlanById("", 16L).getString("planstatus"));
        assertNull(plans.queryAssessPlanById("", 16L).get("effecttime"));
    }

    @Test
    void plansInProcessAreAssessingOrTakeEffectAfterTheDate() {
        DynamicObject[] completed = load(13L);
        // Plan 13 is given the effect date 2026-03-01 and saved, so the date query can pick it up.
        completed[0].set("effecttime", Values.parseDate("2026-03-01"));
        plans.saveAssessPlanDys(completed);
        // On 2026-02-01 plan 13 counts because its effect date is later; on 2026-03-01 it drops
        // out. The effect date must therefore be strictly after the given date.
        List<Long> ids = plans.queryAssessPlanIdsInProcess(Values.parseDate("2026-02-01"));
        assertEquals(Arrays.asList(11L, 12L, 13L, 16L), ids.stream().sorted().collect(Collectors.toList()));
        assertEquals(Arrays.asList(11L, 12L, 16L),
                plans.queryAssessPlanIdsInProcess(Values.parseDate("2026-03-01")).stream().sorted().collect(Collectors.toList()));
    }
}
