/*
 * Stand-in for the host platform's code rules: numbers "<ENTITY>-<seq>" from a counter per
 * entity, kept in the store as a bos_coderule_counter record.
 */
package kd.bos.servicehelper.coderule;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class CodeRuleServiceHelper {

    public static synchronized String[] getBatchNumber(String entity, DynamicObject data, String orgId, int count) {
        List<DynamicObject> found = Store.query("bos_coderule_counter", new QFilter[]{new QFilter("entity", "=", entity)}, null, 1);
        DynamicObject counter = found.isEmpty() ? Store.newObject("bos_coderule_counter") : found.get(0);
        counter.set("entity", entity);
        long last = counter.getLong("lastno");
        String[] numbers = new String[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = String.format("%s-%06d", entity.toUpperCase(), ++last);
        }
        counter.set("lastno", last);
        Store.save(counter);
        return numbers;
    }

}
