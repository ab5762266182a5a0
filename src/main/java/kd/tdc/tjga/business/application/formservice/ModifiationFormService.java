/*
 * Drives the confirmation pages for batch adjustment of declaration results, reading bill details
 * from tjga_cerapply. Two hooks of the batch-confirm base are overridden. When every selected row
 * passes, a modal tjga_allreasonsigconf2 page opens with the entity and the selection size. When
 * some rows fail, a tjga_sigreasonconfirm3 page built by getSigReasonConfirmPage and getCommon
 * carries count labels, notes and an Excel export of all selected bills. Both pages close back to
 * the plugin under batchModification, and setClosedCallBackOperateOption copies the returned
 * reason into the operation option.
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

public class ModifiationFormService extends BatchConfirmBaseFormService {

    /**
     * 导出失败的原因
     */
    private final static String FAILURE_REASON = "cannotoperatereason";
    /**
     * 导出执行结果
     */
    private final static String IS_SUCCESS_OP = "isoperatersuccess";

    /**
     * Action id shared by both confirmation pages' close callbacks, so the plugin receives the
     * same id whichever page was shown.
     */
    private final static String BATCHMODIFICATION = "batchModification";

    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        FormShowParameter showParameter = new FormShowParameter();
        IListView listView = (IListView) formPlugin.getView();
        showParameter.setCustomParam("entityNumber", operate.getEntityId());
        // showType tells the opened page which case it serves; the partial-failure case passes
        // dateResultForSomeFail instead.
        showParameter.setCustomParam("showType","dateResultForAllSuccess");
        // Only the count of selected rows is sent; no rows are exported in this all-success case.
        showParameter.setCustomParam("listSelectedSize",listView.getSelectedRows().size());
        showParameter.setFormId("tjga_allreasonsigconf2");
        showParameter.setCaption(ResManager.loadKDString("调整申报结果", "ModifiationFormService_1", "tdc-tjga-business"));
        showParameter.setCloseCallBack(new CloseCallBack(formPlugin, BATCHMODIFICATION));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        listView.showForm(showParameter);
        return true;
    }

    /**
     * 自定义部分成功部分跳过的提示信息。
     */
    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        IListView listView = (IListView) formPlugin.getView();
        // With 12 rows selected and 5 failing, the fit label becomes "7" and the skipped label
        // "5".
        String allNumLbl = ResManager.loadKDString("共选中数据：{0}", "ModifiationFormService_2", "tdc-tjga-business", allRowsSize);
        String fitNumLbl = allRowsSize - failSize + "";
        String fitLbl = ResManager.loadKDString("符合条件，可操作的数据：", "ModifiationFormService_3", "tdc-tjga-business");
        String noFitNumLbl = failSize + "";
        String noFitLbl = ResManager.loadKDString("不符合条件，将自动为您跳过的数据：", "ModifiationFormService_4", "tdc-tjga-business");
        String excelName = ResManager.loadKDString("申报结果调整导出详情", "ModifiationFormService_5", "tdc-tjga-business");
        String details = ResManager.loadKDString("将所选员工申报结果调整为", "ModifiationFormService_6", "tdc-tjga-business");
        // This closing note, warning that the adjustment cannot be undone, reaches the page as
        // lbl_final.
        String finallbl = ResManager.loadKDString("注：调整后不可撤销，请谨慎操作。", "ModifiationFormService_7", "tdc-tjga-business");


        List<HRExportHeadObject> headDataList = this.createExcelHeadData(operate);
        List<Map<String, Object>> exportDataList = this.createExcelExportData(operationResult, operate, formPlugin);
        // getSigReasonConfirmPage only sets the form id; all labels and both lists pass through
        // getCommon.
        FormShowParameter confirmPage = getSigReasonConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, excelName, exportDataList, headDataList, details, finallbl);

        // entityNumber and showType are added after the shared builder, so the page receives the
        // same keys as in the all-success case.
        confirmPage.setCustomParam("entityNumber", operate.getEntityId());
        confirmPage.setCustomParam("showType","dateResultForSomeFail");
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, BATCHMODIFICATION));
        confirmPage.setCaption(ResManager.loadKDString("调整申报结果", "ModifiationFormService_1", "tdc-tjga-business"));

        listView.showForm(confirmPage);
        return true;
    }

    @Override
    public void setClosedCallBackOperateOption(Object returnData, OperateOption option) {
        // returnData must be a Map holding a String under reason. A null value or another type
        // makes the get or a cast throw, and a missing key sets the variable to null.
        Map<String, Object> result = (Map<String, Object>) returnData;
        option.setVariableValue("reason", (String) result.get("reason"));
    }

    public FormShowParameter getSigReasonConfirmPage(String allnumlbl, String fitnumlbl, String fitlbl, String nofitnumlbl, String nofitlbl,
                                                     String excelName, List<Map<String, Object>> exportDataList, List<HRExportHeadObject> headDataList,
                                                     String details, String finallbl) {
        // finallbl is passed twice, once as the named argument and once inside the varargs, so
        // both writes of lbl_final in getCommon store the same text.
        FormShowParameter formShowParameter = this.getCommon(allnumlbl, fitnumlbl, fitlbl, nofitnumlbl, nofitlbl, finallbl, excelName, exportDataList, headDataList, "", details, finallbl);
        formShowParameter.setFormId("tjga_sigreasonconfirm3");
        return formShowParameter;
    }

    private FormShowParameter getCommon(String allnumlbl, String fitnumlbl, String fitlbl, String nofitnumlbl, String nofitlbl,
                                        String finallbl, String excelName, List<Map<String, Object>> exportDataList,
                                        List<HRExportHeadObject> headDataList, String... strs) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The modal page is aimed at the _submaintab_ container.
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
        // The extra values are used only when exactly three are given, read by position as reason,
        // details and final label. From getSigReasonConfirmPage these are "", details and
        // finallbl, so reason starts empty and lbl_final is rewritten with the same text. Any
        // other count leaves these keys unset.
        if (strs.length == 3) {
            formShowParameter.setCustomParam("reason", strs[0]);
            formShowParameter.setCustomParam("details", strs[1]);
            formShowParameter.setCustomParam("lbl_final", strs[2]);
        }

        return formShowParameter;
    }

    /**
     * Column keys are the same map keys createExcelExportData writes into each row.
     */
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        List<HRExportHeadObject> headDatalist = new ArrayList<>(16);

        headDatalist.add(new HRExportHeadObject(IS_SUCCESS_OP, ResManager.loadKDString("是否允许操作", "ModifiationFormService_9", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject(FAILURE_REASON, ResManager.loadKDString("失败原因", "ModifiationFormService_10", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("billno", ResManager.loadKDString("单据编码", "ModifiationFormService_11", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名", "ModifiationFormService_12", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("number", ResManager.loadKDString("工号", "ModifiationFormService_13", "tdc-tjga-business")));
        return headDatalist;
    }


    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {

        IListView listView = (IListView) formPlugin.getView();
        // Every selected row, passed or failed, is exported; primary keys must be numeric strings
        // to parse as Long.
        List<Long> pkIds = listView.getSelectedRows().stream().map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString())).collect(Collectors.toList());

        HRBaseServiceHelper cerApplyHelper = new HRBaseServiceHelper("tjga_cerapply");
        QFilter qFilter = new QFilter("id", "in", pkIds);
        // Name and employee number are read below through the employee reference loaded by this
        // query.
        DynamicObject[] bills = cerApplyHelper.query("assessstatus,employee,billno",
                new QFilter[]{qFilter});
        //获取执行失败的业务记录的错误消息
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();

        // Several messages for one primary key are joined with the line separator rather than
        // making toMap throw on the duplicate key.
        Map<Long, String> errorInfo = allErrorOrValidateInfo.stream().collect(Collectors
                .toMap(opInfo ->
                                Long.valueOf(opInfo.getPkValue().toString()),
                        IOperateInfo::getMessage,
                        (v1, v2) -> v1 +
                                System.lineSeparator() + v2));

        List<Map<String, Object>> exportData = new ArrayList<>(10);

        // One row is produced per queried bill; a selected id the query does not return produces
        // no row.
        for (DynamicObject bill : bills) {
            Map<String, Object> excelRowData = new HashMap<>(16);
            excelRowData.put("name", bill.getDynamicObject("employee").getString("name"));
            excelRowData.put("number", bill.getDynamicObject("employee").getString("empnumber"));
            excelRowData.put("billno", bill.getString("billno"));

            //errorInfo 保存了每条记录不能操作的具体原因
            long billId = bill.getLong("id");
            // A bill missing from the error map counts as allowed ("yes") and its reason cell
            // holds null.
            String errorMessage = errorInfo.get(billId);
            if (HRStringUtils.isEmpty(errorMessage)) {
                excelRowData.put(IS_SUCCESS_OP, ResManager.loadKDString("是", "ModifiationFormService_14", "tdc-tjga-business"));
            } else {
                excelRowData.put(IS_SUCCESS_OP, ResManager.loadKDString("否", "ModifiationFormService_15", "tdc-tjga-business"));
            }
            excelRowData.put(FAILURE_REASON, errorMessage);
            exportData.add(excelRowData);
        }
        return exportData;

    }

}
