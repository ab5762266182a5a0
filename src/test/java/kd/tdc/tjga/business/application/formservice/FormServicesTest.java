/*
 * Checks the form services that fill and open pages, using the form-services data.
 * TjgaFormService.showHeadBillCard builds a header card for each bill entity.
 * ExamArrangeFormService fills the review-arrangement labels. RankStdService opens the rank
 * standard view, and TjgaFormService's show helpers set up a FormShowParameter. Views are built
 * from a stored bill with a form name and form id, and each check reads the custom params of the
 * form that view recorded as shown.
 */
package kd.tdc.tjga.business.application.formservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.tdc.tjga.business.TestData;
import kd.tdc.tjga.business.application.service.RankStdService;
import standin.Store;

/**
 * The bill header card, the review-arrangement panel, the rank standard view and the show helpers.
 */
class FormServicesTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        TestData.load("form-services.json");
    }

    private static FormView view(String entity, long pk, String formName) {
        FormView view = new FormView();
        view.setEntityId(entity);
        view.setDataEntity(Store.load(entity, pk));
        // The form name supplies the card's bill type name, e.g. 资料复核-详情 becomes 资料复核.
        view.getFormShowParameter().setFormName(formName);
        view.getFormShowParameter().setFormId(entity);
        return view;
    }

    private static Map<String, Object> card(FormView view) {
        // The two field paths name the bill number and the organisation name, read into billno and
        // org.
        TjgaFormService.showHeadBillCard(view, "billno", "org.name");
        return view.getShownForms().get(0).getCustomParams();
    }

    @Test
    void headBillCardOfEachRegisteredEntity() {
        FormView view = view("tjga_datareview", 21, "资料复核-详情");
        Map<String, Object> params = card(view);
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("tjga_headbillinfo", shown.getFormId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals(ShowType.InContainer, shown.getOpenStyle().getShowType());
        assertEquals("billinfopanelap", shown.getOpenStyle().getTargetKey());
        assertEquals("资料复核", params.get("billtypename"));
        assertEquals("DR-21", params.get("billno"));
        assertEquals("总部", params.get("org"));
        assertEquals(true, params.get("isGreenChannel"), "applytype 20 of its assessapply");
        assertEquals("李雷 1001", params.get("operator"));
        assertEquals("2026-03-01 09:30:00", params.get("operationtime"));
        // Status text with its text and background colours, here green on light green for a
        // reviewed bill.
        assertEquals(Arrays.asList("已复核", "#1BA854", "#F2FFF5"), Arrays.asList(params.get("statustip"), params.get("fc"), params.get("bc")));

        // Each row holds entity, pk, the expected status text and its text colour. Apply bill 11
        // shows its current flow step after 流程中-.
        String[][] expected = {
            {"tjga_examschedule", "31", "已安排", "#5582F3"},
            {"tjga_initapproval", "41", "未报批", "#FF991C"},
            {"tjga_deciderassess", "51", "已终止", "#666666"},
            {"tjga_examineassess", "61", "待评议", "#FF991C"},
            {"tjga_empapply", "15", "已终止", "#666666"},
            {"tjga_empapply", "16", "已完成", "#1BA854"},
            {"tjga_empapply", "11", "流程中-资料复核", "#5582F3"}};
        for (String[] row : expected) {
            params = card(view(row[0], Long.parseLong(row[1]), "单据"));
            assertEquals(row[2], params.get("statustip"), row[0]);
            assertEquals(row[3], params.get("fc"), row[0]);
        }
        // For an initial-approval form the operator label becomes 提交人.
        assertEquals("提交人", card(view("tjga_initapproval", 41, "结果报批")).get("operatorkey"));
        // params still holds the last loop row, apply bill 11, so this flag comes from that bill's
        // own applytype.
        assertEquals(true, params.get("isGreenChannel"), "the apply bill's own applytype");
    }

    @Test
    void qualificationApplyCardByParent() {
        FormView approval = new FormView();
        // The parent passes its form id and approval status 20 through its page cache, and the
        // card then shows 已报批.
        approval.getPageCache().put("formId", "tjga_initapproval");
        approval.getPageCache().put("approvalstatus", "20");
        FormView view = view("tjga_cerapply", 12, "资格认定申请");
        view.setParentView(approval);
        Map<String, Object> params = card(view);
        assertEquals(Arrays.asList("A-12", "已报批", "#1BA854"), Arrays.asList(params.get("billno"), params.get("statustip"), params.get("fc")));

        FormView notice = new FormView();
        // A result-notice parent is recognised by its show parameter's form id. The card then
        // shows 待申报 with submitter labels.
        notice.getFormShowParameter().setFormId("tjga_resultnotice");
        view = view("tjga_cerapply", 12, "资格认定申请");
        view.setParentView(notice);
        params = card(view);
        assertEquals(Arrays.asList("待申报", "提交人", "提交时间"),
                Arrays.asList(params.get("statustip"), params.get("operatorkey"), params.get("operationtimekey")));
    }

    @Test
    void rankStandardViewTakesLevelOrGradeByBasedOn() {
        FormView view = view("tjga_rankapplybasebill", 11, "申报");
        // The bill points at rank standard 71. Its basedon decides whether the title and the
        // object param use the level or the grade.
        RankStdService.viewRankStdInfo(view);
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("tjga_rankstdviewinfo", shown.getFormId());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        assertEquals("71", shown.getCustomParam("ranksStdId"));
        // The title is the job name, then the level name, then 职级标准.
        assertEquals("工程师-P5-职级标准", shown.getCustomParam("showStdTitleName"));
        // Object params travel as Base64 of UTF-8 JSON and are read back by decoded.
        assertEquals("hbjm_joblevelhr", decoded(shown, "supJobLevelGradeDyn").getString("entity"));
        assertEquals("工程师", decoded(shown, "supJobDyn").getJSONObject("data").getString("name"));

        DynamicObject std = Store.load("tjga_rankstandardinfo", 71L);
        // With basedon 2 the grade name 中级 replaces the level name.
        std.set("basedon", "2");
        Store.save(std);
        RankStdService.viewRankStdInfo(view);
        assertEquals("工程师-中级-职级标准", view.getShownForms().get(1).getCustomParam("showStdTitleName"));

        // basedon is still 2, so clearing the entry's supjobgrade leaves only the standard id and
        // the job as params, with no title.
        view.getModel().getDataEntity().getDynamicObjectCollection("promoentry").get(0).set("supjobgrade", null);
        RankStdService.viewRankStdInfo(view);
        shown = view.getShownForms().get(2);
        assertEquals(Arrays.asList("ranksStdId", "supJobDyn"), new ArrayList<>(shown.getCustomParams().keySet()));
    }

    private static JSONObject decoded(FormShowParameter shown, String key) {
        // Reverses the encoding: Base64 to bytes, UTF-8 to text, then JSON.
        return JSON.parseObject(new String(Base64.getDecoder().decode((String) shown.getCustomParam(key)), StandardCharsets.UTF_8));
    }

    @Test
    void headBillCardOperatorTimeAndChannel() {
        // The exam schedule has an operator key that holds null, no operation time key at all, and
        // a false channel flag.
        Map<String, Object> params = card(view("tjga_examschedule", 31, "评审安排"));
        assertEquals("评审安排", params.get("billtypename"));
        assertEquals(false, params.get("isGreenChannel"));
        assertTrue(params.containsKey("operator"));
        assertNull(params.get("operator"));
        assertFalse(params.containsKey("operationtime"));

        // Examiner assessments read the handler. Bill 62 of the same application has none, so its
        // operator is null while its own billno shows.
        params = card(view("tjga_examineassess", 61, "评审评议"));
        assertEquals("李雷 1001", params.get("operator"), "examiner assessment reads handler");
        assertEquals("2026-03-02 14:00:00", params.get("operationtime"));
        params = card(view("tjga_examineassess", 62, "评审评议"));
        assertEquals("EA-62", params.get("billno"), "another examiner's bill of the same application");
        assertNull(params.get("operator"));
    }

    private static AbstractFormPlugin plugin(String formId) {
        // A bare view whose only setting is the form id, which the arrangement service uses to
        // decide how to show blanks.
        FormView view = new FormView();
        view.getFormShowParameter().setFormId(formId);
        AbstractFormPlugin plugin = new AbstractFormPlugin();
        plugin.setView(view);
        return plugin;
    }

    private static String text(AbstractFormPlugin plugin, String key) {
        return ((Label) plugin.getControl(key)).getText();
    }

    @Test
    void arrangeReviewPanel() {
        ExamArrangeFormService service = new ExamArrangeFormService();
        AbstractFormPlugin plugin = plugin("tjga_examineassess");
        FormView view = (FormView) plugin.getView();
        // Arrangement 13 fills mode, venue and duration. Its missing time shows '-'.
        service.showArrangeReviewInfo(plugin, 13L, "flex");
        assertTrue(view.isVisible("flex"));
        assertEquals(Arrays.asList("现场答辩", "A楼301", "45分钟", "-"), Arrays.asList(text(plugin, "reviewmode_show"),
                text(plugin, "reviewvenue_show"), text(plugin, "reviewduration_show"), text(plugin, "reviewtime_show")));

        // A null, zero, unknown (99) or blank (14) arrangement hides the panel on the examiner
        // form.
        for (Long none : new Long[]{null, 0L, 99L, 14L}) {
            plugin = plugin("tjga_examineassess");
            service.showArrangeReviewInfo(plugin, none, "flex");
            assertFalse(((FormView) plugin.getView()).isVisible("flex"), String.valueOf(none));
        }

        plugin = plugin("tjga_examschedule");
        // On the schedule form the blank arrangement 14 still shows the panel, filled with '-'
        // placeholders.
        service.showArrangeReviewInfo(plugin, 14L, "flex");
        assertTrue(((FormView) plugin.getView()).isVisible("flex"), "blank arrangement on the schedule form");
        assertEquals("-", text(plugin, "reviewmode_show"));
        assertEquals("-", text(plugin, "reviewduration_show"));
    }

    @Test
    void showFormHelpers() {
        TjgaFormService service = new TjgaFormService();
        AbstractFormPlugin plugin = plugin("tjga_datareview");
        FormShowParameter preset = new FormShowParameter();
        preset.setStatus(OperationStatus.EDIT);
        preset.getOpenStyle().setShowType(ShowType.Modal);
        preset.getOpenStyle().setTargetKey("panel");
        // Null status, show type and callback arguments keep what the passed parameter already
        // holds. The same object is the one shown.
        service.commShowForm("tjga_x", Collections.emptyMap(), plugin, null, null, "", null, preset);
        FormShowParameter shown = ((FormView) plugin.getView()).getShownForms().get(0);
        assertSame(preset, shown);
        assertEquals("tjga_x", shown.getFormId());
        assertEquals(OperationStatus.EDIT, shown.getStatus());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals("panel", shown.getOpenStyle().getTargetKey());
        assertNull(shown.getCloseCallBack());

        // Given values override the defaults, and the callback is bound to the plugin with the
        // action id.
        service.commShowForm("tjga_y", Collections.singletonMap("k", 1), plugin, OperationStatus.VIEW,
                ShowType.MainNewTabPage, "done", "tab", new FormShowParameter());
        shown = ((FormView) plugin.getView()).getShownForms().get(1);
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        assertEquals("tab", shown.getOpenStyle().getTargetKey());
        assertEquals(1, shown.getCustomParam("k"));
        assertEquals("done", shown.getCloseCallBack().getActionId());
        assertSame(plugin, shown.getCloseCallBack().getPlugin());

        // The result dialog is modal and untitled, carries the title and messages as custom
        // params, and has no callback.
        service.showBosOperationResult("结果", Arrays.asList("e1", "e2"), plugin);
        shown = ((FormView) plugin.getView()).getShownForms().get(2);
        assertEquals("bos_operationresult", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertFalse(shown.isShowTitle());
        assertEquals("结果", shown.getCustomParam("title"));
        assertEquals(Arrays.asList("e1", "e2"), shown.getCustomParam("errorMsg"));
        assertNull(shown.getCloseCallBack());
    }
}
