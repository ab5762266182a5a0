/*
 * Reads and writes the mappings from a sent message or to-do to its bill (entity
 * tjga_msgmaintain: msgid, billid, entityname, status "10" open / "20" closed).
 */
package kd.tdc.tjga.business.domain.baseconfig;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MsgMaintainRepository {

    private static final HRBaseServiceHelper TJGA_MSGMAINTAIN_HELPER = new HRBaseServiceHelper("tjga_msgmaintain");

    /**
     * 根据实体和单据id查询消息待办映射，没有时返回null
     */
    public static DynamicObject queryMsg(String entityName, long billId) {
        QFilter entityFilter = new QFilter("entityname", "=", entityName);
        QFilter billFilter = new QFilter("billid", "=", billId);
        return TJGA_MSGMAINTAIN_HELPER.queryOne("id,msgid,billid,entityname,status", new QFilter[]{entityFilter, billFilter});
    }

    public static void save(DynamicObject[] msgs) {
        TJGA_MSGMAINTAIN_HELPER.save(msgs);
    }

    public static DynamicObject generateEmptyDynamicObject() {
        return TJGA_MSGMAINTAIN_HELPER.generateEmptyDynamicObject();
    }
}
