/*
 * Reads and writes tjga_examschedule records through one shared HRBaseServiceHelper bound to that
 * entity. It offers static lookups by primary key, by assessapply id or by caller-supplied
 * filters, along with saves, blank-object creation and an existence check. Every method delegates
 * straight to the helper, so the helper is the only shared state and no call order is needed. The
 * batch-confirm form service uses queryExamArranges to re-read the rows a user selected.
 */
package kd.tdc.tjga.business.domain.examarrange;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * <p>考评安排[tjga_examschedule]  的CRUD操作</p>
 *
 */
public class ExamArrangeRepository {

    /**
     * Created once in the static block and shared by every method, so each call here targets the
     * tjga_examschedule entity.
     */
    private static final HRBaseServiceHelper TJGA_EXAM_SCHEDULE_HELPER;

    static {
        TJGA_EXAM_SCHEDULE_HELPER = new HRBaseServiceHelper("tjga_examschedule");
    }

    /**
     * 根据考评安排id，查询考评安排
     * @param selectProperties 查询属性，类型： java.lang.String
     * @param pk 主键信息，类型： java.lang.Object
     * @return kd.bos.dataentity.entity.DynamicObject 查询到的考评安排dynamicObject
     */
    public static DynamicObject queryExamArrangeById(String selectProperties, Object pk) {
        // An empty select string switches to loadSingle, which takes the record through the
        // helper's load path instead of a field-limited queryOne.
        if (HRStringUtils.isEmpty(selectProperties)) {
            return TJGA_EXAM_SCHEDULE_HELPER.loadSingle(pk);
        }
        return TJGA_EXAM_SCHEDULE_HELPER.queryOne(selectProperties, pk);
    }

    /**
     * 根据申请表主键，查询考评安排
     * @param assessApplyId 申请表主键，类型：java.lang.Long
     * @param selectProperties 需要查询的属性，为空时查全字段，类型：java.lang.String
     * @return kd.bos.dataentity.entity.DynamicObject 查询到的考评安排dynamicObject
     */
    public static DynamicObject queryExamArrangeByAssessApplyId(Long assessApplyId, String selectProperties) {
        // Matches on the assessapply reference. If several schedules share one apply id, queryOne
        // still returns a single object.
        QFilter filter = new QFilter("assessapply", "=", assessApplyId);
        if (HRStringUtils.isEmpty(selectProperties)) {
            return TJGA_EXAM_SCHEDULE_HELPER.queryOne(new QFilter[] {filter});
        }
        return TJGA_EXAM_SCHEDULE_HELPER.queryOne(selectProperties, new QFilter[] {filter});
    }

    /**
     * 根据查询条件，查询考评安排集合 。
     * @param selectProperties 查询属性，类型： java.lang.String
     * @param qFilters 查询过滤条件，类型：kd.bos.orm.query.QFilter[]
     * @return kd.bos.dataentity.entity.DynamicObject[] 满足条件的考评安排dynamicObject数组。
     */
    public static DynamicObject[] queryExamArranges(String selectProperties, QFilter[] qFilters) {
        // Unlike the single-record lookups, there is no empty-string branch here: selectProperties
        // goes to query exactly as given.
        return TJGA_EXAM_SCHEDULE_HELPER.query(selectProperties, qFilters);
    }

    /**
     * 根据考评安排id数组 ，加载 考评安排[tjga_examschedule] 。
     * @param pkArray 考评安排id数组，类型：java.lang.Object[]
     * @return kd.bos.dataentity.entity.DynamicObject[] 加载到的考评安排[tjga_examschedule]数据集合。
     */
    public static DynamicObject[] load(Object[] pkArray) {
        return TJGA_EXAM_SCHEDULE_HELPER.loadDynamicObjectArray(pkArray);
    }

    /**
     * 保存一条 考评安排 数据 。
     * @param dyn 保存数据，类型：kd.bos.dataentity.entity.DynamicObject
     */
    public static void saveOne(DynamicObject dyn) {
        TJGA_EXAM_SCHEDULE_HELPER.saveOne(dyn);
    }

    /**
     * 保存 考评安排 数据。
     * @param dyns 保存数据，类型：kd.bos.dataentity.entity.DynamicObject[]
     */
    public static void save(DynamicObject[] dyns) {
        TJGA_EXAM_SCHEDULE_HELPER.save(dyns);
    }

    /**
     * 初始化一个空的 考评安排[tjga_examschedule] 的dynamicObject 。
     * @return kd.bos.dataentity.entity.DynamicObject 新初始化的 dynamicObject。
     */
    public static DynamicObject generateEmptyDynamicObject() {
        return TJGA_EXAM_SCHEDULE_HELPER.generateEmptyDynamicObject();
    }

    /**
     * 判断申请单下是否存在已有处理人和处理时间的考评安排
     * @param applyBillId 申请单id
     * @return 存在时返回true
     */
    public static boolean isExistsByApplyBillId(long applyBillId) {
        QFilter qFilter = new QFilter("assessapply", "=", applyBillId);
        QFilter handlerQFilter = new QFilter("dealuser", ">", 0L);
        QFilter handleTimeQFilter = new QFilter("dealtime", "is not null", null);
        // The three filters are passed together in one array. A record counts only if it belongs
        // to the apply id, has a dealuser above 0 and has a non-null dealtime, so schedules that
        // exist but carry no handler or handling time give false.
        return TJGA_EXAM_SCHEDULE_HELPER.isExists(new QFilter[] {qFilter, handlerQFilter, handleTimeQFilter});
    }

}
