/*
 * Service contract for reading a review form by id with selected fields.
 */
package kd.tdc.tjga.business.domain.baseconfig.service;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 评审表领域服务
 */
public interface IReviewFormDomainService {
    DynamicObject queryReviewFormById(String selectProperties, Long id);
}
