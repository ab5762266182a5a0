/*
 * Fetches a review form by ID with the requested properties, handing the whole lookup to
 * ReviewFormRepository.
 */
package kd.tdc.tjga.business.domain.baseconfig.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.domain.baseconfig.ReviewFormRepository;
import kd.tdc.tjga.business.domain.baseconfig.service.IReviewFormDomainService;

public class ReviewFormDomainServiceImpl implements IReviewFormDomainService {
    @Override
    public DynamicObject queryReviewFormById(String selectProperties, Long id) {
        // No filtering or defaulting happens here; the repository alone decides the result for an
        // unknown ID.
        return ReviewFormRepository.queryReviewFormById(selectProperties, id);
    }
}
