/*
 * Writes and reads change records for an assessment plan in the tjga_changelog entity.
 * saveChangeLog builds one new record, stamps it with the current server time and saves it. Any
 * failure goes to the error log, so callers never see an exception. The queryChangeLogByPlan
 * overloads build one filter anchored on the plan, add optional biztype, adminorg and creator
 * conditions, and return records newest first. hasChangeLog uses the same plan and adminorg rules
 * but loads only ids to test for existence, and the short overloads pass null or 0 to mean no
 * filter.
 */
package kd.tdc.tjga.business.application.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 变更记录服务
 */
public class ChangeLogService {
    
    private static final Log LOGGER = LogFactory.getLog(ChangeLogService.class);
    
    /**
     * Entity that every method here writes to and reads from; the save path and the query paths
     * must name the same entity for saved records to be found.
     */
    private static final String ENTITY_CHANGELOG = "tjga_changelog";
    /**
     * Fields loaded by the queryChangeLogByPlan overloads; employee.name pulls the referenced
     * employee's name in the same load, and adminorg is filtered on but not in this list.
     */
    private static final String SELECT_FIELDS = "id,assessplan,employee,employee.name,createtype,biztype,creator,createtime";
    
    /**
     * 保存变更记录，异常仅记录日志
     * 
     * @param assessPlanId 考核方案ID
     * @param employeeId 关联员工ID
     * @param createType 记录生成形式
     * @param bizType 业务类型
     * @param operatorId 操作人ID
     * @param adminOrgId 管理组织ID
     */
    public static void saveChangeLog(long assessPlanId, long employeeId, String createType, 
            String bizType, long operatorId, long adminOrgId) {
        LOGGER.info("ChangeLogService.saveChangeLog begin. assessPlanId:{}, employeeId:{}, createType:{}, bizType:{}, operatorId:{}, adminOrgId:{}", 
                assessPlanId, employeeId, createType, bizType, operatorId, adminOrgId);
        // Every step including the save sits inside the try, so a failed save is only logged and
        // the caller carries on with no signal of success or failure.
        try {
            DynamicObject changeLog = BusinessDataServiceHelper.newDynamicObject(ENTITY_CHANGELOG);
            // Reference fields are written through their _id suffix with the raw long id, while
            // the queries filter on the same fields without the suffix.
            changeLog.set("assessplan_id", assessPlanId);
            changeLog.set("employee_id", employeeId);
            changeLog.set("createtype", createType);
            changeLog.set("biztype", bizType);
            changeLog.set("creator_id", operatorId);
            // The timestamp is taken here at save time rather than supplied by the caller; every
            // query sorts on it descending.
            changeLog.set("createtime", new Date());
            // A 0 is stored as given; since queries treat any value not above 0 as no filter, such
            // records appear only in queries without an organisation condition.
            changeLog.set("adminorg_id", adminOrgId);
            
            SaveServiceHelper.save(new DynamicObject[]{changeLog});
            LOGGER.info("ChangeLogService.saveChangeLog end. assessPlanId:{}, employeeId:{}", assessPlanId, employeeId);
        } catch (Exception e) {
            LOGGER.error("ChangeLogService.saveChangeLog error. assessPlanId:{}, employeeId:{}", assessPlanId, employeeId, e);
        }
    }
    
    /**
     * 保存变更记录（默认管理组织为0）
     * 
     * @param assessPlanId 考核方案ID
     * @param employeeId 关联员工ID
     * @param createType 记录生成形式
     * @param bizType 业务类型
     * @param operatorId 操作人ID
     */
    public static void saveChangeLog(long assessPlanId, long employeeId, String createType, 
            String bizType, long operatorId) {
        // Delegates with adminOrgId 0, so the record carries no organisation for later filtered
        // queries.
        saveChangeLog(assessPlanId, employeeId, createType, bizType, operatorId, 0L);
    }
    
    /**
     * 根据考核方案ID查询变更记录
     * 
     * @param assessPlanId 考核方案ID
     * @param bizType 业务类型（可为空）
     * @param adminOrgId 管理组织ID（0表示不过滤）
     * @return 变更记录列表
     */
    public static DynamicObject[] queryChangeLogByPlan(long assessPlanId, String bizType, long adminOrgId) {
        LOGGER.info("ChangeLogService.queryChangeLogByPlan begin. assessPlanId:{}, bizType:{}, adminOrgId:{}", 
                assessPlanId, bizType, adminOrgId);
        
        // The plan condition is always present; each optional condition narrows it with and.
        QFilter filter = new QFilter("assessplan", "=", assessPlanId);
        // Only null skips the biztype condition; an empty string is not treated as absent and is
        // still compared.
        if (bizType != null) {
            filter.and(new QFilter("biztype", "=", bizType));
        }
        // Zero and negative ids both mean no organisation filter; for example adminOrgId 0 returns
        // the plan's records from every organisation.
        if (adminOrgId > 0) {
            filter.and(new QFilter("adminorg", "=", adminOrgId));
        }
        
        // Newest records come first because of the createtime desc order.
        DynamicObject[] results = BusinessDataServiceHelper.load(ENTITY_CHANGELOG, SELECT_FIELDS, 
                new QFilter[]{filter}, "createtime desc");
        
        // The count guard keeps the log line from failing on a null result; the result itself is
        // returned unchanged.
        LOGGER.info("ChangeLogService.queryChangeLogByPlan end. assessPlanId:{}, count:{}", assessPlanId, 
                results == null ? 0 : results.length);
        return results;
    }
    
    /**
     * 根据考核方案ID查询变更记录（默认不过滤业务类型和管理组织）
     * 
     * @param assessPlanId 考核方案ID
     * @return 变更记录列表
     */
    public static DynamicObject[] queryChangeLogByPlan(long assessPlanId) {
        return queryChangeLogByPlan(assessPlanId, null, 0L);
    }
    
    /**
     * 根据考核方案ID和业务类型查询变更记录
     * 
     * @param assessPlanId 考核方案ID
     * @param bizType 业务类型
     * @return 变更记录列表
     */
    public static DynamicObject[] queryChangeLogByPlan(long assessPlanId, String bizType) {
        return queryChangeLogByPlan(assessPlanId, bizType, 0L);
    }
    
    /**
     * 根据考核方案ID查询变更记录（指定创建人）
     * 
     * @param assessPlanId 考核方案ID
     * @param bizType 业务类型（可为空）
     * @param adminOrgId 管理组织ID（0表示不过滤）
     * @param creatorId 创建人ID（0表示不过滤）
     * @return 变更记录列表
     */
    public static DynamicObject[] queryChangeLogByPlan(long assessPlanId, String bizType, long adminOrgId, long creatorId) {
        LOGGER.info("ChangeLogService.queryChangeLogByPlan begin. assessPlanId:{}, bizType:{}, adminOrgId:{}, creatorId:{}", 
                assessPlanId, bizType, adminOrgId, creatorId);
        
        // Same filter construction as the three-argument overload plus an optional creator
        // condition; a change to one should be mirrored in the other.
        QFilter filter = new QFilter("assessplan", "=", assessPlanId);
        if (bizType != null) {
            filter.and(new QFilter("biztype", "=", bizType));
        }
        if (adminOrgId > 0) {
            filter.and(new QFilter("adminorg", "=", adminOrgId));
        }
        // creatorId 0 or below skips the condition, matching the adminOrgId rule.
        if (creatorId > 0) {
            filter.and(new QFilter("creator", "=", creatorId));
        }
        
        DynamicObject[] results = BusinessDataServiceHelper.load(ENTITY_CHANGELOG, SELECT_FIELDS, 
                new QFilter[]{filter}, "createtime desc");
        
        LOGGER.info("ChangeLogService.queryChangeLogByPlan end. assessPlanId:{}, count:{}", assessPlanId, 
                results == null ? 0 : results.length);
        return results;
    }
    
    /**
     * 判断考核方案是否有变更记录（指定管理组织）
     * 
     * @param assessPlanId 考核方案ID
     * @param adminOrgId 管理组织ID（0表示不过滤）
     * @return 有变更记录返回true，否则返回false
     */
    public static boolean hasChangeLog(long assessPlanId, long adminOrgId) {
        // Follows the query methods' plan and adminorg rules but never filters on biztype or
        // creator.
        QFilter filter = new QFilter("assessplan", "=", assessPlanId);
        if (adminOrgId > 0) {
            filter.and(new QFilter("adminorg", "=", adminOrgId));
        }
        // Only id is loaded and no order is given since just the count matters, though every
        // matching id is still loaded.
        DynamicObject[] results = BusinessDataServiceHelper.load(ENTITY_CHANGELOG, "id", 
                new QFilter[]{filter});
        // A null result counts as no records.
        return results != null && results.length > 0;
    }
    
    /**
     * 判断考核方案是否有变更记录（默认不过滤管理组织）
     * 
     * @param assessPlanId 考核方案ID
     * @return 有变更记录返回true，否则返回false
     */
    public static boolean hasChangeLog(long assessPlanId) {
        return hasChangeLog(assessPlanId, 0L);
    }
}
