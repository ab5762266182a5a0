/*
 * Stand-in for the HR platform's record helpers.
 */
package kd.hr.hbp.common.util;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class HRDynamicObjectUtils {

    /** Copies every property, entries row by row, except the ignored ones (and the rows' ids). */
    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignored) {
        source.values().forEach((name, value) -> {
            if (ignored != null && ignored.contains(name)) {
                return;
            }
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                rows.clear();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    DynamicObject copy = rows.addNew();
                    copy(row, copy, ignored);
                    copy.set("id", null);
                }
            } else {
                target.set(name, value);
            }
        });
    }
}
