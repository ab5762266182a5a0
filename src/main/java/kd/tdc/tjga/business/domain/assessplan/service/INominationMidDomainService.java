/*
 * Declares the domain-service contract for promotion-assessment objects that belong to a
 * nomination, reached through ServiceFactory. save is overloaded for a collection or an array, and
 * both return the ids written. queryNominationMids is overloaded three ways: by one assess plan, by
 * several employees of one assess plan, or by filters with a row limit. The count variants differ
 * only in which statuses they include, per their own docs. delete removes, logically, the objects
 * still in the nomination or candidate-supplement stage and reports how many.
 */
package kd.tdc.tjga.business.domain.assessplan.service;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.ServiceFactory;

/**
 * 晋升评定单据领域服务
 */
public interface INominationMidDomainService {
    /**
     * 返回领域服务对象.
     *
     * @return 领域服务对象
     */
    static INominationMidDomainService getInstance() {
        // Lookup goes through ServiceFactory keyed by this interface, as with the other domain
        // services in this package.
        return ServiceFactory.getService(INominationMidDomainService.class);
    }

    /**
     * 保存晋升评定
     *
     * @param nominationMids 晋升评定单据
     * @return 新增/修改的晋升评定单据id集合
     */
    Object[] save(DynamicObjectCollection nominationMids);


    /**
     * 保存晋升评定单据
     *
     * @param nominationMids 晋升评定单据
     * @return 新增/修改的晋升评定单据id集合
     */
    Object[] save(DynamicObject[] nominationMids);

    /**
     * 根据提名id查询晋升评定
     * - 非拒绝
     *
     * @param assessPlanId 评议方案id
     * @param selectFields 选择字段
     * @return 晋升评定单据
     */
    DynamicObject[] queryNominationMids(long assessPlanId, String selectFields);

    /**
     * 根据提名id集合查询晋升评定
     *
     * @param employeeIds 员工id集合
     * @param assessPlanId 评议方案id
     * @param selectFields 选择字段
     * @return 晋升评定单据
     */
    DynamicObject[] queryNominationMids(List<Long> employeeIds, long assessPlanId, String selectFields);

    /**
     * 提名的晋升评定单据数量
     * - 非拒绝
     *
     * @param assessPlanId 评议方案id
     * @return 晋升评定单据数量
     */
    int count(long assessPlanId);

    /**
     * 提名的晋升评定单据数量
     * - 已建议晋升（进行中 + 完成）
     *
     * @param assessPlanId 评议方案id
     * @return 晋升评定单据数量
     */
    int countWithAdviceUp(long assessPlanId);

    /**
     * 提名的晋升评定单据数量
     * - 暂存、待完成（非已提交、已拒绝、已完成）
     *
     * @param assessPlanId 评议方案id
     * @return 晋升评定单据数量
     */
    int countWaitComplete(long assessPlanId);

    /**
     * 根据过滤器，查询候选人补充单据
     *
     * @param selectFields 选择字段
     * @param filters 过滤
     * @param num 指定数量
     * @return 候选人补充单据
     */
    DynamicObject[] queryNominationMids(String selectFields, QFilter[] filters, int num);

    /**
     * 根据过滤条件查询候选人信息Id集合
     * 
     * @param selectFields 选择字段
     * @param employeeIds 候选人Id
     * @param filters 过滤条件
     * @return 候选人信息Id集合
     */
    Set<Long> queryNominationMidPersonByQFilter(String selectFields, List<Long> employeeIds, List<QFilter> filters);
    
    /**
     * 逻辑删除当前阶段为【提名】或者【候选人补充】的晋升评定单据
     *
     * @param assessPlanId 评议方案id
     * @return 删除单据数量
     */
    int delete(long assessPlanId);
}
