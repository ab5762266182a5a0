/*
 * Reads message templates (host entity msg_template) by number; a template carries its business
 * entity (msgentity) and message type (msgtype).
 */
package kd.tdc.tjga.business.domain.baseconfig;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MsgTemplateRepository {

    private static final HRBaseServiceHelper MSG_TEMPLATE_HELPER = new HRBaseServiceHelper("msg_template");

    /**
     * 根据编号查询消息模板，没有时返回null
     */
    public static DynamicObject queryMsgTemplateByNumber(String number) {
        QFilter filter = new QFilter("number", "=", number);
        return MSG_TEMPLATE_HELPER.queryOne("id,number,msgentity,msgtype", new QFilter[]{filter});
    }
}
