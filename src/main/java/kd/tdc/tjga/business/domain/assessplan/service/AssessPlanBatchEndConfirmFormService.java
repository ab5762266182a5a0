/*
 * Drives the batch "end plan" confirmation for assessment plans in a list view. Both the
 * partial-failure and all-success hooks open the same modal form, tjga_endassessplan, with the
 * callback key "confirm_end". No export sheet is built, because both export builders return null.
 * When the dialog closes with "iscofirm" true, doOperationClosedCallBack builds an OperateOption
 * from the dialog's effective date and variables cached in the page under opKey +
 * "_optionVariable". It then re-invokes the operation on the list.
 */
package kd.tdc.tjga.business.domain.assessplan.service;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.application.formservice.batchconfirm.BatchConfirmBaseFormService;

public class AssessPlanBatchEndConfirmFormService extends BatchConfirmBaseFormService {
    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {

        // Failing rows get no separate listing here; the dialog is the same as in the all-success
        // path.
        IListView listView = (IListView)formPlugin.getView();

        FormShowParameter confirmPage = new FormShowParameter();
        confirmPage.setFormId("tjga_endassessplan");
        confirmPage.getOpenStyle().setShowType(ShowType.Modal);
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, "confirm_end"));
        listView.showForm(confirmPage);

        return true;

    }



    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        // 构建结束确认页面
        FormShowParameter confirmPage = new FormShowParameter();
        // Same form and callback key as the partial-failure path, so the close handling does not
        // depend on which hook opened it.
        confirmPage.setFormId("tjga_endassessplan");
        confirmPage.getOpenStyle().setShowType(ShowType.Modal);
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, "confirm_end"));
        formPlugin.getView().showForm(confirmPage);

        return true;
    }

    /**
     * 批量确认加载器校验失败弹窗构建excele表头内容，可重写
     *
     * @param operate 操作
     * @return null
     */
    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        // Null header list: this service never builds an export sheet.
        return null;
    }

    /**
     * 批量确认加载器校验失败弹窗构建excele表格内容，可重写
     *
     * @param operationResult 批量确认结果集
     * @param operate 操作
     * @return null
     */
    @Override
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        // Null export rows, matching the null header list above.
        return null;
    }
    @Override
    public void setClosedCallBackOperateOption(Object returnData, OperateOption option) {
        @SuppressWarnings("unchecked")
        Map<String, Object> result = (Map<String, Object>)returnData;
        // The dialog must return "effecttime" as a java.util.Date under this exact key.
        Date effectDate = (Date) result.get("effecttime");
        // The option variable is stored as text in the pattern year-month-day with hyphens, not as
        // a Date object.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        option.setVariableValue("effecttime", sdf.format(effectDate));
    }

    @Override
    public void doOperationClosedCallBack(Object returnData, String opKey, AbstractFormPlugin formPlugin) {
        // 获取批量确认弹框中确认按钮返回数据
        @SuppressWarnings("unchecked")
        Map<String, Object> result = (Map<String, Object>)returnData;
        // Proceeds only for a non-empty map whose "iscofirm" entry is true. The Boolean is
        // unboxed, so a non-empty map must carry that key.
        if (!CollectionUtils.isEmpty(result) && (Boolean) result.get("iscofirm")) {
            // 获取列表插件
            IListView listView = (IListView)formPlugin.getView();
            // 设置当前操作的配置
            OperateOption option = OperateOption.create();
            // 配置弹框返回数据
            setClosedCallBackOperateOption(returnData, option);
            // 获取业务操作前缓存的设置的操作配置
            String optionVariableCache = listView.getPageCache().get(opKey + "_optionVariable");
            // Cached variables are applied after the dialog's own values, so a cached variable
            // with the same name, such as effecttime, overwrites the dialog value.
            if (HRStringUtils.isNotEmpty(optionVariableCache)) {
                Map<String, String> optionVariables = (Map<String, String>)SerializationUtils.fromJsonString(optionVariableCache, Map.class);
                // 移除前端附加参数 ishasright
                optionVariables.remove("ishasright");
                // Copies each remaining cached entry into the option as a string variable.
                optionVariables.forEach(option::setVariableValue);
            }
            // 标记操作未取消
            option.setVariableValue("isopcancel", "0");
            // 确定后，继续执行业务操作
            listView.invokeOperation(opKey, option);
        }
    }




}
