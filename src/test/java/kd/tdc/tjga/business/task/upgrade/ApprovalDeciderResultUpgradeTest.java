/*
 * Runs ApprovalDeciderResultUpgrade and checks that it fills blank deciderresult values on
 * tjga_resultapproval entries from decider records. It also checks that the task then switches its
 * own sch_task, found by number, to enable 0. The second test loads no fixture, so Store.reset
 * alone provides the enabled task, and the upgrade still disables itself when it has nothing to
 * fill.
 */
package kd.tdc.tjga.business.task.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.TestData;
import standin.Store;

class ApprovalDeciderResultUpgradeTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    private static String taskEnable() {
        // get(0) throws if the task row is absent, so a missing task fails the test.
        return Store.query("sch_task", new QFilter[]{new QFilter("number", "=", "tjga_ApprovalDeciderResult_Upgrade_SKDP_S")}, null, 1)
                .get(0).getString("enable");
    }

    @Test
    void fillsBlankResultsFromDeciderRecordsAndDisablesItself() {
        TestData.load("approval-decider.json");
        new ApprovalDeciderResultUpgrade().execute(RequestContext.get(), new HashMap<>());

        DynamicObjectCollection rows = Store.load("tjga_resultapproval", 401L).getDynamicObjectCollection("approvalentry");
        // The first row takes the decider record's result, 1.
        assertEquals("1", rows.get(0).getString("deciderresult"));
        assertEquals(" ", rows.get(1).getString("deciderresult"), "a blank decider result is not copied");
        assertNull(rows.get(2).getString("deciderresult"), "no decider record: stays blank");
        DynamicObject other = Store.load("tjga_resultapproval", 402L);
        // Record 402 is filled in the same run, so the upgrade covers every approval record it
        // finds, not only the first.
        assertEquals("2", other.getDynamicObjectCollection("approvalentry").get(0).getString("deciderresult"));
        assertEquals("0", taskEnable());
    }

    @Test
    void disablesItselfWhenNothingIsBlank() {
        assertEquals("1", taskEnable());
        new ApprovalDeciderResultUpgrade().execute(RequestContext.get(), new HashMap<>());
        assertEquals("0", taskEnable());
    }
}
