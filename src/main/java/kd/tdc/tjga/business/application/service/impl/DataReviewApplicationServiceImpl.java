/*
 * Reads and terminates data review records tied to assessment applications. Reads go through the
 * domain service and come back as a map keyed by assessment application id. Termination uses the
 * inherited load and save and moves only records whose recheck status is "10" to "30".
 */
package kd.tdc.tjga.business.application.service.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.tdc.tdcs.bussiness.application.base.service.impl.AbstractTDCBaseApplicationService;
import kd.tdc.tjga.business.application.service.IDataReviewApplicationService;
import kd.tdc.tjga.business.domain.datareview.service.IDataReviewDomainService;

/**
 * 中评分组状态应用服务实现
 **/
public class DataReviewApplicationServiceImpl extends AbstractTDCBaseApplicationService implements IDataReviewApplicationService {

    @Override
    public IDataReviewDomainService getMajorDomainService() {
        return IDataReviewDomainService.getInstance();
    }

    @Override
    public Map<Long,DynamicObject> queryByAssessApplyIds(List<Long> assessApplyIds, String selectProperties) {
        DynamicObject[] dataReviews = getMajorDomainService().queryByAssessApplyIds(assessApplyIds, selectProperties);
        if (dataReviews.length == 0){
            return Collections.emptyMap();
        }
        // The key is each record's assessapply.id. When two records share an application id, the
        // merge keeps the first in array order: records A then B, both for application 7, give
        // 7→A.
        return Arrays.stream(dataReviews)
            .collect(Collectors.toMap(dataReview -> dataReview.getLong("assessapply.id"), dataReview -> dataReview,(v1, v2) -> v1));
    }

    @Override
    public void terminatedByApplyIds(List<Long> assessApplyIds) {
        // A null or empty id list returns before any query is made.
        if (CollectionUtils.isEmpty(assessApplyIds)){
            return;
        }

        // Both filters must match, so a record is picked only when its application id is in the
        // list and its status is "10". Records in any other status stay as they are.
        QFilter[] filters= new QFilter[]{new QFilter("assessapply.id","in",assessApplyIds),new QFilter("recheckstatus","=","10")};
        DynamicObject[] dataReviews= load("recheckstatus",filters);

        if (dataReviews.length == 0){
            return;
        }
        Arrays.stream(dataReviews).forEach(dataReview -> {
            dataReview.set("recheckstatus","30");
        });

        // All the changed records go in one save call.
        save(dataReviews);
    }
}
