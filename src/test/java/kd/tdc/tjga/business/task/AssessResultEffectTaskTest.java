/*
 * Runs AssessResultEffectTask once over assess-result.json and checks its effects: the sync status
 * of each record, the new job relation of employee 1 and the counts of plan 701.
 */
package kd.tdc.tjga.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.TestData;
import standin.Store;

class AssessResultEffectTaskTest {

    @Test
    void passedResultsTakeEffectAndPlansAreRecounted() {
        Store.reset();
        TestData.load("assess-result.json");
        new AssessResultEffectTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals("1", Store.load("hrti_tjgarecord", 851L).getString("syncstatus"));
        assertEquals("0", Store.load("hrti_tjgarecord", 853L).getString("syncstatus"));
        QFilter[] current = {new QFilter("employee", "=", 1L), new QFilter("startdate", "=", "2026-02-01")};
        assertEquals(602L, Store.query("hrpi_empjobrel", current, null, -1).get(0).getLong("jobgrade.id"));
        DynamicObject plan = Store.load("tjga_assessplan", 701L);
        assertEquals(4, plan.getInt("applynum"));
        assertEquals(3, plan.getInt("passnum"));
        // passrate is passnum over applynum as a percentage: 3 / 4 = 75.0.
        assertEquals(75.0, plan.getBigDecimal("passrate").doubleValue());
    }
}
