/*
 * Checks batch termination of applications 101, 102 and 103 and its effect on every downstream
 * record: workflow instances, approvals, reviews, schedules, tasks, messages and decider records.
 * Setup loads apply.json and makes user 1 current, and that user is recorded as the terminator.
 * One test shows a suspended workflow instance aborts the whole batch with nothing saved, and
 * another checks the per-application query helpers.
 */
package kd.tdc.tjga.business.application.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.TestData;
import standin.Store;

class BatchTerminationTest {
    /**
     * The three ids cover a completed application and a waiting one, whose workflow handling
     * differs.
     */
    private static final List<Long> APPLIES = Arrays.asList(101L, 102L, 103L);

    @BeforeEach
    void setUp() {
        Store.reset();
        TestData.load("apply.json");
        RequestContext.get().setCurrUserId(1L);
    }

    private static String field(String entity, long id, String field) {
        return Store.load(entity, id).getString(field);
    }

    /**
     * Finds the record linked to an application through applybillid, or null when there is none,
     * which the failure test relies on.
     */
    private static DynamicObject record(long applyId) {
        List<DynamicObject> found = Store.query("hrti_tjgarecord", new QFilter[]{new QFilter("applybillid", "=", applyId)}, null, -1);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    void terminatesApplicationsAndTheirDownstreamRecords() {
        // One call ends all three applications. Each assertion below checks the state that a
        // downstream entity is moved to.
        IJobRankApplyApplicationService.getInstance().batchTermination(APPLIES, "计划取消");

        assertEquals("abandoned", field("wf_processinstance", 1001L, "state"));
        assertEquals("abandoned", field("wf_processinstance", 1002L, "state"));
        assertEquals("abandoned", field("wf_processinstance", 1003L, "state"), "approval flow of a completed application");
        assertEquals("running", field("wf_processinstance", 1004L, "state"), "a waiting application skips the workflow part");
        assertEquals("F", field("tjga_resultapproval", 401L, "billstatus"));
        assertEquals("C", field("tjga_resultapproval", 402L, "billstatus"), "kept when the application's status is 30");
        assertEquals("30", field("tjga_initapproval", 301L, "approvalstatus"));
        assertEquals("20", field("tjga_initapproval", 302L, "approvalstatus"));
        assertEquals("30", field("tjga_datareview", 501L, "recheckstatus"));
        assertEquals("30", field("tjga_examschedule", 601L, "examinestatus"));
        assertEquals("30", field("tjga_examineassess", 701L, "examinestatus"));
        // The open task of a terminated application is completed, not deleted.
        assertEquals("completed", field("wf_task", 901L, "status"));
        assertEquals("20", field("tjga_msgmaintain", 801L, "status"));
        assertEquals("30", field("tjga_deciderassess", 951L, "examinestatus"));
        assertEquals("20", field("tjga_deciderassess", 952L, "examinestatus"));
        for (long id : APPLIES) {
            DynamicObject bill = Store.load("tjga_rankapplybasebill", id);
            // Each terminated bill gets status "40" and result "3", loses its node, and records
            // the reason, time and terminator. Its linked record gets appealresult "3".
            assertEquals("40", bill.getString("assessstatus"));
            assertEquals("3", bill.getString("assessresult"));
            assertEquals("计划取消", bill.getString("terreason"));
            assertNotNull(bill.getDate("terminatetime"));
            assertEquals(1L, bill.getLong("terminaterid"));
            assertNull(bill.get("assessnode"));
            assertEquals("3", record(id).getString("appealresult"));
        }
        DynamicObject bill = Store.load("tjga_rankapplybasebill", 101L);
        // Rows are handled one by one: row 0 becomes "30", while row 1 stays "10".
        assertEquals("30", bill.getDynamicObjectCollection("reviewevaluateentry").get(0).getString("examstatus"));
        assertEquals("10", bill.getDynamicObjectCollection("reviewevaluateentry").get(1).getString("examstatus"));
    }

    @Test
    void workflowFailureAbortsTheBatchAndSavesNothing() {
        DynamicObject instance = Store.load("wf_processinstance", 1002L);
        // A suspended instance cannot be abandoned, which makes the whole batch fail.
        instance.set("state", "suspended");
        Store.save(instance);

        // The static batchTermination is called directly. The message names the failing instance,
        // 1002.
        KDBizException e = assertThrows(KDBizException.class, () -> JobAssessApplicationService.batchTermination(APPLIES, "x"));
        assertEquals("终止失败，流程实例1002已挂起，不能废弃。", e.getMessage());
        // Even application 101, ahead of the failing one, keeps status "20", and the approval,
        // review, task and record are unchanged, so a failure leaves no partial writes.
        assertEquals("20", field("tjga_rankapplybasebill", 101L, "assessstatus"));
        assertEquals("B", field("tjga_resultapproval", 401L, "billstatus"));
        assertEquals("10", field("tjga_datareview", 501L, "recheckstatus"));
        assertEquals("open", field("wf_task", 901L, "status"));
        assertNull(record(101L));
    }

    @Test
    void downstreamRecordsByApplication() {
        List<Long> ids = Arrays.asList(101L, 102L);
        // The result is keyed by application id, and the field list decides what is loaded; here
        // approval.id is read from the approval reference.
        assertEquals(401L, IInitApprovalApplicationService.getInstance().queryByAssessApplyIds(ids, "assessapply.id,approval")
                .get(101L).getLong("approval.id"));
        // An empty field list still returns a record for both applications.
        assertEquals(2, IInitApprovalApplicationService.getInstance().queryByAssessApplyIds(ids, "").size());
        assertEquals(501L, IDataReviewApplicationService.getInstance().queryByAssessApplyIds(ids, "id").get(101L).getLong("id"));
        assertEquals(951L, IDeciderAssessApplicationService.getInstance().queryByAssessApplyIds(ids, "id").get(101L).getLong("id"));
        // An application with no decider record is left out, giving an empty map rather than a
        // null entry.
        assertTrue(IDeciderAssessApplicationService.getInstance().queryByAssessApplyIds(Arrays.asList(103L), "id").isEmpty());
    }
}
