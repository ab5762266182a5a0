/*
 * Looks up capability items of hbss_capacityitem by business object id, keeping only
 * current-version rows and reading id, boid and sourcevid, the fields that TjgaObjectUtils.getVId
 * reads to pick a version id.
 */
package kd.tdc.tjga.business.domain.baseconfig;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 基础服务云（能力素质）存储层
 */
public class HbssRepository {
    private static final HRBaseServiceHelper CAPACITYITEM_HELPER = new HRBaseServiceHelper("hbss_capacityitem");

    /**
     * 能力素质项的当前数据（sourcevid 为最新版本）
     */
    public static DynamicObject[] queryCapacityItems(Collection<Long> boids) {
        QFilter filter = new QFilter("boid", "in", boids);
        filter.and("iscurrentversion", "=", "1");
        return CAPACITYITEM_HELPER.query("id,boid,sourcevid", new QFilter[]{filter});
    }
}
