/*
 * Builds the Excel head and per-bill rows for the quick-review confirmation sheet, recording for
 * each bill whether the operation may run and the reasons it may not. The row maps use exactly the
 * five keys declared in the head, so both methods must change together.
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
 * @Description 复核操作确认数据导出服务
 */
public class DataReviewOpExcelExportService {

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
        // Five columns in sheet order: outcome, failure reason, bill number, name, employee
        // number. The keys match the row maps written below.
        List<HRExportHeadObject> headDatalist = new ArrayList<>(16);
        headDatalist.add(new HRExportHeadObject(IS_SUCCESS_OP, ResManager.loadKDString("是否允许操作", "DataReviewOpExcelExportService_0", "tdc-tjga-business", new Object[] {})));
        headDatalist.add(new HRExportHeadObject(FAILURE_REASON, ResManager.loadKDString("失败原因", "DataReviewOpExcelExportService_1", "tdc-tjga-business", new Object[] {})));
        headDatalist.add(new HRExportHeadObject("billno", ResManager.loadKDString("单据编码", "DataReviewOpExcelExportService_2", "tdc-tjga-business", new Object[] {})));
        headDatalist.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名", "DataReviewOpExcelExportService_3", "tdc-tjga-business", new Object[] {})));
        headDatalist.add(new HRExportHeadObject("number", ResManager.loadKDString("工号", "DataReviewOpExcelExportService_4", "tdc-tjga-business", new Object[] {})));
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
        // Groups messages by bill primary key parsed to Long. Two messages for the same bill are
        // joined with the system line separator into one cell, so X and Y become X, a newline,
        // then Y. A null message would make Collectors.toMap throw.
        Map<Long, String> errorInfo = allErrorOrValidateInfo.stream().collect(Collectors.toMap(opInfo -> Long.valueOf(opInfo.getPkValue().toString()), IOperateInfo::getMessage, (v1, v2) -> v1 + System.lineSeparator() + v2));

        List<Map<String, Object>> exportData = new ArrayList<>(10);
        // Rows follow the bills array one for one; an empty array yields an empty list even when
        // errors exist.
        for (DynamicObject bill : bills) {
            Map<String, Object> excelRowData = new HashMap<>(16);
            excelRowData.put("name", bill.getString("employee.name"));
            excelRowData.put("number", bill.getString("employee.number"));
            excelRowData.put("billno", bill.getString("billno"));
            long billId = bill.getLong("id");
            String errorMessage = errorInfo.get(billId);
            // The isEmpty check on the looked-up message picks the yes or the no label. A bill
            // with no entry in the map looks up null.
            if (HRStringUtils.isEmpty(errorMessage)) {
                excelRowData.put(IS_SUCCESS_OP, ResManager.loadKDString("是", "DataReviewOpExcelExportService_5", "tdc-tjga-business", new Object[] {}));
            } else {
                excelRowData.put(IS_SUCCESS_OP, ResManager.loadKDString("否", "DataReviewOpExcelExportService_6", "tdc-tjga-business", new Object[] {}));
            }

            // The value is written unconditionally, so a bill with no entry carries null in this
            // column.
            excelRowData.put(FAILURE_REASON, errorMessage);
            exportData.add(excelRowData);
        }

        return exportData;
    }
}
