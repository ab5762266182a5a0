/*
 * Reads rank standards through RankStandardRepository and builds job- and number-based lookups on
 * top of queryRankStandards. Each lookup builds a QFilter that keeps only the current version.
 * Single-record lookups return the first row, or null when nothing matches. The multi-job lookup
 * also requires status "C" and enable "1" and returns a map keyed by job id.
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
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.tdc.tjga.business.domain.baseconfig.RankStandardRepository;
import kd.tdc.tjga.business.domain.baseconfig.service.IRankStandardDomainService;

public class RankStandardDomainServiceImpl implements IRankStandardDomainService {

    @Override
    public DynamicObject queryRankStandardById(String selectProperties, Long id) {
        return RankStandardRepository.queryRankStandardById(selectProperties, id);
    }

    @Override
    public DynamicObject[] queryRankStandards(String selectProperties, QFilter[] filters) {
        return RankStandardRepository.queryRankStandards(selectProperties, filters);
    }

    /**
     * 通过职务ID查询当前版本的职级标准
     *
     * @param selectProperties 需要查询的属性
     * @param jobId            职务ID
     * @return DynamicObject 职级标准信息
     */
    @Override
    public DynamicObject queryRankStandardByJobId(String selectProperties, long jobId) {
        QFilter qFilter = new QFilter("job", QCP.equals, jobId);
        qFilter.and("iscurrentversion", QCP.equals, "1");

        DynamicObject[] rankStandards = queryRankStandards(selectProperties, new QFilter[]{qFilter});

        // If several current rows exist for the job, only the first in query order is returned and
        // the rest are dropped.
        return HRArrayUtils.isEmpty(rankStandards) ? null : rankStandards[0];
    }

    @Override
    public Map<Long, DynamicObject> queryRankStandardByJobIds(String selectProperties, List<Long> jobIds) {
        QFilter qFilter = new QFilter("job", QCP.in, jobIds);

        // Unlike queryRankStandardByJobId, this lookup also filters on status "C" and enable "1".
        // A job whose current standard fails either check is therefore missing from the map.
        qFilter.and("iscurrentversion", QCP.equals, "1");
        qFilter.and("status", QCP.equals, "C");
        qFilter.and("enable", QCP.equals, "1");

        final DynamicObject[] rankStandards = queryRankStandards(selectProperties, new QFilter[]{qFilter});
        // Keys are the job id. With jobIds [10, 20] and rows A then B both for job 10, the result
        // is {10: B}. An empty result gives an immutable empty map.
        return ArrayUtils.isEmpty(rankStandards) ? Collections.emptyMap()
                : Stream.of(rankStandards)
                .collect(Collectors.toMap(dy -> dy.getLong("job.id"), dy -> dy, (oldValue, newValue) -> newValue));
    }

    @Override
    public DynamicObject queryRankStandardByNumber(String selectProperties, String number, long createOrgId) {
        QFilter qFilter = new QFilter("number", QCP.equals, number);
        // The number is matched only within the given creating organisation, so the same number
        // under another organisation is not returned.
        qFilter.and("createorg", QCP.equals, createOrgId);
        qFilter.and("iscurrentversion", QCP.equals, "1");
        DynamicObject[] rankStandards = queryRankStandards(selectProperties, new QFilter[]{qFilter});

        return HRArrayUtils.isEmpty(rankStandards) ? null : rankStandards[0];
    }
}
