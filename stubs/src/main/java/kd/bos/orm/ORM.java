/*
 * Stand-in for the host platform's ORM: new ids from the store's one generator.
 */
package kd.bos.orm;

import standin.Store;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entity) {
        return Store.newId();
    }

    public long[] genLongIds(String entity, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.newId();
        }
        return ids;
    }
}
