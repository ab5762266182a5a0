package kd.tdc.tjga.business.domain.baseconfig.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.ServiceFactory;

/**
 * 申报材料领域服务
 */
public interface IApplyMaterialDomainService {
    static IApplyMaterialDomainService getInstance() {
        return ServiceFactory.getService(IApplyMaterialDomainService.class);
    }

    String getAttachUrl(Long pkId);

    DynamicObject getAttachDy(Long pkId);
}
