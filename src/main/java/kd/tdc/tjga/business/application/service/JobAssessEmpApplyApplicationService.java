/*
 * Supplies header panel parameters for the employee application form by passing the form's current
 * entity straight to the shared apply-bill builder, which looks up the node and status by its key.
 */
package kd.tdc.tjga.business.application.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.tdc.tjga.business.application.formservice.IHeadFormService;

/**
 * @Description 任职资格评定打开随心看面板
 */
public class JobAssessEmpApplyApplicationService implements IHeadFormService {

    @Override
    public Map<String, Object> buildCustomParams(IFormView view, Map<String, Object> customParams) {
        DynamicObject dataEntity = view.getModel().getDataEntity();
        return JobAssessApplicationService.buildCustomParams(dataEntity, customParams);
    }

}
