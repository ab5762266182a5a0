package kd.tdc.tjga.business.application.formservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.tdc.tjga.business.TestData;
import standin.Store;

class BatchChangeGradeLevelFormServiceTest {
    private final BatchChangeGradeLevelFormService service = new BatchChangeGradeLevelFormService();
    private final AbstractFormPlugin plugin = new AbstractFormPlugin();
    private final FormView view = new FormView();

    @BeforeEach
    void setUp() {
        Store.reset();
        TestData.load("batch-bill.json");
        view.setDataEntity(Store.load("tjga_batchjob", 901L));
        plugin.setView(view);
    }

    private static DynamicObjectCollection rows(long billId) {
        return Store.load("tjga_batchjob", billId).getDynamicObjectCollection("changeentry");
    }

    private static List<Long> ids(Collection<DynamicObject> bills) {
        return bills.stream().map(b -> b.getLong("id")).collect(Collectors.toList());
    }

    @Test
    void conflictsWithOtherBillsAndApplicationsAreShown() {
        Collection<Long> failed = service.showProcessingEmp(plugin, Arrays.asList(71L, 72L, 73L, 74L, 75L));

        assertEquals(new HashSet<>(Arrays.asList(71L, 72L, 73L)), new HashSet<>(failed));
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("bos_operationresult", shown.getFormId());
        assertEquals("共5条数据，添加成功2条，失败3条。", shown.getCustomParam("title"));
        Collection<?> messages = (Collection<?>) shown.getCustomParam("errorMsg");
        assertTrue(messages.contains("张一 E001：员工已处于批量职级职等调整流程中，单据编码为BJ-002，请重新选择。"));
        assertTrue(messages.contains("王二 E002：员工已处于职级评议流程中，单据编码为AP-001，请重新选择。"), "waiting application");
        assertTrue(messages.contains("李三 E003：员工已处于职级评议流程中，单据编码为AP-002，请重新选择。"), "completed, record waiting");

        assertEquals("王二 E002：员工已处于职级评议流程中，单据编码为AP-001，请重新选择。", service.isInProcessing(rows(906L), "BJ-006"));
        assertEquals("", service.isInProcessing(rows(901L), "BJ-001"), "its own bill is left out");
    }

    @Test
    void entryChecksListNameAndNumber() {
        DynamicObjectCollection rows = rows(906L);
        assertEquals("王二 E002、李三 E003", service.empDimission(rows));
        assertEquals(2, service.empDimissionMap(Arrays.asList(1L, 2L, 3L)).size());
        assertEquals("王二 E002", service.gradeAndLevelBothEmpty(rows));
        assertEquals("张一 E001", service.sameValue(rows));
        assertEquals("李三 E003", service.afterEmptyBeforeHaveValue(rows, "bjobgrade", "jobgrade"));
        assertEquals("", service.afterEmptyBeforeHaveValue(rows, "bjoblevel", "joblevel"));
    }

    @Test
    void terminationEndsPendingEntriesAndWorkflows() {
        service.showTerminatePage(plugin, "terminate");
        assertEquals("tjga_allreasonwithexp", view.getShownForms().get(0).getFormId());
        List<DynamicObject> bills = service.getProcessingBills(Arrays.asList(901L, 902L, 903L, 904L, 905L, 906L));
        assertEquals(Arrays.asList(902L, 903L, 905L), ids(bills));
        assertTrue(service.isExistsWaitChangeData(902L));
        assertEquals(false, service.isExistsWaitChangeData(904L));

        service.terminateBill("调整取消", bills.subList(0, 2));
        DynamicObject bill = Store.load("tjga_batchjob", 902L);
        assertEquals("F", bill.getString("billstatus"));
        assertEquals("F", bill.getString("auditstatus"));
        assertEquals("调整取消", bill.getString("terreason"));
        assertEquals(1L, bill.getLong("terminater"));
        assertEquals(Arrays.asList("2", "1"), bill.getDynamicObjectCollection("changeentry").stream().map(r -> r.getString("changestatus")).collect(Collectors.toList()));
        assertEquals("abandoned", Store.load("wf_processinstance", 951L).getString("state"));
        assertEquals("B", Store.load("tjga_batchjob", 903L).getString("billstatus"), "no pending entry");

        KDBizException error = assertThrows(KDBizException.class, () -> service.terminateBill(null, bills.subList(2, 3)));
        assertEquals("职级职等终止失败：流程实例955已挂起，不能废弃，详细信息可查看日志。", error.getMessage());
        assertEquals("D", Store.load("tjga_batchjob", 905L).getString("billstatus"));
    }

    @Test
    void rangesAndPermissions() {
        DynamicObject job = Store.load("hbjm_jobhr", 502L);
        DynamicObject wholeScheme = Store.load("hbjm_jobhr", 503L);
        assertEquals("技术序列/-/研发类", service.getAfterSeqFailyClass(job));
        assertEquals("", service.getAfterSeqFailyClass(null));
        assertEquals(65L, service.getJobGradeOrLevelScm(job, "jobgradescm"));
        assertEquals(0L, service.getJobGradeOrLevelScm(job, "jobseq"));
        DynamicObject scm = job.getDynamicObject("jobgradescm");
        assertEquals(Arrays.asList(602L, 603L), service.getGradeOrLevelRangeIds(job, "lowjobgrade", "highjobgrade", "jobgrade_seq", scm));
        assertEquals(Arrays.asList(601L, 602L, 603L, 604L), service.getGradeOrLevelRangeIds(wholeScheme, "lowjobgrade", "highjobgrade", "jobgrade_seq", scm));

        assertEquals(true, service.currentUserPermissionHrBu().get("superUser"));
        Store.loadData(JSON.parseObject("{\"hrcs_datarule\": [{\"user\": 1, \"app\": \"77\", \"entitynumber\": \"tjga_batchjob\", \"fieldname\": \"hrbu\","
                + " \"permitem\": \"47150e89000000ac\", \"property\": \"id\", \"cp\": \"in\", \"value\": [31, 32]}]}"));
        Map<String, Object> permission = service.currentUserPermissionHrBu();
        assertEquals(false, permission.get("superUser"));
        assertEquals(new HashSet<>(Arrays.asList(31L, 32L)), permission.get("PermissionHrBuIds"));
    }
}
