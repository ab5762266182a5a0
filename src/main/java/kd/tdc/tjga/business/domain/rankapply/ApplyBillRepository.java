/*
 * Reads and writes rank promotion application base bills of entity tjga_rankapplybasebill through
 * one shared static HRBaseServiceHelper, so every method here works on that same entity. Lookups
 * either select the named properties or, for a single id with no property list, go through
 * loadSingle. Saving accepts one object, an array, or a list that is first copied into an array.
 */
package kd.tdc.tjga.business.domain.rankapply;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 职级晋升申报基础单存储层
 *
 */
public class ApplyBillRepository {
	/**
	 * Static helper bound to the entity number; JobRankApplyRepository keeps a separate helper for
	 * the same entity.
	 */
	private static final HRBaseServiceHelper TJGA_RANKAPPLYBASEBILL_HELPER = new HRBaseServiceHelper("tjga_rankapplybasebill");

	/**
	 * 根据ID查询职级晋升申报基础单
	 * @param selectProperties
	 * @param pk
	 * @return
	 */
	public static DynamicObject queryApplyBillById(String selectProperties, Object pk) {
		// With no property list given, loadSingle is used instead of the field-limited queryOne.
		if (HRStringUtils.isEmpty(selectProperties)) {
			return TJGA_RANKAPPLYBASEBILL_HELPER.loadSingle(pk);
		}
		return TJGA_RANKAPPLYBASEBILL_HELPER.queryOne(selectProperties, pk);
	}

	/**
	 * 根据ID列表获取ApplyBill集合
	 * @param selectProperties
	 * @param ids
	 * @return
	 */
	public static DynamicObject[] queryApplyBillByIds(String selectProperties, List<Long> ids) {
		QFilter idQFilter = new QFilter("id", "in", ids);
		return TJGA_RANKAPPLYBASEBILL_HELPER.query(selectProperties, new QFilter[] { idQFilter });
	}

	/**
	 * 根据过滤条件获取ApplyBill集合
	 * @param selectProperties
	 * @param qFilters
	 * @return
	 */
	public static DynamicObject[] queryApplyBillByFilters(String selectProperties, QFilter[] qFilters) {
		return TJGA_RANKAPPLYBASEBILL_HELPER.query(selectProperties, qFilters);
	}

	/**
	 * 单个实体保存方法
	 * @param dyn
	 */
	public static void saveOne(DynamicObject dyn) {
		TJGA_RANKAPPLYBASEBILL_HELPER.saveOne(dyn);
	}

	/**
	 * 批量保存dys
	 * @param dyns
	 */
	public static void save(DynamicObject[] dyns) {
		TJGA_RANKAPPLYBASEBILL_HELPER.save(dyns);
	}

	/**
	 * 批量保存applyBillList
	 * @param applyBillList
	 */
	public static void save(List<DynamicObject> applyBillList) {

		// A null or empty list is skipped entirely and nothing reaches the helper.
		if (null != applyBillList && applyBillList.size() > 0) {
			TJGA_RANKAPPLYBASEBILL_HELPER.save(applyBillList.toArray(new DynamicObject[0]));
		}
	}
}
