/*
 * Static access point for assessment records in hrti_tjgarecord. Every method delegates to a
 * single helper bound to that entity. Records are looked up by applybillid, either one bill or a
 * list of bills. A general query can return either fully loaded objects or only the selected
 * fields.
 */
package kd.tdc.tjga.business.application.external;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class TJGARecordRepository {

    /**
     * Created once when the class loads and shared by all the static methods.
     */
    private static final HRBaseServiceHelper HRTI_TJGARECORD_HELPER = new HRBaseServiceHelper("hrti_tjgarecord");

    public static void save(DynamicObject[] dyns) {
        HRTI_TJGARECORD_HELPER.save(dyns);
    }

    public static void saveOne(DynamicObject dyn) {
        HRTI_TJGARECORD_HELPER.saveOne(dyn);
    }

    public static DynamicObject generateEmptyDynamicObject() {
        return HRTI_TJGARECORD_HELPER.generateEmptyDynamicObject();
    }

    /**
     * Loads the record whose applybillid equals the given id.
     */
    public static  DynamicObject queryOne(Long applyBillId) {
        QFilter applyBillQFilter = new QFilter("applybillid", "=", applyBillId);
        return HRTI_TJGARECORD_HELPER.loadDynamicObject(applyBillQFilter);
    }

    /**
     * An "in" filter fetches the records for all the given bill ids in one call.
     */
    public static   DynamicObject[] query(List<Long> applyBillIds) {
        QFilter applyBillQFilter = new QFilter("applybillid", "in", applyBillIds);
        return HRTI_TJGARECORD_HELPER.loadDynamicObjectArray(new QFilter[]{applyBillQFilter});
    }

    public static DynamicObject[] query(String selectProperties, QFilter[] qFilters) {
        // A null or empty selection loads full objects, so callers get every field rather than
        // only the listed properties.
        if (HRStringUtils.isEmpty(selectProperties)) {
            return HRTI_TJGARECORD_HELPER.loadDynamicObjectArray(qFilters);
        }
        return HRTI_TJGARECORD_HELPER.query(selectProperties, qFilters);
    }
}
