/*
 * Builds header panel parameters for the qualification application form and chooses the source
 * from the parent view. When the parent page cache marks the result-approval form, the status
 * comes from the cached approval status. Otherwise it falls through to the shared apply-bill
 * builder, which uses the bill's node and status.
 */
package kd.tdc.tjga.business.application.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;
import kd.tdc.tjga.business.application.formservice.IHeadFormService;

/**
 * 任职资格认定申请表面板服务
 */
public class JobAssessCerApplyApplicationService implements IHeadFormService {

    @Override
    public Map<String, Object> buildCustomParams(IFormView view, Map<String, Object> customParams) {

        ResultApprovalApplicationService resultApprovalApplicationService = new ResultApprovalApplicationService();
        // This early return means the apply-bill query never runs for that parent. If the cached
        // approval status is empty, the map comes back unchanged.
        if ("tjga_initapproval".equals(view.getParentView().getPageCache().get("formId"))) {
            return resultApprovalApplicationService.buildCustomParams(customParams, view.getParentView().getPageCache().get("approvalstatus"));
        }
        // Here the parent view must be a FormView, or the cast throws ClassCastException.
        FormView parentView = (FormView) view.getParentView();
        if ("tjga_resultnotice".equals(parentView.getFormShowParameter().getFormId())) {
            customParams.put("operatorkey", ResManager.loadKDString("提交人", "JobAssessCerApplyApplicationService_0", "tdc-tjga-business"));
            customParams.put("operationtimekey", ResManager.loadKDString("提交时间", "JobAssessCerApplyApplicationService_1", "tdc-tjga-business"));
        }
        DynamicObject dataEntity = view.getModel().getDataEntity();
        return JobAssessApplicationService.buildCustomParams(dataEntity, customParams);
    }
}
