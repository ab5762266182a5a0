/*
 * Stand-in for the talent platform's field map service. A field map is a tdcs_fieldmap record
 * (srcentity, tgtentity, entry fieldentry with srcfield and tgtfield rows), shipped as preset
 * data; copying sets each target field to the source field's value.
 */
package kd.tdc.tdcs.bussiness.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.util.HRStringUtils;
import standin.Store;

public class FieldMapMangerApplicationService {
    private static final FieldMapMangerApplicationService INSTANCE = new FieldMapMangerApplicationService();

    public static FieldMapMangerApplicationService getInstance() {
        return INSTANCE;
    }

    /** The field rows of the map, or no rows when the map is missing or joins other entities. */
    public DynamicObjectCollection getFieldCollectionByFieldMap(String srcEntity, String tgtEntity, long mapId) {
        DynamicObject fieldMap = Store.load("tdcs_fieldmap", mapId);
        if (fieldMap == null || !HRStringUtils.equals(fieldMap.getString("srcentity"), srcEntity)
                || !HRStringUtils.equals(fieldMap.getString("tgtentity"), tgtEntity)) {
            return new DynamicObjectCollection(Store.type("tdcs_fieldmap").getEntryType("fieldentry"), null);
        }
        return fieldMap.getDynamicObjectCollection("fieldentry");
    }

    public void copyByFieldMap(DynamicObject src, DynamicObject tgt, DynamicObjectCollection fieldMap) {
        for (DynamicObject row : fieldMap) {
            tgt.set(row.getString("tgtfield"), src.get(row.getString("srcfield")));
        }
    }
}
