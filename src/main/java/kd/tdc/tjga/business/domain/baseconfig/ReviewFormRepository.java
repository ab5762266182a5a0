/*
 * Reads one review form of entity tjga_reviewform by key, with only the requested fields and no
 * full-load branch.
 */
package kd.tdc.tjga.business.domain.baseconfig;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 评审表存储层：未知的ID返回null
 */
public class ReviewFormRepository {
    private static final HRBaseServiceHelper REVIEWFORM_HELPER = new HRBaseServiceHelper("tjga_reviewform");

    public static DynamicObject queryReviewFormById(String selectProperties, Long id) {
        return REVIEWFORM_HELPER.queryOne(selectProperties, id);
    }
}
