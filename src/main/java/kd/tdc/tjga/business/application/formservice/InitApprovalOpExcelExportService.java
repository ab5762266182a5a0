/*
 * Converts an operation's validation result into the header and rows of the Excel file offered on
 * the confirmation page. The header method fixes five columns whose keys are the same map keys the
 * row method writes, so the two must change together. Each row pairs a bill's billno and employee
 * fields with a yes/no flag and the reason text taken from the operation's errors.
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
 * 校验结果页面的导出 excel 内容转换服务类
 */
public class InitApprovalOpExcelExportService {


    /**
     * 失败原因列
     */
    private final static String FAILURE_REASON = "cannotoperatereason";
    /**
     * 是否允许操作列
     */
    private final static String IS_SUCCESS_OP = "isoperatersuccess";


    public static List<HRExportHeadObject> createExcelHeadData() {
        List<HRExportHeadObject> headDatalist = new ArrayList<>(16);

        headDatalist.add(new HRExportHeadObject(IS_SUCCESS_OP, ResManager.loadKDString("是否允许操作", "InitApprovalOpExcelExportService_0", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject(FAILURE_REASON, ResManager.loadKDString("失败原因", "InitApprovalOpExcelExportService_1", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("billno", ResManager.loadKDString("单据编码", "InitApprovalOpExcelExportService_2", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名", "InitApprovalOpExcelExportService_3", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("number", ResManager.loadKDString("工号", "InitApprovalOpExcelExportService_4", "tdc-tjga-business")));
        return headDatalist;
    }

    public static List<Map<String, Object>> createExcelExportData(OperationResult operationResult, DynamicObject[] bills) {
        //获取执行失败的业务记录的错误消息
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();

        // Errors are keyed by primary key parsed as a Long. When one bill has several messages,
        // the merge function joins them with the platform line separator, so one cell lists every
        // reason instead of toMap throwing on a duplicate key.
        Map<Long, String> errorInfo = allErrorOrValidateInfo.stream().collect(Collectors
                .toMap(opInfo ->
                                Long.valueOf(opInfo.getPkValue().toString()),
                        IOperateInfo::getMessage,
                        (v1, v2) -> v1 +
                                System.lineSeparator() + v2));

        List<Map<String, Object>> exportData = new ArrayList<>(10);

        // One row is made per bill passed in, in array order, whether the bill failed or not.
        for (DynamicObject bill : bills) {

            Map<String, Object> excelRowData = new HashMap<>(16);
            excelRowData.put("name", bill.getString("employee.name"));
            excelRowData.put("number", bill.getString("employee.number"));
            excelRowData.put("billno", bill.getString("billno"));
            //errorInfo 保存了每条记录不能操作的具体原因
            long billId = bill.getLong("id");
            // The bill's long id must match the Long keys above. A bill with no entry gets null,
            // so it counts as allowed and its reason cell stays null.
            String errorMessage = errorInfo.get(billId);
            if (HRStringUtils.isEmpty(errorMessage)) {
                excelRowData.put(IS_SUCCESS_OP, ResManager.loadKDString("是", "InitApprovalOpExcelExportService_5", "tdc-tjga-business"));
            } else {
                excelRowData.put(IS_SUCCESS_OP, ResManager.loadKDString("否", "InitApprovalOpExcelExportService_6", "tdc-tjga-business"));
            }
            excelRowData.put(FAILURE_REASON, errorMessage);
            exportData.add(excelRowData);
        }
        return exportData;

    }


}
