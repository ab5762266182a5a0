/*
 * Declares the domain-service contract for assessment plans. It covers lookup by id or filters,
 * finding in-progress plan ids for a date, saving, and the terminate and end actions. getInstance
 * resolves the implementation through ServiceFactory. The batch confirm services in this package
 * call queryAssessPlanByQfilter with an "id in" filter to rebuild the rows shown in their export
 * sheets.
 */
package kd.tdc.tjga.business.domain.assessplan.service;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.ServiceFactory;

public interface IAssessPlanDomainService {

    /**
     * 返回领域服务对象.
     *
     * @return 领域服务对象
     */
    static IAssessPlanDomainService getInstance() {
        // Every caller obtains the implementation through ServiceFactory, keyed by this interface
        // type.
        return ServiceFactory.getService(IAssessPlanDomainService.class);
    }

    /**
     * 根据id查询评定计划
     *
     * @param selectFields 查询字段
     * @param id 评定计划id
     * @return 评定计划单据
     */
    DynamicObject queryAssessPlanById(String selectFields, Object id);

    /**
     * 查询进行中评定计划
     *
     * @param date 日期
     * @return 评定计划id集合
     */
    List<Long> queryAssessPlanIdsInProcess(Date date);



    /**
     * 终止评定计划
     *
     * @param assessPlanDys 评定计划单据
     * @param terminateReason 终止原因
     */
    void terminateAssessPlan(DynamicObject[] assessPlanDys, String terminateReason);


    /**
     * Takes an array of filters; the batch confirm services pass a single "id in" filter built
     * from the selected row ids.
     */
    DynamicObject[] queryAssessPlanByQfilter(String selectFields, QFilter[] qFilter);


    /**
     * Persists plan objects that callers have already loaded and changed.
     */
    void saveAssessPlanDys(DynamicObject[] assessPlanDys);

    /**
     * Counterpart of terminateAssessPlan for ending plans: they are completed with the effect date
     * given as yyyy-MM-dd text.
     */
    void endAssessPlan(DynamicObject[] assessPlanDys, String effectTimeStr);
}
