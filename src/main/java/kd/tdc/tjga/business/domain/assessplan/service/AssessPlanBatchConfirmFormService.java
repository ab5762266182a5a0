/*
 * Builds the confirmation dialogs for batch-terminating assessment plans from a list view, as
 * overrides of BatchConfirmBaseFormService hooks. When some selected rows fail validation,
 * handleValidateResultForSomeFail counts passing and failing rows and builds an export sheet from
 * createExcelHeadData and createExcelExportData. It then opens a reason-capturing confirm page
 * from ConfirmPageUtil. When every row passes, handleValidateResultForAllSuccess opens the modal
 * form tjga_allreasonwithexp. Both dialogs close through the callback key "confirm_terminate".
 * setClosedCallBackOperateOption then moves the returned "details" text into the operate option
 * variable "terminateReason".
 */
package kd.tdc.tjga.business.domain.assessplan.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.application.formservice.batchconfirm.BatchConfirmBaseFormService;
import kd.tdc.tdcs.bussiness.infrastructure.utils.ConfirmPageUtil;
import kd.tdc.tjga.common.enums.AssessPlanStatusEnum;

/**
 * 评定计划批量确认加载器
 * 
 * @see BatchConfirmBaseFormService
 */
public class AssessPlanBatchConfirmFormService extends BatchConfirmBaseFormService {

    /**
     * Column key shared by the header list and every row map, so each row's yes/no value lands
     * under the "whether termination is allowed" column.
     */
    private static final String IS_TERMINATE = "isTerminate";
    private static final String FAIL_REASON = "failReason";

    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate,
        int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        // The cast requires the plugin's view to be a list view; any other view type fails here
        // with a ClassCastException.
        IListView listView = (IListView) formPlugin.getView();
        // 设置确认页面
        // 共选中数据{0}行
        String allNumLbl =
            ResManager.loadKDString("共选中数据：{0}", "AssessPlanBatchConfirmFormService_0",
                "tdc-tjga-business", allRowsSize);
        // 符合条件，可操作的数据：{0}行
        String fitNumLbl = "" + (allRowsSize - failSize);
        // The passing count is passed as a separate plain string, e.g. 10 selected rows with 3
        // failures gives "7" beside this label.
        String fitLbl =
            ResManager.loadKDString("符合条件，可操作的数据：", "AssessPlanBatchConfirmFormService_1",
                "tdc-tjga-business");
        // 不符合条件，将自动跳过的数据：{0}行
        String noFitNumLbl = "" + failSize;
        // Paired with noFitNumLbl, which carries failSize unformatted, e.g. "3" for the example
        // above.
        String noFitLbl =
            ResManager.loadKDString("不符合条件，将自动为您跳过的数据：", "AssessPlanBatchConfirmFormService_2",
                "tdc-tjga-business");
        // Uses the same resource key as the all-success path, so both dialogs show the identical
        // irreversibility warning.
        String finallbl = ResManager.loadKDString("终止计划后，该计划下的评定流程将全部终止且无法撤销，确认继续？",
            "AssessPlanBatchConfirmFormService_3", "tdc-tjga-business");
        // Caption for the reason input on the confirm page, passed on as the details argument.
        String details = ResManager.loadKDString("终止原因", "AssessPlanBatchConfirmFormService_4",
            "tdc-tjga-business");
        // 评定计划终止导出详情
        String excelName = ResManager.loadKDString("评定计划终止导出详情", "AssessPlanBatchConfirmFormService_5",
            "tdc-tjga-business");
        // 构建excell表头内容
        List<HRExportHeadObject> headDataList = createExcelHeadData(operate);
        // excell表格导出内容
        List<Map<String, Object>> exportDataList = createExcelExportData(operationResult, operate, formPlugin);
        // 获取确认列表页
        FormShowParameter confirmPage = ConfirmPageUtil.getSigReasonConfirmPage(allNumLbl, fitNumLbl, fitLbl,
            noFitNumLbl, noFitLbl, excelName, exportDataList, headDataList, details, finallbl);
        // Hands the entity id and a fixed showType marker to the confirm page as custom
        // parameters.
        confirmPage.setCustomParam("entityNumber", operate.getEntityId());
        confirmPage.setCustomParam("showType", "dateResultForSomeFail");
        // Shares the "confirm_terminate" key with the all-success dialog, so one close handler
        // serves both paths.
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, "confirm_terminate"));
        confirmPage.setCaption(ResManager.loadKDString("操作确认", "AssessPlanBatchConfirmFormService_6",
            "tdc-tjga-business"));
        // Returns true in every case once the page has been shown.
        listView.showForm(confirmPage);
        return true;
    }

    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate,
        AbstractFormPlugin formPlugin) {
        // Unlike the partial-failure path, this dialog has no counts or export sheet; it only
        // shows the warning and the reason field.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tjga_allreasonwithexp");
        String finallbl = ResManager.loadKDString("终止计划后，该计划下的评定流程将全部终止且无法撤销，确认继续？",
            "AssessPlanBatchConfirmFormService_3", "tdc-tjga-business");
        showParameter.setCustomParam("lbl_final", finallbl);
        String details = ResManager.loadKDString("终止原因", "AssessPlanBatchConfirmFormService_4",
            "tdc-tjga-business");
        showParameter.setCustomParam("details", details);
        showParameter.setCaption(ResManager.loadKDString("操作确认", "AssessPlanBatchConfirmFormService_6",
            "tdc-tjga-business"));
        showParameter.setCloseCallBack(new CloseCallBack(formPlugin, "confirm_terminate"));
        // Modal, so the list cannot be used until the reason dialog is closed.
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        formPlugin.getView().showForm(showParameter);
        return true;
    }

    @Override
    public void setClosedCallBackOperateOption(Object returnData, OperateOption option) {
        // returnData must be a Map; a null value would throw on the get below. A missing "details"
        // entry sets terminateReason to null.
        @SuppressWarnings("unchecked")
        Map<String, Object> result = (Map<String, Object>) returnData;
        String terminateReason = (String) result.get("details");
        option.setVariableValue("terminateReason", terminateReason);
    }

    /**
     * 批量确认加载器校验失败弹窗构建excele表头内容，可重写
     *
     * @param operate 操作
     * @return 导出表头内容
     */
    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        // Insertion order fixes the export column order: number, name, termination allowed,
        // failure reason.
        List<HRExportHeadObject> headDatalist = new ArrayList<>(16);
        headDatalist.add(new HRExportHeadObject("number",
            ResManager.loadKDString("单据编码", "AssessPlanBatchConfirmFormService_9", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("name",
            ResManager.loadKDString("名称", "AssessPlanBatchConfirmFormService_10", "tdc-tjga-business")));
        headDatalist
            .add(new HRExportHeadObject(IS_TERMINATE, ResManager.loadKDString("是否允许终止",
                "AssessPlanBatchConfirmFormService_7", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject(FAIL_REASON, ResManager.loadKDString("失败原因",
            "AssessPlanBatchConfirmFormService_8", "tdc-tjga-business")));
        return headDatalist;
    }

    /**
     * 批量确认加载器校验失败弹窗构建excele表格内容，可重写
     *
     * @param operationResult 批量确认结果集
     * @param operate 操作
     * @return 导出excele表个内容
     */
    @Override
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate,
        AbstractFormPlugin formPlugin) {
        // 校验前获取选中数据id
        IListView listView = (IListView) formPlugin.getView();
        // Rows are rebuilt from the list's current selection, not from operationResult. Each
        // primary key is parsed through its string form, so keys must be numeric.
        List<Long> pkIds = listView.getSelectedRows().stream()
            .map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString())).collect(Collectors.toList());
        // One query fetches all selected plans through a single "id in" filter instead of one
        // lookup per row.
        DynamicObject[] assessPlanDys = IAssessPlanDomainService.getInstance()
            .queryAssessPlanByQfilter("", new QFilter[] {new QFilter("id", "in", pkIds)});
        // One map per returned plan; row order follows the query result, not the selection order.
        List<Map<String, Object>> resultLists = Lists.newArrayListWithCapacity(assessPlanDys.length);
        Arrays.stream(assessPlanDys).forEach(assessPlanDy -> {
            Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(4);
            resultMap.put("number", assessPlanDy.getString("number"));
            resultMap.put("name", assessPlanDy.getString("name"));
            // Only planstatus "1" counts as terminable. For example, a plan with "0" gets the "no"
            // text here and the "only in-progress plans" reason below.
            resultMap.put(IS_TERMINATE,
                HRStringUtils.equals(AssessPlanStatusEnum.ASSESSING.getValue(), assessPlanDy.getString("planstatus"))
                    ? ResManager.loadKDString("是", "AssessPlanBatchConfirmFormService_11",
                        "tdc-tjga-business")
                    : ResManager.loadKDString("否", "AssessPlanBatchConfirmFormService_12",
                        "tdc-tjga-business"));
            // Repeats the same status test, so terminable rows carry an empty reason and every
            // other row carries the in-progress-only message.
            resultMap.put(FAIL_REASON,
                HRStringUtils.equals(AssessPlanStatusEnum.ASSESSING.getValue(), assessPlanDy.getString("planstatus"))
                    ? ""
                    : ResManager.loadKDString("仅可终止计划状态为“进行中”的数据。",
                        "AssessPlanBatchConfirmFormService_13", "tdc-tjga-business"));
            resultLists.add(resultMap);
        });
        return resultLists;
    }
}
