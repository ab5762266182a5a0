/*
 * Queries the tjga_deciderassess entity, bound by @EntityNumber, by one or several assess-apply
 * IDs using the base service's load and query methods. Unlike the data review service, it adds no
 * isabandon filter, so every record linked to the apply matches.
 */
package kd.tdc.tjga.business.domain.deciderassess.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.base.service.annotation.EntityNumber;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.domain.base.service.impl.AbstractTDCBaseDomainService;
import kd.tdc.tjga.business.domain.deciderassess.service.IDeciderAssessDomainService;

/**
 *
 * @Description 标准人员-定编员工判定相关领域层服务实现层
 */
@EntityNumber("tjga_deciderassess")
public class DeciderAssessDomainServiceImpl extends AbstractTDCBaseDomainService implements IDeciderAssessDomainService {

    @Override
    public DynamicObject queryByAssessApplyId(Long assessApplyId, String selectProperties) {
        QFilter[] filters = {
                new QFilter("assessapply", QCP.equals, assessApplyId)};

        // An empty selectProperties uses load(filters); otherwise loadOne reads only the listed
        // properties.
        return HRStringUtils.isEmpty(selectProperties) ? load(filters) : loadOne(selectProperties, filters);
    }

    @Override
    public DynamicObject[] queryByAssessApplyIds(List<Long> assessApplyIds, String selectProperties) {
        QFilter[] filters = {
                new QFilter("assessapply", QCP.in, assessApplyIds)};

        // An empty selectProperties uses loadDynamicObjectArray; otherwise query runs with the
        // listed properties. The in filter matches any of the given IDs.
        return HRStringUtils.isEmpty(selectProperties) ? loadDynamicObjectArray(filters) : query(selectProperties, filters);
    }



}
