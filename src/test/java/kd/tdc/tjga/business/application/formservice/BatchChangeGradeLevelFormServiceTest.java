/*
 * Exercises BatchChangeGradeLevelFormService on the batch-change-form data, as user 8, with bill
 * 902 (BJ-2) bound to a FormView through a plugin. The tests cover conflict checks against other
 * batch bills and assessment applications, the entry-row validations, the terminate dialog and
 * termination, the job's grade and level ranges, and HR unit permissions. Bills are always re-read
 * from the Store, so each check sees what the service actually saved.
 */
package kd.tdc.tjga.business.application.formservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.tdc.tjga.business.TestData;
import standin.Store;

class BatchChangeGradeLevelFormServiceTest {
    /**
     * A fresh service, view and plugin for each test. The shown-forms list therefore starts empty.
     */
    private final BatchChangeGradeLevelFormService service = new BatchChangeGradeLevelFormService();
    private final FormView view = new FormView();
    private final AbstractFormPlugin plugin = new AbstractFormPlugin();

    @BeforeEach
    void setUp() {
        Store.reset();
        TestData.load("batch-change-form.json");
        // User 8 has HR units 31 and 32 and becomes the terminater in termination tests. User 9 is
        // switched to later as a super user.
        RequestContext.get().setCurrUserId(8L);
        // The view's bill is BJ-2, so a conflict only with this bill is not reported by
        // showProcessingEmp.
        view.setDataEntity(bill(902));
        plugin.setView(view);
    }

    private static DynamicObject bill(long id) {
        return Store.load("tjga_batchjob", id);
    }

    private static String status(long id) {
        return bill(id).getString("billstatus");
    }

    @Test
    void showProcessingEmpReportsConflictsOfOtherBillsAndApplications() {
        // Six employees go in. The three with conflicts come back as failed, and the other three
        // count as added.
        Collection<Long> failed = service.showProcessingEmp(plugin, Arrays.asList(71L, 72L, 73L, 74L, 75L, 76L));
        // 71 waits in an assessing plan, 72 is pending on BJ-1 (its application's plan is terminated),
        // 73 completed with a failed sync; 74 is pending only on the current bill, 75 synced, 76 not in effect
        assertEquals(new HashSet<>(Arrays.asList(71L, 72L, 73L)), new HashSet<>(failed));
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("bos_operationresult", shown.getFormId());
        // The title counts all inputs, then 6 - 3 = 3 added and 3 failed.
        assertEquals("共6条数据，添加成功3条，失败3条。", shown.getCustomParam("title"));
        List<String> msgs = new ArrayList<>((Collection<String>) shown.getCustomParam("errorMsg"));
        // The messages are sorted because the order of the failures is not part of the contract.
        Collections.sort(msgs);
        assertEquals(Arrays.asList("张一 E001：员工已处于职级评议流程中，单据编码为AP-1，请重新选择。",
                "李三 E003：员工已处于职级评议流程中，单据编码为AP-3，请重新选择。",
                "王二 E002：员工已处于批量职级职等调整流程中，单据编码为BJ-1，请重新选择。"), msgs);

        // With no conflict the result is empty and no result dialog opens, so the shown list still
        // holds only the first one.
        assertTrue(service.showProcessingEmp(plugin, Arrays.asList(74L, 75L)).isEmpty());
        assertEquals(1, view.getShownForms().size(), "nothing shown without a conflict");
        // batchChangeJob still maps employee 74 to BJ-2, the bill showProcessingEmp skipped as the
        // current one.
        assertEquals(Collections.singletonMap(74L, "BJ-2"), service.batchChangeJob(Collections.singletonList(74L), ""));
    }

    @Test
    void isInProcessingGivesTheFirstRowsMessage() {
        // Only the first conflicting row's message comes back, here employee 71's AP-1. Bill 903
        // has no such row and yields an empty string.
        assertEquals("张一 E001：员工已处于职级评议流程中，单据编码为AP-1，请重新选择。",
                service.isInProcessing(bill(902).getDynamicObjectCollection("changeentry"), "BJ-2"));
        assertEquals("", service.isInProcessing(bill(903).getDynamicObjectCollection("changeentry"), "BJ-3"));
    }

    @Test
    void entryChecksListNameAndNumber() {
        DynamicObjectCollection rows = bill(902).getDynamicObjectCollection("changeentry");
        // 2 is not hired, 3 has no hire relation, 4 only a past one
        assertEquals("王二 E002、李三 E003、赵四 E004", service.empDimission(rows));
        Map<Long, Boolean> dimission = service.empDimissionMap(Arrays.asList(1L, 2L, 3L));
        // The map holds only employees found not in service. Employee 1 is absent rather than
        // mapped to false.
        assertEquals(new HashSet<>(Arrays.asList(2L, 3L)), dimission.keySet());
        assertEquals("王二 E002", service.gradeAndLevelBothEmpty(rows));
        assertEquals("张一 E001", service.sameValue(rows));
        // The before/after field pair flags rows that had a value before and none after. For grade
        // only 王二 qualifies, for level nobody does.
        assertEquals("王二 E002", service.afterEmptyBeforeHaveValue(rows, "bjobgrade", "jobgrade"));
        assertEquals("", service.afterEmptyBeforeHaveValue(rows, "bjoblevel", "joblevel"));
        // With no before values nothing can be equal, so bill 903 yields an empty string.
        assertEquals("", service.sameValue(bill(903).getDynamicObjectCollection("changeentry")), "no before values");
        assertEquals("", service.empDimission(bill(905).getDynamicObjectCollection("changeentry")));
    }

    @Test
    void showTerminatePageOpensTheReasonDialog() {
        // The action id becomes the close callback's id, so the plugin's closed handler can tell
        // this dialog apart.
        service.showTerminatePage(plugin, "terminate");
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("tjga_allreasonwithexp", shown.getFormId());
        assertEquals("终止流程", shown.getCaption());
        assertEquals("终止原因", shown.getCustomParam("details"));
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals("terminate", shown.getCloseCallBack().getActionId());
    }

    @Test
    void processingBillsAreInFlowOrAuditedWithAPendingEntry() {
        // Of seven bills, 901, 903, 905 and 906 come back in input order. 902, 904 and 907 are
        // excluded.
        List<DynamicObject> bills = service.getProcessingBills(Arrays.asList(901L, 902L, 903L, 904L, 905L, 906L, 907L));
        assertEquals(Arrays.asList(901L, 903L, 905L, 906L), bills.stream().map(b -> b.getLong("id")).collect(Collectors.toList()));
        // 903 still has an entry waiting for the change, while 904 has none.
        assertTrue(service.isExistsWaitChangeData(903L));
        assertFalse(service.isExistsWaitChangeData(904L));
    }

    @Test
    void terminateBillEndsPendingEntriesAndTheWorkflow() {
        // Both bills go in, but only 901 has a pending entry to end.
        service.terminateBill("调岗取消", Arrays.asList(bill(901), bill(904)));
        DynamicObject terminated = bill(901);
        // Termination sets F on both billstatus and auditstatus, stores the reason, the current
        // user 8 and a time, and moves the pending entry to changestatus 2.
        assertEquals("F", terminated.getString("billstatus"));
        assertEquals("F", terminated.getString("auditstatus"));
        assertEquals("调岗取消", terminated.getString("terreason"));
        assertEquals(8L, terminated.getLong("terminater"));
        assertNotNull(terminated.getDate("terminatetime"));
        assertEquals("2", terminated.getDynamicObjectCollection("changeentry").get(0).getString("changestatus"));
        // The bill's workflow instance 91 is abandoned along with it.
        assertEquals("abandoned", Store.load("wf_processinstance", 91L).getString("state"));
        assertEquals("C", status(904), "no pending entry: left as it was");

        // A null reason is accepted. Bill 903 ends in E rather than F, and its entries end as 1
        // and 2.
        service.terminateBill(null, Collections.singletonList(bill(903)));
        assertEquals("E", status(903));
        assertEquals(Arrays.asList("1", "2"), bill(903).getDynamicObjectCollection("changeentry").stream()
                .map(r -> r.getString("changestatus")).collect(Collectors.toList()));
    }

    @Test
    void anEngineFailureSavesNoBill() {
        DynamicObject suspended = bill(905);
        // Bill 905 (status G) gets an extra blank entry marked pending 0, so it also counts as
        // having something to terminate.
        suspended.getDynamicObjectCollection("changeentry").add(new DynamicObject(
                suspended.getDynamicObjectCollection("changeentry").getDynamicObjectType()));
        suspended.getDynamicObjectCollection("changeentry").get(0).set("changestatus", "0");
        KDBizException e = assertThrows(KDBizException.class,
                () -> service.terminateBill("x", Arrays.asList(bill(901), suspended)));
        // The engine's message is wrapped between a fixed prefix and a pointer to the log.
        assertTrue(e.getMessage().startsWith("职级职等终止失败：") && e.getMessage().endsWith("，详细信息可查看日志。"), e.getMessage());
        // Nothing is saved for any bill: 901 keeps B even though it came first, and 905 keeps G.
        assertEquals("B", status(901));
        assertEquals("G", status(905));
    }

    @Test
    void rangesOfTheJob() {
        DynamicObject job = Store.load("hbjm_jobhr", 501L);
        DynamicObject noRange = Store.load("hbjm_jobhr", 502L);
        // Sequence, family and class names are joined by '/', with '-' for the missing family. A
        // null job yields an empty string.
        assertEquals("技术/-/开发", service.getAfterSeqFailyClass(job));
        assertEquals("", service.getAfterSeqFailyClass(null));
        // Yields the id held in the named scheme field. It is 0 for jobseq, for job 502's missing
        // level scheme, and for a null job.
        assertEquals(65L, service.getJobGradeOrLevelScm(job, "jobgradescm"));
        assertEquals(0L, service.getJobGradeOrLevelScm(job, "jobseq"));
        assertEquals(0L, service.getJobGradeOrLevelScm(noRange, "joblevelscm"));
        assertEquals(0L, service.getJobGradeOrLevelScm(null, "jobgradescm"));
        // Job 501's low and high grades bound the range to 602 and 603. Job 502 has no bounds and
        // gets all four grades of its scheme.
        assertEquals(Arrays.asList(602L, 603L),
                service.getGradeOrLevelRangeIds(job, "lowjobgrade", "highjobgrade", "jobgrade_seq", job.getDynamicObject("jobgradescm")));
        assertEquals(Arrays.asList(601L, 602L, 603L, 604L),
                service.getGradeOrLevelRangeIds(noRange, "lowjobgrade", "highjobgrade", "jobgrade_seq", noRange.getDynamicObject("jobgradescm")));
        assertEquals(Arrays.asList(701L, 702L),
                service.getGradeOrLevelRangeIds(job, "lowjoblevel", "highjoblevel", "joblevel_seq", job.getDynamicObject("joblevelscm")));
    }

    @Test
    void currentUserPermissionHrBu() {
        // User 8 is not a super user and gets its permitted HR unit ids as a set.
        Map<String, Object> allowed = service.currentUserPermissionHrBu();
        assertEquals(false, allowed.get("superUser"));
        assertEquals(new HashSet<>(Arrays.asList(31L, 32L)), allowed.get("PermissionHrBuIds"));
        RequestContext.get().setCurrUserId(9L);
        Map<String, Object> full = service.currentUserPermissionHrBu();
        assertEquals(true, full.get("superUser"));
        // For super user 9 the id collection is empty.
        assertTrue(((Collection<?>) full.get("PermissionHrBuIds")).isEmpty());
    }
}
