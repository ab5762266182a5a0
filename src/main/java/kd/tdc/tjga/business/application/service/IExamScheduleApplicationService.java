/*
 * Declares the exam-schedule application service, reached as a singleton of
 * ExamScheduleApplicationServiceImpl. Its only operation terminates the schedules tied to the
 * given application ids.
 */
package kd.tdc.tjga.business.application.service;

import java.util.List;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.tdc.tdcs.bussiness.application.base.service.ITDCBaseApplicationService;
import kd.tdc.tjga.business.application.service.impl.ExamScheduleApplicationServiceImpl;

/**
 * Job: 考核安排(tjga_examschedule)的应用服务接口
 */
public interface IExamScheduleApplicationService extends ITDCBaseApplicationService{
	//获取实现类实例(单例模式)
	 public static IExamScheduleApplicationService getInstance(){
		 return InstanceGenUtil.getSingletonInstance(ExamScheduleApplicationServiceImpl.class);
	 }

	void terminatedByApplyIds(List<Long> applyIds);
}
