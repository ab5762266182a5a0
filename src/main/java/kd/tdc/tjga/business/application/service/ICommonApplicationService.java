/*
 * Declares the service that generates bill numbers from a coding rule, either one at a time or
 * numberCount at once in a batch, obtained through ServiceFactory.
 */
package kd.tdc.tjga.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.ServiceFactory;

public interface ICommonApplicationService {

    public static ICommonApplicationService getInstance() {
        return ServiceFactory.getService(ICommonApplicationService.class);
    }

    String getNumberByCodeRule(String entityNumber, String orgId, DynamicObject dynamicObject);

    String[] getBatchNumberByCodeRule(String entityNumber, String orgId, int numberCount, DynamicObject[] dynamicObjects);
}
