/*
 * Declares the rank-standard service obtained through ServiceFactory. It checks for duplicates by
 * number and by job, caches evaluation-scheme preview parameters, finds the next grade or level
 * for a job, and refreshes the exception flag on rank standards.
 */
package kd.tdc.tjga.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.ServiceFactory;

public interface IRankStandardApplicationService {
    public static IRankStandardApplicationService getInstance() {
        return ServiceFactory.getService(IRankStandardApplicationService.class);
    }

    // 判断编码是否重复
    boolean checkIfDuplicateByNumber(DynamicObject dynamicObject);

    // 判断岗位是否重复
    boolean checkIfDuplicateByJob(DynamicObject dynamicObject);

    // 缓存预览评估方案的参数
    void putCacheForPreviewEvalScm(String paramsStr);

    // 获取缓存的参数
    String getParamsStrForPreviewEvalScm();

    // 清除缓存
    void clearCacheForPreviewEvalScm();

    // 获取某岗位的某职级的下一级职级
    DynamicObject getNextJobGrade(long rankStandardId, long currJobGradeId);

    // 更新岗位职级是否存在异常的标识
    void updateRankStandardIsExistException();

    // 获取某岗位的某层级的下一级层级
    DynamicObject getNextJobLevel(long rankStandardId, long currJobLevelId);
}
