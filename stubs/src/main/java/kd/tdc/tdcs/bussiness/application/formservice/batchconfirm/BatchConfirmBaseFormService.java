/*
 * Stand-in for the talent platform's batch-confirm form service, which list plug-ins call around a
 * list operation. handleValidateResult takes the validation result of the operation on the selected
 * rows and calls the all-success, all-fail or some-fail hook; a hook answering true has shown its
 * dialog, and the operation's option variables are then kept in the page cache under
 * "<opKey>_optionVariable". When the dialog closes, doOperationClosedCallBack hands the returned
 * data to setClosedCallBackOperateOption and invokes the operation again on the list. Subclasses
 * override the hooks; the defaults here: all passed goes on, all failed shows the reasons as an
 * error notification, some failed shows the batch confirm page of ConfirmPageUtil.
 */
package kd.tdc.tdcs.bussiness.application.formservice.batchconfirm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.tdc.tdcs.bussiness.infrastructure.utils.ConfirmPageUtil;

public class BatchConfirmBaseFormService {

    /** true when a dialog was shown and the operation waits for it; false when it goes on. */
    public boolean handleValidateResult(OperationResult validateResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        int allRowsSize = operate.getListSelectedData().size();
        int failSize = errorsByPk(validateResult).size();
        boolean handled;
        if (failSize == 0) {
            handled = handleValidateResultForAllSuccess(validateResult, operate, formPlugin);
        } else if (failSize >= allRowsSize) {
            handled = handleValidateResultForAllFail(validateResult, operate, formPlugin);
        } else {
            handled = handleValidateResultForSomeFail(validateResult, operate, allRowsSize, failSize, formPlugin);
        }
        if (handled) {
            formPlugin.getView().getPageCache().put(operate.getOperateKey() + "_optionVariable",
                    JSON.toJSONString(operate.getOption().getVariables()));
        }
        return handled;
    }

    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        return false;
    }

    protected boolean handleValidateResultForAllFail(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        formPlugin.getView().showErrorNotification(String.join(System.lineSeparator(), errorsByPk(operationResult).values()));
        return true;
    }

    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate, int allRowsSize,
            int failSize, AbstractFormPlugin formPlugin) {
        FormShowParameter page = ConfirmPageUtil.getBatchConfirmPage("共选中数据：" + allRowsSize, String.valueOf(allRowsSize - failSize),
                "符合条件，可操作的数据：", String.valueOf(failSize), "不符合条件，将自动为您跳过的数据：", "", "操作确认数据",
                createExcelExportData(operationResult, operate, formPlugin), createExcelHeadData(operate));
        page.setCloseCallBack(new CloseCallBack(formPlugin, operate.getOperateKey()));
        formPlugin.getView().showForm(page);
        return true;
    }

    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        List<HRExportHeadObject> head = new ArrayList<>();
        head.add(new HRExportHeadObject("pkvalue", "数据ID"));
        head.add(new HRExportHeadObject("cannotoperatereason", "失败原因"));
        return head;
    }

    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate,
            AbstractFormPlugin formPlugin) {
        List<Map<String, Object>> rows = new ArrayList<>();
        errorsByPk(operationResult).forEach((pk, message) -> {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("pkvalue", pk);
            row.put("cannotoperatereason", message);
            rows.add(row);
        });
        return rows;
    }

    /** Copies the page's returned values into the option as text variables. */
    public void setClosedCallBackOperateOption(Object returnData, OperateOption option) {
        if (returnData instanceof Map) {
            ((Map<?, ?>) returnData).forEach((key, value) -> option.setVariableValue(String.valueOf(key),
                    value == null ? null : String.valueOf(value)));
        }
    }

    /** The dialog closed: nothing when it returned no data, otherwise the operation runs again with the option. */
    public void doOperationClosedCallBack(Object returnData, String opKey, AbstractFormPlugin formPlugin) {
        if (returnData == null) {
            return;
        }
        OperateOption option = OperateOption.create();
        setClosedCallBackOperateOption(returnData, option);
        ((IListView) formPlugin.getView()).invokeOperation(opKey, option);
    }

    private static Map<String, String> errorsByPk(OperationResult result) {
        Map<String, String> errors = new LinkedHashMap<>();
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            errors.merge(String.valueOf(info.getPkValue()), info.getMessage(), (a, b) -> a + System.lineSeparator() + b);
        }
        return errors;
    }
}
