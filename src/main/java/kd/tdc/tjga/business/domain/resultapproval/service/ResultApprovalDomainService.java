/*
 * Domain facade for result approval data that forwards each call to a newly created
 * ResultApprovalEntityService and returns its result untouched; it holds no fields, so calls do
 * not depend on one another or on call order.
 */
package kd.tdc.tjga.business.domain.resultapproval.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.domain.resultapproval.entityservice.ResultApprovalEntityService;

/**
 * @Description 结果审批 领域层
 */
public class ResultApprovalDomainService {

	/**
	 * 根据主键查询指定数据
	 *
	 * @param pkId 主键
	 * @return kd.bos.dataentity.entity.DynamicObject
	 */
	public DynamicObject querySimpleDynamicObject(Long pkId) {
		// Reads go by primary key, bill number or a key list; which fields are loaded is decided
		// by the entity service, not here.
		ResultApprovalEntityService resultApprovalEntityService = new ResultApprovalEntityService();
		return resultApprovalEntityService.querySimpleDynamicObject(pkId);
	}

	/**
	 * 根据单据编号查询指定数据
	 *
	 * @param billNo 单据编号
	 * @return kd.bos.dataentity.entity.DynamicObject
	 */
	public DynamicObject querySimpleDataByBillNo(String billNo) {
		ResultApprovalEntityService resultApprovalEntityService = new ResultApprovalEntityService();
		return resultApprovalEntityService.querySimpleDataByBillNo(billNo);
	}

	/**
	 * 查询主键为某个值的数据个数
	 *
	 * @param pkId 主键
	 * @return 数据个数
	 */
	public int count(Long pkId) {
		ResultApprovalEntityService resultApprovalEntityService = new ResultApprovalEntityService();
		return resultApprovalEntityService.count(pkId);
	}

	/**
	 * 更新简单结果审批
	 *
	 * @param dynamicObjects 结果审批实体集合
	 */
	public void updateSimpleData(DynamicObject[] dynamicObjects) {
		ResultApprovalEntityService resultApprovalEntityService = new ResultApprovalEntityService();
		// The caller's array is passed straight through with no check or copy in this class.
		resultApprovalEntityService.updateSimpleData(dynamicObjects);
	}

	/**
	 * 批量查询结果审批数据
	 *
	 * @param pkIds 主键集合
	 * @return 多条结果审批数据
	 */
	public DynamicObject[] queryDynamicObjects(List<Long> pkIds) {
		ResultApprovalEntityService resultApprovalEntityService = new ResultApprovalEntityService();
		return resultApprovalEntityService.queryDynamicObjects(pkIds);
	}

}
