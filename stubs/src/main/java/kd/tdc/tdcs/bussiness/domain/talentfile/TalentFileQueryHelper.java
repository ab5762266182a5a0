/*
 * Stand-in for the talent platform's talent file queries, over the in-memory store: talent files
 * are tdcs_talentfile records; one whose enable is "0" is not in effect.
 */
package kd.tdc.tdcs.bussiness.domain.talentfile;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class TalentFileQueryHelper {

    public static DynamicObject[] queryTalentFileInfoByIds(Collection<Long> ids, String fields) {
        return Store.query("tdcs_talentfile", new QFilter[]{new QFilter("id", "in", ids)}, null, -1).toArray(new DynamicObject[0]);
    }

    /** The talent files of those ids that are in effect. */
    public static DynamicObject[] getEffectTalentInfoByIds(Collection<Long> ids, String fields) {
        QFilter[] filters = {new QFilter("id", "in", ids), new QFilter("enable", "!=", "0")};
        return Store.query("tdcs_talentfile", filters, null, -1).toArray(new DynamicObject[0]);
    }
}
