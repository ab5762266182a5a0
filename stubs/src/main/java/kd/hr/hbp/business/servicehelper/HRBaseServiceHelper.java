/*
 * Stand-in for the HR platform's data service of one entity, over the in-memory store. Select
 * lists are not needed: queries return whole records.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import standin.Store;
import standin.Values;

/**
 * Every read and write goes to the in-memory Store under this helper's entity name, and the
 * key-array load drops keys that have no record.
 */
public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return Store.newObject(entityName);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return query(fields, filters, null);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return query(fields, filters, orderBy, -1);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy, int top) {
        return Store.query(entityName, filters, orderBy, top).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        List<DynamicObject> found = Store.query(entityName, filters, null, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    public DynamicObject queryOne(String fields, Object pk) {
        return Store.load(entityName, pk);
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return queryOne("", filters);
    }

    public DynamicObject loadSingle(Object pk) {
        return Store.load(entityName, pk);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne("", new QFilter[]{filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne("", filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return Arrays.stream(pks).map(pk -> Store.load(entityName, pk)).filter(r -> r != null).toArray(DynamicObject[]::new);
    }

    public boolean isExists(QFilter[] filters) {
        return queryOne(filters) != null;
    }

    public int count(QFilter[] filters) {
        return Store.query(entityName, filters, null, -1).size();
    }

    public Object[] save(DynamicObject[] records) {
        return SaveServiceHelper.save(records);
    }

    public Object[] save(DynamicObjectCollection records) {
        return save(records.toArray(new DynamicObject[0]));
    }

    public Object saveOne(DynamicObject record) {
        return Store.save(record);
    }

    public void deleteOne(Object pk) {
        Store.delete(entityName, pk);
    }

    public int deleteByFilter(QFilter[] filters) {
        List<DynamicObject> found = Store.query(entityName, filters, null, -1);
        found.forEach(record -> Store.delete(entityName, Values.toLong(record.getPkValue())));
        return found.size();
    }
}
