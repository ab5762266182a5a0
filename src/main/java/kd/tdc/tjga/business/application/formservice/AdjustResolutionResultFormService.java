/*
 * Drives the confirmation dialogs shown after a batch adjust-resolution operation runs on selected
 * list rows. When every selected row passes, it opens a small modal that reports the selected
 * count. When some rows fail, it builds an Excel head and per-bill rows and opens a
 * reason-confirmation modal that carries the counts, labels and sheet data. Both dialogs register
 * the same close callback, and on close setClosedCallBackOperateOption copies the returned reason
 * and details into the OperateOption. The view is always cast to IListView, so these hooks only
 * work from a list.
 */
package kd.tdc.tjga.business.application.formservice;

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
import kd.tdc.tdcs.bussiness.application.formservice.batchconfirm.BatchConfirmBaseFormService;
import kd.tdc.tjga.business.application.service.IInitApprovalApplicationService;

/**
 * @Description 调整决议结果表单服务
 */
public class AdjustResolutionResultFormService extends BatchConfirmBaseFormService {

    /**
     * 操作执行成功后，选中操作执行的全部单据，全部执行成功
     *
     * @param operationResult 操作执行完成后生成的结果
     * @param operate         操作对象
     * @return isHandle 是否已处理，true 表示已处理，不再继续执行；否则表示还未处理，需要继续执行
     * */
    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate,
        AbstractFormPlugin formPlugin) {
        FormShowParameter showParameter = new FormShowParameter();

        // 全部成功提示页
        showParameter.setFormId("tjga_allreasonsigconf");
        // The partial-failure dialog sends the same entity id with showType dateResultForSomeFail,
        // so showType and the form id are what separate the two outcomes.
        showParameter.setCustomParam("entityNumber", operate.getEntityId());
        showParameter.setCustomParam("showType", "dateResultForAllSuccess");
        // 设置选中单据数量
        showParameter.setCustomParam("listSelectedSize", ((IListView)formPlugin.getView()).getSelectedRows().size());
        // 设置页面标题
        showParameter.setCaption(ResManager.loadKDString("调整决议结果", "AdjustResolutionResultFormService_1", "tdc-tjga-business", new Object[] {}));
        // Both dialogs register this action id, so one close handler in the plugin serves either
        // outcome.
        showParameter.setCloseCallBack(new CloseCallBack(formPlugin, "adjust_resolution_result"));// 回调
        // 设置窗口打开方式
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        formPlugin.getView().showForm(showParameter);
        return true;
    }

    /**
     * 选中操作执行的单据，存在不符合条件/校验不通过的场景
     *
     * @param operationResult 操作执行完成后生成的结果
     * @param operate         操作对象
     * */
    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate,
        int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        IListView listView = (IListView)formPlugin.getView();
        String allNumLbl = ResManager.loadKDString("共选中数据：{0}", "AdjustResolutionResultFormService_2", "tdc-tjga-business", new Object[] {allRowsSize});
        // Passing rows are selected minus failed: 10 selected with 3 failed gives "7" here and "3"
        // below, kept as text for the page params.
        String fitNumLbl = "" + (allRowsSize - failSize);
        String fitLbl = ResManager.loadKDString("符合条件，可操作的数据：", "AdjustResolutionResultFormService_3", "tdc-tjga-business", new Object[] {});
        String noFitNumLbl = "" + failSize;
        String noFitLbl = ResManager.loadKDString("不符合条件，将自动为您跳过的数据：", "AdjustResolutionResultFormService_4", "tdc-tjga-business", new Object[] {});
        // This label is sent to the page as the details param, not as the reason.
        String details = ResManager.loadKDString("综合评价", "AdjustResolutionResultFormService_5", "tdc-tjga-business", new Object[] {});
        String excelName = ResManager.loadKDString("操作确认数据", "AdjustResolutionResultFormService_6", "tdc-tjga-business", new Object[] {});
        // 表头数据
        List<HRExportHeadObject> headDataList = this.createExcelHeadData(operate);
        // 导出数据
        List<Map<String, Object>> exportDataList = this.createExcelExportData(operationResult, operate, formPlugin);

        // The head and the rows share the column keys of
        // AdjustResolutionResultOpExcelExportService, and the rows re-read every selected bill,
        // passed or failed. The final label is left empty.
        FormShowParameter confirmPage =
            this.getSigReasonConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, excelName, exportDataList,
                headDataList, details, "");
        confirmPage.setCustomParam("entityNumber", operate.getEntityId());
        confirmPage.setCustomParam("showType", "dateResultForSomeFail");
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, "adjust_resolution_result"));
        // 设置页面标题
        confirmPage.setCaption(ResManager.loadKDString("调整决议结果", "AdjustResolutionResultFormService_1", "tdc-tjga-business", new Object[] {}));
        listView.showForm(confirmPage);
        return true;
    }

    /**
     * Fills the shared page params through getCommon and then sets the form id. The three trailing
     * strings are an empty reason, the details label and finallbl. getCommon's three-string branch
     * therefore writes reason and details and replaces lbl_final with finallbl. The empty sixth
     * argument only survives if that branch is skipped.
     */
    public FormShowParameter getSigReasonConfirmPage(String allNumLbl, String fitNumLbl, String fitLbl, String noFitNumLbl, String noFitLbl, String excelName,
            List<Map<String, Object>> exportDataList, List<HRExportHeadObject> headDataList, String details, String finallbl) {
        FormShowParameter formShowParameter =  this.getCommon(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, "", excelName, exportDataList, headDataList, "", details, finallbl);
        formShowParameter.setFormId("tjga_sigreasonconfirm");
        return formShowParameter;
    }

    /**
     * 页面回调时为OperateOption设置需要设置的参数
     *
     * @param returnData    页面返回的数据
     * @param option OperateOption
     * */
    @Override
    public void setClosedCallBackOperateOption(Object returnData, OperateOption option) {
        // returnData must be a Map holding reason and details as Strings. A null returnData fails
        // at the first get, a non-String value fails the cast, and an absent key sets a null
        // variable.
        Map<String, Object> result = (Map<String, Object>) returnData;
        option.setVariableValue("reason", (String) result.get("reason"));
        option.setVariableValue("details", (String) result.get("details"));
    }

    /**
     * Assembles a modal page opened into the _submaintab_ target, with the count labels, Excel
     * name, head list and row list as custom params. Extra strings are read only when exactly
     * three are given, in the order reason, details, final label. Any other count leaves reason
     * and details unset.
     */
    private FormShowParameter getCommon(String allnumlbl, String fitnumlbl, String fitlbl, String nofitnumlbl, String nofitlbl, String finallbl, String excelName,
            List<Map<String, Object>> exportDataList, List<HRExportHeadObject> headDataList, String... strs) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.getOpenStyle().setTargetKey("_submaintab_");
        formShowParameter.setCustomParam("lbl_allnum", allnumlbl);
        formShowParameter.setCustomParam("lbl_fitnum", fitnumlbl);
        formShowParameter.setCustomParam("lbl_fit", fitlbl);
        formShowParameter.setCustomParam("lbl_nofitnum", nofitnumlbl);
        formShowParameter.setCustomParam("lbl_nofit", nofitlbl);
        // This is written before the optional branch, so with three extras strs[2] replaces
        // finallbl.
        formShowParameter.setCustomParam("lbl_final", finallbl);
        formShowParameter.setCustomParam("excelname", excelName);
        formShowParameter.setCustomParam("exportdatalist", exportDataList);
        formShowParameter.setCustomParam("headdatalist", headDataList);
        if (strs.length == 3) {
            formShowParameter.setCustomParam("reason", strs[0]);
            formShowParameter.setCustomParam("details", strs[1]);
            formShowParameter.setCustomParam("lbl_final", strs[2]);
        }
        return formShowParameter;
    }

    /**
     * 生成Excel导出前表头的展示数据
     * <p/>
     *
     * @param operate 操作对象
     * @return List, excel表头数据 {@link HRExportHeadObject}
     * <p/>
     * */
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        // Delegates so that the head keys match the keys of the rows built by the same export
        // service.
        return AdjustResolutionResultOpExcelExportService.createExcelHeadData();
    }

    /**
     * 生成Excel导出前的数据
     * <p/>
     *
     * @param operationResult 操作执行完成后生成的结果
     * @param operate 操作对象
     * @return List，excel表数据
     * <p/>
     * */
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        IListView listView = (IListView) formPlugin.getView();
        // Primary keys arrive as Objects and are parsed through their string form into Long ids
        // for the id "in" filter below.
        List<Long> pkIds = listView.getSelectedRows().stream().map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString())).collect(Collectors.toList());
        // Only employee name, employee number and bill number are listed here; the row builder
        // also reads each bill's id.
        DynamicObject[] bills = IInitApprovalApplicationService.getInstance().query(String.join(",", "employee.name", "employee.number", "billno"), new QFilter[]{new QFilter("id", "in", pkIds)});
        return AdjustResolutionResultOpExcelExportService.createExcelExportData(operationResult, bills);
    }
}
