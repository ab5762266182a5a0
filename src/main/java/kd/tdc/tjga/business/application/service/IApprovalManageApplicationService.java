/*
 * Declares the approval-management service that tracks which detail pages are open for an entity
 * record. Callers can record a page, clear it, and check whether one is already open; getInstance
 * returns the ServiceFactory bean.
 */
package kd.tdc.tjga.business.application.service;

import kd.tdc.tjga.business.ServiceFactory;

/**
 * 审批管理 服务接口
 */
public interface IApprovalManageApplicationService {

    /**
     * 获取服务工厂对应的bean
     */
    public static IApprovalManageApplicationService getInstance(){
        return ServiceFactory.getService(IApprovalManageApplicationService.class);
    }

    // 记录单据已打开的详情页面
    void addDetailPageRecord(String entityNumber, Long entityId, String pageKey);

    // 清理已打开的详情页面记录
    void deleteDetailPageRecord(String entityNumber, Long entityId, String pageKey);

    // 判断是否已经打开了详情页面
    boolean isOpenDetailPage(String entityNumber, Long entityId);
}
