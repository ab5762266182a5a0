/*
 * Gives static access to the tjga_deciderassess entity through one shared HRBaseServiceHelper,
 * covering save, single and batch queries, creation of a blank object and deletion by ID. Every
 * method goes through the same helper, so all reads and writes target that entity.
 * generateEmptyDynamicObject supplies a new object of it that can be filled and then passed to
 * saveOne or save.
 */
package kd.tdc.tjga.business.domain.deciderassess;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class DeciderAssessRepository {

    /**
     * 标准人员-定编员工判定相关表
     */
    private static final HRBaseServiceHelper TJGA_DECIDERASSESS_HELPER = new HRBaseServiceHelper("tjga_deciderassess");


    /**
     * 批量保存标准人员-定编员工判定相关
     */
    public static void save(DynamicObject[] dyns) {
        TJGA_DECIDERASSESS_HELPER.save(dyns);
    }

    /**
     * 保存单据
     *
     * @param dyn 标准人员
     */
    public static void saveOne(DynamicObject dyn) {
        TJGA_DECIDERASSESS_HELPER.saveOne(dyn);
    }

    /**
     * 生成一个空的标准人员-定编员工判定相关信息
     */
    public static DynamicObject generateEmptyDynamicObject() {
        return TJGA_DECIDERASSESS_HELPER.generateEmptyDynamicObject();
    }

    /**
     * 查询一条标准人员-定编员工判定相关信息
     *
     * @param selectFields 需要查询的字段
     * @param pkId         标准人员-定编员工判定相关ID
     * @return 标准人员-定编员工判定相关信息
     */
    public static DynamicObject queryOneById(String selectFields, Object pkId) {
        return TJGA_DECIDERASSESS_HELPER.queryOne(selectFields, pkId);
    }

    /**
     * 查询标准人员-定编员工判定相关信息
     *
     * @param selectFields 需要查询的字段
     * @param qFilters     查询过滤器
     * @return 标准人员-定编员工判定相关信息
     */
    public static DynamicObject[] query(String selectFields, QFilter[] qFilters) {
        // A blank selectFields switches to loadDynamicObjectArray, which takes only the filters.
        // Otherwise query reads just the listed fields.
        if (HRStringUtils.isBlank(selectFields)) {
            return TJGA_DECIDERASSESS_HELPER.loadDynamicObjectArray(qFilters);
        }
        return TJGA_DECIDERASSESS_HELPER.query(selectFields, qFilters);
    }

    /**
     * 获取第一条标准人员-定编员工判定相关信息
     *
     * @param selectFields 需要查询的字段
     * @param qFilters     查询过滤器
     * @return 标准人员-定编员工判定相关信息
     */
    public static DynamicObject queryOne(String selectFields, QFilter[] qFilters) {
        return TJGA_DECIDERASSESS_HELPER.queryOne(selectFields, qFilters);
    }

    /**
     * 通过ID删除标准人员-定编员工判定相关信息
     *
     * @param id 标准人员-定编员工判定相关信息ID
     */
    public static void deleteById(Long id) {
        TJGA_DECIDERASSESS_HELPER.deleteOne(id);
    }


}
