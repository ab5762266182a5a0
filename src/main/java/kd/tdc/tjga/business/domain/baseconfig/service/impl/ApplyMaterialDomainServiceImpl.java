/*
 * Looks up an apply material record by ID, loading its id, name, number and materialattach fields.
 * Both methods run the same query and follow the same path: one returns the first attachment
 * entry's fbasedataid object, the other returns that object's url.
 */
package kd.tdc.tjga.business.domain.baseconfig.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.domain.baseconfig.ApplyMaterialRepository;
import kd.tdc.tjga.business.domain.baseconfig.service.IApplyMaterialDomainService;

/**
 * 申报材料
 */
public class ApplyMaterialDomainServiceImpl implements IApplyMaterialDomainService {

    /**
     * 根据申报材料ID获取材料附件URL
     * @param pkId 申报材料ID
     * @return URL
     */
    @Override
    public String getAttachUrl(Long pkId) {
        DynamicObject dy = ApplyMaterialRepository.queryApplyMaterialById("id,name,number,materialattach", pkId);
        // Precondition: the record must exist and have at least one materialattach entry, because
        // entry 0 is read without any checks. Any further attachments are ignored.
        DynamicObject attachDy = dy.getDynamicObjectCollection("materialattach").get(0).getDynamicObject("fbasedataid");
        return  attachDy.getString("url");
    }

    /**
     * 根据申报材料Id获取材料附件
     *
     * @param pkId 申报材料ID
     */
    @Override
    public DynamicObject getAttachDy(Long pkId) {
        DynamicObject dy = ApplyMaterialRepository.queryApplyMaterialById("id,name,number,materialattach", pkId);
        return dy.getDynamicObjectCollection("materialattach").get(0).getDynamicObject("fbasedataid");
    }

}
