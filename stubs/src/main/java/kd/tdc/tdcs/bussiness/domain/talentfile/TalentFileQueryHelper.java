/*
 * Stand-in for the talent platform's talent file queries, over the in-memory store: talent files
 * are tdcs_talentfile records. A file is in effect unless it is a past version (iscurrentversion
 * "0"). Records are loaded whole (the field list is not needed).
 */
package kd.tdc.tdcs.bussiness.domain.talentfile;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class TalentFileQueryHelper {
    private static final String ENTITY = "tdcs_talentfile";

    public static DynamicObject[] queryTalentFileInfoByIds(Collection<Long> ids, String fields) {
        return Store.query(ENTITY, new QFilter[]{new QFilter("id", "in", ids)}, null, -1).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] getEffectTalentInfoByIds(Collection<Long> ids, String fields) {
        return Store.query(ENTITY, new QFilter[]{new QFilter("id", "in", ids), new QFilter("iscurrentversion", "!=", "0")},
                null, -1).toArray(new DynamicObject[0]);
    }
}
