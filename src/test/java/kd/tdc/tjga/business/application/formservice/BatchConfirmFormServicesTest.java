/*
 * Drives ten batch-confirm services, fetched by name from ServiceFactory, through
 * handleValidateResult and then doOperationClosedCallBack. Each test selects primary keys on a
 * fresh ListView and fakes the validation result as pk/message pairs. It then checks the single
 * dialog shown: its form id, callback id, fit and non-fit counts, and the Excel head and rows.
 * Closing the dialog invokes the operation again. The test reads that operation back from the
 * newest bos_operation row and compares the variables the service passed on. With no failure, some
 * services show a whole-batch reason dialog, while others return false and show nothing.
 */
package kd.tdc.tjga.business.application.formservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.tdc.tdcs.bussiness.application.formservice.batchconfirm.BatchConfirmBaseFormService;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.TestData;
import standin.Store;

/** The ten batch-confirm dialogs, each through the base flow handleValidateResult and the close callback. */
class BatchConfirmFormServicesTest {
    /**
     * Several messages on one row are joined with the platform line separator, so the expected
     * texts use it too.
     */
    private static final String NL = System.lineSeparator();
    /**
     * Head keys of the bill confirm sheets, in column order.
     */
    private static final List<String> BILL_HEAD = Arrays.asList("isoperatersuccess", "cannotoperatereason", "billno", "name", "number");
    /**
     * Head keys of the assessment-plan sheets.
     */
    private static final List<String> PLAN_HEAD = Arrays.asList("number", "name", "isTerminate", "failReason");
    /**
     * Both are rebuilt by select before every call, so each flow starts with an empty list of
     * shown forms.
     */
    private ListView view;
    private AbstractFormPlugin plugin;

    @BeforeEach
    void setUp() {
        Store.reset();
        TestData.load("batch-confirm.json");
    }

    private FormOperate select(String entity, String opKey, long... pks) {
        view = new ListView();
        view.setBillFormId(entity);
        // Every pk becomes a selected row, and the FormOperate is given that same row list.
        Arrays.stream(pks).forEach(pk -> view.getSelectedRows().add(new ListSelectedRow(pk)));
        plugin = new AbstractFormPlugin();
        plugin.setView(view);
        return new FormOperate(entity, opKey, view.getSelectedRows());
    }

    private static OperationResult failing(Object... pkMessages) {
        OperationResult result = new OperationResult();
        // Arguments come as pk then message. For example, failing(12L, "甲", 12L, "乙") gives two
        // errors on row 12, which the sheet merges into one reason.
        for (int i = 0; i < pkMessages.length; i += 2) {
            result.addErrorInfo(new OperateErrorInfo(pkMessages[i], (String) pkMessages[i + 1]));
        }
        return result;
    }

    private static BatchConfirmBaseFormService service(String name) {
        // Services are looked up by their simple class name and used through the shared base type.
        return (BatchConfirmBaseFormService) ServiceFactory.getService(name);
    }

    /** Runs the flow and returns the one form it showed. */
    private FormShowParameter show(String name, OperationResult result, FormOperate operate) {
        // True means the service handled the result itself. Exactly one form must have been shown.
        assertTrue(service(name).handleValidateResult(result, operate, plugin));
        assertEquals(1, view.getShownForms().size());
        return view.getShownForms().get(0);
    }

    private static void assertPage(FormShowParameter page, String formId, String callBack, String fit, String noFit) {
        assertEquals(formId, page.getFormId());
        assertEquals(callBack, page.getCloseCallBack().getActionId());
        assertEquals("_submaintab_", page.getOpenStyle().getTargetKey());
        // The total label is the sum of both counts, e.g. 1 fit and 1 not fit give 共选中数据：2.
        assertEquals("共选中数据：" + (Integer.parseInt(fit) + Integer.parseInt(noFit)), page.getCustomParam("lbl_allnum"));
        assertEquals(fit, page.getCustomParam("lbl_fitnum"));
        assertEquals(noFit, page.getCustomParam("lbl_nofitnum"));
    }

    /** The Excel head keys and each row's values in head order. */
    @SuppressWarnings("unchecked")
    private static void assertSheet(FormShowParameter page, List<String> head, List<?>... rows) {
        // Each row map is read in head-key order, so a missing key becomes null and column order
        // is compared along with the values.
        List<String> keys = ((List<HRExportHeadObject>) page.getCustomParam("headdatalist")).stream()
                .map(HRExportHeadObject::getKey).collect(Collectors.toList());
        assertEquals(head, keys);
        List<Map<String, Object>> data = (List<Map<String, Object>>) page.getCustomParam("exportdatalist");
        assertEquals(Arrays.asList(rows), data.stream().map(row -> keys.stream().map(row::get).collect(Collectors.toList()))
                .collect(Collectors.toList()));
    }

    /** Closes the dialog with the data and returns the variables of the operation invoked again. */
    private Map<String, String> close(String name, Map<String, Object> returnData, String opKey) {
        // The newest bos_operation row is the operation the callback invoked. Its variables JSON
        // is parsed back into a map for comparison.
        service(name).doOperationClosedCallBack(returnData, opKey, plugin);
        List<DynamicObject> ops = Store.query("bos_operation", null, null, -1);
        assertEquals(opKey, ops.get(ops.size() - 1).getString("opkey"));
        return JSON.parseObject(ops.get(ops.size() - 1).getString("variables"), Map.class);
    }

    @Test
    void adjustResolutionResult() {
        // With no failure the service shows the whole-batch reason dialog with the selection size,
        // not the per-row page.
        FormShowParameter all = show("AdjustResolutionResultFormService", failing(), select("tjga_initapproval", "adjust", 11, 12));
        assertEquals("tjga_allreasonsigconf", all.getFormId());
        assertEquals(2, all.getCustomParam("listSelectedSize"));
        // Two messages on row 12 make one failing row: counts 1 and 1, with both messages joined
        // by NL as its reason.
        FormShowParameter page = show("AdjustResolutionResultFormService", failing(12L, "甲", 12L, "乙"),
                select("tjga_initapproval", "adjust", 11, 12));
        assertPage(page, "tjga_sigreasonconfirm", "adjust_resolution_result", "1", "1");
        assertEquals("综合评价", page.getCustomParam("details"));
        assertSheet(page, BILL_HEAD, Arrays.asList("是", null, "IA-1", "张三", "E001"), Arrays.asList("否", "甲" + NL + "乙", "IA-2", "李四", "E002"));
        // Reason and details from the dialog become the new operation's variables unchanged.
        assertEquals(ImmutableMap.of("reason", "r", "details", "d"), close("AdjustResolutionResultFormService",
                ImmutableMap.of("reason", "r", "details", "d"), "adjust"));
    }

    @Test
    void dataReviewQuick() {
        // A single fitting row also gets the whole-batch dialog.
        assertEquals("tjga_allreasonsigconf", show("DataReviewQuickFormService", failing(), select("tjga_datareview", "quick", 21)).getFormId());
        FormShowParameter page = show("DataReviewQuickFormService", failing(21L, "已复核"), select("tjga_datareview", "quick", 21, 22));
        assertPage(page, "tjga_sigreasonconfirm", "quickreview", "1", "1");
        assertEquals("复核意见", page.getCustomParam("details"));
        assertSheet(page, BILL_HEAD, Arrays.asList("否", "已复核", "DR-1", "张三", "E001"), Arrays.asList("是", null, "DR-2", "李四", "E002"));
        // Only reason and details are passed on; the extra key "other" is dropped.
        assertEquals(ImmutableMap.of("reason", "同意", "details", "d"), close("DataReviewQuickFormService",
                ImmutableMap.of("reason", "同意", "details", "d", "other", "x"), "quick"));
    }

    @Test
    void initApprovalShowsTheBaseConfirmPageOnlyWhenSomeFail() {
        // With nothing failing this service returns false and shows no form.
        assertFalse(service("InitApprovalFormService").handleValidateResult(failing(), select("tjga_initapproval", "submit", 11), plugin));
        assertTrue(view.getShownForms().isEmpty());
        FormShowParameter page = show("InitApprovalFormService", failing(11L, "不可提交"), select("tjga_initapproval", "submit", 11, 12));
        // This service uses the shared tdcs_batchconfirm page with its own callback id.
        assertPage(page, "tdcs_batchconfirm", "initapproval", "1", "1");
        assertSheet(page, BILL_HEAD, Arrays.asList("否", "不可提交", "IA-1", "张三", "E001"), Arrays.asList("是", null, "IA-2", "李四", "E002"));
        assertEquals(ImmutableMap.of("reason", "x"), close("InitApprovalFormService", ImmutableMap.of("reason", "x"), "submit"));
        // all failed: the base's default shows the reasons as one error notification
        assertTrue(service("InitApprovalFormService").handleValidateResult(failing(11L, "甲", 12L, "乙"),
                select("tjga_initapproval", "submit", 11, 12), plugin));
        assertEquals(Arrays.asList("甲" + NL + "乙"), view.getNotifications());
    }

    @Test
    void modifiation() {
        // Its whole-batch dialog is the second variant, tjga_allreasonsigconf2.
        assertEquals("tjga_allreasonsigconf2", show("ModifiationFormService", failing(), select("tjga_cerapply", "modify", 31, 32)).getFormId());
        FormShowParameter page = show("ModifiationFormService", failing(32L, "无结果"), select("tjga_cerapply", "modify", 31, 32));
        assertPage(page, "tjga_sigreasonconfirm3", "batchModification", "1", "1");
        assertEquals("注：调整后不可撤销，请谨慎操作。", page.getCustomParam("lbl_final"));
        assertSheet(page, BILL_HEAD, Arrays.asList("是", null, "CA-1", "张三", "E001"), Arrays.asList("否", "无结果", "CA-2", "李四", "E002"));
        // Only reason is passed on; details is dropped for this operation.
        assertEquals(ImmutableMap.of("reason", "r"), close("ModifiationFormService", ImmutableMap.of("reason", "r", "details", "d"), "modify"));
    }

    @Test
    void nodifiationCountsTheNotifiedAndTellsResendsAndMissingResults() {
        // Nothing failed, so both rows fit: 2 and 0.
        FormShowParameter page = show("NodifiationFormService", failing(), select("tjga_cerapply", "notify", 31, 32));
        assertPage(page, "tjga_sigreasonconfirmntf", "batchNotification", "2", "0");
        // lbl_final is a count in text form. It is 1 for rows 31 and 32 and 0 for row 32 alone, so
        // row 31 is the one counted.
        assertEquals("1", page.getCustomParam("lbl_final"));
        assertNull(page.getCustomParam("hiddenFlexPanelApTip"));
        // This sheet puts the bill columns first and adds resendtip. Row 32 is allowed yet carries
        // a note that it has no result.
        assertSheet(page, Arrays.asList("billno", "name", "number", "isoperatersuccess", "cannotoperatereason", "resendtip"),
                Arrays.asList("CA-1", "张三", "E001", "是", null, "已发送过结果通知"),
                Arrays.asList("CA-2", "李四", "E002", "是", "仅可向已有申报结果的员工发送通知。", null));
        // Selecting 32 before 31, with 31 failing, still gives 1 fit and 1 not fit.
        page = show("NodifiationFormService", failing(31L, "x"), select("tjga_cerapply", "notify", 32, 31));
        assertPage(page, "tjga_sigreasonconfirmntf", "batchNotification", "1", "1");
        // With only row 32 the count is 0 and the tip panel is hidden.
        page = show("NodifiationFormService", failing(), select("tjga_cerapply", "notify", 32));
        assertEquals("0", page.getCustomParam("lbl_final"));
        assertEquals(Boolean.TRUE, page.getCustomParam("hiddenFlexPanelApTip"));
        assertEquals(ImmutableMap.of("reason", "r"), close("NodifiationFormService", ImmutableMap.of("reason", "r"), "notify"));
    }

    @Test
    void terminateFlow() {
        // A whole-batch terminate opens the reason-with-explanation dialog.
        FormShowParameter all = show("TerminateFlowFormService", failing(), select("tjga_cerapply", "terminate", 31));
        assertEquals("tjga_allreasonwithexp", all.getFormId());
        assertEquals("终止原因", all.getCustomParam("details"));
        FormShowParameter page = show("TerminateFlowFormService", failing(31L, "已终止"), select("tjga_cerapply", "terminate", 31, 32));
        assertPage(page, "tjga_sigreasonconfirm2", "batchTermination", "1", "1");
        assertEquals("终止评定流程后，将无法撤销，确认继续？", page.getCustomParam("lbl_final"));
        assertSheet(page, BILL_HEAD, Arrays.asList("否", "已终止", "CA-1", "张三", "E001"), Arrays.asList("是", null, "CA-2", "李四", "E002"));
        // Only details is passed on.
        assertEquals(ImmutableMap.of("details", "d"), close("TerminateFlowFormService", ImmutableMap.of("details", "d"), "terminate"));
    }

    @Test
    void assessPlanBatchConfirmAllowsOnlyPlansInProgress() {
        // With no failure, stopping a plan opens the reason-with-explanation dialog.
        assertEquals("tjga_allreasonwithexp", show("AssessPlanBatchConfirmFormService", failing(), select("tjga_assessplan", "stop", 52)).getFormId());
        FormShowParameter page = show("AssessPlanBatchConfirmFormService", failing(51L, "x"), select("tjga_assessplan", "stop", 51, 52));
        assertPage(page, "tdcs_sigreasonconfirm", "confirm_terminate", "1", "1");
        assertEquals("终止原因", page.getCustomParam("details"));
        // The reason comes from the plan's status, not from the message "x". Allowed rows carry an
        // empty string, not null.
        assertSheet(page, PLAN_HEAD, Arrays.asList("P-1", "计划一", "否", "仅可终止计划状态为“进行中”的数据。"), Arrays.asList("P-2", "计划二", "是", ""));
        // The dialog's details are passed on under the key terminateReason.
        assertEquals(ImmutableMap.of("terminateReason", "不再评定"), close("AssessPlanBatchConfirmFormService",
                ImmutableMap.of("details", "不再评定"), "stop"));
    }

    @Test
    void assessPlanBatchDeleteAllowsOnlyDrafts() {
        // Deleting with no failure returns false and shows no dialog.
        assertFalse(service("AssessPlanBatchDeleteConfirmFormService").handleValidateResult(failing(), select("tjga_assessplan", "delete", 51), plugin));
        FormShowParameter page = show("AssessPlanBatchDeleteConfirmFormService", failing(52L, "x"), select("tjga_assessplan", "delete", 51, 52));
        assertPage(page, "tdcs_batchconfirm", "confirm_delete", "1", "1");
        assertEquals("删除选中的数据后将无法恢复，确定要继续吗？", page.getCustomParam("lbl_final"));
        assertSheet(page, PLAN_HEAD, Arrays.asList("P-1", "计划一", "是", ""), Arrays.asList("P-2", "计划二", "否", "仅可删除计划状态为“暂存”的数据。"));
        // The boolean iscofirm arrives as the string "true" in the variables.
        assertEquals(ImmutableMap.of("iscofirm", "true"), close("AssessPlanBatchDeleteConfirmFormService", ImmutableMap.of("iscofirm", true), "delete"));
    }

    @Test
    void assessPlanBatchEndInvokesTheOperationAgainWhenConfirmed() {
        FormOperate operate = select("tjga_assessplan", "endplan", 51, 52);
        // Variables of the original operation: source is carried into the new one, ishasright is
        // not.
        operate.getOption().setVariableValue("ishasright", "true");
        operate.getOption().setVariableValue("source", "list");
        assertEquals("tjga_endassessplan", show("AssessPlanBatchEndConfirmFormService", failing(51L, "x"), operate).getFormId());
        Map<String, Object> returnData = new HashMap<>();
        returnData.put("iscofirm", true);
        // The effect time is passed as a yyyy-MM-dd date, with 1780000000000 ms giving 2026-05-28.
        // isopcancel 0 is added.
        returnData.put("effecttime", new Date(1780000000000L));
        assertEquals(ImmutableMap.of("effecttime", "2026-05-28", "source", "list", "isopcancel", "0"),
                close("AssessPlanBatchEndConfirmFormService", returnData, "endplan"));
        // Without confirmation the callback runs nothing, so only the earlier operation row
        // exists.
        returnData.put("iscofirm", false);
        service("AssessPlanBatchEndConfirmFormService").doOperationClosedCallBack(returnData, "endplan", plugin);
        assertEquals(1, Store.query("bos_operation", null, null, -1).size(), "not confirmed: nothing runs");
    }

    @Test
    void examScheduleAllowsOnlyNotArrangedOrNotStarted() {
        // An all-allowed selection returns false and shows nothing.
        assertFalse(service("ExamScheduleBatchConfirmFormService").handleValidateResult(failing(), select("tjga_examschedule", "arrange", 41), plugin));
        // When every row fails, the fixed status message is shown as a notification instead of a
        // page.
        assertTrue(service("ExamScheduleBatchConfirmFormService").handleValidateResult(failing(42L, "x"), select("tjga_examschedule", "arrange", 42), plugin));
        assertEquals(Arrays.asList("仅可操作评审流程状态为“待安排/待启动”的数据。"), view.getNotifications());
        // Pk 99 is not in the data, so its row reads 数据已被删除 with empty bill fields and counts as
        // not fitting, giving 1 and 2.
        FormShowParameter page = show("ExamScheduleBatchConfirmFormService", failing(42L, "x", 99L, "y"), select("tjga_examschedule", "arrange", 41, 42, 99));
        assertPage(page, "tdcs_batchconfirm", "confirm", "1", "2");
        // This sheet has its own head keys and uses an empty string as the reason for allowed
        // rows.
        assertSheet(page, Arrays.asList("isActionAllowed", "failReason", "billNo", "name", "number"),
                Arrays.asList("是", "", "CA-1", "张三", "E001"),
                Arrays.asList("否", "仅可操作评审流程状态为“待安排/待启动”的数据。", "CA-2", "李四", "E002"),
                Arrays.asList("否", "数据已被删除", null, null, null));
        // The returned data is not passed on; the new operation gets only isopcancel 1.
        assertEquals(ImmutableMap.of("isopcancel", "1"), close("ExamScheduleBatchConfirmFormService", ImmutableMap.of("ok", true), "arrange"));
    }
}
