/*
 * Wraps NominationMidRepository for the nomination middle table; every query, count and delete
 * scoped to one assess plan filters its rows on the assessol field. The counts narrow that plan
 * scope further, to rows with step-up advice or to rows not yet COMPLETE.
 */
package kd.tdc.tjga.business.domain.assessplan.service.impl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.domain.assessplan.NominationMidRepository;
import kd.tdc.tjga.business.domain.assessplan.service.INominationMidDomainService;
import kd.tdc.tjga.common.enums.NominationMidStatusEnum;
import kd.tdc.tjga.common.enums.SysProAdviceEnum;

public class NominationMidDomainServiceImpl implements INominationMidDomainService {

    /**
     * 保存提名中间表
     *
     * @param nominationMidDys 提名中间表集合
     * @return
     */
    @Override
    public Object[] save(DynamicObjectCollection nominationMidDys) {
        return NominationMidRepository.save(nominationMidDys);
    }

    @Override
    public Object[] save(DynamicObject[] nominationMidDys) {
        return NominationMidRepository.save(nominationMidDys);
    }

    @Override
    public DynamicObject[] queryNominationMids(long assessPlanId, String selectProperties) {
        QFilter qFilter = new QFilter("assessol", "=", assessPlanId);
        return NominationMidRepository.queryNominationMids(selectProperties, new QFilter[]{qFilter});
    }

    @Override
    public DynamicObject[] queryNominationMids(List<Long> employeeIds, long assessPlanId, String selectProperties){
        QFilter qFilter = new QFilter("employee", "in", employeeIds);
        qFilter.and("assessol", "=", assessPlanId);
        return NominationMidRepository.queryNominationMids(selectProperties, new QFilter[]{qFilter});
    }


    @Override
    public int count(long assessPlanId) {
        QFilter qFilter = new QFilter("assessol", "=", assessPlanId);
        return NominationMidRepository.count(new QFilter[]{qFilter});
    }

    @Override
    public int countWithAdviceUp(long assessPlanId) {
        QFilter qFilter = new QFilter("assessol", "=", assessPlanId);
        // Counts only the plan's rows whose system advice is APPLY_TYPE_STEP_UP.
        qFilter.and("sysproadvice", "=", SysProAdviceEnum.APPLY_TYPE_STEP_UP.getValue());
        return NominationMidRepository.count(new QFilter[]{qFilter});
    }

    @Override
    public int countWaitComplete(long assessPlanId) {
        QFilter qFilter = new QFilter("assessol", "=", assessPlanId);
        // Rows in any status other than COMPLETE count as still waiting.
        qFilter.and("status", "!=", NominationMidStatusEnum.COMPLETE.getValue());
        return NominationMidRepository.count(new QFilter[]{qFilter});
    }


    @Override
    public DynamicObject[] queryNominationMids(String selectProperties, QFilter[] filters, int count) {
        // count caps how many rows the repository returns.
        return NominationMidRepository.queryNominationMids(selectProperties, filters, count);
    }


    @Override
    public Set<Long> queryNominationMidPersonByQFilter(String selectProperties, List<Long> employeeIds, List<QFilter> filters) {
        QFilter employeeIdFilter = new QFilter("employee","in",employeeIds);
        // Every caller filter is ANDed onto the employee filter, so a row must match all of them.
        filters.forEach(employeeIdFilter::and);
        DynamicObject[] nominationMidDys = NominationMidRepository.queryNominationMids(selectProperties, new QFilter[]{employeeIdFilter});
        // selectProperties must include employee for the id read; an employee with several rows
        // appears once, and no match gives a new empty set.
        return ArrayUtils.isEmpty(nominationMidDys) ? new HashSet<>():
                Stream.of(nominationMidDys).map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());
    }


    @Override
    public int delete(long assessPlanId){
        QFilter qFilter = new QFilter("assessol", "=", assessPlanId);
        // Removes every middle-table row of the plan and returns the repository's count.
        return NominationMidRepository.delete(new QFilter[]{qFilter});
    }

}
