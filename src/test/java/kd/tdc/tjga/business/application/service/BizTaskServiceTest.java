/*
 * Checks the examiner-task lifecycle in wf_task through the static BizTaskService methods: create,
 * transfer, complete and cancel. Success returns a task id or true, and failure returns 0 or false
 * instead of throwing.
 */
package kd.tdc.tjga.business.application.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.TestData;
import standin.Store;

class BizTaskServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        TestData.load("exam-review.json");
    }

    @Test
    void createsTransfersCompletesAndCancelsExaminerTasks() {
        // userids holds the participant as text. The last argument is the bill number, and the
        // text "null" makes it fall back to record id 301.
        long taskId = BizTaskService.createExaminerTask(301L, 801L, "张三", "null");
        DynamicObject task = Store.load("wf_task", taskId);
        assertEquals("801", task.getString("userids"));
        assertEquals("301", task.getString("billno"), "the text null falls back to the record id");
        assertEquals("301", task.getString("businesskey"));
        assertTrue(task.getString("subject").contains("张三"));

        // A transfer names the current holder, 801, and the new one, 899. Completing then has to
        // use 899, the new holder.
        assertTrue(BizTaskService.transferExaminerTask(taskId, 801L, 899L));
        assertEquals("899", Store.load("wf_task", taskId).getString("userids"));
        assertTrue(BizTaskService.completeExaminerTask(taskId, 899L));
        assertEquals("completed", Store.load("wf_task", taskId).getString("status"));
        // Cancelling deletes the task, so loading 702 afterwards gives null.
        assertTrue(BizTaskService.cancelExaminerTask(702L, 1L));
        assertNull(Store.load("wf_task", 702L));
    }

    @Test
    void answersZeroOrFalseWhenTheCentreFails() {
        // Participant 0 gives id 0, and unknown task 999 gives false for transfer, complete and
        // cancel.
        assertEquals(0L, BizTaskService.createExaminerTask(301L, 0L, "张三", "A-41"), "no participant user");
        assertFalse(BizTaskService.transferExaminerTask(999L, 1L, 2L));
        assertFalse(BizTaskService.completeExaminerTask(999L, 1L));
        assertFalse(BizTaskService.cancelExaminerTask(999L, 1L));
    }
}
