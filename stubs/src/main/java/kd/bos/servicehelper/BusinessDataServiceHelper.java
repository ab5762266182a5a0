/*
 * Stand-in for the host platform's business data service, over the in-memory store.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

/**
 * Loads whole records from the in-memory store, ignoring the field list.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return Store.newObject(entity);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return load(entity, fields, filters, null);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy) {
        return Store.query(entity, filters, orderBy, -1).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return Store.load(entity, pk);
    }
}
