/*
 * Builds the confirmation dialog shown before a batch notification operation on tjga_cerapply
 * bills in a list view. Both validation handlers count the selected bills that were already
 * notified and then call showConfirmDlg. showConfirmDlg assembles label texts, an Excel header and
 * one export row per selected bill, and opens the modal page tjga_sigreasonconfirmntf through
 * getSigReasonConfirmPage and getCommon. When that page closes, its result returns to the plugin
 * under batchNotification, and setClosedCallBackOperateOption copies the entered reason into the
 * operation's options.
 */
package kd.tdc.tjga.business.application.formservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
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
import kd.tdc.tjga.business.domain.rankapply.ApplyBillRepository;

/**
 * Both overridden validation handlers always open the same dialog and return true; they differ
 * only in where the failure count comes from.
 */
public class NodifiationFormService extends BatchConfirmBaseFormService {
    private static final String FAILURE_REASON = "cannotoperatereason";
    private static final String IS_SUCCESS_OP = "isoperatersuccess";
    private static final String BATCHNOTIFICATION = "batchNotification";
    private static final String RESEND_TIP="resendtip";
    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        ListSelectedRowCollection listSelectedData = operate.getListSelectedData();
        int allRowsSize = listSelectedData.size();
        // No row failed validation on this path, so failSize is fixed at 0 and the dialog counts
        // every selected row as fit.
        int failSize = 0;
        int ntfSize = this.getNtfSize(listSelectedData);
        this.showConfirmDlg(operationResult, operate, allRowsSize, failSize,ntfSize, formPlugin);
        return true;
    }

    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        // allRowsSize and failSize come from the base class; only the already-notified count is
        // computed here.
        ListSelectedRowCollection listSelectedData = operate.getListSelectedData();
        int ntfSize = this.getNtfSize(listSelectedData);
        this.showConfirmDlg(operationResult, operate, allRowsSize, failSize, ntfSize,formPlugin);
        return true;
    }

    public void setClosedCallBackOperateOption(Object returnData, OperateOption option) {
        // The close result must be a Map, otherwise this cast throws; its "reason" entry, or null
        // if absent, becomes the "reason" variable on the option.
        Map<String, Object> returnMap = (Map<String, Object>) returnData;
        option.setVariableValue("reason", (String) returnMap.get("reason"));
    }

    public FormShowParameter getSigReasonConfirmPage(String allNumLbl, String fitNumLbl, String fitLbl, String noFitNumLbl, String noFitLbl, String excelName, List<Map<String, Object>> exportDataList, List<HRExportHeadObject> headDataList, String details,String finalLbl) {
        // Exactly three trailing values are passed, so getCommon also sets reason to an empty
        // string and details, and writes lbl_final a second time; finalLbl is passed in both
        // places, so both writes store the same value.
        FormShowParameter formShowParameter = this.getCommon(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, finalLbl,excelName, exportDataList, headDataList, "", details,finalLbl);
        formShowParameter.setFormId("tjga_sigreasonconfirmntf");
        return formShowParameter;
    }
    private FormShowParameter getCommon(String allnumLbl, String fitnumLbl, String fitLbl, String nofitnumLbl, String nofitLbl, String finalLbl,String excelName, List<Map<String, Object>> exportDataList, List<HRExportHeadObject> headDataList, String... strs) {
        FormShowParameter formShowParameter = new FormShowParameter();
        // The page opens modally in the _submaintab_ target, and every label and export list
        // travels to it as a custom parameter under a fixed key.
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.getOpenStyle().setTargetKey("_submaintab_");
        formShowParameter.setCustomParam("lbl_allnum", allnumLbl);
        formShowParameter.setCustomParam("lbl_fitnum", fitnumLbl);
        formShowParameter.setCustomParam("lbl_fit", fitLbl);
        formShowParameter.setCustomParam("lbl_nofitnum", nofitnumLbl);
        formShowParameter.setCustomParam("lbl_nofit", nofitLbl);
        formShowParameter.setCustomParam("lbl_final", finalLbl);
        formShowParameter.setCustomParam("excelname", excelName);
        formShowParameter.setCustomParam("exportdatalist", exportDataList);
        formShowParameter.setCustomParam("headdatalist", headDataList);
        // The extras are applied only when exactly three are given, in the order reason, details,
        // final label; with any other count, reason and details stay unset and lbl_final keeps the
        // named argument.
        if (strs.length == 3) {
            formShowParameter.setCustomParam("reason", strs[0]);
            formShowParameter.setCustomParam("details", strs[1]);
            formShowParameter.setCustomParam("lbl_final", strs[2]);
        }
        return formShowParameter;
    }
    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        // Column keys must match the keys createExcelExportData puts in each row map, or those
        // cells export empty.
        List<HRExportHeadObject> headDatalist = new ArrayList<>(16);
        headDatalist.add(new HRExportHeadObject("billno", ResManager.loadKDString("单据编码", "NodifiationFormService_11", "tdc-tjga-business", new Object[0])));
        headDatalist.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名", "NodifiationFormService_12", "tdc-tjga-business", new Object[0])));
        headDatalist.add(new HRExportHeadObject("number", ResManager.loadKDString("工号", "NodifiationFormService_13", "tdc-tjga-business", new Object[0])));
        headDatalist.add(new HRExportHeadObject(IS_SUCCESS_OP, ResManager.loadKDString("是否允许发送", "NodifiationFormService_9", "tdc-tjga-business", new Object[0])));
        headDatalist.add(new HRExportHeadObject(FAILURE_REASON, ResManager.loadKDString("失败原因", "NodifiationFormService_6", "tdc-tjga-business",new Object[0])));
        headDatalist.add(new HRExportHeadObject(RESEND_TIP, ResManager.loadKDString("重复发送提示", "NodifiationFormService_10", "tdc-tjga-business", new Object[0])));
        return headDatalist;
    }
    @Override
    protected List<Map<String, Object>> createExcelExportData( OperationResult operationResult, FormOperate operate,  AbstractFormPlugin formPlugin) {
        IListView listView = (IListView)formPlugin.getView();
        // Ids come from the list view's current selection rather than from operate, and are parsed
        // through toString, so any key whose text is a number works.
        List<Long> pkIds = listView.getSelectedRows().stream().map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString())).collect(Collectors.toList());
        HRBaseServiceHelper cerApplyHelper = new HRBaseServiceHelper("tjga_cerapply");
        QFilter idFilter = new QFilter("id", "in", pkIds);
        // Selected ids with no matching bill produce no row, so the export can be shorter than the
        // selection.
        DynamicObject[] bills = cerApplyHelper.query("assessresult,assessstatus,employee,billno,isnotification", new QFilter[]{idFilter});
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        // Validation messages are grouped by bill id. When one bill has several messages, the
        // merge function joins them with the platform line separator instead of throwing on the
        // duplicate key; messages A and B for bill 5 become "A", newline, "B".
        Map<Long, String> errorInfo = allErrorOrValidateInfo.stream().collect(Collectors.toMap(opInfo -> Long.valueOf(opInfo.getPkValue().toString()), IOperateInfo::getMessage, (v1, v2) -> v1 + System.lineSeparator() + v2));
        List<Map<String, Object>> exportData = new ArrayList<>(10);
        for (DynamicObject bill : bills) {
            Map<String, Object> excelRowData = new HashMap<>(16);
            // Each bill is assumed to reference an employee, because name and empnumber are read
            // from that referenced object.
            excelRowData.put("name", bill.getDynamicObject("employee").getString("name"));
            excelRowData.put("number", bill.getDynamicObject("employee").getString("empnumber"));
            excelRowData.put("billno", bill.getString("billno"));

            long billId = bill.getLong("id");
            String errorMessage = errorInfo.get(billId);
            // Any validation message marks the row as not allowed, but the message text itself is
            // not written to the export.
            if (HRStringUtils.isEmpty(errorMessage)) {
                excelRowData.put(IS_SUCCESS_OP, ResManager.loadKDString("是", "NodifiationFormService_14", "tdc-tjga-business",new Object[0]));
            } else {
                excelRowData.put(IS_SUCCESS_OP, ResManager.loadKDString("否", "NodifiationFormService_15", "tdc-tjga-business",new Object[0]));
            }
            boolean isNotification = bill.getBoolean("isnotification");
            // Bills without a prior notification get no resendtip key, so that cell stays empty.
            if (isNotification){
                excelRowData.put(RESEND_TIP, ResManager.loadKDString("已发送过结果通知", "NodifiationFormService_16", "tdc-tjga-business", new Object[0]));
            }
            String assessResult = bill.getString("assessresult");
            // The failure reason column depends only on an empty assessresult, not on the
            // validation messages above, so a row marked not allowed can still have an empty
            // reason cell.
            if (HRStringUtils.isEmpty(assessResult)) {
                excelRowData.put(FAILURE_REASON, ResManager.loadKDString("仅可向已有申报结果的员工发送通知。", "NodifiationFormService_1", "tdc-tjga-business", new Object[0]));
            }

            exportData.add(excelRowData);
        }

        return exportData;
    }

    private void showConfirmDlg(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize,int ntfSize, AbstractFormPlugin formPlugin) {
        IListView listView = (IListView) formPlugin.getView();
        // Worked example: 10 selected rows with 3 failures put 10 into the total label, "7" into
        // fitNumLbl and "3" into noFitNumLbl.
        String allNumLbl = ResManager.loadKDString("共选中数据：{0}", "NodifiationFormService_2", "tdc-tjga-business", new Object[]{allRowsSize});
        String fitNumLbl = "" + (allRowsSize - failSize);
        String fitLbl = ResManager.loadKDString("符合条件，可操作的数据：", "NodifiationFormService_3", "tdc-tjga-business", new Object[0]);
        String noFitNumLbl = "" + failSize;
        String noFitLbl = ResManager.loadKDString("不符合条件，将自动为您跳过的数据：", "NodifiationFormService_4", "tdc-tjga-business", new Object[0]);
        String excelName = ResManager.loadKDString("结果通知导出详情", "NodifiationFormService_5", "tdc-tjga-business", new Object[0]);
        // details loads the same resource key as excelName, so both carry identical text.
        String details = ResManager.loadKDString("结果通知导出详情", "NodifiationFormService_5", "tdc-tjga-business", new Object[0]);
        // finalLbl carries the already-notified count that both handlers compute before calling
        // this method.
        String finalLbl = String.valueOf(ntfSize);
        List<HRExportHeadObject> headDataList = this.createExcelHeadData(operate);
        // The export rows come from a fresh database query each time the dialog opens.
        List<Map<String, Object>> exportDataList = this.createExcelExportData(operationResult, operate, formPlugin);
        FormShowParameter confirmPage = this.getSigReasonConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, excelName, exportDataList, headDataList, details,finalLbl);
        confirmPage.setCustomParam("entityNumber", operate.getEntityId());
        confirmPage.setCustomParam("showType", "dateResultForSomeFail");
        // When no selected bill was notified before, hiddenFlexPanelApTip is set to true;
        // otherwise the parameter is left absent.
        if (ntfSize == 0) {
            confirmPage.setCustomParam("hiddenFlexPanelApTip", Boolean.TRUE);
        }
        // The page's close result is routed back to formPlugin under the action id
        // batchNotification.
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, BATCHNOTIFICATION));
        confirmPage.setCaption(ResManager.loadKDString("结果通知", "NodifiationFormService_8", "tdc-tjga-business", new Object[0]));
        listView.showForm(confirmPage);
    }

    /**
     * Counts selected bills that have an assessresult and have isnotification set to true; for
     * example, 5 selected bills of which 2 were notified before return 2.
     */
    private int getNtfSize(ListSelectedRowCollection listSelectedData){
        // 获取申报单id数据
        List<Long> applyBillIdList = new ArrayList<>(listSelectedData.size());
        for (ListSelectedRow selectedRow : listSelectedData) {
            // The primary key is cast directly, so it must already be a Long, unlike the toString
            // parsing in createExcelExportData.
            Long applyBillId = (Long)selectedRow.getPrimaryKeyValue();
            applyBillIdList.add(applyBillId);
        }
        // assessresult is compared with a single space, not an empty string; only the id column is
        // loaded because just the row count is used.
        DynamicObject[] applyBillDbs = ApplyBillRepository.queryApplyBillByFilters("id",new QFilter[]{new QFilter("id", "in",applyBillIdList),new QFilter("assessresult","!="," "),new QFilter("isnotification","=",Boolean.TRUE)});
        return applyBillDbs.length;
    }
}
