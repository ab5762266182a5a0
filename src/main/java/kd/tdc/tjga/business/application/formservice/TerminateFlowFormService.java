/*
 * Builds the dialogs for terminating the assessment flow of the selected bills once batch
 * validation has run. If every row passes, the user sees a modal form for the termination reason.
 * If some rows fail, a reason-and-confirm page is shown instead, carrying row counts and Excel
 * export data. That export data joins the selected bills from tjga_cerapply with the per-row
 * validation messages. Both dialogs register the same close-callback key, so the list plugin
 * handles the confirmed termination in one place.
 */
package kd.tdc.tjga.business.application.formservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.application.formservice.batchconfirm.BatchConfirmBaseFormService;

/**
 * @className: TerminateFlowFormService
 * @description: 终止评定流程
 */
public class TerminateFlowFormService extends BatchConfirmBaseFormService {
    /**
     * Each value equals a column key used by createExcelHeadData and createExcelExportData, so the
     * header and row maps line up.
     */
    private static final String FAILURE_REASON = "cannotoperatereason";
    private static final String IS_SUCCESS_OP = "isoperatersuccess";
    /**
     * Action key for the close callback of both dialogs; the plugin's close handler must check for
     * this exact string.
     */
    private static final String BATCH_TERMINATION = "batchTermination";

    /**
     * 校验结果均成功
     *
     * @param operationResult 操作结果
     * @param operate         操作
     * @param formPlugin      表单插件
     * @return true
     */
    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        //如果校验通过了，将会弹出填写终止原因的确认页面
        FormShowParameter showParameter = new FormShowParameter();
        // Only the final warning and the reason label are passed; no counts or export data,
        // because no row was skipped.
        showParameter.setFormId("tjga_allreasonwithexp");
        //终止后无法撤销的确认提示
        String finallbl = ResManager.loadKDString("终止评定流程后，将无法撤销，确认继续？", "TerminateFlowFormService_1", "tdc-tjga-business", new Object[0]);
        showParameter.setCustomParam("lbl_final", finallbl);
        //终止原因
        String details = ResManager.loadKDString("终止原因", "TerminateFlowFormService_2", "tdc-tjga-business", new Object[0]);
        showParameter.setCustomParam("details", details);
        showParameter.setCaption(ResManager.loadKDString("操作确认", "TerminateFlowFormService_3", "tdc-tjga-business", new Object[0]));
        // The return value is true whether or not the user confirms; the actual termination is
        // handled later in the callback.
        showParameter.setCloseCallBack(new CloseCallBack(formPlugin, BATCH_TERMINATION));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);

        formPlugin.getView().showForm(showParameter);
        return true;
    }

    /**
     * Shown when only some rows pass validation. Counts are computed here, e.g. allRowsSize 10 and
     * failSize 3 give fitNumLbl "7" and noFitNumLbl "3". The export sheet lists every selected
     * bill, so the user can see why rows will be skipped.
     */
    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        //如果部分失败
        IListView listView = (IListView) formPlugin.getView();
        //选中行的条数
        String allNumLbl = ResManager.loadKDString("共选中数据：{0}", "TerminateFlowFormService_4", "tdc-tjga-business", allRowsSize);
        //符合条件个数
        String fitNumLbl = allRowsSize - failSize + "";
        // The labels and their numbers are passed as separate params, so the confirm form places
        // the numbers itself.
        String fitLbl = ResManager.loadKDString("符合条件，可操作的数据：", "TerminateFlowFormService_5", "tdc-tjga-business", new Object[0]);
        //不符合条件个数
        String noFitNumLbl = failSize + "";
        // Failed rows are skipped rather than blocking the batch; only the rows that passed are
        // meant to proceed.
        String noFitLbl = ResManager.loadKDString("不符合条件，将自动为您跳过的数据：", "TerminateFlowFormService_6", "tdc-tjga-business", new Object[0]);
        //导出的excel名称
        String excelName = ResManager.loadKDString("流程终止导出详情", "TerminateFlowFormService_7", "tdc-tjga-business", new Object[0]);

        //显示在填写原因界面的原因
        String details = ResManager.loadKDString("终止原因", "TerminateFlowFormService_2", "tdc-tjga-business", new Object[0]);
        //终止后无法撤销，是否继续？
        String finallbl = ResManager.loadKDString("终止评定流程后，将无法撤销，确认继续？", "TerminateFlowFormService_1", "tdc-tjga-business", new Object[0]);
        //创建excel导出表头
        List<HRExportHeadObject> headDataList = this.createExcelHeadData(operate);
        //创建excel导出数据内容
        List<Map<String, Object>> exportDataList = this.createExcelExportData(operationResult, operate, formPlugin);
        // The header list and the row maps must use the same keys, or the exported columns come
        // out empty.
        FormShowParameter confirmPage = this.getSigReasonConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, excelName, exportDataList, headDataList, details, finallbl);

        //将实体编码存下，在回调时使用
        confirmPage.setCustomParam("entityNumber", operate.getEntityId());
        //特殊标识，用来表示当前填写原因界面是在部分不符合条件时打开的
        confirmPage.setCustomParam("showType", "dateResultForSomeFail");
        //设置点击确定按钮时的回调事件
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, BATCH_TERMINATION));
        // The caption is set after getSigReasonConfirmPage because that method does not set one.
        confirmPage.setCaption(ResManager.loadKDString("终止流程", "TerminateFlowFormService_10", "tdc-tjga-business", new Object[0]));

        // The view is cast to IListView above, so this service must be driven from a list plugin
        // or the cast fails.
        listView.showForm(confirmPage);
        return true;
    }




    /**
     * Wraps getCommon with form tjga_sigreasonconfirm2. The trailing varargs are exactly three
     * values: an empty reason, the details label and finallbl again. That hits the length-3
     * branch, so lbl_final is written twice with the same text.
     */
    public FormShowParameter getSigReasonConfirmPage(String allNumLbl, String fitNumLbl, String fitLbl, String noFitNumLbl, String noFitLbl, String excelName, List<Map<String, Object>> exportDataList, List<HRExportHeadObject> headDataList, String details, String finallbl) {
        FormShowParameter formShowParameter = this.getCommon(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, finallbl, excelName, exportDataList, headDataList, "", details, finallbl);
        formShowParameter.setFormId("tjga_sigreasonconfirm2");
        return formShowParameter;
    }

    /**
     * The varargs are read only when there are exactly three: reason, details and an override for
     * lbl_final. Any other count leaves those params unset and keeps the positional finallbl.
     */
    private FormShowParameter getCommon(String allnumlbl, String fitnumlbl, String fitlbl, String nofitnumlbl, String nofitlbl, String finallbl, String excelName, List<Map<String, Object>> exportDataList, List<HRExportHeadObject> headDataList, String... strs) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The modal opens against the _submaintab_ container.
        formShowParameter.getOpenStyle().setTargetKey("_submaintab_");
        formShowParameter.setCustomParam("lbl_allnum", allnumlbl);
        formShowParameter.setCustomParam("lbl_fitnum", fitnumlbl);
        formShowParameter.setCustomParam("lbl_fit", fitlbl);
        formShowParameter.setCustomParam("lbl_nofitnum", nofitnumlbl);
        formShowParameter.setCustomParam("lbl_nofit", nofitlbl);
        formShowParameter.setCustomParam("lbl_final", finallbl);
        formShowParameter.setCustomParam("excelname", excelName);
        formShowParameter.setCustomParam("exportdatalist", exportDataList);
        formShowParameter.setCustomParam("headdatalist", headDataList);
        if (strs.length == 3) {
            formShowParameter.setCustomParam("reason", strs[0]);
            formShowParameter.setCustomParam("details", strs[1]);
            // Overwrites the lbl_final set above, so strs[2] wins whenever three extras are given.
            formShowParameter.setCustomParam("lbl_final", strs[2]);
        }

        return formShowParameter;
    }


    /**
     * 创建Excel 表头数据
     *
     * @param operate
     * @return
     */
    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        // Column order here is the order in the exported sheet: success flag, failure reason, bill
        // number, name, employee number.
        List<HRExportHeadObject> headDatalist = new ArrayList<>(16);
        headDatalist.add(new HRExportHeadObject(IS_SUCCESS_OP, ResManager.loadKDString("是否允许终止", "TerminateFlowFormService_11", "tdc-tjga-business", new Object[0])));
        headDatalist.add(new HRExportHeadObject(FAILURE_REASON, ResManager.loadKDString("失败原因", "TerminateFlowFormService_12", "tdc-tjga-business", new Object[0])));
        headDatalist.add(new HRExportHeadObject("billno", ResManager.loadKDString("单据编码", "TerminateFlowFormService_13", "tdc-tjga-business", new Object[0])));
        headDatalist.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名", "TerminateFlowFormService_14", "tdc-tjga-business", new Object[0])));
        headDatalist.add(new HRExportHeadObject("number", ResManager.loadKDString("工号", "TerminateFlowFormService_15", "tdc-tjga-business", new Object[0])));
        return headDatalist;
    }


    /**
     * 创建excel行数据
     *
     * @param operationResult
     * @param operate
     * @param formPlugin
     * @return
     */
    @Override
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        // Primary keys come from the current list selection, not from the operation result, so
        // bills that passed also get a row.
        IListView listView = (IListView) formPlugin.getView();
        List<Long> pkIds = listView.getSelectedRows().stream().map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString())).collect(Collectors.toList());
        HRBaseServiceHelper cerApplyHelper = new HRBaseServiceHelper("tjga_cerapply");
        QFilter idFilter = new QFilter("id", "in", pkIds);
        // Only bills that exist in tjga_cerapply are returned; a selected id with no matching bill
        // gets no export row.
        DynamicObject[] bills = cerApplyHelper.query("assessstatus,employee,billno", new QFilter[]{idFilter});
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        //从操作结果中获取校验结果
        Map<Long, String> errorInfo = allErrorOrValidateInfo.stream().collect(Collectors.toMap(opInfo -> Long.valueOf(opInfo.getPkValue().toString()), IOperateInfo::getMessage, (v1, v2) -> v1 + System.lineSeparator() + v2));
        List<Map<String, Object>> exportData = new ArrayList<>(10);

        for (DynamicObject bill : bills) {
            Map<String, Object> excelRowData = new HashMap<>(16);
            // Name and employee number come from the employee reference on the bill.
            excelRowData.put("name", bill.getDynamicObject("employee").getString("name"));
            excelRowData.put("number", bill.getDynamicObject("employee").getString("empnumber"));
            excelRowData.put("billno", bill.getString("billno"));
            long billId = bill.getLong("id");
            String errorMessage = errorInfo.get(billId);
            // A bill with no message, or an empty one, counts as allowed. The reason cell is still
            // written, holding null in that case.
            if (HRStringUtils.isEmpty(errorMessage)) {
                excelRowData.put(IS_SUCCESS_OP, ResManager.loadKDString("是", "TerminateFlowFormService_16", "tdc-tjga-business", new Object[0]));
            } else {
                excelRowData.put(IS_SUCCESS_OP, ResManager.loadKDString("否", "TerminateFlowFormService_17", "tdc-tjga-business", new Object[0]));
            }

            excelRowData.put(FAILURE_REASON, errorMessage);
            exportData.add(excelRowData);
        }

        return exportData;
    }

}
