/*
 * Supplies header display parameters for the data review form and submits quick review decisions.
 * buildCustomParams reads the record's recheckstatus by primary key and adds a localized status
 * tip with fc and bc entries to the caller's map. quickReviewSubmitBill turns a review result code
 * into an operation key on tjga_datareview. It runs that operation on all given ids, with the
 * judgement carried in the operate option.
 */
package kd.tdc.tjga.business.application.service;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.infrastructure.utils.OperationServiceUtil;
import kd.tdc.tjga.business.application.formservice.IHeadFormService;
import kd.tdc.tjga.business.domain.datareview.service.IDataReviewDomainService;

public class DataReviewApplicationService implements IHeadFormService {

    private static final Log LOG = LogFactory.getLog(DataReviewApplicationService.class);


    @Override
    public Map<String, Object> buildCustomParams(IFormView view, Map<String, Object> customParams) {
        // The primary key of the entity open in the view drives the status lookup, and only
        // recheckstatus is requested.
        Object pkValue = view.getModel().getDataEntity().getPkValue();
        // 复核状态
        DynamicObject dataReview = IDataReviewDomainService.getInstance().queryOne(
                "recheckstatus", pkValue);
        // A missing record yields a null status, which the overload below treats as nothing to
        // add.
        String reCheckStatus = Optional.ofNullable(dataReview).map(dy -> dy.getString("recheckstatus"))
                .orElse(null);
        return buildCustomParams(customParams, reCheckStatus);
    }

    /**
     * Mutates and returns the same map; an empty or unknown status leaves it untouched. Example:
     * status 20 adds statustip from key DataReviewApplicationService_1 plus its fc and bc values.
     */
    public Map<String, Object> buildCustomParams(Map<String, Object> customParams, String reCheckStatus) {
        if (HRStringUtils.isEmpty(reCheckStatus)) {
            return customParams;
        }
        switch (reCheckStatus) {
            case "10":
                // 待复核
                customParams.put("statustip", ResManager.loadKDString("待复核", "DataReviewApplicationService_0", "tdc-tjga-business", new Object[0]));
                customParams.put("fc", "#FF991C");
                customParams.put("bc", "#FFFBF2");
                break;
            case "20":
                // 已复核
                customParams.put("statustip", ResManager.loadKDString("已复核", "DataReviewApplicationService_1", "tdc-tjga-business", new Object[0]));
                customParams.put("fc", "#1BA854");
                customParams.put("bc", "#F2FFF5");
                break;
            case "30":
                // 已终止
                customParams.put("statustip", ResManager.loadKDString("已终止", "DataReviewApplicationService_2", "tdc-tjga-business", new Object[0]));
                customParams.put("fc", "#666666");
                customParams.put("bc", "#F5F5F5");
                break;
            default:
        }
        return customParams;
    }
    
    /**
     * 快速评审提交单据
     */
    public OperationResult quickReviewSubmitBill(List<Long> pkIds, String reCheckRes, String recheckJudge) {
        OperateOption option = OperateOption.create();
        // The judgement reaches the operation as the recheckjudge variable; nothing is written to
        // the records here.
        option.setVariableValue("recheckjudge", recheckJudge);
        String operateKey = null;
        // Result codes map 10 to consent, 20 to terminate and 30 to reject; this mapping is
        // separate from the recheckstatus codes used above.
        if ("10".equals(reCheckRes)) {
            operateKey = "consent";
        } else if ("20".equals(reCheckRes)) {
            operateKey = "terminate";
        } else if ("30".equals(reCheckRes)) {
            operateKey = "reject";
        }

        // All ids go through one operation call, and its combined result is returned to the
        // caller.
        return OperationServiceUtil.executeOperate(pkIds.toArray(), "tjga_datareview",
                operateKey, option);
    }

}
