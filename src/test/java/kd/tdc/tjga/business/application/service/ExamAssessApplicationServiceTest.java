/*
 * Exercises the assessment service on review data that is reloaded before each test. The paths
 * covered are termination by plan, termination by application with an optional deciding user, and
 * changing the examiner and building header parameters. Termination is checked on three linked
 * records at once: the assessment status, the workflow task reached through a message mapping, and
 * that mapping's own status.
 */
package kd.tdc.tjga.business.application.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.TestData;
import standin.Store;

class ExamAssessApplicationServiceTest {

    private final ExamAssessApplicationService service =
            (ExamAssessApplicationService) ServiceFactory.getService("ExamAssessApplicationService");

    @BeforeEach
    void setUp() {
        Store.reset();
        TestData.load("exam-review.json");
    }

    /**
     * Reloads an assessment so the tests see what the service saved, not an object they hold.
     */
    private static DynamicObject assess(long id) {
        return Store.load("tjga_examineassess", id);
    }

    @Test
    void terminatesWaitingAssessmentsOfPlansAndClosesTheirTasks() {
        // Plan 12 terminates only assessments that are still waiting (311 and 313). The task 701
        // of 311 is completed with operator 811, and its mapping 601 moves from 10 to 20.
        service.terminatedByAssessPlan(Arrays.asList(12L));
        assertEquals("30", assess(311).getString("examinestatus"));
        assertEquals("completed", Store.load("wf_task", 701L).getString("status"));
        assertEquals("811", Store.load("wf_task", 701L).getString("operator"));
        assertEquals("20", Store.load("tjga_msgmaintain", 601L).getString("status"));
        assertEquals("30", assess(313).getString("examinestatus"), "no mapping: terminated, no task to close");
        assertEquals("20", assess(312).getString("examinestatus"), "a reviewed assessment is untouched");
        assertEquals("open", Store.load("wf_task", 702L).getString("status"));
        assertEquals("10", Store.load("tjga_msgmaintain", 602L).getString("status"));
        assertEquals("10", assess(301).getString("examinestatus"), "another plan");
    }

    @Test
    void terminatesByApplyWithAndWithoutHandler() {
        // Without a handler the assessment is terminated, but handletime stays null.
        service.terminatedByApply(Arrays.asList(46L));
        assertEquals("30", assess(313).getString("examinestatus"));
        assertNull(assess(313).get("handletime"));
        assertEquals("10", assess(311).getString("examinestatus"));

        DynamicObject decider = Store.reference("bos_user", 55L);
        // With a deciding user, assessment 311 gets handler 55 and a handletime, and its task is
        // closed. The reviewed assessment 312 gets no handler.
        service.terminatedByApply(Arrays.asList(45L), decider);
        DynamicObject terminated = assess(311);
        assertEquals("30", terminated.getString("examinestatus"));
        assertEquals(55L, terminated.getLong("handler.id"));
        assertNotNull(terminated.getDate("handletime"));
        assertEquals("completed", Store.load("wf_task", 701L).getString("status"));
        assertEquals("20", assess(312).getString("examinestatus"));
        assertNull(assess(312).get("handler"));
    }

    @Test
    void changesExaminerAndShowsStatusInHeader() {
        // The arguments are positional: 103 lands in empresoer, 903 in secuser and 102 in
        // cttresoer. The leading 0L is not checked.
        service.changeExaminer(assess(301), 0L, 103L, 903L, 102L);
        DynamicObject changed = assess(301);
        assertEquals(103L, changed.getLong("empresoer.id"));
        assertEquals(903L, changed.getLong("secuser.id"));
        assertEquals(102L, changed.getLong("cttresoer.id"));

        FormView view = new FormView();
        // The header parameters come from the view's data entity. Reviewed assessment 302 yields
        // the tip 已评议 and the green colour #1BA854.
        view.setDataEntity(assess(302));
        Map<String, Object> params = service.buildCustomParams(view, new HashMap<>());
        assertEquals("已评议", params.get("statustip"));
        assertEquals("#1BA854", params.get("fc"));
    }
}
