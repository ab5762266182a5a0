/*
 * Shows the batch confirmation page for the initial approval list when validation rejects only
 * some of the selected rows. The failure hook assembles the count labels. It then asks the two
 * factory methods for the Excel header and rows, both of which delegate to
 * InitApprovalOpExcelExportService. Finally it opens the page with a close callback so the list
 * plugin is called back after the page closes.
 */
package kd.tdc.tjga.business.application.formservice;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.tdc.tdcs.bussiness.application.formservice.batchconfirm.BatchConfirmBaseFormService;
import kd.tdc.tdcs.bussiness.infrastructure.utils.ConfirmPageUtil;
import kd.tdc.tjga.business.application.service.IInitApprovalApplicationService;

public class InitApprovalFormService extends BatchConfirmBaseFormService {

    @Override
    public boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        // The plugin's view must be a list view, since both the selection and showForm come from
        // it; any other view fails this cast.
        IListView listView = (IListView) formPlugin.getView();
        String allNumLbl = ResManager.loadKDString("共选中数据：{0}", "InitApprovalFormService_0", "tdc-tjga-business", allRowsSize);
        // Counts are plain strings: with 10 rows selected and 3 failing, the fit label is "7" and
        // the skipped label is "3".
        String fitNumLbl = allRowsSize - failSize + "";
        String fitLbl = ResManager.loadKDString("符合条件，可操作的数据：", "InitApprovalFormService_1", "tdc-tjga-business");
        String noFitNumLbl = failSize + "";
        String noFitLbl = ResManager.loadKDString("不符合条件，将自动为您跳过的数据：", "InitApprovalFormService_2", "tdc-tjga-business");
        String excelName = ResManager.loadKDString("操作确认数据", "InitApprovalFormService_3", "tdc-tjga-business");

        List<HRExportHeadObject> headDataList = this.createExcelHeadData(operate);
        List<Map<String, Object>> exportDataList = this.createExcelExportData(operationResult, operate, formPlugin);
        FormShowParameter confirmPage = ConfirmPageUtil.getBatchConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, "", excelName, exportDataList, headDataList);
        // The action id initapproval is handed back to formPlugin when the confirmation page
        // closes.
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, "initapproval"));
        confirmPage.setCaption(ResManager.loadKDString("操作确认", "InitApprovalFormService_4", "tdc-tjga-business"));
        listView.showForm(confirmPage);
        return true;
    }

    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        return InitApprovalOpExcelExportService.createExcelHeadData();
    }

    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        IListView listView = (IListView) formPlugin.getView();
        // Every selected row's primary key is parsed as a Long, so keys must be numeric. Failed
        // rows are kept too, so the export covers the whole selection.
        List<Long> pkIds = listView.getSelectedRows().stream().map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString())).collect(Collectors.toList());


        DynamicObject[] bills = IInitApprovalApplicationService.getInstance().query(String.join(",", "employee.name", "billno"),
                new QFilter[]{new QFilter("id", "in", pkIds)});
        return InitApprovalOpExcelExportService.createExcelExportData(operationResult, bills);
    }
}
