/*
 * Implements the exam-schedule lookups by assessapply id using the inherited load, loadOne,
 * loadDynamicObjectArray and query methods. Each method chooses a whole-object loading call when
 * no fields are named and a field-limited call otherwise.
 */
package kd.tdc.tjga.business.domain.examarrange.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.base.service.annotation.EntityNumber;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.domain.base.service.impl.AbstractTDCBaseDomainService;
import kd.tdc.tjga.business.domain.examarrange.service.IExamScheduleDomainService;

@EntityNumber(value = "tjga_examschedule")
public class ExamScheduleDomainServiceImpl extends AbstractTDCBaseDomainService implements IExamScheduleDomainService {

    @Override
    public DynamicObject queryByAssessApplyId(Long assessApplyId, String selectProperties) {
        QFilter[] filters = new QFilter[] {new QFilter("assessapply", "=", assessApplyId)};
        // A single id uses the = operator. An empty select string takes load(filters) instead of
        // loadOne.
        return HRStringUtils.isEmpty(selectProperties) ? load(filters) : loadOne(selectProperties, filters);
    }

    @Override
    public DynamicObject[] queryByAssessApplyIds(List<Long> assessApplyIds, String selectProperties) {
        QFilter[] filters = new QFilter[] {new QFilter("assessapply", "in", assessApplyIds)};
        // The in operator matches every schedule whose assessapply is in the list, so an id with
        // several schedules contributes all of them to the array.
        return HRStringUtils.isEmpty(selectProperties) ? loadDynamicObjectArray(filters) : query(selectProperties, filters);
    }
}
