/*
 * Reads one application material record of entity tjga_applymaterial by key, always through a
 * field projection, since there is no full-load branch here.
 */
package kd.tdc.tjga.business.domain.baseconfig;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 申报材料存储层
 */
public class ApplyMaterialRepository {
    private static final HRBaseServiceHelper APPLYMATERIAL_HELPER = new HRBaseServiceHelper("tjga_applymaterial");

    public static DynamicObject queryApplyMaterialById(String selectProperties, Long pkId) {
        return APPLYMATERIAL_HELPER.queryOne(selectProperties, pkId);
    }
}
