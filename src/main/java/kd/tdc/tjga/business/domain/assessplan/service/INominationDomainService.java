/*
 * Declares the domain-service contract for nominations and their detail entries, reached through
 * ServiceFactory. It lets callers save a nomination and look nominations up by plan, id or filter.
 * It also finds which persons already appear in the details of given nominations, saves entries
 * and promotion-assessment objects, and messages handlers for a set of assessment plans. Two
 * saveEntry overloads accept either an entry collection, returning the saved ids, or a plain array
 * with no result.
 */
package kd.tdc.tjga.business.domain.assessplan.service;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.ServiceFactory;

public interface INominationDomainService {

    /**
     * 返回领域服务对象.
     *
     * @return 领域服务对象
     */
    static INominationDomainService getInstance() {
        // Resolves the implementation from ServiceFactory keyed by this interface.
        return ServiceFactory.getService(INominationDomainService.class);
    }

    /**
     * 保存提名
     *
     * @param nomination 提名单据
     * @return 提名id
     */
    long save(DynamicObject nomination);

    /**
     * 根据提名的评定计划查询提名
     *
     * @param assessPlanId 评定计划id
     * @param selectFields 选择字段
     * @return 提名单据
     */
    DynamicObject queryNominationByAssessPlan(Long assessPlanId, String selectFields);

    /**
     * 根据评定计划id集合查询流程中的提名id集合
     *
     * @param assessPlanIds 评定计划集合
     * @return 提名id集合
     */
    Set<Long> queryNominationMainIds(List<Long> assessPlanIds);

    /**
     * 查询在明细中存在的人员集合
     *
     * @param employeeIds 人员id集合
     * @param nominationIds 提名id集合
     * @return key:人员id; value:人员所在提名-明细单据
     */
    Map<Long, DynamicObject> queryEmployeeIdsInEntry(List<Long> employeeIds, Collection<Long> nominationIds);

    /**
     * 明细单据保存
     *
     * @param nominationEntrys 明细单据
     * @return 明细单据id集合
     */
    Object[] saveEntry(DynamicObjectCollection nominationEntrys);

    /**
     * 根据过滤条件获取提名单据的相关字段
     *
     * @param selectFields 单据字段
     * @param qFilter 过滤条件
     * @return 提名单据
     */
    DynamicObject[] queryNominations(String selectFields, QFilter qFilter);

    /**
     * 根据id获取提名单据
     *
     * @param selectFields 提名字段
     * @param id 提名id
     * @return 提名单据
     */
    DynamicObject queryNominationById(String selectFields, Object id);

    /**
     * 保存晋升评定相关
     *
     * @param nominationDys 提名单据
     */
    void savePromotionDys(DynamicObject[] nominationDys);

    /**
     * 根据过滤条件获取提名明细单据
     *
     * @param selectFields 单据字段
     * @param qFilter 过滤条件
     * @return 提名明细信息
     */
    DynamicObject[] queryNominationsEntry(String selectFields, QFilter qFilter);

    /**
     * 保存提名明细
     *
     * @param nominationEntryDys 提名明细
     */
    void saveEntry(DynamicObject[] nominationEntryDys);

    /**
     * Notifies the handler of each promotion list saved for the given nominations.
     */
    void sendMessageToProhandlers(DynamicObject[] nominationDys);
}
