/*
 * Wraps one HRBaseServiceHelper bound to tjga_examineassess and exposes static save, blank-object
 * creation, filtered queries and filtered deletion. Every method delegates straight to that
 * helper, so the helper is the only shared state and the methods can be called in any order.
 */
package kd.tdc.tjga.business.domain.examassess;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * <p>考评评估表[tjga_examineassess]  的CRUD操作</p>
 *
 */
public class ExamineAssessRepository {

	/**
	 * Built once in the static initializer and reused by every static method below.
	 */
	private static final HRBaseServiceHelper TJGA_EXAMINEASSESS_HELPER;

	static {
		TJGA_EXAMINEASSESS_HELPER = new HRBaseServiceHelper("tjga_examineassess");
	}

	/**
	 * 保存 考评评估表 数据。
	 * @param dyns 保存数据，类型：kd.bos.dataentity.entity.DynamicObject[]
	 */
	public static void save(DynamicObject[] dyns) {
		TJGA_EXAMINEASSESS_HELPER.save(dyns);
	}

	/**
	 * 保存一条 考评评估表 数据 。
	 * @param dyn 保存数据，类型：kd.bos.dataentity.entity.DynamicObject
	 */
	public static void saveOne(DynamicObject dyn) {
		TJGA_EXAMINEASSESS_HELPER.saveOne(dyn);
	}

	/**
	 * 初始化一个空的 考评评估表[tjga_examineassess] 的dynamicObject 。
	 * @return kd.bos.dataentity.entity.DynamicObject 新初始化的 dynamicObject。
	 */
	public static DynamicObject generateEmptyDynamicObject() {
		return TJGA_EXAMINEASSESS_HELPER.generateEmptyDynamicObject();
	}

	/**
	 * 根据查询条件，查询满足条件的考评评估表。
	 * @param selectProperties 查询属性，类型： java.lang.String
	 * @param qFilters 查询过滤条件，类型：kd.bos.orm.query.QFilter[]
	 * @return kd.bos.dataentity.entity.DynamicObject[] 满足条件的考评评估表dynamicObject数组。
	 */
	public static DynamicObject[] queryExamineAssess(String selectProperties, QFilter[] qFilters) {
		// This uses isBlank, not the isEmpty check from the schedule repository. A select string
		// of only spaces therefore also takes the loadDynamicObjectArray path instead of a
		// field-limited query.
		if (HRStringUtils.isBlank(selectProperties)) {
			return TJGA_EXAMINEASSESS_HELPER.loadDynamicObjectArray(qFilters);
		}
		return TJGA_EXAMINEASSESS_HELPER.query(selectProperties, qFilters);
	}

	/**
	 * 根据查询条件，查询一条满足条件的考评评估表。
	 * @param selectProperties 查询属性，类型： java.lang.String
	 * @param qFilters 查询过滤条件，类型：kd.bos.orm.query.QFilter[]
	 * @return kd.bos.dataentity.entity.DynamicObject 满足条件的考评评估表dynamicObject。
	 */
	public static DynamicObject queryOneExamineAssess(String selectProperties, QFilter[] qFilters) {
		// Unlike queryExamineAssess, this passes the select string to queryOne unchanged, even
		// when it is blank.
		return TJGA_EXAMINEASSESS_HELPER.queryOne(selectProperties, qFilters);
	}

    public static void deleteByFilter(QFilter[] filters) {
        // Deletes the tjga_examineassess records that match the filters in a single helper call.
        TJGA_EXAMINEASSESS_HELPER.deleteByFilter(filters);
    }
}
