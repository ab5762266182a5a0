/*
 * Service contract for an application material's attachment, returned as a URL or a record.
 */
package kd.tdc.tjga.business.domain.baseconfig.service;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 申报材料领域服务
 */
public interface IApplyMaterialDomainService {
    String getAttachUrl(Long pkId);

    DynamicObject getAttachDy(Long pkId);
}
