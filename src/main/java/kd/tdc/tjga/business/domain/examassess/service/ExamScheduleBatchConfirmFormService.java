/*
 * Customises the batch-confirm flow for exam schedules by choosing what the user sees after a list
 * operation is validated. When all rows pass, nothing is shown and the operation continues. When
 * all rows fail, a single error notification appears. When only some rows fail, a confirmation
 * form opens, and its export sheet is built by createExcelHeadData and createExcelExportData from
 * the list's selected rows. Closing that form marks the operation cancelled through the isopcancel
 * variable, and the form reports back to the calling plugin under the confirm callback key.
 */
package kd.tdc.tjga.business.domain.examassess.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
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
import kd.tdc.tjga.business.domain.examarrange.ExamArrangeRepository;
import kd.tdc.tjga.common.enums.examarrange.ExamArrangeStatusEnum;

/**
 * 描 述： 考评安排的批量确认FormService的扩展类
 */
public class ExamScheduleBatchConfirmFormService extends BatchConfirmBaseFormService {

    /**
     * These column keys are shared by createExcelHeadData and the row maps in
     * createExcelExportData. A row value lands in a column only when both sides use the same key.
     */
    private static final String IS_ACTION_ALLOWED = "isActionAllowed";

    /** Excel表头 - 失败原因 */
    private static final String FAIL_REASON = "failReason";

    /** Excel表头 - 单据编码 */
    private static final String BILL_NO = "billNo";


    /**
     * 操作校验时，部分成功，部分失败时的处理方法
     * <p>弹出一个Form表单用来确认是否继续操作</p>
     *
     * @param operationResult 操作校验的结果
     * @param operate         业务操作对象
     * @param allRowsSize     共选择条数
     * @param failSize        失败的条数
     * @param formPlugin      form表单的插件对象
     * @return boolean true表示已进行异常结果的展示
     */
    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate,
        int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        // The view is cast to IListView, so this handler must be reached from a list page; any
        // other view type would throw ClassCastException here.
        IListView listView = (IListView)formPlugin.getView();

        // -- 参数重新处理 -----------------------------------------------------------------------------------------------
        String allNumLbl = ResManager.loadKDString("共选中数据：{0}", "ExamScheduleBatchConfirmFormService_6",
            "tdc-tjga-business", allRowsSize);
        // The counts reach the page as plain strings. For example, with 10 rows selected and 3
        // failed, fitNumLbl is "7" and noFitNumLbl is "3".
        String fitNumLbl = (allRowsSize - failSize) + "";
        String fitLbl = ResManager.loadKDString("符合条件，可操作的数据：",
                "ExamScheduleBatchConfirmFormService_4", "tdc-tjga-business");
        String noFitNumLbl = failSize + "";
        String noFitLbl = ResManager.loadKDString("不符合条件，将自动为您跳过的数据：",
                "ExamScheduleBatchConfirmFormService_7", "tdc-tjga-business");
        String excelName = ResManager.loadKDString("评审安排错误导出详情",
                "ExamScheduleBatchConfirmFormService_0", "tdc-tjga-business");

        // 表头是固定的，但是每个实现均冲写一遍
        List<HRExportHeadObject> headDataList = createExcelHeadData(operate);

        // 构建中固定参数，然后调用ConfirmPageUtil方法快速创建一个FormShowParameter对象
        List<Map<String, Object>> exportDataList = createExcelExportData(operationResult, operate, formPlugin);
        // The export rows come from the current selection and this class's own status check, not
        // from operationResult. The allowed/not-allowed split in the sheet therefore follows
        // createExcelExportData.
        FormShowParameter confirmPage = ConfirmPageUtil.getBatchConfirmPage(allNumLbl, fitNumLbl,
            fitLbl, noFitNumLbl, noFitLbl, "", excelName,
            exportDataList, headDataList);

        // 附加其它参数
        confirmPage.setCustomParam("entityNumber", operate.getEntityId());
        // entityNumber and showType travel with the page as custom parameters. showType always
        // carries the fixed value dateResultForSomeFail.
        confirmPage.setCustomParam("showType", "dateResultForSomeFail");

        // 操作确认界面（卡片），回调时调用的事件
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, "confirm"));
        // 设置表单标题
        confirmPage.setCaption(ResManager.loadKDString("操作确认", "ExamScheduleBatchConfirmFormService_8",
            "tdc-tjga-business"));

        // The form is opened from the list view. Returning true afterwards reports that the
        // partial-failure result has been displayed.
        listView.showForm(confirmPage);

        return true;
    }

    /**
     * 操作校验时，全部成功时的处理方法
     *
     * @param operationResult 操作校验的结果
     * @param operate         业务操作对象
     * @param formPlugin      form表单的插件对象
     * @return boolean true表示已进行异常结果的展示，false表示校验正常，继续操作
     */
    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate,
        AbstractFormPlugin formPlugin) {
        // Returning false shows nothing and lets the operation proceed when every row passed
        // validation.
        return false;
    }

    /**
     * 点击Form的关闭按钮时，设置操作取消
     *
     * @param returnData    回调返回的数据
     * @param operateOption 可以设置回调参数
     */
    @Override
    public void setClosedCallBackOperateOption(Object returnData, OperateOption operateOption) {
        // returnData is never inspected; every close sets isopcancel to "1".
        operateOption.setVariableValue("isopcancel", "1");
    }

    /**
     * 创建一个用于导出Excel的表头数据
     *
     * @param operate 业务操作对象
     * @return List-HRExportHeadObject
     */
    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        // The sheet's column order follows insertion order: allowed flag, reason, bill number,
        // name, then employee number. The capacity of 16 only sizes the backing list.
        List<HRExportHeadObject> headDatalist = new ArrayList<>(16);

        headDatalist.add(new HRExportHeadObject(IS_ACTION_ALLOWED, ResManager.loadKDString("是否允许操作",
            "ExamScheduleBatchConfirmFormService_9", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject(FAIL_REASON, ResManager.loadKDString("失败原因",
            "ExamScheduleBatchConfirmFormService_10", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject(BILL_NO, ResManager.loadKDString("单据编码",
            "ExamScheduleBatchConfirmFormService_11", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名",
            "ExamScheduleBatchConfirmFormService_1", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("number", ResManager.loadKDString("工号",
            "ExamScheduleBatchConfirmFormService_2", "tdc-tjga-business")));

        return headDatalist;
    }

    /**
     * 组装导出Excel中的内容区域数据
     *
     * @param operationResult 操作校验的结果
     * @param operate         业务操作对象
     * @param formPlugin      form表单的插件对象
     * @return List-Map-Object
     */
    @Override
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate,
        AbstractFormPlugin formPlugin) {
        // Rows follow the list's current selection order, and each primary key is parsed from its
        // string form into a Long.
        IListView listView = (IListView)formPlugin.getView();
        // 查询列表中选中的考评安排数据
        List<Long> pkIds = listView.getSelectedRows().stream()
            .map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString()))
            .collect(Collectors.toList());
        QFilter qFilter = new QFilter("id", "in", pkIds);

        // Re-reads the selected schedules with only the fields needed. Ids deleted since the user
        // selected them simply have no match in the result.
        DynamicObject[] examSchedules = ExamArrangeRepository.queryExamArranges("id, assessapply, employee, examinestatus",
                new QFilter[]{qFilter});

        // Indexes the results by id. If the same id appeared twice, the merge function keeps the
        // first record instead of throwing IllegalStateException.
        Map<Long, DynamicObject> examScheduleMap = Arrays.stream(examSchedules)
                .collect(Collectors.toMap(row -> row.getLong("id"), row -> row, (k1, k2) -> k1));

        // The list is sized by the number of records found, which can be smaller than pkIds; it
        // grows to hold the extra rows for deleted ids.
        List<Map<String, Object>> resultLists = Lists.newArrayListWithCapacity(examSchedules.length);
        pkIds.forEach(pkId -> {
            Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(4);
            DynamicObject examSchedule = examScheduleMap.get(pkId);
            // A selected id with no stored record yields a row marked "否" with a deleted-data
            // reason and no name, number or bill number. The return ends only this lambda call, so
            // processing moves on to the next id.
            if (examSchedule == null){
                resultMap.put(IS_ACTION_ALLOWED, ResManager.loadKDString("否", "ExamScheduleBatchConfirmFormService_12", "tdc-tjga-business"));
                resultMap.put(FAIL_REASON, ResManager.loadKDString("数据已被删除",
                        "ExamScheduleBatchConfirmFormService_5", "tdc-tjga-business"));
                resultLists.add(resultMap);
                return;
            }

            // 姓名/工号/单据编码
            resultMap.put("number", examSchedule.getString("employee.empnumber"));
            resultMap.put("name", examSchedule.getString("employee.name"));
            resultMap.put(BILL_NO, examSchedule.getString("assessapply.billno"));

            String examStatus = examSchedule.getString("examinestatus");
            // Only NOT_ARRANGED and NOT_START pass. Because equals is called on the enum's status,
            // a null examinestatus simply gives false, and that row is marked "否" with the status
            // reason.
            boolean canBeArranged = ExamArrangeStatusEnum.NOT_ARRANGED.getStatus().equals(examStatus) ||
                    ExamArrangeStatusEnum.NOT_START.getStatus().equals(examStatus);
            // 是否允许操作 - 仅【待安排/待启动】状态允许操作
            resultMap.put(IS_ACTION_ALLOWED, canBeArranged ? ResManager.loadKDString("是", "ExamScheduleBatchConfirmFormService_13",
                    "tdc-tjga-business") :  ResManager.loadKDString("否", "ExamScheduleBatchConfirmFormService_12", "tdc-tjga-business"));
            // 原因说明
            resultMap.put(FAIL_REASON, canBeArranged ? "" : ResManager.loadKDString(
                    "仅可操作评审流程状态为“待安排/待启动”的数据。", "ExamScheduleBatchConfirmFormService_3",
                    "tdc-tjga-business"));
            resultLists.add(resultMap);
        });

        return resultLists;
    }

    /**
     * 操作校验时，全部失败时的处理方法
     * <p>直接提示给用户：所有选中的数据都不满足操作条件
     *
     * @param operationResult 操作校验的结果
     * @param operate         业务操作对象
     * @param formPlugin      form表单的插件对象
     * @return boolean true表示已进行异常结果的展示
     */
    @Override
    protected boolean handleValidateResultForAllFail(OperationResult operationResult, FormOperate operate,
        AbstractFormPlugin formPlugin){
        // This uses the same resource key as the per-row status reason, so the notification text
        // matches what the export sheet shows for status failures.
        String errorMsg = ResManager.loadKDString(
                "仅可操作评审流程状态为“待安排/待启动”的数据。",
                "ExamScheduleBatchConfirmFormService_3",
                "tdc-tjga-business");
        // No confirmation form or export sheet is built in this case. Returning true marks the
        // failure as already shown.
        formPlugin.getView().showErrorNotification(errorMsg);

        return true;
    }
}
