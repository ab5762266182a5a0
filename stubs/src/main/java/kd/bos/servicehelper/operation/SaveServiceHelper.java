/*
 * Stand-in for the host platform's save service: stores the records and returns their ids.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] records) {
        Object[] ids = new Object[records.length];
        for (int i = 0; i < records.length; i++) {
            ids[i] = Store.save(records[i]);
        }
        return ids;
    }
}
