/*
 * Shows the confirmation dialogs after a quick-review operation runs on selected list rows. A
 * fully passing selection gets a small modal with the selected count. A partly failing selection
 * gets a reason-confirmation modal carrying pass and fail counts, labels and an Excel sheet of
 * per-bill outcomes built by DataReviewOpExcelExportService. Both dialogs return through the
 * quickreview callback, after which setClosedCallBackOperateOption moves the returned reason and
 * details into the OperateOption. The view is cast to IListView throughout, so the service only
 * works from a list.
 */
package kd.tdc.tjga.business.application.formservice;

import java.util.List;
import java.util.Map;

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
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.tdc.tdcs.bussiness.application.formservice.batchconfirm.BatchConfirmBaseFormService;
import kd.tdc.tjga.business.domain.datareview.service.IDataReviewDomainService;

/**
 * @Description 快速复核表单服务
 */
public class DataReviewQuickFormService extends BatchConfirmBaseFormService {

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
        showParameter.setCustomParam("entityNumber", operate.getEntityId());
        // The partial-failure path uses the same keys with showType dateResultForSomeFail, so
        // showType together with the form id separates the two outcomes.
        showParameter.setCustomParam("showType", "dateResultForAllSuccess");
        // 设置选中单据数量
        showParameter.setCustomParam("listSelectedSize", ((IListView)formPlugin.getView()).getSelectedRows().size());
        // 设置页面标题
        showParameter.setCaption(ResManager.loadKDString("快速复核", "DataReviewQuickFormService_7", "tdc-tjga-business", new Object[] {}));
        // This is the same callback id as the partial-failure dialog, so one close handler covers
        // both.
        showParameter.setCloseCallBack(new CloseCallBack(formPlugin, "quickreview"));// 回调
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
        String allNumLbl = ResManager.loadKDString("共选中数据：{0}", "DataReviewQuickFormService_2", "tdc-tjga-business", new Object[] {allRowsSize});
        // Passing rows are selected minus failed: 8 selected with 2 failed gives "6" here and "2"
        // for the no-fit count, both as text.
        String fitNumLbl = "" + (allRowsSize - failSize);
        String fitLbl = ResManager.loadKDString("符合条件，可操作的数据：", "DataReviewQuickFormService_3", "tdc-tjga-business", new Object[] {});
        String noFitNumLbl = "" + failSize;
        String noFitLbl = ResManager.loadKDString("不符合条件，将自动为您跳过的数据：", "DataReviewQuickFormService_4", "tdc-tjga-business", new Object[] {});
        String excelName = ResManager.loadKDString("操作确认数据", "DataReviewQuickFormService_5", "tdc-tjga-business", new Object[] {});
        // This label reaches the page as the details param through getSigReasonConfirmPage, with
        // an empty final label.
        String details = ResManager.loadKDString("复核意见", "DataReviewQuickFormService_6", "tdc-tjga-business", new Object[] {});
        // 表头数据
        List<HRExportHeadObject> headDataList = this.createExcelHeadData(operate);

        // 导出数据
        List<Map<String, Object>> exportDataList = this.createExcelExportData(operationResult, operate, formPlugin);

        // The rows are built from a fresh read of the current selection, so the sheet lists every
        // selected bill, passed or failed.
        FormShowParameter confirmPage =
            this.getSigReasonConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, excelName, exportDataList,
                headDataList, details, "");
        confirmPage.setCustomParam("entityNumber", operate.getEntityId());
        confirmPage.setCustomParam("showType", "dateResultForSomeFail");
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, "quickreview"));

        // 设置页面标题
        confirmPage.setCaption(ResManager.loadKDString("快速复核", "DataReviewQuickFormService_7", "tdc-tjga-business", new Object[] {}));
        listView.showForm(confirmPage);
        return true;
    }

    /**
     * 页面回调时为OperateOption设置需要设置的参数
     *
     * @param returnData    页面返回的数据
     * @param option OperateOption
     * */
    @Override
    public void setClosedCallBackOperateOption(Object returnData, OperateOption option) {
        // Expects a Map whose reason and details entries are Strings. A null returnData fails at
        // the first get, and an absent key sets a null variable.
        Map<String, Object> result = (Map<String, Object>) returnData;
        option.setVariableValue("reason", (String) result.get("reason"));
        option.setVariableValue("details", (String) result.get("details"));
    }

    /**
     * Sets the form id after getCommon. The three trailing strings are an empty reason, the
     * details label and finallbl, so getCommon writes reason and details and replaces lbl_final
     * with finallbl.
     */
    public FormShowParameter getSigReasonConfirmPage(String allNumLbl, String fitNumLbl, String fitLbl, String noFitNumLbl, String noFitLbl, String excelName,
        List<Map<String, Object>> exportDataList, List<HRExportHeadObject> headDataList, String details, String finallbl) {
        FormShowParameter formShowParameter =  this.getCommon(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, "", excelName, exportDataList, headDataList, "", details, finallbl);
        formShowParameter.setFormId("tjga_sigreasonconfirm");
        return formShowParameter;
    }

    /**
     * Builds a modal page aimed at the _submaintab_ target, with the count labels, Excel name,
     * head and rows as custom params. Extra strings are used only when exactly three arrive, as
     * reason, details and final label.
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
        // This is set before the optional branch so that strs[2] can replace it.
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
        return DataReviewOpExcelExportService.createExcelHeadData();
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
        // Parses each selected primary key into a Long and gathers them into an Object array,
        // which IDataReviewDomainService.query takes here in place of an id filter.
        Object[] pkIds = listView.getSelectedRows().stream().map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString())).toArray();
        // Only employee name, employee number and bill number are listed; the row builder also
        // reads each bill's id.
        DynamicObject[] bills = IDataReviewDomainService.getInstance().query(String.join(",", "employee.name", "employee.number", "billno"), pkIds);
        return DataReviewOpExcelExportService.createExcelExportData(operationResult, bills);
    }
}
