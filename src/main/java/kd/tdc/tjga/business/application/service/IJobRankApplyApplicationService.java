/*
 * Declares the job-rank application service, a singleton of JobRankApplyApplicationServiceImpl.
 * One call sets status, node and result together on many applications; another terminates a batch
 * of assessment applications with one shared rejection reason.
 */
package kd.tdc.tjga.business.application.service;

import java.util.List;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.tdc.tdcs.bussiness.application.base.service.ITDCBaseApplicationService;
import kd.tdc.tjga.business.application.service.impl.JobRankApplyApplicationServiceImpl;
import kd.tdc.tjga.common.enums.AssessNodeEnum;
import kd.tdc.tjga.common.enums.AssessResultEnum;
import kd.tdc.tjga.common.enums.AssessStatusEnum;

/**
 * Job: 职级评定申请单(tjga_jobrankapply)的应用服务接口
 */
public interface IJobRankApplyApplicationService extends ITDCBaseApplicationService{
	//获取实现类实例(单例模式)
	 public static IJobRankApplyApplicationService getInstance(){
		 return InstanceGenUtil.getSingletonInstance(JobRankApplyApplicationServiceImpl.class);
	 }

	void updateAssessStatusNodeResult(List<Long> applyIds, AssessStatusEnum statusEnum, AssessNodeEnum nodeEnum, AssessResultEnum assessResult);

	void batchTermination(List<Long> assessApplyIds, String noPassReason);
}
