/*
 * Gets document numbers from the platform code rules, either as a batch or as one number. The
 * single-number method calls the batch method with a count of one and a one-element data array.
 */
package kd.tdc.tjga.business.application.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.tdc.tjga.business.application.service.ICommonApplicationService;

public class CommonApplicationServiceImpl implements ICommonApplicationService {

    private static final Log LOGGER = LogFactory.getLog(CommonApplicationServiceImpl.class);

    @Override
    public String[] getBatchNumberByCodeRule(String entityNumber, String orgID, int count, DynamicObject[] dataInfos) {
        //优先获取dataInfos中对应的dataInfo
        if (dataInfos == null || dataInfos.length == 0 || dataInfos[0] == null) {
            // Without a usable first element, a blank object of the entity's type is built so the
            // code rule still has data to work on. Only dataInfos[0] is ever passed on, whatever
            // the array's length.
            dataInfos = new DynamicObject[]{new DynamicObject(MetadataServiceHelper.getDataEntityType(entityNumber))};
        }
        DynamicObject dataInfo = dataInfos[0];
        return CodeRuleServiceHelper.getBatchNumber(entityNumber, dataInfo, orgID, count);
    }

    @Override
    public String getNumberByCodeRule(String entityNumber, String orgID, DynamicObject dataInfo) {
        String[] numbers = this.getBatchNumberByCodeRule(entityNumber, orgID, 1, new DynamicObject[]{dataInfo});
        // An empty result is logged and turned into an empty string rather than indexed into.
        if (HRArrayUtils.isEmpty(numbers)) {
            LOGGER.info("getNumberByCodeRule is empty!entityNumber:{},orgID:{}", entityNumber, orgID);
            return "";
        }
        return numbers[0];
    }
}
