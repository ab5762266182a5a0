/*
 * Fetches data-permission filters for the current user in the tjga app from the hrcs
 * IHRCSDataPermissionService, either by business dimension or by base-data property, and returns
 * an always-true filter when the service gives none.
 */
package kd.tdc.tjga.business.application.formservice;

import java.util.HashMap;

import kd.bos.context.RequestContext;
import kd.bos.entity.AppMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class PermissionFormService {

    public QFilter getDataRuleByBizDimension(String permItemNumber, String bizDimensionId){
        long currUserId = RequestContext.get().getCurrUserId();
        String appId = AppMetadataCache.getAppInfo("tjga").getId();
        QFilter filter = (QFilter)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService","getDataRule",
                new Object[]{currUserId, appId, permItemNumber, bizDimensionId,new HashMap<>()});
        // A null rule becomes 1 = 1, so callers can always combine the result with other filters
        // without a null check.
        if (filter == null){
            return new QFilter("1", "=", 1);
        }
        return filter;
    }

    public QFilter getDataRuleForBdProp(String entityName, String fieldName){
        long currUserId = RequestContext.get().getCurrUserId();
        String appId = AppMetadataCache.getAppInfo("tjga").getId();
        QFilter filter = (QFilter)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService","getDataRuleForBdProp",
                new Object[]{currUserId, appId, entityName, fieldName, "47150e89000000ac",new HashMap<>()});
        // Same fallback as above; the fixed string argument in the call is passed to
        // getDataRuleForBdProp unchanged.
        if (filter == null){
            return new QFilter("1", "=", 1);
        }
        return filter;
    }

}
