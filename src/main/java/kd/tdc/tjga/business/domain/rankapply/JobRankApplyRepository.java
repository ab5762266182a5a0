/*
 * Saves and queries records of tjga_rankapplybasebill, the same entity ApplyBillRepository uses,
 * through its own static helper; unlike that class, both save methods return the helper's result
 * array.
 */
package kd.tdc.tjga.business.domain.rankapply;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description: 职级晋升申报单存储层
 */
public class JobRankApplyRepository {
    private static final HRBaseServiceHelper RANKAPPLY_HELPER
            = new HRBaseServiceHelper("tjga_rankapplybasebill");

    public static Object[] save(DynamicObjectCollection jobRankApplyDys){
        return RANKAPPLY_HELPER.save(jobRankApplyDys);
    }

    public static Object[] save(DynamicObject[] jobRankApplyDys){
        return RANKAPPLY_HELPER.save(jobRankApplyDys);
    }

    public static DynamicObject[] queryJobRankApply(String selectProperties,QFilter[] filters){
        // Without a property list, loadDynamicObjectArray loads by the filters; otherwise only the
        // named properties are queried.
        if(HRStringUtils.isEmpty(selectProperties)){
            return RANKAPPLY_HELPER.loadDynamicObjectArray(filters);
        }else{
            return RANKAPPLY_HELPER.query(selectProperties,filters);
        }
    }

}
