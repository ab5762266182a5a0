/*
 * Queries the tjga_datareview entity, bound by @EntityNumber, for records of one or several assess
 * applies. Both methods always exclude records whose activityins.isabandon is not "0". An empty
 * property list switches each method to the base service's load methods instead of the
 * field-limited ones.
 */
package kd.tdc.tjga.business.domain.datareview.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.base.service.annotation.EntityNumber;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.domain.base.service.impl.AbstractTDCBaseDomainService;
import kd.tdc.tjga.business.domain.datareview.service.IDataReviewDomainService;

@EntityNumber("tjga_datareview")
public class DataReviewDomainServiceImpl extends AbstractTDCBaseDomainService implements IDataReviewDomainService {
    @Override
    public DynamicObject queryByAssessApplyId(Long assessApplyId, String selectProperties) {
        QFilter[] filters = {
                new QFilter("assessapply", QFilter.equals, assessApplyId),
                new QFilter("activityins.isabandon", QFilter.equals, "0")};
        // An empty selectProperties picks load(filters); otherwise loadOne reads only the listed
        // properties. Both branches use the same two filters.
        return HRStringUtils.isEmpty(selectProperties) ? load(filters) : loadOne(selectProperties, filters);
    }

    @Override
    public DynamicObject[] queryByAssessApplyIds(List<Long> assessApplyIds, String selectProperties) {
        QFilter[] filters = {
                new QFilter("assessapply", QFilter.in, assessApplyIds),
                new QFilter("activityins.isabandon", QFilter.equals, "0")};
        // This makes the same choice as the single lookup: an empty selectProperties uses
        // loadDynamicObjectArray, otherwise query runs with the listed properties.
        return HRStringUtils.isEmpty(selectProperties) ? loadDynamicObjectArray(filters) : query(selectProperties, filters);
    }
}
