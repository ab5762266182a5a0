/*
 * Supplies header display parameters for the decider assessment form and bulk-updates decision
 * results. buildCustomParams reads examinestatus for the record open in the view and maps it to a
 * localized tip with fc and bc entries. It follows the same pattern as the data review service,
 * with its own resource keys. adjustResolutionResult writes one result and one judgement to every
 * decider record tied to the given applications.
 */
package kd.tdc.tjga.business.application.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.application.formservice.IHeadFormService;
import kd.tdc.tjga.business.domain.deciderassess.DeciderAssessRepository;

public class DeciderAssessApplicationService implements IHeadFormService {

    @Override
    public Map<String, Object> buildCustomParams(IFormView view, Map<String, Object> customParams) {
        Object pkValue = view.getModel().getDataEntity().getPkValue();
        // Only examinestatus is loaded, looked up by the view's primary key.
        DynamicObject decider = DeciderAssessRepository.queryOneById("examinestatus", pkValue);
        String deciderStatus = decider.getString("examinestatus");
        return buildCustomParams(customParams, deciderStatus);
    }


    /**
     * Mutates and returns the caller's map; an empty or unrecognised status adds nothing. Example:
     * 10 puts the tip from DeciderAssessApplicationService_0 with its fc and bc values.
     */
    public Map<String, Object> buildCustomParams(Map<String, Object> customParams, String deciderStatus) {
        if (HRStringUtils.isEmpty(deciderStatus)) {
            return customParams;
        }
        switch (deciderStatus) {
            case "10":
                //待决议
                customParams.put("statustip", ResManager.loadKDString("待决议", "DeciderAssessApplicationService_0", "tdc-tjga-business", new Object[0]));
                customParams.put("fc", "#FF991C");
                customParams.put("bc", "#FFFBF2");
                break;
            case "20":
                //已决议
                customParams.put("statustip", ResManager.loadKDString("已决议", "DeciderAssessApplicationService_1", "tdc-tjga-business", new Object[0]));
                customParams.put("fc", "#1BA854");
                customParams.put("bc", "#F2FFF5");
                break;
            case "30":
                //已终止
                customParams.put("statustip", ResManager.loadKDString("已终止", "DeciderAssessApplicationService_2", "tdc-tjga-business", new Object[0]));
                customParams.put("fc", "#666666");
                customParams.put("bc", "#F5F5F5");
                break;
            default:
        }
        return customParams;
    }

    /**
     * 调整决定结果
     */
    public void adjustResolutionResult(List<Long> applyIds, String resoluteResJudge, String resoluteRes){
        // A null or empty list returns before any query, so no in filter is built from an empty
        // list.
        if(CollectionUtils.isEmpty(applyIds)){
            return;
        }
        // Loads only the two fields being changed, for records whose assessapply is any given id;
        // one application can match several records, and all of them are updated.
        DynamicObject[] dynamicObjects = DeciderAssessRepository.query(String.join(",", "deciderresult", "resoluteresjudge"),
                new QFilter[]{new QFilter("assessapply", "in", applyIds)});
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("deciderresult", resoluteRes);
            dynamicObject.set("resoluteresjudge", resoluteResJudge);
        }
        // All modified records are saved in one call after the loop.
        DeciderAssessRepository.save(dynamicObjects);

    }


}
