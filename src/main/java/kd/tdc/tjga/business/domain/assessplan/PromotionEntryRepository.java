/*
 * Saves the entries of promotion lists (tjga_promotionentry, each pointing at its promotion).
 */
package kd.tdc.tjga.business.domain.assessplan;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 晋升名单明细存储层
 */
public class PromotionEntryRepository {
    private static final HRBaseServiceHelper PROMOTION_ENTRY_HELPER = new HRBaseServiceHelper("tjga_promotionentry");

    public static void save(DynamicObject[] promotionEntryDys) {
        PROMOTION_ENTRY_HELPER.save(promotionEntryDys);
    }
}
