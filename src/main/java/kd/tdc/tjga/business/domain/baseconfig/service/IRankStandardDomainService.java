/*
 * Service contract for reading rank standards by id, by filters, by job id, by a list of job ids
 * returned as a map, or by number within a creating organisation. getInstance resolves the
 * implementation through ServiceFactory.
 */
package kd.tdc.tjga.business.domain.baseconfig.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.ServiceFactory;

/**
 * 职级标准领域服务
 */
public interface IRankStandardDomainService {
    static IRankStandardDomainService getInstance() {
        return ServiceFactory.getService(IRankStandardDomainService.class);
    }

    DynamicObject queryRankStandardById(String selectProperties, Long id);

    DynamicObject[] queryRankStandards(String selectProperties, QFilter[] filters);

    DynamicObject queryRankStandardByJobId(String selectProperties, long jobId);

    Map<Long, DynamicObject> queryRankStandardByJobIds(String selectProperties, List<Long> jobIds);

    DynamicObject queryRankStandardByNumber(String selectProperties, String number, long createOrgId);
}
