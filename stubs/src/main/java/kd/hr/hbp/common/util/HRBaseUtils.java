/*
 * Stand-in for the HR platform's base helpers.
 */
package kd.hr.hbp.common.util;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;

public class HRBaseUtils {

    /** Fills in the creator and the creation time. */
    public static void setCreateField(DynamicObject record) {
        record.set("creator", RequestContext.get().getCurrUserId());
        record.set("createtime", new Date());
    }
}
