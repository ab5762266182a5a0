/*
 * Wraps ResultApprovalDomainService for result-approval bills and adds a permission check and
 * header status parameters. Every query or update creates a fresh domain service instance, so no
 * state is kept between calls. terminatedByApproval chains queryDynamicObjects and
 * updateSimpleData to discard the approval bills collected during apply-bill batch termination.
 */
package kd.tdc.tjga.business.application.service;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.application.formservice.IHeadFormService;
import kd.tdc.tjga.business.domain.resultapproval.service.ResultApprovalDomainService;
import kd.tdc.tjga.common.enums.AuditStatusEnum;

/**
 * 结果报批
 */
public class ResultApprovalApplicationService implements IHeadFormService {

    /**
     * 根据主键查询 结果报批单
     *
     * @param pkId 主键id
     * @return 结果报批单
     */
    public DynamicObject querySimpleDynamicObject(Long pkId) {
        // A new domain service per call; the same pattern repeats in every delegating method
        // below.
        ResultApprovalDomainService resultApprovalDomainService = new ResultApprovalDomainService();
        return resultApprovalDomainService.querySimpleDynamicObject(pkId);
    }

    /**
     * 根据结果报批单号查询
     *
     * @param billNo 单号
     * @return 结果报批单
     */
    public DynamicObject querySimpleDataByBillNo(String billNo) {
        ResultApprovalDomainService resultApprovalDomainService = new ResultApprovalDomainService();
        return resultApprovalDomainService.querySimpleDataByBillNo(billNo);
    }

    /**
     * 更新数据
     *
     * @param dynamicObjects 结果报批单动态实体数组
     */
    public void updateSimpleData(DynamicObject[] dynamicObjects) {
        ResultApprovalDomainService resultApprovalDomainService = new ResultApprovalDomainService();
        resultApprovalDomainService.updateSimpleData(dynamicObjects);
    }

    /**
     * 根据主键统计记录数
     * @param pkId 主键id
     * @return 记录数
     */
    public int count(Long pkId) {
        ResultApprovalDomainService resultApprovalDomainService = new ResultApprovalDomainService();
        return resultApprovalDomainService.count(pkId);
    }

    public void terminatedByApproval(List<Long> approvalBillIds) {
        // 查询数据
        DynamicObject[] dynamicObjects = queryDynamicObjects(approvalBillIds);
        // 作废
        for (DynamicObject approval : dynamicObjects) {
            // Every returned bill is discarded whatever its current status. With no matches the
            // loop does nothing, and updateSimpleData gets the empty result.
            approval.set("billstatus", AuditStatusEnum.STATUS_DISCARD.getCode());
        }
        updateSimpleData(dynamicObjects);
    }

    public DynamicObject[] queryDynamicObjects(List<Long> pkIds) {
        ResultApprovalDomainService resultApprovalDomainService = new ResultApprovalDomainService();
        return resultApprovalDomainService.queryDynamicObjects(pkIds);
    }

    /**
     * 校验是否有权限操作结果报批单
     * @param operateKey 操作编码
     * @param view       视图
     */
    public boolean checkPermission(String operateKey, IFormView view) {
        // Super users pass every check before any view inspection.
        if (PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId())) {
            return true;
        }
        String entity = "";
        // Permission is checked only when the parent is a list view. Any other parent, or none,
        // allows the operation.
        if (null != view.getParentView() && view.getParentView() instanceof ListView) {
            // The label only names the entity in the denial message. Both branches check the same
            // tjga_initapproval permission.
            if ("tjga_initapproval".equals(((ListView) view.getParentView()).getBillFormId())) {
                entity = ResManager.loadKDString("结果报批", "ResultApprovalApplicationService_10", "tdc-tjga-business");
            } else {
                entity = ResManager.loadKDString("报批管理", "ResultApprovalApplicationService_11", "tdc-tjga-business");
            }
            String checkRightAppId = view.getFormShowParameter().getCheckRightAppId();
            // The permission item is fixed and checked against the app id from the form's show
            // parameter. Its result matters only for the submit and save keys.
            boolean permission = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), checkRightAppId, "tjga_initapproval", "3A+XAK=0Y+9X");
            // Example: operateKey "save" without permission shows the modify message and returns
            // false, while operateKey "audit" returns true even without permission.
            if (HRStringUtils.equals("submit", operateKey) && !permission) {
                view.showErrorNotification(ResManager.loadKDString("无\"{0}\"的“提交”权限，请联系管理员。", "ResultApprovalApplicationService_12",
                        "tdc-tjga-business", entity));
                return false;
            } else if (HRStringUtils.equals("save", operateKey) && !permission) {
                view.showErrorNotification(ResManager.loadKDString("无\"{0}\"的“修改”权限，请联系管理员。", "ResultApprovalApplicationService_13",
                        "tdc-tjga-business", entity));
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /** The header card of a bill registered to this class (tjga_initapproval): the tips of its approvalstatus. */
    @Override
    public Map<String, Object> buildCustomParams(IFormView view, Map<String, Object> customParams) {
        return buildCustomParams(customParams, view.getModel().getDataEntity().getString("approvalstatus"));
    }

    /**
     * 根据结果报单审批状态获取动态参数
     *
     * @return 参数map
     */
    public Map<String, Object> buildCustomParams(Map<String, Object> customParams, String approvalStatus) {
        // A null or empty status returns the map untouched, without the operator captions.
        if (HRStringUtils.isEmpty(approvalStatus)) {
            return customParams;
        }
        switch (approvalStatus) {
            case "10":
                customParams.put("statustip", ResManager.loadKDString("未报批", "ResultApprovalApplicationService_4", "tdc-tjga-business"));
                customParams.put("fc", "#FF991C");
                customParams.put("bc", "#FFFBF2");
                break;
            case "20":
                customParams.put("statustip", ResManager.loadKDString("已报批", "ResultApprovalApplicationService_5", "tdc-tjga-business"));
                customParams.put("fc", "#1BA854");
                customParams.put("bc", "#F2FFF5");
                break;
            case "30":
                customParams.put("statustip", ResManager.loadKDString("已终止", "ResultApprovalApplicationService_1", "tdc-tjga-business"));
                customParams.put("fc", "#666666");
                customParams.put("bc", "#F5F5F5");
                break;
            // Unknown codes add no status label or colours, but the operator captions below are
            // still added.
            default:
                break;
        }
        customParams.put("operatorkey", ResManager.loadKDString("提交人", "ResultApprovalApplicationService_2", "tdc-tjga-business"));
        customParams.put("operationtimekey", ResManager.loadKDString("提交时间", "ResultApprovalApplicationService_3", "tdc-tjga-business"));
        return customParams;
    }

}
