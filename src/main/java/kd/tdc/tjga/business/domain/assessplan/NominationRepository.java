/*
 * Reads and saves nominations (tjga_nomination) and their entries, which are the separate entity
 * tjga_nominationentry pointing at their nomination. An empty property list loads whole records.
 */
package kd.tdc.tjga.business.domain.assessplan;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 提名名单存储层
 */
public class NominationRepository {
    /**
     * Helper for the nomination headers; single and batch saves and header reads go through it.
     */
    private static final HRBaseServiceHelper NOMINATION_HELPER = new HRBaseServiceHelper("tjga_nomination");
    /**
     * Entries are their own entity with their own helper, so nomination headers and their entries
     * are read and saved through separate methods here.
     */
    private static final HRBaseServiceHelper NOMINATION_ENTRY_HELPER = new HRBaseServiceHelper("tjga_nominationentry");

    /**
     * The helper's result is cast to Long and unboxed, so it must come back as a non-null Long
     * key.
     */
    public static long save(DynamicObject nominationDy) {
        return (Long) NOMINATION_HELPER.saveOne(nominationDy);
    }

    /**
     * Unlike the single save, the batch save discards whatever keys the helper returns.
     */
    public static void save(DynamicObject[] nominationDys) {
        NOMINATION_HELPER.save(nominationDys);
    }

    public static DynamicObject[] queryNominations(String selectProperties, QFilter[] filters) {
        if (HRStringUtils.isEmpty(selectProperties)) {
            return NOMINATION_HELPER.loadDynamicObjectArray(filters);
        }
        return NOMINATION_HELPER.query(selectProperties, filters);
    }

    public static DynamicObject queryNominationById(String selectProperties, Object pk) {
        if (HRStringUtils.isEmpty(selectProperties)) {
            return NOMINATION_HELPER.loadSingle(pk);
        }
        return NOMINATION_HELPER.queryOne(selectProperties, pk);
    }

    /**
     * Entries are filtered on their own fields, such as the link to their nomination, since they
     * are not read through the header.
     */
    public static DynamicObject[] queryNominationEntry(String selectProperties, QFilter[] filters) {
        if (HRStringUtils.isEmpty(selectProperties)) {
            return NOMINATION_ENTRY_HELPER.loadDynamicObjectArray(filters);
        }
        return NOMINATION_ENTRY_HELPER.query(selectProperties, filters);
    }

    /**
     * Both entry save overloads return the helper's array of saved keys unchanged.
     */
    public static Object[] saveEntry(DynamicObjectCollection nominationEntryDys) {
        return NOMINATION_ENTRY_HELPER.save(nominationEntryDys);
    }

    public static Object[] saveEntry(DynamicObject[] nominationEntryDys) {
        return NOMINATION_ENTRY_HELPER.save(nominationEntryDys);
    }
}
