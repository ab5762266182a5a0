/*
 * Declares the initial-approval application service, a singleton of
 * InitApprovalApplicationServiceImpl. It looks up approvals for many assessment applications at
 * once, loading only the requested fields, and terminates the approvals belonging to given
 * application ids.
 */
package kd.tdc.tjga.business.application.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.tdc.tdcs.bussiness.application.base.service.ITDCBaseApplicationService;
import kd.tdc.tjga.business.application.service.impl.InitApprovalApplicationServiceImpl;

/**
 * Job: 初结审批(tjga_initapproval)的应用服务接口
 */
public interface IInitApprovalApplicationService extends ITDCBaseApplicationService{
	//获取实现类实例(单例模式)
	 public static IInitApprovalApplicationService getInstance(){
		 return InstanceGenUtil.getSingletonInstance(InitApprovalApplicationServiceImpl.class);
	 }

	 Map<Long, DynamicObject> queryByAssessApplyIds(List<Long> assessApplyIds, String fields);

	void terminatedByApplyIds(List<Long> applyIds);
}
