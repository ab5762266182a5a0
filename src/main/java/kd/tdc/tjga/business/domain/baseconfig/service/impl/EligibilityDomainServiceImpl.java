/*
 * Builds ORM filters for eligibility condition queries and hands them to EligibilityRepository,
 * which runs the query. Results come back as single records, an id-keyed map or entry rows. This
 * class only decides which records match, such as limiting a boid lookup to the current version.
 */
package kd.tdc.tjga.business.domain.baseconfig.service.impl;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.domain.baseconfig.EligibilityRepository;
import kd.tdc.tjga.business.domain.baseconfig.service.IEligibilityDomainService;

public class EligibilityDomainServiceImpl implements IEligibilityDomainService {

    /**
     * 根据资格条件的boId查询当前版本的资格条件
     */
    @Override
    public DynamicObject queryEligibilityByBoId(String selectProperties, long boId) {
        QFilter qFilter = new QFilter("boid", QCP.equals,boId);
        // Without the iscurrentversion "1" condition every row carrying this boid would match, not
        // only the current version.
        qFilter.and("iscurrentversion", QCP.equals, "1");
        return EligibilityRepository.queryEligibility(selectProperties, new QFilter[]{qFilter});
    }

    /**
     * 根据资格条件ID查询资格条件
     */
    @Override
    public DynamicObject queryEligibilityById(String selectProperties, long id) {
        QFilter filter = new QFilter("id", QCP.equals, id);

        return EligibilityRepository.queryEligibility(selectProperties, new QFilter[]{filter});
    }

    /**
     * 根据资格条件ID集查询多个资格条件
     */
    @Override
    public Map<Long, DynamicObject> queryEligibilitysById(String selectProperties, List<Long> ids) {
        QFilter qFilter = new QFilter("id", QCP.in, ids);
        final DynamicObject[] eligibilitys = EligibilityRepository.queryEligibilitys(selectProperties, new QFilter[]{qFilter});
        // An empty result gives an immutable empty map. Otherwise rows are keyed by id, so ids [5,
        // 7] give {5: row5, 7: row7}. If two rows share an id, the later one in the array is kept.
        return ArrayUtils.isEmpty(eligibilitys) ? Collections.emptyMap()
                : Stream.of(eligibilitys)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (oldValue, newValue) -> newValue));
    }

    /**
     *获取资格条件分类集
      */
    @Override
    public DynamicObject[] queryEligibilityEntryDys(String selectProperties, QFilter[] qFilters) {
        // Filters pass straight through, so the caller decides which entry rows are returned.
        return EligibilityRepository.queryEligibilityEntrys(selectProperties, qFilters);
    }
}
