/*
 * Copies promotion apply bills into TJGA record rows and reads those rows back for an employee.
 * The sync methods load bills with SELECT_FIELDS, reuse the record whose applybillid matches or
 * create a new one, fill it through formatRecord and save it. The upgrade sync uses the same path
 * but keeps the modifier, modify time, generation date and sync status. The two query methods
 * filter an employee's records by job and enable date, then add bill numbers, apply type names or
 * resolution results from the apply bills.
 */
package kd.tdc.tjga.business.application.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.application.external.TJGARecordRepository;
import kd.tdc.tjga.business.domain.rankapply.ApplyBillRepository;
import kd.tdc.tjga.business.domain.rankapply.JobRankApplyRepository;
import kd.tdc.tjga.common.enums.AssessResultEnum;
import kd.tdc.tjga.common.enums.BasedOnEnum;
import kd.tdc.tjga.common.enums.tjgarecord.TjgaRecordSyncStatusEnum;

import org.apache.commons.collections.MapUtils;

/**
 * 晋升记录表档案服务
 */
public class TJGARecordService {
    /**
     * Fields read from each apply bill; formatRecord also reads dotted paths under assessplan and
     * promoentry, and the query methods select their own field lists.
     */
    private static final String SELECT_FIELDS = "employee, id," +
            "adminorghis," +
            "talentfileid," +
            "assessplan," +
            "submittime," +
            "promoentry," +
            "assessresult," +
            "applytype";

    private static final Log LOGGER = LogFactory.getLog(TJGARecordService.class);

    /**
     * Batch form of sync: one query for the bills and one for existing records, one shared
     * timestamp, and a single save of every record that was built.
     */
    public void sync(List<Long> applyBillIds) {
        LOGGER.info("TJGARecordService.syncBatch applyBill begin. applyBillId:{}", applyBillIds);
        DynamicObject[] applyBills = ApplyBillRepository.queryApplyBillByIds(SELECT_FIELDS, applyBillIds);
        DynamicObject[] recordsExist = TJGARecordRepository.query(applyBillIds);
        // Ids the bill query actually returned; requested ids missing from the result are only
        // logged, and this warning is written even when the list is empty.
        List<Long> applyBillIdsExist = Arrays.stream(applyBills).map(row -> row.getLong("id"))
                .collect(Collectors.toList());
        List<Long> applyBillIdsNotExist = applyBillIds.stream()
                .filter(id -> !applyBillIdsExist.contains(id)).collect(Collectors.toList());
        LOGGER.warn("TJGARecordService.syncBatch applyBill not exist. applyBillIds:{}", applyBillIdsNotExist);
        // Existing records keyed by applybillid; if two records point at the same bill, the first
        // one returned is kept and updated.
        Map<Long, DynamicObject> recordMap = Arrays.stream(recordsExist)
                .collect(Collectors.toMap(row -> row.getLong("applybillid"), row -> row, (k1, k2) -> k1));
        Date currDate = new Date();
        DynamicObject[] records = Arrays.stream(applyBills).map(applyBill -> {
            DynamicObject record = recordMap.get(applyBill.getLong("id"));
            if (null == record) {
                // A bill with no record yet gets a new object; HRBaseUtils.setCreateField fills
                // its creation fields before the shared formatting step.
                record = TJGARecordRepository.generateEmptyDynamicObject();
                HRBaseUtils.setCreateField(record);
            }
            formatRecord(applyBill, record, currDate, false);
            return record;
        }).toArray(DynamicObject[]::new);
        TJGARecordRepository.save(records);
        LOGGER.info("TJGARecordService.syncBatch applyBill end.");
    }

    /**
     * Single-bill form of sync; it returns without saving when the bill does not exist.
     */
    public void sync(Long applyBillId) {
        LOGGER.info("TJGARecordService.syncSingle applyBill begin. applyBillId:{}", applyBillId);
        DynamicObject applyBill = ApplyBillRepository.queryApplyBillById(SELECT_FIELDS, applyBillId);
        if (applyBill == null) {
            LOGGER.warn("TJGARecordService.syncSingle applyBill not exist. applyBillId:{}", applyBillId);
            return;
        }
        DynamicObject record = TJGARecordRepository.queryOne(applyBillId);
        if (record == null) {
            record = TJGARecordRepository.generateEmptyDynamicObject();
            // The creator and creation time are set by hand here, while the batch path uses
            // HRBaseUtils.setCreateField.
            record.set("creator", RequestContext.get().getCurrUserId());
            record.set("createtime", new Date());
        }
        formatRecord(applyBill, record);
        TJGARecordRepository.saveOne(record);
        LOGGER.info("TJGARecordService.syncSingle applyBill end. applyBillId:{}, recordId:{}", applyBillId, record.getLong("id"));
    }

    /**
     * Formats a record as a normal sync, never as an upgrade, stamped with the current time.
     */
    private void formatRecord(DynamicObject applyBill, DynamicObject record) {
        formatRecord(applyBill, record, new Date(), false);
    }

    /**
     * 填充公用字段
     */
    private void formatRecord(DynamicObject applyBill, DynamicObject record, Date currDate, Boolean isUpGrade) {
        // Audit and sync fields are written only in normal sync; an upgrade leaves them as stored.
        // The isUpGrade flag is unboxed, and callers here always pass a literal.
        if (!isUpGrade) {
            record.set("modifier", RequestContext.get().getCurrUserId());
            record.set("modifytime", currDate);
            record.set("resgendate", currDate);
            record.set("syncstatus", TjgaRecordSyncStatusEnum.WAIT_SYNC.getCode());
        }
        String basedOn = applyBill.getString("assessplan.basedon");
        // Every basedon value except the LEVEL code counts as grade-based, including null or
        // empty. Example: a LEVEL plan copies promoentry.currjoblevel into level and
        // promoentry.supjoblevel into applylevel; any other plan fills grade and applygrade
        // instead.
        boolean isBasedOnGrade =  !HRStringUtils.equals(basedOn, BasedOnEnum.LEVEL.getCode());
        // 按职级或职等
        String currRecordField = isBasedOnGrade ? "grade" : "level";
        String currProField = isBasedOnGrade ? "promoentry.currjobgrade" : "promoentry.currjoblevel";

        String applyField = isBasedOnGrade ? "applygrade" : "applylevel";
        String supField = isBasedOnGrade ? "promoentry.supjobgrade" : "promoentry.supjoblevel";

        record.set("employee", applyBill.get("employee"));
        record.set("department", applyBill.get("adminorghis"));
        record.set("talentfile", applyBill.get("talentfileid"));
        record.set("applybillid", applyBill.get("id"));
        record.set("assessplanid", applyBill.get("assessplan.id"));
        record.set("assessplannumber", applyBill.get("assessplan.number"));
        record.set("assessplanname", applyBill.get("assessplan.name"));
        record.set("enabledate", applyBill.get("assessplan.effecttime"));
        record.set("submittime", applyBill.get("submittime"));
        record.set("job", applyBill.get("promoentry.currjob"));
        // Only the grade pair or the level pair is written in one call, so a record switched
        // between bases keeps whatever the other pair held before.
        record.set(currRecordField, applyBill.get(currProField));
        record.set("applyjob", applyBill.get("promoentry.supjob"));
        record.set(applyField, applyBill.get(supField));
        record.set("appealresult", applyBill.get("assessresult"));
        record.set("applytype", applyBill.get("applytype"));
        // An empty basedon is stored as the GRADE code, which matches the grade fields chosen
        // above; any other value is stored unchanged.
        record.set("basedon",HRStringUtils.isEmpty(basedOn) ? BasedOnEnum.GRADE.getCode() : basedOn);
        // 结果为通过时设置变化类别、变动原因及生效日期，否则清空
        if (HRStringUtils.equals(applyBill.getString("assessresult"), AssessResultEnum.PASS.getValue())) {
            record.set("chgcategory", 102030L);
            record.set("chgaction", 201370L);
            record.set("enabledate", applyBill.get("assessplan.effecttime"));
        } else {
            // Both the reference and its _id column are zeroed, so neither side keeps a stale id.
            record.set("chgcategory", 0L);
            record.set("chgcategory_id", 0L);
            record.set("chgaction", 0L);
            record.set("chgaction_id", 0L);
            record.set("enabledate", null);
            record.set("syncstatus", null);
        }
    }

    /**
     * Same steps as the batch sync, but formatRecord runs in upgrade mode, so existing records
     * keep their modifier, modify time, generation date and sync status, except that a non-PASS
     * result still clears the status.
     */
    public void upGradeSync(List<Long> applyBillIds) {
        LOGGER.info("TJGARecordService.upGradeSync applyBill begin. applyBillId:{}", applyBillIds);
        DynamicObject[] applyBills = ApplyBillRepository.queryApplyBillByIds(SELECT_FIELDS, applyBillIds);
        DynamicObject[] recordsExist = TJGARecordRepository.query(applyBillIds);
        List<Long> applyBillIdsExist = Arrays.stream(applyBills).map(row -> row.getLong("id"))
                .collect(Collectors.toList());
        List<Long> applyBillIdsNotExist = applyBillIds.stream()
                .filter(id -> !applyBillIdsExist.contains(id)).collect(Collectors.toList());
        LOGGER.warn("TJGARecordService.upGradeSync applyBill not exist. applyBillIds:{}", applyBillIdsNotExist);
        Map<Long, DynamicObject> recordMap = Arrays.stream(recordsExist)
                .collect(Collectors.toMap(row -> row.getLong("applybillid"), row -> row, (k1, k2) -> k1));
        Date currDate = new Date();
        DynamicObject[] records = Arrays.stream(applyBills).map(applyBill -> {
            DynamicObject record = recordMap.get(applyBill.getLong("id"));
            if (null == record) {
                record = TJGARecordRepository.generateEmptyDynamicObject();
                HRBaseUtils.setCreateField(record);
            }
            formatRecord(applyBill, record, currDate, true);
            return record;
        }).toArray(DynamicObject[]::new);
        TJGARecordRepository.save(records);
        LOGGER.info("TJGARecordService.upGradeSync applyBill end.");
    }

    /**
     * 处理TJGA升档列表数据
     */
    public List<Map<String, Object>> queryApplyInfoByEmployeeId(long employeeId, List<Map<String, Object>> params) {
        // Builds one row per param for the employee's records. A record is found through the
        // param's applyjob id and then the same calendar day as its enabledate. The applygrade
        // from the param is echoed back and is not used for matching.
        String selectFields = String.join(",", "assessplannumber", "assessplanname", "applybillid", "applytype",
                "applyjob", "applygrade", "enabledate","applylevel");
        QFilter employeeQFilter = new QFilter("employee", "=", employeeId);
        // 根据员工ID查询晋升记录表数据
        DynamicObject[] records = TJGARecordRepository.query(selectFields, new QFilter[]{employeeQFilter});
        List<Long> applyBillIds = Arrays.stream(records).map(row -> row.getLong("applybillid"))
                .collect(Collectors.toList());

        // Bill numbers come from the job rank apply entity and are keyed by id; a record whose
        // bill is not found gets a null applyBillNo.
        DynamicObject[] applyBills = JobRankApplyRepository.queryJobRankApply("billno, id",
                new QFilter[]{new QFilter("id", "in", applyBillIds)});
        Map<Long, String> applyBillNoMap = Arrays.stream(applyBills)
                .collect(Collectors.toMap(row -> row.getLong("id"), row -> row.getString("billno"), (k1, k2) -> k1));

        // Records are grouped by the string form of applyjob.id, because the param's applyjob is
        // read as a string through MapUtils.getString to look up its group.
        Map<String, List<DynamicObject>> recordByJob = Arrays.stream(records)
                .collect(Collectors.groupingBy(row -> row.getString("applyjob.id")));


        List<Map<String, Object>> dataList = new ArrayList<>(10);
        Map<String, String> applyTypeNameMap = this.getApplyTypeName(records);
        for (Map<String, Object> param : params) {
            String jobId = MapUtils.getString(param, "applyjob");
            String jobGradeId = MapUtils.getString(param, "applygrade");
            Date enableDate = (Date) param.get("enabledate");

            List<DynamicObject> recordsByJob = recordByJob.get(jobId);
            if (CollectionUtils.isEmpty(recordsByJob)) {
                LOGGER.warn("queryApplyInfoByEmployeeId.recordsByJob is null, jpbId:{}, jobGradeId:{}, enableDate:{}",
                        jobId, jobGradeId, enableDate);
                continue;
            }
            // Records without an enable date never match, and non-PASS records are saved with
            // enabledate null. When several records fall on the same day, findAny returns one of
            // them.
            DynamicObject record = recordsByJob.stream().filter(row -> row.getDate("enabledate") != null &&
                            HRDateTimeUtils.dayEquals(enableDate, row.getDate("enabledate")))
                    .findAny().orElse(null);
            if (null == record) {
                LOGGER.warn("queryApplyInfoByEmployeeId.record is null, jpbId:{}, jobGradeId:{}, enableDate:{}",
                        jobId, jobGradeId, enableDate);
                continue;
            }
            long applyBillId = record.getLong("applybillid");
            String applyBillNo = applyBillNoMap.get(applyBillId);
            Map<String, Object> data = new HashMap<>(16);
            data.put("applyBillNo", applyBillNo);
            data.put("planNumber", record.getString("assessplannumber"));
            data.put("planName", record.getString("assessplanname"));
            data.put("applyType", record.getString("applytype"));
            // The apply type name is looked up only when the record has an apply type; a code with
            // no combo item gives a null name.
            if (HRStringUtils.isNotEmpty(MapUtils.getString(data, "applyType"))) {
                data.put("applyTypeName", applyTypeNameMap.get(MapUtils.getString(data, "applyType")));
            }
            data.put("jobId", jobId);
            data.put("jobName", record.getString("applyjob.name"));
            data.put("jobGradeId", jobGradeId);
            data.put("jobGradeName", record.getString("applygrade.name"));
            data.put("jobLevelName", record.getString("applylevel.name"));
            data.put("enableDate", enableDate);
            data.put("applyBillId",applyBillId);
            dataList.add(data);
        }
        return dataList;
    }

    /**
     * 构建申请类型枚举数据
     */
    private Map<String, String> getApplyTypeName(DynamicObject[] records){
        // The value-to-name map is read from the combo definition of applytype on the first
        // record's entity type. All records come from the same query, so one record is enough.
        // With no records there is nothing to look up, so an empty map is returned.
        if(records == null || records.length == 0){
            return Collections.emptyMap();
        }
        DynamicObject record = records[0];
        ComboProp comboProp = (ComboProp)record.getDataEntityType().getProperties().get("applytype");
        // Localized names are keyed by combo value; if two items share a value, the later one
        // wins.
        return comboProp.getComboItems().stream().collect(Collectors.toMap(ValueMapItem::getValue, row -> row.getName().getLocaleValue(), (oldValue, newValue) -> newValue));
    }


    /**
     * 查询晋升记录表信息
     *
     * @param employeeId 员工ID
     * @param params     岗位 &  岗位等级
     * @return List
     */
    public List<Map<String, Object>> queryTjgaRecordByEmployeeId(long employeeId, List<Map<String, Object>> params) {
        // Returns an empty list when params are empty, when no record matches the employee and the
        // jobs in params, or when none of those records' bills are found.
        List<Map<String, Object>> dataList = new ArrayList<>(10);
        if (HRCollUtil.isEmpty(params)) {
            return dataList;
        }
        List<Object> applyjobs = params.stream().map(map -> map.get("applyjob")).collect(Collectors.toList());
        String selectFields = String.join(",", "applybillid", "talentfile", "enabledate", "applyjob", "applylevel", "applygrade");
        QFilter employeeQFilter = new QFilter("employee", "=", employeeId);
        QFilter jobsQFilter = new QFilter("applyjob", "in", applyjobs);
        // 根据员工ID查询晋升记录表数据
        DynamicObject[] records = TJGARecordRepository.query(selectFields, new QFilter[]{employeeQFilter, jobsQFilter});
        if (HRArrayUtils.isEmpty(records)) {
            return dataList;
        }
        List<Long> applybillidList = Arrays.stream(records).map(r -> r.getLong("applybillid")).collect(Collectors.toList());
        DynamicObject[] applyBillObjs = ApplyBillRepository.queryApplyBillByIds("id,resoluteresjudge", applybillidList);
        if (HRArrayUtils.isEmpty(applyBillObjs)) {
            return dataList;
        }
        // Only bills with a non-empty resoluteresjudge are kept, so records whose bill has no
        // resolution result are skipped in the loop below.
        Map<Long, String> applyIdResultMap = Arrays.stream(applyBillObjs).filter(row -> HRStringUtils.isNotEmpty(row.getString("resoluteresjudge")))
                .collect(Collectors.toMap(k -> k.getLong("id"), v -> v.getString("resoluteresjudge"), (v1, v2) -> v1));
        for (Map<String, Object> param : params) {
            Date enableDate = (Date) param.get("enabledate");
            Object applygrade = param.get("applygrade");
            Object applylevel = param.get("applylevel");
            // 判断员工晋升职位+生效日期是否有值
            List<DynamicObject> filterRecords = Arrays.stream(records).filter(row -> row.getDate("enabledate") != null &&
                            HRDateTimeUtils.dayEquals(enableDate, row.getDate("enabledate")) &&
                            Long.valueOf(row.getLong("applyjob.id")).equals(param.get("applyjob")))
                    .collect(Collectors.toList());
            // 有值则再判断是否含有职等或者是职级
            if ((applygrade != null && (Long) applygrade != 0) || (applylevel != null && (Long) applylevel != 0)) {
                // 有岗位等级且有决议结果值
                for (DynamicObject filterRecord : filterRecords) {
                    // This loop runs only when the param has a non-zero applygrade or applylevel;
                    // both are cast to Long, so params must hold Long values there. The records
                    // checked come from the filter above: the param's applyjob (a Long) and the
                    // enable date's day.
                    Long applybillId = filterRecord.getLong("applybillid");
                    String resoluteResJudge = applyIdResultMap.get(applybillId);
                    if (HRStringUtils.isEmpty(resoluteResJudge)) {
                        continue;
                    }
                    Long recordApplyGradeId = filterRecord.getLong("applygrade.id");
                    Long recordApplyLevelId = filterRecord.getLong("applylevel.id");
                    // A record matches when its set (non-zero) grade or level id equals the param's
                    // value through Long.equals. Example: with applygrade 5L in the param, a
                    // record whose applygrade.id is 5 adds one result that pairs the param's
                    // empjobrelid with the bill's resolution result. Several matching records give
                    // several results for the same param.
                    if ((recordApplyGradeId != 0 && recordApplyGradeId.equals(applygrade)) || (recordApplyLevelId != 0 && recordApplyLevelId.equals(applylevel))) {
                        // 正常情况下，对应岗位+生效日期+岗位等级
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("empjobrelid", param.get("empjobrelid"));
                        resultMap.put("resoluteResJudge", resoluteResJudge);
                        dataList.add(resultMap);
                    }
                }
            }
        }
        return dataList;
    }
}
