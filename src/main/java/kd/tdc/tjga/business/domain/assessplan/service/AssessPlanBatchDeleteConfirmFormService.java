/*
 * Builds the partial-failure confirmation for batch-deleting assessment plans in a list view,
 * reusing the BatchConfirmBaseFormService hooks. handleValidateResultForSomeFail counts passing
 * and failing rows and builds the export header and rows through createExcelHeadData and
 * createExcelExportData. It passes them to ConfirmPageUtil.getBatchConfirmPage and opens the
 * resulting page with the callback key "confirm_delete". Only planstatus "0" marks a row as
 * deletable; the failure text ties that value to draft plans. No all-success dialog or
 * close-callback option mapping is overridden here.
 */
package kd.tdc.tjga.business.domain.assessplan.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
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
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.application.formservice.batchconfirm.BatchConfirmBaseFormService;
import kd.tdc.tdcs.bussiness.infrastructure.utils.ConfirmPageUtil;

/**
 * 评定计划批量确认加载器
 * 
 * @see BatchConfirmBaseFormService
 */
public class AssessPlanBatchDeleteConfirmFormService extends BatchConfirmBaseFormService {

    /**
     * Key of the column that reports whether deletion is allowed; header and rows must use the
     * same constant.
     */
    private static final String IS_DELETE_ALLOWED = "isTerminate";
    private static final String FAIL_REASON = "failReason";

    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate,
        int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        // The cast requires a list view; another view type throws ClassCastException.
        IListView listView = (IListView) formPlugin.getView();
        // 设置确认页面
        // 共选中数据{0}行
        String allNumLbl =
            ResManager.loadKDString("共选中数据：{0}", "AssessPlanBatchDeleteConfirmFormService_0",
                "tdc-tjga-business", allRowsSize);
        // 符合条件，可操作的数据：{0}行
        String fitNumLbl = "" + (allRowsSize - failSize);
        String fitLbl =
            ResManager.loadKDString("符合条件，可操作删除的数据：", "AssessPlanBatchDeleteConfirmFormService_1",
                "tdc-tjga-business");
        // 不符合条件，将自动跳过的数据：{0}行
        String noFitNumLbl = "" + failSize;
        String noFitLbl =
            ResManager.loadKDString("不符合条件，将自动为您跳过的数据：", "AssessPlanBatchDeleteConfirmFormService_2",
                "tdc-tjga-business");
        // Deletion warning shown at the foot of the confirm page. Unlike the terminate service, no
        // reason field is requested.
        String finallbl = ResManager.loadKDString("删除选中的数据后将无法恢复，确定要继续吗？",
            "AssessPlanBatchDeleteConfirmFormService_3", "tdc-tjga-business");
        // 评定计划删除导出详情
        String excelName = ResManager.loadKDString("评定计划删除导出详情", "AssessPlanBatchDeleteConfirmFormService_5",
            "tdc-tjga-business");
        // 构建excell表头内容
        List<HRExportHeadObject> headDataList = createExcelHeadData(operate);
        // excell表格导出内容
        List<Map<String, Object>> exportDataList = createExcelExportData(operationResult, operate, formPlugin);
        // 获取确认列表页
        FormShowParameter confirmPage =
            ConfirmPageUtil.getBatchConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, finallbl,
                excelName, exportDataList, headDataList, new Map[] {});
        // Passes the entity id and a fixed showType marker to the page; the empty Map array above
        // supplies no extra page data.
        confirmPage.setCustomParam("entityNumber", operate.getEntityId());
        confirmPage.setCustomParam("showType", "dateResultForSomeFail");
        // "confirm_delete" is the key the plugin's close handler receives when this page closes.
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, "confirm_delete"));
        confirmPage.setCaption(ResManager.loadKDString("操作确认", "AssessPlanBatchDeleteConfirmFormService_6",
            "tdc-tjga-business"));
        listView.showForm(confirmPage);
        return true;
    }

    /**
     * 批量确认加载器校验失败弹窗构建excele表头内容，可重写
     *
     * @param operate 操作
     * @return 导出表头内容
     */
    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        // Column order: number, name, deletion allowed, failure reason.
        List<HRExportHeadObject> headDatalist = new ArrayList<>(16);
        headDatalist.add(new HRExportHeadObject("number",
            ResManager.loadKDString("单据编码", "AssessPlanBatchDeleteConfirmFormService_7", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("name",
            ResManager.loadKDString("名称", "AssessPlanBatchDeleteConfirmFormService_8", "tdc-tjga-business")));
        headDatalist
            .add(new HRExportHeadObject(IS_DELETE_ALLOWED, ResManager.loadKDString("是否允许删除",
                "AssessPlanBatchDeleteConfirmFormService_9", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject(FAIL_REASON, ResManager.loadKDString("失败原因",
            "AssessPlanBatchDeleteConfirmFormService_10", "tdc-tjga-business")));
        return headDatalist;
    }

    /**
     * 批量确认加载器校验失败弹窗构建excele表格内容，可重写
     *
     * @param operationResult 批量确认结果集
     * @param operate 操作
     * @return 导出excele表个内容
     */
    @Override
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate,
        AbstractFormPlugin formPlugin) {
        // 校验前获取选中数据id
        IListView listView = (IListView) formPlugin.getView();
        // Ids come from the current list selection, parsed from each primary key's string form, so
        // keys must be numeric.
        List<Long> pkIds = listView.getSelectedRows().stream()
            .map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString())).collect(Collectors.toList());
        // A single "id in" query loads every selected plan at once.
        DynamicObject[] assessPlanDys = IAssessPlanDomainService.getInstance()
            .queryAssessPlanByQfilter("", new QFilter[] {new QFilter("id", "in", pkIds)});
        List<Map<String, Object>> resultLists = Lists.newArrayListWithCapacity(assessPlanDys.length);
        Arrays.stream(assessPlanDys).forEach(assessPlanDy -> {
            Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(4);
            resultMap.put("number", assessPlanDy.getString("number"));
            resultMap.put("name", assessPlanDy.getString("name"));
            // Status "0" yields "yes". Any other status, e.g. "1", yields "no" and the draft-only
            // failure reason below.
            resultMap.put(IS_DELETE_ALLOWED,
                HRStringUtils.equals("0", assessPlanDy.getString("planstatus"))
                    ? ResManager.loadKDString("是", "AssessPlanBatchDeleteConfirmFormService_11", "tdc-tjga-business")
                    : ResManager.loadKDString("否", "AssessPlanBatchDeleteConfirmFormService_12",
                        "tdc-tjga-business"));
            // Same status test as above, so allowed rows get an empty reason.
            resultMap.put(FAIL_REASON,
                HRStringUtils.equals("0", assessPlanDy.getString("planstatus"))
                    ? ""
                    : ResManager.loadKDString("仅可删除计划状态为“暂存”的数据。",
                        "AssessPlanBatchDeleteConfirmFormService_13", "tdc-tjga-business"));
            resultLists.add(resultMap);
        });
        return resultLists;
    }
}
