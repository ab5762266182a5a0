/*
 * Turns an operation result and the queried bills into an Excel head and rows that mark, per bill,
 * whether the adjust-resolution operation could run and why not. The head declares five column
 * keys and each row map fills exactly those keys, so both lists must change together when a column
 * is added or renamed.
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
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 调整决议结果操作确认数据导出服务
 */
public class AdjustResolutionResultOpExcelExportService {

    /**
     * 失败原因
     */
    private static final String FAILURE_REASON = "cannotoperatereason";

    /**
     * 是否成功执行操作
     */
    private static final String IS_SUCCESS_OP = "isoperatersuccess";

    /**
     * 生成Excel导出的表头数据
     * <p/>
     *
     * @return List, 表头数据
     * <p/>
     * */
    public static List<HRExportHeadObject> createExcelHeadData() {
        // The column order here is the sheet order: outcome, failure reason, bill number, name,
        // employee number.
        List<HRExportHeadObject> headDatalist = new ArrayList<>(16);
        headDatalist.add(new HRExportHeadObject(IS_SUCCESS_OP, ResManager.loadKDString("是否允许操作", "AdjustResolutionResultOpExcelExportService_0", "tdc-tjga-business", new Object[] {})));
        headDatalist.add(new HRExportHeadObject(FAILURE_REASON, ResManager.loadKDString("失败原因", "AdjustResolutionResultOpExcelExportService_1", "tdc-tjga-business", new Object[] {})));
        headDatalist.add(new HRExportHeadObject("billno", ResManager.loadKDString("单据编码", "AdjustResolutionResultOpExcelExportService_2", "tdc-tjga-business", new Object[] {})));
        headDatalist.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名", "AdjustResolutionResultOpExcelExportService_3", "tdc-tjga-business", new Object[] {})));
        headDatalist.add(new HRExportHeadObject("number", ResManager.loadKDString("工号", "AdjustResolutionResultOpExcelExportService_4", "tdc-tjga-business", new Object[] {})));
        return headDatalist;
    }

    /**
     * 生成Excel导出的数据
     * <p/>
     *
     * @param operationResult 操作执行完成后生成的结果
     * @return List，表数据
     * <p/>
     * */
    public static List<Map<String, Object>> createExcelExportData(OperationResult operationResult, DynamicObject[] bills) {
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        // Keys each error or validation message by bill primary key. When a bill has several
        // messages, the merge joins them with the platform line separator: A and B for one bill
        // become a single cell reading A, a line break, then B. Collectors.toMap rejects null
        // values, so every info must carry a message.
        Map<Long, String> errorInfo = allErrorOrValidateInfo.stream().collect(Collectors.toMap(opInfo -> Long.valueOf(opInfo.getPkValue().toString()), IOperateInfo::getMessage, (v1, v2) -> v1 + System.lineSeparator() + v2));

        List<Map<String, Object>> exportData = new ArrayList<>(10);
        // There is one row per bill, in array order; messages whose key matches no bill are
        // dropped.
        for (DynamicObject bill : bills) {
            Map<String, Object> excelRowData = new HashMap<>(16);
            excelRowData.put("name", bill.getString("employee.name"));
            excelRowData.put("number", bill.getString("employee.number"));
            excelRowData.put("billno", bill.getString("billno"));
            // The primitive long is boxed to Long for the lookup, matching the Long keys built
            // above.
            long billId = bill.getLong("id");
            String errorMessage = errorInfo.get(billId);
            // A bill with no entry looks up null; the isEmpty check on the message picks the yes
            // or the no label.
            if (HRStringUtils.isEmpty(errorMessage)) {
                excelRowData.put(IS_SUCCESS_OP, ResManager.loadKDString("是", "AdjustResolutionResultOpExcelExportService_5", "tdc-tjga-business", new Object[] {}));
            } else {
                excelRowData.put(IS_SUCCESS_OP, ResManager.loadKDString("否", "AdjustResolutionResultOpExcelExportService_6", "tdc-tjga-business", new Object[] {}));
            }

            // The message is stored as looked up, so a bill with no entry gets null in this
            // column.
            excelRowData.put(FAILURE_REASON, errorMessage);
            exportData.add(excelRowData);
        }

        return exportData;
    }
}
